/*
 * Checks BillingManager and the premium purchase screens against a BillingClient whose owned
 * products, products on sale and connection response each test sets. BillingClient is reset after
 * every test. answers() builds a BillingManager, runs a status check and then a weekly purchase,
 * and returns both callbacks in order. It idles the main looper after each call so every callback
 * arrives first. The screen tests click the buy buttons and then check the stored premium flag,
 * the next started activity or the returned result.
 */
package com.mobile.webprotector

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.ContextThemeWrapper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.mobile.webprotector.billing.BillingConstants
import com.mobile.webprotector.billing.BillingManager
import com.mobile.webprotector.model.AppsFlyerEvent
import com.mobile.webprotector.util.SharedPrefsManager
import com.mobile.webprotector.view.activity.BuyView
import com.mobile.webprotector.view.activity.MainActivity
import com.mobile.webprotector.view.activity.PremiumMultipleActivity
import com.mobile.webprotector.view.activity.PremiumSingleActivity
import com.mobile.webprotector.view.activity.WelcomeActivity
import com.mobile.webprotector.view.customViews.MultiTextButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * BillingClient's products and response code are static, so without a reset they would leak
     * into the next test.
     */
    @After
    fun resetBilling() = BillingClient.reset()

    /** What checkPurchaseStatus and then a purchase of the weekly product answer. */
    private fun answers(): List<Boolean> {
        // The activity is only created, not set up; the manager needs it only as its host.
        val manager = BillingManager(Robolectric.buildActivity(Activity::class.java).get())
        val answers = ArrayList<Boolean>()
        manager.checkPurchaseStatus(object : BillingManager.PurchaseStatusListener {
            override fun onResult(isPurchased: Boolean) { answers += isPurchased }
        })
        Screens.idle()
        manager.purchaseProduct("webprotector_weekly", object : BillingManager.PurchaseSuccessListener {
            override fun onPurchaseSuccess(isSuccessful: Boolean) { answers += isSuccessful }
        })
        Screens.idle()
        return answers
    }

    @Test
    fun unpaidUntilATestOwnsOrSellsAProduct() {
        // With nothing owned and nothing on sale, neither the check nor the purchase succeeds.
        assertEquals(listOf(false, false), answers())
        BillingClient.owned += "webprotector_monthly"
        BillingClient.onSale += "webprotector_weekly"
        // Owning the monthly product is enough for the check to answer true, and having the weekly
        // product on sale lets its purchase succeed.
        assertEquals(listOf(true, true), answers())
    }

    @Test
    fun failedConnectionAnswersNotPurchasedNorSuccessful() {
        BillingClient.owned += "webprotector_monthly"
        BillingClient.onSale += "webprotector_weekly"
        // A failed connection overrides the owned and on-sale products: both answers are false.
        BillingClient.connectionResponseCode = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
        assertEquals(listOf(false, false), answers())
    }

    @Test
    fun singleProductPurchaseStoresPremiumOrReturnsIt() {
        // Puts the single screen's own product on sale so the start button's purchase succeeds.
        BillingClient.onSale += BillingConstants.singleProduct.first!!
        val single = Robolectric.buildActivity(PremiumSingleActivity::class.java).setup().get()
        single.findViewById<View>(R.id.button_start_now).performClick()
        Screens.idle()
        assertTrue(SharedPrefsManager.isPremium(app))
        // Opened without extras, a successful purchase continues to MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(single).nextStartedActivity.component!!.className)

        // With FROM_MAIN set, the same purchase returns RESULT_OK with PREMIUM_FOR_RESULT instead,
        // so the caller can store the result.
        val fromMain = Robolectric.buildActivity(PremiumSingleActivity::class.java,
            Intent().putExtra("FROM_MAIN", true)).setup().get()
        fromMain.findViewById<View>(R.id.button_start_now).performClick()
        Screens.idle()
        assertEquals(Activity.RESULT_OK, shadowOf(fromMain).resultCode)
        assertTrue(shadowOf(fromMain).resultIntent.getBooleanExtra("PREMIUM_FOR_RESULT", false))
    }

    @Test
    fun unpaidBuyKeepsMultipleScreenOpenAndFreeTrialOpensMain() {
        val multiple = Robolectric.buildActivity(PremiumMultipleActivity::class.java).setup().get()
        multiple.findViewById<View>(R.id.button_buy_monthly).performClick()
        Screens.idle()
        // Nothing is on sale, so the monthly purchase fails; the screen stays open and starts
        // nothing.
        assertFalse(multiple.isFinishing)
        assertNull(shadowOf(multiple).nextStartedActivity)
        // The limited-version button opens MainActivity without any purchase, and premium stays
        // unset.
        multiple.findViewById<View>(R.id.limited_version_button).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(multiple).nextStartedActivity.component!!.className)
        assertFalse(SharedPrefsManager.isPremium(app))
    }

    @Test
    fun buyViewLoadsAttributedPageAndATapBuysThenWelcomes() {
        BillingClient.onSale += BillingConstants.BUY_VIEW_PRODUCT_TYPE
        val buyView = Robolectric.buildActivity(BuyView::class.java,
            Intent().putExtra("AppsFlyerEvent", AppsFlyerEvent(false, "adset7"))).setup().get()
        val webView = buyView.findViewById<WebView>(R.id.buy_view_web_view)
        // The page URL carries the event's organic flag and ad-set value, plus the language.
        assertEquals("https://buy.webprotector.invalid/?organic=false&af_sub1=adset7&lang=en",
            shadowOf(webView).lastLoadedUrl)
        // Called with a null request; the purchase and the move to WelcomeActivity are then
        // checked after idling.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, null as WebResourceRequest?)
        Screens.idle()
        assertTrue(SharedPrefsManager.isPremium(app))
        assertEquals(WelcomeActivity::class.java.name, shadowOf(buyView).nextStartedActivity.component!!.className)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun buyButtonPaddingFromTheLayoutIsScaledOnce() {
        // At xhdpi, 1dp is 2px, so 10dp should become 20px; 40 here would mean the dimension was
        // scaled twice.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.mtb_paddingStart, "10dp").build()
        val button = MultiTextButton(ContextThemeWrapper(app, R.style.AppTheme), attrs)
        // Padding set on the button itself afterwards must not change the inner parent view's
        // padding, which comes from the attribute.
        button.setPadding(0, 0, 0, 0)
        assertEquals(20, button.findViewById<View>(R.id.parent_view).paddingLeft)
    }

    @Test
    fun paymentRulesLinksOpenTheRemoteConfigLinks() {
        val single = Robolectric.buildActivity(PremiumSingleActivity::class.java).setup().get()
        val rules = single.findViewById<TextView>(R.id.scrolling_text)
        val text = rules.text as Spanned
        // Each phrase in the payment rules text should carry exactly one clickable span, and that
        // span opens the link from the remote config.
        for ((phrase, link) in listOf("Privacy Policy" to "https://webprotector.invalid/privacy",
                "Terms and Conditions" to "https://webprotector.invalid/terms")) {
            // The span is looked up at the phrase's first character; single() fails if none or
            // several spans cover it.
            val start = text.indexOf(phrase)
            text.getSpans(start, start + 1, ClickableSpan::class.java).single().onClick(rules)
            assertEquals(link, shadowOf(single).nextStartedActivity.dataString)
        }
    }
}
