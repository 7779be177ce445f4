/*
 * Drives the Security list under Robolectric: MainActivity's feature list opens
 * SubfeaturesActivity, whose rows open FeatureDetailsActivity for Passcode Check (position 0) and
 * System Advisor (position 1). Robolectric only records started activities and services. So
 * openSecurity and openDetails take each recorded intent and build the next screen or service from
 * it by hand, and an activity result reaches the list only through receiveResult. Check results
 * live in SharedPrefsManager preferences, which both screens read. Each test starts with Security
 * marked active; a subfeature is active only where a test calls setIsActiveFromDialog for it.
 */
package com.mobile.webprotector

import android.app.Activity
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.webprotector.Screens.clickRow
import com.mobile.webprotector.Screens.pressDialogButton
import com.mobile.webprotector.Screens.row
import com.mobile.webprotector.service.PasscodeCheck
import com.mobile.webprotector.service.SystemAdvisor
import com.mobile.webprotector.service.UpdateStatus
import com.mobile.webprotector.util.SharedPrefsManager
import com.mobile.webprotector.view.activity.FeatureDetailsActivity
import com.mobile.webprotector.view.activity.MainActivity
import com.mobile.webprotector.view.activity.SubfeaturesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SecurityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = Screens.resetBroadcasts()

    @Before
    fun activateSecurity() {
        SharedPrefsManager.setIsActiveFromDialog(app, "Security")
    }

    /** The Security list as the feature list opens it. */
    private fun openSecurity(): Pair<SubfeaturesActivity, RecyclerView> {
        // setup() takes the activity through create, start and resume, so its feature list is laid
        // out and clickable.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.idle()
        // Row 0 of the feature list is the row these tests treat as Security; the click is only
        // recorded, and nextStartedActivity below pops that intent.
        clickRow(main.findViewById(R.id.app_features_recycler_view), 0)
        val security = Screens.launch<SubfeaturesActivity>(shadowOf(main).nextStartedActivity)
        Screens.idle()
        return security to security.findViewById(R.id.subfeatures_recycler_view)
    }

    /** Opens the details of a row and runs the check service that the screen starts. */
    private fun openDetails(security: SubfeaturesActivity, list: RecyclerView, position: Int,
                            service: Class<out android.app.Service>): Pair<Intent, FeatureDetailsActivity> {
        clickRow(list, position)
        // The details screen must be started for result with request code 203; the intent is
        // returned so a test can hand the screen's result back to the list.
        val started = shadowOf(security).nextStartedActivityForResult
        assertEquals(203, started.requestCode)
        val details = Screens.launch<FeatureDetailsActivity>(started.intent)
        // Pops the intent the details screen started; create() runs onCreate and startCommand(0,
        // 1) runs onStartCommand with flags 0 and start id 1, so the check finishes before the
        // assertions.
        Robolectric.buildService(service, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        Screens.idle()
        return started.intent to details
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun passcodeCheckOnSecuredDeviceIsStoredShownAndRefreshesTheList() {
        SharedPrefsManager.setIsActiveFromDialog(app, "Passcode Check")
        // Robolectric's KeyguardManager reports an unsecured device by default; this makes
        // isDeviceSecure() true.
        shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setIsDeviceSecure(true)
        val (security, list) = openSecurity()
        assertEquals(listOf("Passcode Check", "Passcode is not set"), row(list, 0))
        assertEquals(listOf("System Advisor", "System update available"), row(list, 1))
        val (request, details) = openDetails(security, list, 0, PasscodeCheck::class.java)
        assertTrue(SharedPrefsManager.isPasscodeSet(app))
        assertEquals("Your device is protected", text(details, R.id.feature_subtitle_text))
        assertEquals(View.INVISIBLE, details.findViewById<View>(R.id.feature_tutorial_text).visibility)
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        // Hands the details screen's result to the list's onActivityResult, which Robolectric does
        // not do on its own; after that the row shows the set state.
        shadowOf(security).receiveResult(request, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        Screens.idle()
        assertEquals(listOf("Passcode Check", "Passcode is set"), row(list, 0))
    }

    @Test
    fun passcodeCheckOnUnsecuredDeviceShowsTheTutorial() {
        // Without setIsDeviceSecure the shadow keyguard reports an unsecured device, which gives
        // the not-protected subtitle and a visible tutorial.
        SharedPrefsManager.setIsActiveFromDialog(app, "Passcode Check")
        val (security, list) = openSecurity()
        val details = openDetails(security, list, 0, PasscodeCheck::class.java).second
        assertEquals("Your device is not protected", text(details, R.id.feature_subtitle_text))
        val tutorial = details.findViewById<TextView>(R.id.feature_tutorial_text)
        assertEquals(View.VISIBLE, tutorial.visibility)
        // Collects the text under each StyleSpan; the test passes when "Screen Lock" is exactly
        // one styled phrase.
        val spans = (tutorial.text as Spanned).getSpans(0, tutorial.text.length, StyleSpan::class.java)
        assertTrue(spans.map { tutorial.text.substring((tutorial.text as Spanned).getSpanStart(it), (tutorial.text as Spanned).getSpanEnd(it)) }
            .contains("Screen Lock"))
    }

    @Test
    fun inactiveSubfeatureAsksForActivation() {
        // System Advisor is never activated here, so clicking row 1 opens an activation dialog;
        // its positive button stores the subfeature as active.
        val (_, list) = openSecurity()
        clickRow(list, 1)
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(SharedPrefsManager.getIsActiveByTitle(app, "System Advisor"))
    }

    @Test
    fun systemAdvisorReportsUpdateAvailableNoConnectionAndUpToDate() {
        SharedPrefsManager.setIsActiveFromDialog(app, "System Advisor")
        // Stored as false first, so the true read after the check can only come from the service.
        SharedPrefsManager.setIsUpdateAvailable(app, false)
        val (security, list) = openSecurity()
        // Any API level but 29 has an update.
        val details = openDetails(security, list, 1, SystemAdvisor::class.java).second
        assertTrue(SharedPrefsManager.isUpdateAvailable(app))
        assertEquals("A system update is available", text(details, R.id.feature_subtitle_text))

        val broadcasts = LocalBroadcastManager.getInstance(details)
        // Sends the local "response" broadcast with UPDATE_UNAVAILABLE, the same action and extra
        // the service's report arrives on below, and the open details screen switches its
        // subtitle.
        broadcasts.sendBroadcast(Intent("response").putExtra("IS_UPDATE_AVAILABLE", UpdateStatus.UPDATE_UNAVAILABLE))
        Screens.idle()
        assertEquals("Your system is up to date", text(details, R.id.feature_subtitle_text))

        var status: Any? = null
        broadcasts.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                status = intent.getSerializableExtra("IS_UPDATE_AVAILABLE")
            }
        }, IntentFilter("response"))
        // A null active network makes the service report CONNECTION_ERROR; this run has no intent
        // and uses start id 2.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        Robolectric.buildService(SystemAdvisor::class.java).create().startCommand(0, 2)
        Screens.idle()
        assertEquals(UpdateStatus.CONNECTION_ERROR, status)
        // After a connection error the subtitle goes back to the update-available text rather than
        // staying at up to date.
        assertEquals("A system update is available", text(details, R.id.feature_subtitle_text))
    }
}
