// Stand-in for Play Billing's client: connects at once, sells one "remove_ads" product, holds no purchases unless a test records one, and every purchase flow ends USER_CANCELED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The one product on sale: what the app's remove-ads screen asks for. */
    static final ProductDetails REMOVE_ADS = new ProductDetails("remove_ads", ProductType.INAPP, "Remove Ads", "$1.99");

    /** Recorded purchases: product id to acknowledged. Only tests add to it. */
    private static final Map<String, Boolean> purchases = new LinkedHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook, never called by the app: later purchase queries return this product as purchased and unacknowledged. */
    public static void recordPurchaseForTest(String productId) {
        synchronized (purchases) {
            purchases.put(productId, false);
        }
    }

    /** Test hook, never called by the app: forgets every recorded purchase. */
    public static void clearPurchasesForTest() {
        synchronized (purchases) {
            purchases.clear();
        }
    }

    /**
     * The context is ignored here; the real client needs it to bind to the Play billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases(PendingPurchasesParams pendingPurchasesParams) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * Always succeeds on the main looper and never calls onBillingServiceDisconnected, unlike the
     * real client, whose connection to Play can fail or drop.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers from the recorded map rather than from Play: every recorded purchase for an INAPP
     * query, none for SUBS, and SERVICE_DISCONNECTED with an empty list before the connection is
     * ready.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        if (ready && ProductType.INAPP.equals(params.productType)) {
            synchronized (purchases) {
                purchases.forEach((id, acknowledged) -> list.add(new Purchase(id, acknowledged)));
            }
        }
        BillingResult result = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> responseListener.onQueryPurchasesResponse(result, list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                if (REMOVE_ADS.getProductId().equals(product.productId) && REMOVE_ADS.getProductType().equals(product.productType)) {
                    found.add(REMOVE_ADS);
                }
            }
        }
        BillingResult result = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> responseListener.onProductDetailsResponse(result, new QueryProductDetailsResult(found)));
    }

    /** The flow "opens", then reports on the listener: USER_CANCELED, or ITEM_ALREADY_OWNED for a recorded purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // Only the first product is looked at and the activity is never used, so no purchase
        // screen appears, unlike the real flow.
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        boolean owned;
        synchronized (purchases) {
            owned = purchases.containsKey(productId);
        }
        BillingResult outcome = result(owned ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.USER_CANCELED);
        main.post(() -> listener.onPurchasesUpdated(outcome, null));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (purchases) {
            for (String id : purchases.keySet()) {
                if (Purchase.tokenFor(id).equals(params.getPurchaseToken())) {
                    purchases.put(id, true);
                    code = BillingResponseCode.OK;
                }
            }
        }
        BillingResult result = result(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }
}
