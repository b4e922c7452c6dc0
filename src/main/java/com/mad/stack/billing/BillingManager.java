/*
 * Wraps a BillingClient built with this object as its purchases listener and connects it in the
 * constructor. When setup succeeds it tells the updates listener, then queries the owned in-app
 * purchases and routes them through onPurchasesUpdated. That is the same path the client uses for
 * new purchases, so both sources pass the same filter. destroy() ends the connection.
 */
package com.mad.stack.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Reports the in-app purchases that the user owns: once connected, then whenever the client reports new ones.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final BillingClient mBillingClient;
    private final BillingUpdatesListener mBillingUpdatesListener;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                    // Passes on the setup code, which is known to be OK here, so this query's
                    // purchases reach the listener whenever the list is non-null.
                    onPurchasesUpdated(responseCode, mBillingClient.queryPurchases(BillingClient.SkuType.INAPP));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Any non-OK response or null list is dropped without notice, so the listener sees only
        // successful lists.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        }
    }

    public void destroy() {
        mBillingClient.endConnection();
    }
}
