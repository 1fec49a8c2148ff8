// Stand-in for Google Play Billing (an AAR that binds to the Play Store, which is not here): a product's details.
package com.android.billingclient.api;

import java.util.List;

public class ProductDetails {

    public static class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }

    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    // One-time products have no subscription offers.
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType) ? List.of(new SubscriptionOfferDetails(productId)) : null;
    }
}
