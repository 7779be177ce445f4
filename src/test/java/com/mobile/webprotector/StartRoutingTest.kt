/*
 * Tests where the app goes at start. splashRoute runs SplashActivity, moves the main looper on
 * three seconds so its delayed routing runs, takes the intent it started and destroys it.
 * continueFrom presses a screen's continue button and returns what that starts. The route follows
 * the stored first-time and premium flags, the products the billing stub reports as owned and the
 * conversion data the AppsFlyer stub hands over. Both stubs are put back to organic and unpaid
 * after each test.
 */
package com.mobile.webprotector

import android.content.Intent
import android.os.Looper
import android.widget.Button
import com.android.billingclient.api.BillingClient
import com.appsflyer.AppsFlyerLib
import com.mobile.webprotector.model.AppsFlyerEvent
import com.mobile.webprotector.util.SharedPrefsManager
import com.mobile.webprotector.view.activity.BuyView
import com.mobile.webprotector.view.activity.MainActivity
import com.mobile.webprotector.view.activity.PremiumFeaturesActivity
import com.mobile.webprotector.view.activity.PremiumMultipleActivity
import com.mobile.webprotector.view.activity.SplashActivity
import com.mobile.webprotector.view.activity.WelcomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartRoutingTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun resetStandIns() {
        AppsFlyerLib.getInstance().setConversionData(AppsFlyerLib.ORGANIC)
        BillingClient.reset()
    }

    private fun splashRoute(): Intent {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // idleFor runs every main-looper task due within three seconds, including delayed ones; a
        // route posted later would be missed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(controller.get()).nextStartedActivity
        controller.destroy()
        return next
    }

    private fun continueFrom(activityClass: Class<out android.app.Activity>): Intent {
        val activity = Robolectric.buildActivity(activityClass).setup().get()
        activity.findViewById<Button>(R.id.button_continue).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun firstRunReachesWelcomeWhoseContinueOffersPremium() {
        assertEquals(WelcomeActivity::class.java.name, splashRoute().component!!.className)
        // Reaching the welcome screen clears the first-time flag.
        assertFalse(SharedPrefsManager.isFirstTimeUser(app))
        assertEquals(PremiumFeaturesActivity::class.java.name,
            continueFrom(WelcomeActivity::class.java).component!!.className)
    }

    @Test
    fun welcomeSendsPremiumUserToFeatureList() {
        SharedPrefsManager.setIsPremium(app, true)
        assertEquals(MainActivity::class.java.name, continueFrom(WelcomeActivity::class.java).component!!.className)
    }

    @Test
    fun returningUnpaidUserGoesThroughBillingToPremiumOffer() {
        SharedPrefsManager.setIsFirstTimeUser(app, false)
        // The stored premium flag is stale: the billing stub owns nothing, so the check clears it
        // and the user gets the premium offer.
        SharedPrefsManager.setIsPremium(app, true)
        assertEquals(PremiumFeaturesActivity::class.java.name, splashRoute().component!!.className)
        assertFalse(SharedPrefsManager.isPremium(app))
    }

    @Test
    fun returningSubscriberGoesToFeatureList() {
        SharedPrefsManager.setIsFirstTimeUser(app, false)
        // An owned product makes the stub's purchase query return one purchase, which sets premium
        // and skips the offer.
        BillingClient.owned += "webprotector_weekly"
        assertEquals(MainActivity::class.java.name, splashRoute().component!!.className)
        assertTrue(SharedPrefsManager.isPremium(app))
    }

    @Test
    fun attributedInstallOpensBuyViewWithItsAttribution() {
        // A non-organic status sends the user to BuyView, with af_sub1 carried in the
        // AppsFlyerEvent extra.
        AppsFlyerLib.getInstance().setConversionData(mapOf("af_status" to "Non-organic", "af_sub1" to "adset7"))
        val next = splashRoute()
        assertEquals(BuyView::class.java.name, next.component!!.className)
        val event = next.getParcelableExtra<AppsFlyerEvent>("AppsFlyerEvent")!!
        assertFalse(event.isOrganic)
        assertEquals("adset7", event.afSub1)
    }

    @Test
    fun premiumOfferOpensTheScreenRoutingPicks() {
        assertEquals(PremiumMultipleActivity::class.java.name,
            continueFrom(PremiumFeaturesActivity::class.java).component!!.className)
    }
}
