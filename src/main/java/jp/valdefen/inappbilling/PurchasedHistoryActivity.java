/*
 * Shows the purchased table as a list, newest first, with a back button that finishes the
 * activity. onCreate opens its own PurchaseDatabase, hands the cursor to a SimpleCursorAdapter and
 * registers itself as the ViewBinder, so setViewValue formats each cell, turning product IDs into
 * display names through CATALOG_MAP and state ordinals back into enum names. onDestroy closes the
 * database.
 */
package jp.valdefen.inappbilling;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.valdefen.fighting_en.R;

public class PurchasedHistoryActivity extends ListActivity
        implements SimpleCursorAdapter.ViewBinder, View.OnClickListener {

    /**
     * These equal cursor positions from PurchaseDatabase's PURCHASED_COLUMNS (_id is 0), because
     * setViewValue receives the cursor column index, not the position in the adapter's from array.
     */
    private static final int COLUMN_ORDER_ID = 1;
    private static final int COLUMN_PURCHASED_TIME = 2;
    private static final int COLUMN_ITEM_NAME = 3;
    private static final int COLUMN_STATE = 4;
    /**
     * Every product ID stored in the purchased table needs an entry here: a missing key returns
     * null, which cannot unbox to the int that getString takes.
     */
    private static final Map<String, Integer> CATALOG_MAP =
        Collections.unmodifiableMap(new HashMap<String, Integer>() {
            private static final long serialVersionUID = -3330065313092572245L;
        {
            put(Consts.ITEM_ID_ADS_REMOVER, R.string.item_name_removeads);
            put(Consts.ITEM_ID_POINT1, R.string.item_name_point1);
            put(Consts.ITEM_ID_POINT2, R.string.item_name_point2);
            put(Consts.ITEM_ID_POINT3, R.string.item_name_point3);
            put(Consts.ITEM_ID_POINT4, R.string.item_name_point4);
            put(Consts.ITEM_ID_BOOSTER1, R.string.item_name_booster1);
            put(Consts.ITEM_ID_BOOSTER2, R.string.item_name_booster2);
            put(Consts.ITEM_ID_BOOSTER3, R.string.item_name_booster3);
            put(Consts.ITEM_ID_BOOSTER4, R.string.item_name_booster4);
            put(Consts.ITEM_ID_DROP1, R.string.item_name_drop1);
            put(Consts.ITEM_ID_DROP2, R.string.item_name_drop2);
            put(Consts.ITEM_ID_DROP3, R.string.item_name_drop3);
            put(Consts.ITEM_ID_DROP4, R.string.item_name_drop4);
        }
    });
    private PurchaseDatabase purchaseDatabase;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestFeature must come before setContentView; Android rejects it once content has been
        // set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.purchased_history);
        getListView().setScrollingCacheEnabled(false);
        purchaseDatabase = new PurchaseDatabase(this);
        Cursor cursor = purchaseDatabase.queryAllPurchasedItems();
        // The activity takes over the cursor's lifecycle, so it is closed along with the activity
        // rather than by hand.
        startManagingCursor(cursor);
        // from and the view ID array pair up by position: order ID, state, time and product go to
        // the matching TextViews in the row layout.
        String[] from = new String[] { PurchaseDatabase.PURCHASED_ORDER_ID_COL,
                        PurchaseDatabase.PURCHASED_STATE_COL,
                        PurchaseDatabase.PURCHASED_TIME_COL,
                        PurchaseDatabase.PURCHASED_PRODUCT_ID_COL };
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.purchased_history_row,
                cursor, from, new int[] { R.id.purchased_order_id, R.id.purchased_state,
                        R.id.purchased_time,   R.id.purchased_item_name });
        adapter.setViewBinder(this);
        getListView().setAdapter(adapter);
        ImageButton btn_back = findViewById(R.id.button_back);
        btn_back.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy handles the managed cursor first, then the database is closed.
        purchaseDatabase.close();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        TextView textView;
        switch (columnIndex) {
            case COLUMN_ORDER_ID:
                textView = (TextView) view;
                textView.setText(cursor.getString(columnIndex));
                return true;
            case COLUMN_PURCHASED_TIME:
                textView = (TextView) view;
                textView.setText(cursor.getString(columnIndex));
                return true;
            case COLUMN_ITEM_NAME:
                textView = (TextView) view;
                textView.setText(getString(CATALOG_MAP.get(cursor.getString(columnIndex))));
                return true;
            case COLUMN_STATE:
                textView = (TextView) view;
                // The stored ordinal is turned back into a Consts.PurchaseState by valueOf, and
                // that constant's toString text is shown.
                textView.setText(Consts.PurchaseState.valueOf(cursor.getInt(columnIndex)).toString());
                return true;
            default:
                return false;
        }
    }
}
