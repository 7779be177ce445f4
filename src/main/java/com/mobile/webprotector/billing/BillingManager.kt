/*
 * Wraps a billing client for subscription checks and purchases, and every public call first goes
 * through connect, which reuses a ready client or starts a connection and reports whether setup
 * returned OK. A purchase looks up the product's details, stores the listener and product id, then
 * launches the billing flow. The outcome comes back in onPurchasesUpdated, which calls the stored
 * listener once and clears it. trackPurchaseEvent reports the product id kept by the last purchase
 * that reached the billing flow. destroy ends the connection.
 */
package com.mobile.webprotector.billing

import android.app.Activity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.appsflyer.AppsFlyerLib

/**
 * Subscriptions through the billing client. Listeners are called on the main thread; a failed
 * connection answers not purchased / not successful.
 */
class BillingManager(private val activity: Activity) : PurchasesUpdatedListener {
    private val billingClient =
        BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build()
    /**
     * Set only while a billing flow is pending; updates that arrive when it is null notify no one.
     */
    private var purchaseSuccessListener: PurchaseSuccessListener? = null
    /**
     * Stays empty until a product's details are found, so tracking before any purchase sends an
     * empty id.
     */
    private var productId = ""

    interface PurchaseSuccessListener {
        fun onPurchaseSuccess(isSuccessful: Boolean)
    }

    interface PurchaseStatusListener {
        fun onResult(isPurchased: Boolean)
    }

    fun checkPurchaseStatus(listener: PurchaseStatusListener) = connect { isConnected ->
        if (!isConnected) return@connect listener.onResult(false)
        // The result code is ignored, and only PURCHASED subscriptions count: one PENDING
        // subscription alone gives false.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, purchases ->
            listener.onResult(purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED })
        }
    }

    /**
     * The outcome arrives through onPurchasesUpdated; a product not on sale is not successful.
     */
    fun purchaseProduct(productId: String, listener: PurchaseSuccessListener) = connect { isConnected ->
        if (!isConnected) return@connect listener.onPurchaseSuccess(false)
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(productId))
            .setType(BillingClient.SkuType.SUBS).build()
        billingClient.querySkuDetailsAsync(params) { _, skuDetailsList ->
            val skuDetails = skuDetailsList?.firstOrNull()
                ?: return@querySkuDetailsAsync listener.onPurchaseSuccess(false)
            // Stored only after the lookup succeeds, so an unknown product leaves the previous id
            // in place.
            this.productId = productId
            purchaseSuccessListener = listener
            billingClient.launchBillingFlow(
                activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            )
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // For example, OK with a single PENDING purchase gives false, and a cancelled flow gives
        // false whatever the list holds.
        val isSuccessful = billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
            purchases.orEmpty().any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        purchaseSuccessListener?.onPurchaseSuccess(isSuccessful)
        // Cleared so that a later update cannot call the same listener a second time.
        purchaseSuccessListener = null
    }

    fun trackPurchaseEvent() {
        AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase", mapOf("af_content_id" to productId))
    }

    fun destroy() {
        billingClient.endConnection()
    }

    private fun connect(onConnected: (Boolean) -> Unit) {
        // When the client is already ready, the callback runs at once on the calling thread.
        if (billingClient.isReady) return onConnected(true)
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                onConnected(billingResult.responseCode == BillingClient.BillingResponseCode.OK)
            }

            // A dropped connection is noticed only on the next call, when isReady decides whether
            // to reconnect.
            override fun onBillingServiceDisconnected() {}
        })
    }
}
