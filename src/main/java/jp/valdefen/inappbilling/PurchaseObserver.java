/*
 * Base class for the app's purchase listener. Subclasses implement the four abstract callbacks,
 * and ResponseHandler calls the package-private post methods. Each post method wraps its callback
 * in a Runnable on the handler passed to the constructor. Callbacks therefore run later, in the
 * order they were posted, on that handler's thread and never inside the ResponseHandler call.
 */
package jp.valdefen.inappbilling;

import android.app.Activity;
import android.os.Handler;

import jp.valdefen.inappbilling.BillingService.RequestPurchase;
import jp.valdefen.inappbilling.BillingService.RestoreTransactions;
import jp.valdefen.inappbilling.Consts.PurchaseState;
import jp.valdefen.inappbilling.Consts.ResponseCode;

/**
 * Hears what the billing service reports, through ResponseHandler. Each callback runs on the
 * thread of the handler given here.
 */
public abstract class PurchaseObserver {
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    /**
     * quantity is the count that PurchaseDatabase.updatePurchase returned for this order.
     */
    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

    /**
     * A posted callback can still run after ResponseHandler has registered another observer,
     * because the Runnable keeps its own reference to this one.
     */
    void postBillingSupported(final boolean supported) {
        mHandler.post(new Runnable() {
            public void run() {
                onBillingSupported(supported);
            }
        });
    }

    /**
     * The arguments are captured by the Runnable and reach the callback unchanged when the handler
     * runs it.
     */
    void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId,
            final int quantity, final long purchaseTime, final String developerPayload) {
        mHandler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
            }
        });
    }

    void postRequestPurchaseResponse(final RequestPurchase request, final ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            public void run() {
                onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    void postRestoreTransactionsResponse(final RestoreTransactions request, final ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            public void run() {
                onRestoreTransactionsResponse(request, responseCode);
            }
        });
    }
}
