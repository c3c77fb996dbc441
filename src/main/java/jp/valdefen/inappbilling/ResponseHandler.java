package jp.valdefen.inappbilling;

import android.content.Context;
import android.util.Log;

import jp.valdefen.inappbilling.BillingService.RequestPurchase;
import jp.valdefen.inappbilling.BillingService.RestoreTransactions;
import jp.valdefen.inappbilling.Consts.PurchaseState;
import jp.valdefen.inappbilling.Consts.ResponseCode;

/**
 * Hands what BillingService reports to the registered PurchaseObserver; purchase state changes are
 * recorded in PurchaseDatabase first.
 */
public class ResponseHandler {
    private static final String TAG = "ResponseHandler";

    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void checkBillingSupportedResponse(boolean supported) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postBillingSupported(supported);
        }
    }

    public static synchronized void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
        }
    }

    public static synchronized void responseCodeReceived(RestoreTransactions request, ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
        }
    }

    /**
     * Records the order in the history and in the purchased items: the row that carries the
     * payload is updated, or a row is inserted when none does. Then the observer hears of it.
     */
    public static synchronized void purchaseResponse(Context context, PurchaseState purchaseState,
            String productId, String orderId, long purchaseTime, String developerPayload) {
        Log.d(TAG, "purchaseResponse: " + orderId + " " + productId + " " + purchaseState);
        PurchaseDatabase db = new PurchaseDatabase(context);
        int quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
        if (db.updatePurchasedItem(developerPayload, orderId, purchaseState) == 0) {
            db.insertPurchasedItem(orderId, productId, purchaseTime, purchaseState, developerPayload);
        }
        db.close();
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
        }
    }
}
