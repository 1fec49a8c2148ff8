// Stand-in for Google Play Billing (an AAR that binds to the Play Store, which is not here): a listener.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
