/*
 * Walks a free user through settings: the feature list's left toolbar action opens
 * SettingsActivity with FreeSettingsFragment, whose rows start link, mail and share intents. The
 * premium row starts PremiumMultipleActivity for result. Once a weekly product is put on sale in
 * the billing stub, its start button completes a purchase, and handing the result back swaps in
 * PremiumSettingsFragment. Leaving settings passes its result on to MainActivity, after which
 * premium is stored.
 */
package com.mobile.webprotector

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.android.billingclient.api.BillingClient
import com.mobile.webprotector.util.SharedPrefsManager
import com.mobile.webprotector.view.activity.MainActivity
import com.mobile.webprotector.view.activity.PremiumMultipleActivity
import com.mobile.webprotector.view.activity.SettingsActivity
import com.mobile.webprotector.view.fragment.FreeSettingsFragment
import com.mobile.webprotector.view.fragment.PremiumSettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Clears the stub's on-sale and owned sets, which are shared companion state and would
     * otherwise carry into the next test.
     */
    @After
    fun resetBilling() = BillingClient.reset()

    /**
     * Clicks a view and returns the intent it started; Robolectric records the intent instead of
     * opening the screen.
     */
    private fun click(activity: Activity, id: Int): Intent {
        activity.findViewById<View>(id).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun freeSettingsRowsThenPurchaseRebuildsThemAndLeavingReturnsPremium() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.toolbar_left_action_container).performClick()
        val settings: SettingsActivity = Screens.launch(shadowOf(main).nextStartedActivityForResult.intent)
        Screens.idle()
        assertTrue(settings.supportFragmentManager.findFragmentById(R.id.settings_parent) is FreeSettingsFragment)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.settings_progress_bar).visibility)

        assertEquals(Uri.parse("https://webprotector.invalid/about"), click(settings, R.id.settings_about_us_row).data)
        assertEquals(Uri.parse("https://webprotector.invalid/terms"), click(settings, R.id.settings_terms_row).data)
        assertEquals(Uri.parse("https://webprotector.invalid/privacy"), click(settings, R.id.settings_privacy_row).data)
        assertEquals(Uri.parse("mailto:support@webprotector.invalid"), click(settings, R.id.settings_contact_us_row).data)
        assertEquals(Intent.ACTION_SEND, click(settings, R.id.settings_share_row).action)

        settings.findViewById<View>(R.id.settings_premium_row).performClick()
        val forResult = shadowOf(settings).nextStartedActivityForResult
        assertEquals(200, forResult.requestCode)
        assertEquals(PremiumMultipleActivity::class.java.name, forResult.intent.component!!.className)
        // Without a product on sale the stub answers ITEM_UNAVAILABLE and the purchase never
        // completes.
        BillingClient.onSale += "webprotector_weekly"
        val premium: PremiumMultipleActivity = Screens.launch(forResult.intent)
        premium.findViewById<View>(R.id.button_start_now).performClick()
        // The stub posts its answers to the main looper, so they run only here.
        Screens.idle()
        // Robolectric does not deliver results itself; this passes the purchase screen's result to
        // the settings screen's onActivityResult.
        shadowOf(settings).receiveResult(forResult.intent, shadowOf(premium).resultCode, shadowOf(premium).resultIntent)
        Screens.idle()
        assertTrue(settings.supportFragmentManager.findFragmentById(R.id.settings_parent) is PremiumSettingsFragment)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.settings_premium_row).visibility)

        settings.findViewById<View>(R.id.toolbar_left_action_container).performClick()
        shadowOf(main).receiveResult(Intent(main, SettingsActivity::class.java),
            shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        assertTrue(SharedPrefsManager.isPremium(RuntimeEnvironment.getApplication()))
    }
}
