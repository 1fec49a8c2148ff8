// Stand-in for Google Play Billing (an AAR that binds to the Play Store, which is not here): a listener.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
