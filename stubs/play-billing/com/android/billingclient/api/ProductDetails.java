/*
 * Stand-in for Google Play Billing (ProductDetails), which needs the Play Store app and is not served
 * by Maven Central. Only the members the SDK calls.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final String description;
    private final List<OneTimePurchaseOfferDetails> offers;

    ProductDetails(String productId, String productType, String name, String description, OneTimePurchaseOfferDetails offer) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        this.description = description;
        this.offers = new ArrayList<>(Collections.singletonList(offer));
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    /**
     * The bare name is returned here, while Play Billing's title also carries the app name in
     * parentheses.
     */
    public String getTitle() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        return BillingClient.ProductType.INAPP.equals(productType) ? offers : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "', name='" + name
                + "', oneTimePurchaseOfferDetails=" + offers + "}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String offerToken;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode, String offerToken) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.offerToken = offerToken;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getOfferToken() {
            return offerToken;
        }

        /** A base price has no offer id, purchase option id, discount or tags. */
        public String getOfferId() {
            return null;
        }

        public String getPurchaseOptionId() {
            return null;
        }

        public Long getFullPriceMicros() {
            return null;
        }

        public List<String> getOfferTags() {
            return new ArrayList<>();
        }

        @Override
        public String toString() {
            return "{formattedPrice='" + formattedPrice + "', priceAmountMicros=" + priceAmountMicros
                    + ", priceCurrencyCode='" + priceCurrencyCode + "'}";
        }
    }
}
