/*
 * Purchase screen that loads a subscription page in a JavaScript-enabled WebView, with
 * WebViewListener (given the BillingManager) handling the page. The URL fills the BUY_VIEW_DOMAIN
 * format with the organic flag and afSub1 from the AppsFlyerEvent extra, plus the device language.
 * An "isSuccessful" String event on RxEventBus sends a first-time user to WelcomeActivity and any
 * other user to MainActivity, finishing this screen in both cases.
 */
package com.mobile.webprotector.view.activity

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.mobile.webprotector.R
import com.mobile.webprotector.billing.BillingConstants
import com.mobile.webprotector.billing.BillingManager
import com.mobile.webprotector.model.AppsFlyerEvent
import com.mobile.webprotector.util.SharedPrefsManager
import com.mobile.webprotector.view.listeners.RxEventBus
import com.mobile.webprotector.view.listeners.WebViewListener

import io.reactivex.rxjava3.disposables.Disposable

import java.util.Locale

class BuyView : AppCompatActivity() {
    private var webView: WebView? = null
    private var subscriptionUrl: String = ""
    private var appsFlyerEvent: AppsFlyerEvent? = null
    private var webViewPurchaseEvent: Disposable? = null
    private lateinit var billingManager: BillingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_view)
        billingManager = BillingManager(this)
        if (intent != null) {
            appsFlyerEvent = intent.getParcelableExtra("AppsFlyerEvent")
            // A missing extra makes both event arguments null instead of failing.
            subscriptionUrl = String.format(BillingConstants.BUY_VIEW_DOMAIN, appsFlyerEvent?.isOrganic, appsFlyerEvent?.afSub1, Locale.getDefault().language)
        }

        // If listen returns null, no subscription is made and purchase events are not handled.
        webViewPurchaseEvent = RxEventBus.listen(String::class.java)?.subscribe {
            when (it) {
                "isSuccessful" -> {
                    val isFirstTimeUser = SharedPrefsManager.isFirstTimeUser(this)
                    if (isFirstTimeUser) {
                        val welcomeIntent = Intent(this, WelcomeActivity::class.java)
                        startActivity(welcomeIntent)
                        // The flag is cleared after WelcomeActivity is started, so a later success
                        // goes to MainActivity.
                        SharedPrefsManager.setIsFirstTimeUser(this, false)
                        finish()
                    } else if (!isFirstTimeUser) {
                        val mainIntent = Intent(this, MainActivity::class.java)
                        startActivity(mainIntent)
                        finish()
                    }
                }
            }
        }

        val client = WebViewListener(this, billingManager)
        webView = findViewById<WebView>(R.id.buy_view_web_view).apply {
            settings.javaScriptEnabled = true
            loadUrl(subscriptionUrl)
            webViewClient = client
        }
    }
}
