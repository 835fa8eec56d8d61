/*
 * Stand-in for Google Play Billing (the Play Store app on the device), which needs the Play Store app and is not served
 * by Maven Central. Only the members the SDK calls.
 */
package com.android.billingclient.api;

import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the store knows on this device: the app's products as listed in the store, and the
 * player's purchases not consumed yet. The store answers unpaid: a purchase screen ends with the
 * player cancelling. Only test code may set it to paid or hand the player a purchase.
 */
public final class StandInPlayStore {

    private static final Map<String, ProductDetails> PRODUCTS = new ConcurrentHashMap<>();
    private static final List<Purchase> OWNED = new CopyOnWriteArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile boolean paid;
    private static volatile boolean resultLost;

    private StandInPlayStore() {
    }

    /** Test only: lists a one-time product of the app in the store. */
    public static void addProduct(String productId, String name, String description, long priceMicros, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        String price = format.format(priceMicros / 1_000_000.0);
        PRODUCTS.put(productId, new ProductDetails(productId, BillingClient.ProductType.INAPP, name, description,
                new ProductDetails.OneTimePurchaseOfferDetails(price, priceMicros, currencyCode, token())));
    }

    /** Test only: the player pays on the purchase screens that open from now on. */
    public static void setPaid(boolean paid) {
        StandInPlayStore.paid = paid;
    }

    /**
     * Test only: the next purchase is made, but the app is gone before its result reaches it
     * (e.g. the game was closed on the purchase screen).
     */
    public static void loseNextPurchaseResult() {
        resultLost = true;
    }

    /** Test only: the player redeems a promo code for the product in the store app. */
    public static String redeemPromoCode(String productId) {
        Purchase purchase = new Purchase(productId, token(), null, null);
        OWNED.add(purchase);
        return purchase.getPurchaseToken();
    }

    /** Test only: whether the player still owns the purchase (it is not consumed). */
    public static boolean owns(String purchaseToken) {
        return find(purchaseToken) != null;
    }

    static ProductDetails product(String productId, String productType) {
        ProductDetails details = PRODUCTS.get(productId);
        return details != null && details.getProductType().equals(productType) ? details : null;
    }

    static List<Purchase> owned(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : OWNED) {
            ProductDetails details = PRODUCTS.get(purchase.getProducts().get(0));
            if (details == null || details.getProductType().equals(productType)) {
                list.add(purchase);
            }
        }
        return list;
    }

    /** Whether the player owns a purchase of the product not consumed yet (tests read it too). */
    public static boolean ownsUnconsumed(String productId) {
        for (Purchase purchase : OWNED) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    /** The purchase screen: null when the player does not pay. */
    static Purchase buy(ProductDetails details, String accountId, String profileId) {
        if (!paid) {
            return null;
        }
        String orderId = "GPA." + (1000 + RANDOM.nextInt(9000)) + "-" + (1000 + RANDOM.nextInt(9000)) + "-"
                + (1000 + RANDOM.nextInt(9000)) + "-" + (10000 + RANDOM.nextInt(90000));
        Purchase purchase = new Purchase(details.getProductId(), token(), orderId,
                new Purchase.AccountIdentifiers(accountId, profileId));
        OWNED.add(purchase);
        return purchase;
    }

    static boolean takeLostResult() {
        boolean lost = resultLost;
        resultLost = false;
        return lost;
    }

    static boolean consume(String purchaseToken) {
        Purchase purchase = find(purchaseToken);
        return purchase != null && OWNED.remove(purchase);
    }

    static boolean acknowledge(String purchaseToken) {
        Purchase purchase = find(purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        return purchase != null;
    }

    private static Purchase find(String purchaseToken) {
        for (Purchase purchase : OWNED) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static String token() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
