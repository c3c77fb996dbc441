/*
 * Turns purchase and restore requests into calls on MarketBillingService and reports every outcome
 * to ResponseHandler, which passes it to the registered observer. A purchase is answered with a
 * response code at once, and its order's state change follows in a later message on this object's
 * handler. Restored orders are reported before the restore's RESULT_OK. setContext must come
 * before any order is reported, because the context is handed on to record it.
 */
package jp.valdefen.inappbilling;

import android.content.Context;
import android.os.Handler;

import com.android.vending.billing.MarketBillingService;

import jp.valdefen.inappbilling.Consts.PurchaseState;
import jp.valdefen.inappbilling.Consts.ResponseCode;

/**
 * Asks the market's billing service and reports its answers through ResponseHandler. Create it on
 * the UI thread: the market's order notices arrive there, after the answer to the request.
 */
public class BillingService {
    private Context mContext;
    /**
     * Built on the creating thread's looper, so posted order changes run on that thread.
     */
    private final Handler mHandler = new Handler();

    /** A purchase request. */
    public static class RequestPurchase {
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }
    }

    /** A request for the orders that this user has paid for. */
    public static class RestoreTransactions {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void checkBillingSupported() {
        ResponseHandler.checkBillingSupportedResponse(MarketBillingService.checkBillingSupported());
    }

    public void requestPurchase(String productId, String developerPayload) {
        RequestPurchase request = new RequestPurchase(productId, developerPayload);
        // Each failure path still reports a response code, so the observer hears back on every
        // path of a purchase request.
        if (!MarketBillingService.checkBillingSupported()) {
            ResponseHandler.responseCodeReceived(request, ResponseCode.RESULT_BILLING_UNAVAILABLE);
            return;
        }
        final MarketBillingService.Order order = MarketBillingService.requestPurchase(productId, developerPayload);
        // A null order is reported as a user cancel, and nothing is recorded.
        if (order == null) {
            ResponseHandler.responseCodeReceived(request, ResponseCode.RESULT_USER_CANCELED);
            return;
        }
        ResponseHandler.responseCodeReceived(request, ResponseCode.RESULT_OK);
        // Posted rather than run at once, so the order is recorded and reported only after the
        // request's response code has been handed on.
        mHandler.post(new Runnable() {
            public void run() {
                purchaseStateChanged(order);
            }
        });
    }

    public void restoreTransactions() {
        RestoreTransactions request = new RestoreTransactions();
        if (!MarketBillingService.checkBillingSupported()) {
            ResponseHandler.responseCodeReceived(request, ResponseCode.RESULT_BILLING_UNAVAILABLE);
            return;
        }
        for (MarketBillingService.Order order : MarketBillingService.restoreTransactions()) {
            purchaseStateChanged(order);
        }
        ResponseHandler.responseCodeReceived(request, ResponseCode.RESULT_OK);
    }

    /**
     * valueOf maps the market's integer to the enum by ordinal: 0 is PURCHASED, 1 is CANCELED and
     * 2 is REFUNDED; a value outside 0..2 throws.
     */
    private void purchaseStateChanged(MarketBillingService.Order order) {
        ResponseHandler.purchaseResponse(mContext, PurchaseState.valueOf(order.purchaseState),
                order.productId, order.orderId, order.purchaseTime, order.developerPayload);
    }
}
