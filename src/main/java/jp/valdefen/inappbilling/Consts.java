package jp.valdefen.inappbilling;

/**
 * Product ids, purchase states and response codes of in-app billing.
 */
public class Consts {
    // Product ids of the items in the market's catalog
    public static final String ITEM_ID_ADS_REMOVER = "jp.valdefen.fighting_en.ads_remover";
    public static final String ITEM_ID_POINT1 = "jp.valdefen.fighting_en.point1";
    public static final String ITEM_ID_POINT2 = "jp.valdefen.fighting_en.point2";
    public static final String ITEM_ID_POINT3 = "jp.valdefen.fighting_en.point3";
    public static final String ITEM_ID_POINT4 = "jp.valdefen.fighting_en.point4";
    public static final String ITEM_ID_BOOSTER1 = "jp.valdefen.fighting_en.booster1";
    public static final String ITEM_ID_BOOSTER2 = "jp.valdefen.fighting_en.booster2";
    public static final String ITEM_ID_BOOSTER3 = "jp.valdefen.fighting_en.booster3";
    public static final String ITEM_ID_BOOSTER4 = "jp.valdefen.fighting_en.booster4";
    public static final String ITEM_ID_DROP1 = "jp.valdefen.fighting_en.drop1";
    public static final String ITEM_ID_DROP2 = "jp.valdefen.fighting_en.drop2";
    public static final String ITEM_ID_DROP3 = "jp.valdefen.fighting_en.drop3";
    public static final String ITEM_ID_DROP4 = "jp.valdefen.fighting_en.drop4";

    /** The state of an order; PurchaseDatabase stores the ordinal, which is also the market's value. */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        public static PurchaseState valueOf(int index) {
            return values()[index];
        }
    }

    /** The answer of the market to a request. */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE
    }
}
