/*
 * Keeps a local SQLite record of in-app purchases in two tables: a history table keyed by order
 * ID, which updatePurchase fills and counts per product, and a purchased table that the insert,
 * update and query methods work on and PurchasedHistoryActivity lists. The constructor opens the
 * database for writing at once, and every method then uses that same mDb until close is called.
 * Purchase states are stored as enum ordinals in both tables, so the order of constants in
 * Consts.PurchaseState must stay fixed or stored rows change meaning. The update and insert
 * methods are synchronized on the instance; the count and list queries are not.
 */
package jp.valdefen.inappbilling;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PurchaseDatabase {
    private static final String TAG = "PurchaseDatabase";

    /**
     * This version is passed to the helper; raising it makes SQLiteOpenHelper call onUpgrade when
     * an existing database file is opened.
     */
    private static final String DATABASE_NAME = "purchase.db";
    private static final int    DATABASE_VERSION = 1;
    private static final String PURCHASE_HISTORY_TABLE_NAME = "history";
    private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";
    private DatabaseHelper mDatabaseHelper;
    /**
     * Opened once in the constructor and shared by every query and write; unusable after close.
     */
    private SQLiteDatabase mDb;

    // Column names for the purchased items
    static final String  PURCHASED_ID_COL = "_id";
    static final String  PURCHASED_ORDER_ID_COL = "orderId";
    static final String  PURCHASED_TIME_COL = "purchasedTime";
    static final String  PURCHASED_PRODUCT_ID_COL = "productId";
    static final String  PURCHASED_STATE_COL = "state";
    static final String  PURCHASED_DEVELOPER_PAYLOAD_COL = "developerPayload";

    // Column names for the purchase history
    static final String  HISTORY_ORDER_ID_COL = "_id";
    static final String  HISTORY_PRODUCT_ID_COL = "productId";
    static final String  HISTORY_STATE_COL = "state";
    static final String  HISTORY_PURCHASE_TIME_COL = "purchaseTime";
    static final String  HISTORY_DEVELOPER_PAYLOAD_COL = "developerPayload";

    /**
     * This order fixes the cursor indexes; updatePurchase reads the state at index 2.
     */
    private static final String[] HISTORY_COLUMNS = { HISTORY_ORDER_ID_COL, HISTORY_PRODUCT_ID_COL,
        HISTORY_STATE_COL, HISTORY_PURCHASE_TIME_COL, HISTORY_DEVELOPER_PAYLOAD_COL };
    /**
     * The cursor positions from this order (_id 0, orderId 1, purchasedTime 2, productId 3, state
     * 4) are the ones PurchasedHistoryActivity's COLUMN_ constants rely on.
     */
    private static final String[] PURCHASED_COLUMNS = { PURCHASED_ID_COL, PURCHASED_ORDER_ID_COL,
        PURCHASED_TIME_COL, PURCHASED_PRODUCT_ID_COL, PURCHASED_STATE_COL, PURCHASED_DEVELOPER_PAYLOAD_COL };

    /**
     * Creates both tables the first time purchase.db is opened.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createPurchaseTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops both tables, losing all their rows, and recreates them only when newVersion
            // differs from DATABASE_VERSION; otherwise the schema is left as it is.
            if (newVersion != DATABASE_VERSION) {
                Log.w(TAG,
                "Database upgrade from old: " + oldVersion +
                " to: " + newVersion);
                db.execSQL("DROP TABLE IF EXISTS " + PURCHASE_HISTORY_TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + PURCHASED_ITEMS_TABLE_NAME);
                createPurchaseTable(db);
            }
        }

        private void createPurchaseTable(SQLiteDatabase db) {
            String columns = "(" +
            HISTORY_ORDER_ID_COL       + " TEXT PRIMARY KEY, " +
            HISTORY_STATE_COL          + " INTEGER, " +
            HISTORY_PRODUCT_ID_COL     + " TEXT, " +
            HISTORY_DEVELOPER_PAYLOAD_COL + " TEXT, " +
            HISTORY_PURCHASE_TIME_COL  + " INTEGER)";

            db.execSQL("CREATE TABLE " + PURCHASE_HISTORY_TABLE_NAME + columns);

            // purchasedTime is TEXT here because insertPurchasedItem stores a formatted date
            // string, while the history table keeps raw milliseconds as INTEGER.
            columns = "(" +
            PURCHASED_ID_COL                + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            PURCHASED_ORDER_ID_COL          + " TEXT, " +
            PURCHASED_TIME_COL              + " TEXT, " +
            PURCHASED_PRODUCT_ID_COL        + " TEXT, " +
            PURCHASED_STATE_COL             + " INTEGER, " +
            PURCHASED_DEVELOPER_PAYLOAD_COL + " TEXT)";
            db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + columns);
        }
    }

    public PurchaseDatabase(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
        // getWritableDatabase creates or upgrades the file on first use, so constructing this
        // class does disk work on the calling thread.
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        // Closing the helper also closes mDb; any later call on this instance fails.
        mDatabaseHelper.close();
    }

    /**
     * Inserts the supplied order into the history table, replacing any order with the same ID.
     * @param productId the SKU or product ID for which this entitlement is granted.
     * @param state the purchase state of the order
     */
    private void insertOrder(String orderId, String productId, Consts.PurchaseState state, long purchaseTime,
            String developerPayload) {

        ContentValues values = new ContentValues();
        values.put(HISTORY_ORDER_ID_COL, orderId);
        values.put(HISTORY_PRODUCT_ID_COL, productId);
        values.put(HISTORY_STATE_COL, state.ordinal());
        values.put(HISTORY_PURCHASE_TIME_COL, purchaseTime);
        values.put(HISTORY_DEVELOPER_PAYLOAD_COL, developerPayload);
        // replace deletes a row with the same order ID before inserting, so the history holds only
        // the latest state of each order.
        mDb.replace(PURCHASE_HISTORY_TABLE_NAME, null /* nullColumnHack */, values);
    }

    /**
     * Matches rows by developer payload and sets both order ID and state; returns the number of
     * rows changed, 0 when no row has that payload, and more than 1 if several rows share it.
     */
    public synchronized int updatePurchasedItem(String developerPayload, String orderId, Consts.PurchaseState purchaseState){
        Log.d(TAG, "updatePurchasedItem: developerPayload: " + developerPayload + " orderId: " + orderId + " state: " + purchaseState);
        ContentValues values = new ContentValues();
        values.put(PURCHASED_ORDER_ID_COL, orderId);
        values.put(PURCHASED_STATE_COL, purchaseState.ordinal());
        int num = mDb.update(PURCHASED_ITEMS_TABLE_NAME, values, "developerPayload = ?",
                new String[] { developerPayload });
        Log.d(TAG, "updatePurchasedItem: num:" + num);
        return num;
    }

    /**
     * Changes only the state of rows whose orderId equals this one; rows whose order ID was never
     * set are not reached.
     */
    public synchronized int updatePurchasedItem(String orderId, Consts.PurchaseState purchaseState){
        Log.d(TAG, "updatePurchasedItem: orderId: " + orderId + " state: " + purchaseState);
        ContentValues values = new ContentValues();
        values.put(PURCHASED_STATE_COL, purchaseState.ordinal());
        int num = mDb.update(PURCHASED_ITEMS_TABLE_NAME, values, "orderId = ?",
                new String[] { orderId });
        Log.d(TAG, "updatePurchasedItem: num:" + num);
        return num;
    }

    /**
     * Two String arguments select this overload; it writes the payload onto every row of the
     * product whatever their state, e.g. three rows for one product all get the new payload and 3
     * is returned.
     */
    public synchronized int updatePurchasedItem(String productId, String developerPayload){
        Log.d(TAG, "updatePurchasedItem: productId: " + productId + " developerPayload: " + developerPayload);
        ContentValues values = new ContentValues();
        values.put(PURCHASED_DEVELOPER_PAYLOAD_COL, developerPayload);
        int num = mDb.update(PURCHASED_ITEMS_TABLE_NAME, values, "productId = ?",
                new String[] { productId });
        Log.d(TAG, "updatePurchasedItem: num:" + num);
        return num;
    }

    public synchronized void insertPurchasedItem(String orderId, String productId,
            long purchasedTime, Consts.PurchaseState state, String developerPayload){
        Log.d(TAG, "insertPurchasedItem: orderId: " + orderId + " productId: " + productId
                + " purchasedTime: " + purchasedTime
                + " state: " + state + " developerPayload: " + developerPayload);
        // purchasedTime is milliseconds since the epoch; SimpleDateFormat renders it in the
        // device's default time zone, and a new formatter is built on each call.
        Date d = new Date(purchasedTime);
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        ContentValues values = new ContentValues();
        values.put(PURCHASED_ORDER_ID_COL, orderId);
        values.put(PURCHASED_DEVELOPER_PAYLOAD_COL, developerPayload);
        values.put(PURCHASED_PRODUCT_ID_COL, productId);
        values.put(PURCHASED_TIME_COL, df.format(d));
        values.put(PURCHASED_STATE_COL, state.ordinal());
        // With _id left unset and no other unique column, replace never meets a conflict, so each
        // call adds a new row; num is the new row ID, or -1 on failure.
        long num = mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null /* nullColumnHack */, values);
        Log.d(TAG, "insertPurchasedItem: num:" + num);

    }
    /**
     * Records the order in the history and counts the product's purchased or refunded orders.
     * @param productId a SKU or product ID string.
     * @return the number of history entries for the product that are purchased or refunded.
     */
    public synchronized int updatePurchase(String orderId, String productId,
            Consts.PurchaseState purchaseState, long purchaseTime, String developerPayload) {
        // The order is written before the query, so the count already includes this call's state.
        insertOrder(orderId, productId, purchaseState, purchaseTime, developerPayload);
        int quantity = 0;
        Cursor cursor = mDb.query(PURCHASE_HISTORY_TABLE_NAME, HISTORY_COLUMNS,
                HISTORY_PRODUCT_ID_COL + "=?", new String[] { productId }, null, null, null, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Index 2 is the state column of HISTORY_COLUMNS; for example two PURCHASED
                    // orders and one REFUNDED order give 3, while orders in any other state add
                    // nothing.
                    Consts.PurchaseState state = Consts.PurchaseState.valueOf(cursor.getInt(2));
                    if (state == Consts.PurchaseState.PURCHASED || state == Consts.PurchaseState.REFUNDED) {
                        quantity++;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return quantity;
    }

    /**
     * Counts every row for the product, in any state; 0 if none match or the cursor is null.
     */
    public int queryPurchasedItemsByProductId(String productId){
        int q = 0;
        Cursor cursor = mDb.query(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_COLUMNS,
                PURCHASED_PRODUCT_ID_COL + "=?", new String[] { productId }, null, null, null, null);
        if(cursor!=null){
            q = cursor.getCount();
            cursor.close();
        }
        return q;
    }

    /**
     * Unlike queryPurchasedItemsByProductId, counts only rows with this payload that are in
     * PURCHASED state.
     */
    public int queryPurchasedItemsByDeveloperPayload(String developerPayload){
        int q = 0;
        // The state column holds the ordinal of the purchase state.
        Cursor cursor = mDb.query(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_COLUMNS,
                PURCHASED_DEVELOPER_PAYLOAD_COL + "=? AND " + PURCHASED_STATE_COL + "="
                + Consts.PurchaseState.PURCHASED.ordinal(), new String[] { developerPayload }, null, null, null, null);
        if(cursor!=null){
            q = cursor.getCount();
            cursor.close();
        }
        return q;
    }

    public Cursor queryAllPurchasedItems() {
      // Returns an open cursor, newest insert first since _id grows with each insert; the caller
      // must close it, as PurchasedHistoryActivity does via startManagingCursor.
      return mDb.query(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_COLUMNS, null, null,
              null, null, PURCHASED_ID_COL + " DESC");
    }
}
