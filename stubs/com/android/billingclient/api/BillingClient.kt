// Stand-in for the part of Google Play Billing Library 4 (com.android.billingclient.api) that
// BillingManager calls; the real library needs the Play Store app, absent here. It answers unpaid:
// nothing is owned and no product is on sale, so a purchase never completes. Only a test's own call
// on the companion's hooks puts a product on sale (its purchase then completes and it becomes
// owned), marks one owned, or fails the connection. Answers arrive on the main looper, as the real
// library's do.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    var isReady = false
        private set

    object SkuType {
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val OK = 0
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
    }

    class Builder(context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun enablePendingPurchases() = this

        fun build() = BillingClient(listener!!)
    }

    fun startConnection(listener: BillingClientStateListener) = answer {
        isReady = connectionResponseCode == BillingResponseCode.OK
        listener.onBillingSetupFinished(BillingResult(connectionResponseCode))
    }

    fun endConnection() {
        isReady = false
    }

    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) = answer {
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), owned.map { Purchase() })
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = answer {
        val skuDetails = params.skusList.filter { it in onSale }.map { SkuDetails(it) }
        val code = if (skuDetails.isEmpty()) BillingResponseCode.ITEM_UNAVAILABLE else BillingResponseCode.OK
        listener.onSkuDetailsResponse(BillingResult(code), skuDetails)
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val sku = params.skuDetails.sku
        answer {
            owned += sku
            listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(Purchase()))
        }
        return BillingResult(BillingResponseCode.OK)
    }

    private fun answer(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    companion object {
        /** Test hooks: only a test sets these; reset() restores the unpaid answers. */
        var connectionResponseCode = BillingResponseCode.OK
        val onSale = mutableSetOf<String>()
        val owned = mutableSetOf<String>()

        fun reset() {
            connectionResponseCode = BillingResponseCode.OK
            onSale.clear()
            owned.clear()
        }

        fun newBuilder(context: Context) = Builder(context)
    }
}
