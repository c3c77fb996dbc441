package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the market's billing service, which is not part of this project. Billing is
 * unavailable and every purchase request is cancelled by the user, unless a test's own call sets
 * billingSupported or pays for a product (paidProducts); no class of the app writes these. A paid
 * product gives one PURCHASED order, which restoreTransactions returns from then on.
 */
public class MarketBillingService {
    public static final int PURCHASED = 0;

    public static boolean billingSupported = false;
    public static final Set<String> paidProducts = new HashSet<String>();
    public static final List<Order> orders = new ArrayList<Order>();

    private static int orderCount = 0;

    public static class Order {
        public final String orderId;
        public final String productId;
        public final int purchaseState;
        public final long purchaseTime;
        public final String developerPayload;

        Order(String orderId, String productId, int purchaseState, long purchaseTime, String developerPayload) {
            this.orderId = orderId;
            this.productId = productId;
            this.purchaseState = purchaseState;
            this.purchaseTime = purchaseTime;
            this.developerPayload = developerPayload;
        }
    }

    public static synchronized boolean checkBillingSupported() {
        return billingSupported;
    }

    /** The new order when the product was paid for, else null: the user cancelled. */
    public static synchronized Order requestPurchase(String productId, String developerPayload) {
        if (!paidProducts.remove(productId)) {
            return null;
        }
        Order order = new Order("order-" + (++orderCount), productId, PURCHASED,
                System.currentTimeMillis(), developerPayload);
        orders.add(order);
        return order;
    }

    public static synchronized List<Order> restoreTransactions() {
        return new ArrayList<Order>(orders);
    }
}
