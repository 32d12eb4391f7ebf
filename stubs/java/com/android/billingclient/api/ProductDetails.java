// Stand-in for Play Billing's ProductDetails (the library is not served). The stand-in store knows
// no product, so no instance is ever made; the getters are the ones the app reads.
package com.android.billingclient.api;

import java.util.List;

public class ProductDetails {

    /**
     * No field is ever set, so every getter returns null, while Play Billing fills them from the
     * store's answer.
     */
    private String mProductId;
    private String mProductType;
    private List<SubscriptionOfferDetails> mSubscriptionOfferDetails;
    private OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails;

    private ProductDetails() {
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductType() {
        return mProductType;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOfferDetails;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimePurchaseOfferDetails;
    }

    public static class SubscriptionOfferDetails {
        private String mOfferToken;
        private PricingPhases mPricingPhases;

        public String getOfferToken() {
            return mOfferToken;
        }

        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }
    }

    public static class PricingPhases {
        private List<PricingPhase> mPricingPhaseList;

        public List<PricingPhase> getPricingPhaseList() {
            return mPricingPhaseList;
        }
    }

    public static class PricingPhase {
        private String mFormattedPrice;

        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }

    public static class OneTimePurchaseOfferDetails {
        private String mFormattedPrice;

        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }
}
