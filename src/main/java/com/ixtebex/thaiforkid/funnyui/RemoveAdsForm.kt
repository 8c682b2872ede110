/*
 * Sells a one-time "remove_ads" in-app product through Google Play Billing and records when the
 * user owns it. onCreate shows a loading text and connects a BillingClient. After a successful
 * setup it checks the purchases the user already has, and only when none is a completed remove_ads
 * purchase does it query product details and reveal the buy panel with its title and price.
 * Tapping that panel launches the Play purchase flow, and the result returns through
 * onPurchasesUpdated. Either path that finds a completed purchase sets the hide-ads preference,
 * switches to the purchased panel and acknowledges the purchase when needed, and most view changes
 * made from billing callbacks are posted to the main looper.
 */
package com.ixtebex.thaiforkid.funnyui

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.topics.EdgeToEdgeActivity
import com.ixtebex.thaiforkid.R.id as ResourceIdsPrimary
import com.ixtebex.thaiforkid.R.layout as ResourceIdsSecondary
import app.topics.UserPrefs
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams

/**
 * Acts as its own click listener and as the billing client's purchase listener, so results of
 * launchBillingFlow arrive in onPurchasesUpdated.
 */
class RemoveAdsForm : EdgeToEdgeActivity(), View.OnClickListener, PurchasesUpdatedListener {

