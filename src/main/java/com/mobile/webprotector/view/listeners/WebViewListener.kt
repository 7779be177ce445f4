/*
 * Handles page navigation in a WebView by starting a subscription purchase, and marks the user
 * premium when the purchase succeeds.
 */
package com.mobile.webprotector.view.listeners

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mobile.webprotector.billing.BillingConstants
import com.mobile.webprotector.billing.BillingManager
import com.mobile.webprotector.util.SharedPrefsManager

class WebViewListener(val context: Context, private val billingManager: BillingManager) : WebViewClient(){

    /**
     * Every navigation with a non-null view starts a purchase, and returning true stops the
     * WebView from loading the requested URL itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (view!=null) {
            purchaseProduct()
            view.addJavascriptInterface(Unit, "buySubscription();")
        }
        return true
    }

    @JavascriptInterface
    fun purchaseProduct() {
        billingManager.purchaseProduct(BillingConstants.BUY_VIEW_PRODUCT_TYPE, object: BillingManager.PurchaseSuccessListener {
            // A failed or cancelled purchase changes nothing. On success the premium flag is
            // saved, the purchase is tracked, and the String "isSuccessful" goes to RxEventBus,
            // where only listeners of type String receive it.
            override fun onPurchaseSuccess(isSuccessful: Boolean) {
                if (isSuccessful) {
                    SharedPrefsManager.setIsPremium(context, isSuccessful)
                    billingManager.trackPurchaseEvent()
                    RxEventBus.publish("isSuccessful")
                }
            }
        })
    }
}
