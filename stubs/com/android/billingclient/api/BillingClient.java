// Stand-in for Google Play Billing, a billing service whose served versions lack Purchase.getSku(). It answers
// unpaid: the user owns nothing unless a test's own call adds a purchase to owned. It has no purchase flow.
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static final List<Purchase> owned = new ArrayList<>();

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public List<Purchase> queryPurchases(String skuType) {
        return new ArrayList<>(owned);
    }

    public void endConnection() {}

    public static class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
