/*
 * Checks how PurchaseDatabase counts a product's orders and how ResponseHandler writes a state
 * change into it, each test on the database of a fresh Robolectric application.
 */
package jp.valdefen.inappbilling;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import jp.valdefen.inappbilling.Consts.PurchaseState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDatabaseTest {
    /**
     * JUnit builds a new instance for each test, so each test opens its own helper on that test's
     * application.
     */
    private final PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void quantityCountsPurchasedAndRefundedOrders() {
        // updatePurchase returns the product's quantity, where PURCHASED and REFUNDED orders count
        // and CANCELED ones do not. o1 then o2 give 1 and 2, and o3 leaves it at 2. o1 turning
        // CANCELED drops it to 1, and "other" has no counted order, so it gives 0.
        assertEquals(1, db.updatePurchase("o1", "item", PurchaseState.PURCHASED, 1L, "p1"));
        assertEquals(2, db.updatePurchase("o2", "item", PurchaseState.REFUNDED, 2L, "p2"));
        assertEquals(2, db.updatePurchase("o3", "item", PurchaseState.CANCELED, 3L, "p3"));
        assertEquals(1, db.updatePurchase("o1", "item", PurchaseState.CANCELED, 4L, "p1"));
        assertEquals(0, db.updatePurchase("o4", "other", PurchaseState.CANCELED, 5L, "p4"));
    }

    @Test
    public void stateChangeUpdatesTheRowWithItsPayload() {
        ResponseHandler.purchaseResponse(RuntimeEnvironment.getApplication(), PurchaseState.PURCHASED, "item", "o1", 1L, "p1");
        assertEquals(1, db.queryPurchasedItemsByDeveloperPayload("p1"));

        // A second response for the same order o1 updates its row and adds none: the payload's
        // purchased count falls to 0, and the single row's state column (index 4) reads REFUNDED.
        ResponseHandler.purchaseResponse(RuntimeEnvironment.getApplication(), PurchaseState.REFUNDED, "item", "o1", 1L, "p1");
        assertEquals(0, db.queryPurchasedItemsByDeveloperPayload("p1"));
        Cursor cursor = db.queryAllPurchasedItems();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(PurchaseState.REFUNDED, PurchaseState.valueOf(cursor.getInt(4)));
        cursor.close();
    }
}