    private lateinit var billingClient: BillingClient
    /**
     * Set only once product details arrive, and launchPurchaseFlow reads it; a tap before then
     * throws UninitializedPropertyAccessException, which that method's catch shows as a toast.
     */
    private lateinit var removeAdsProductDetail: ProductDetails
    private lateinit var relRemoveAds: RelativeLayout
    private lateinit var txtProductTitle: TextView
    private lateinit var txtProductPrice: TextView
    private lateinit var lnrPurchased: LinearLayout
    private lateinit var txtLoading: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceIdsSecondary.remove_ads_form)

        relRemoveAds = findViewById(ResourceIdsPrimary.relRemoveAds)
        txtProductTitle = findViewById(ResourceIdsPrimary.txtProductTitle)
        txtProductPrice = findViewById(ResourceIdsPrimary.txtProductPrice)
        lnrPurchased = findViewById(ResourceIdsPrimary.lnrPurchased)
        txtLoading = findViewById(ResourceIdsPrimary.txtLoading)

        val btnCancelClose = findViewById<RelativeLayout>(ResourceIdsPrimary.btnCancelClose)
        btnCancelClose.setOnClickListener(this)

        val btnCancel = findViewById<ImageButton>(ResourceIdsPrimary.btnCancel)
        btnCancel.setOnClickListener(this)

        relRemoveAds.setOnClickListener(this)

        // The screen starts in the loading state, with the buy panel and the purchased panel
        // hidden until billing reports which one applies.
        relRemoveAds.visibility = View.INVISIBLE
        lnrPurchased.visibility = View.INVISIBLE
        txtLoading.visibility = View.VISIBLE

        // Called after every view is bound, because the billing callbacks change these views'
        // visibility.
        startBillingConnection()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from ending the connection is swallowed, so teardown still completes.
        try {
            billingClient.endConnection()
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onBackPressed() {
        closeForm()
    }

    override fun onClick(v: View) {
        val id = v.id
        // The close button and its surrounding layout share the same close action.
        if (id == ResourceIdsPrimary.btnCancel || id == ResourceIdsPrimary.btnCancelClose) {
            closeForm()
        } else if (id == ResourceIdsPrimary.relRemoveAds) {
            launchPurchaseFlow()
        }
    }

    private fun closeForm() {
        finish()
    }

    private fun startBillingConnection() {
        // Pending one-time purchases have to be enabled on the builder. Such purchases arrive with
        // a state other than 1, so they are never treated as owned.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .setListener(this)
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // 0 is the library's OK response code. Any other setup result only shows a toast
                // and leaves the loading text on screen.
                if (billingResult.responseCode == 0) {
                    queryInAppPurchases()
                } else {
                    Handler(mainLooper).post {
                        Toast.makeText(this@RemoveAdsForm, "Please check your internet and try again.", Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                Toast.makeText(this@RemoveAdsForm, "Please check your internet and try again.", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun queryInAppPurchases() {
        // Asks Play which in-app products the user already owns before the product is offered.
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build()
        ) { billingResult, purchases ->
            processPurchases(billingResult, purchases)
        }
    }

    private fun processPurchases(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        // An empty list, and a list with no completed remove_ads purchase, both end in
        // queryProductDetails. For example, a single pending purchase in state 2 fails the check,
        // so the buy panel gets loaded.
        if (purchases.size > 0) {
            for (purchase in purchases) {
                // Purchase state 1 means the purchase is completed
                if (purchase.purchaseState == 1 && purchase.products.contains("remove_ads")) {
                    UserPrefs.setHideAds(this, 1)
                    Handler(mainLooper).post { showPurchasedState() }
                    // Play refunds purchases that are left unacknowledged, so an owned purchase
                    // that was never acknowledged is acknowledged here on a later visit.
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { result ->
                            onAcknowledged(result)
                        }
                    }
                    // Returning here skips queryProductDetails, so an owner never sees the buy
                    // panel.
                    return
                }
            }
            queryProductDetails()
        } else {
            queryProductDetails()
        }
    }

    private fun showPurchasedState() {
        relRemoveAds.visibility = View.INVISIBLE
        lnrPurchased.visibility = View.VISIBLE
        txtLoading.visibility = View.INVISIBLE
    }

    private fun queryProductDetails() {
        // When the client is not ready, nothing is queried and the loading text stays visible.
        if (billingClient.isReady) {
            val productList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("remove_ads")
                    .setProductType("inapp")
                    .build()
            )
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()

            billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
                onProductDetailsResponse(billingResult, productDetailsList)
            }
        }
    }

    private fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: QueryProductDetailsResult) {
        // Non-OK results are dropped, which leaves the screen in its loading state.
        if (billingResult.responseCode == 0) {
            val productDetailsInfo = productDetailsList.productDetailsList
            handleProductDetails(productDetailsInfo)
        }
    }

    private fun onAcknowledged(billingResult: BillingResult) {
    }

    private fun handleProductDetails(productDetailsList: MutableList<ProductDetails>) {
        // When no returned product has the id remove_ads, both panels stay hidden and only the
        // loading text remains.
        relRemoveAds.visibility = View.INVISIBLE
        lnrPurchased.visibility = View.INVISIBLE

        for (productDetail in productDetailsList) {
            if (productDetail.productId == "remove_ads") {
                removeAdsProductDetail = productDetail
                Handler(mainLooper).post { showProductInfo(productDetail) }
                break
            }
        }
    }

    private fun showProductInfo(productDetail: ProductDetails) {
        relRemoveAds.visibility = View.VISIBLE
        txtLoading.visibility = View.INVISIBLE
        txtProductTitle.text = productDetail.title
        // formattedPrice is a display string from Play that already includes the currency, so it
        // is shown unchanged.
        txtProductPrice.text = productDetail.oneTimePurchaseOfferDetails!!.formattedPrice
    }

    private fun launchPurchaseFlow() {
        // launchBillingFlow opens Play's own purchase screen. Its outcome comes later through
        // onPurchasesUpdated, not through this call.
        try {
            val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(removeAdsProductDetail)
                .build()

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(productDetailsParams))
                .build()

            billingClient.launchBillingFlow(this, billingFlowParams)
        } catch (ex: Exception) {
            Toast.makeText(this, ex.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // A null list or any non-zero response code, such as a cancelled flow, changes nothing on
        // screen.
        if (billingResult.responseCode == 0 && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == 7) {
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Exceptions while handling one purchase are swallowed, so onPurchasesUpdated continues
        // with the remaining purchases.
        try {
            // Unlike processPurchases, this does not check the product id, so every completed
            // purchase delivered by the flow sets the hide-ads preference and shows the purchased
            // panel.
            if (purchase.purchaseState == 1) {
                UserPrefs.setHideAds(this, 1)
                Handler(mainLooper).post { showPurchasedStateAfterBuy() }
            }
            // Acknowledged right after buying. If that does not happen here, processPurchases
            // acknowledges the purchase on a later visit because it finds isAcknowledged false.
            if (purchase.purchaseState == 1 && !purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) { result ->
                    onPurchaseAcknowledged(result)
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Produces the same visibility as showPurchasedState: only the purchased panel is shown.
     */
    private fun showPurchasedStateAfterBuy() {
        relRemoveAds.visibility = View.INVISIBLE
        lnrPurchased.visibility = View.VISIBLE
        txtLoading.visibility = View.INVISIBLE
    }

    private fun onPurchaseAcknowledged(billingResult: BillingResult) {
    }
}
