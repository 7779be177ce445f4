/*
 * Tests the Safe Wi-Fi check: WifiCheckActivity needs location permission, then starts
 * SafeWiFiService, whose verdict is shown on screen and stored in preferences for the feature
 * list. connectToWifi makes the active network Wi-Fi and gives the shadow WifiManager one scan
 * entry plus connection info with the same SSID; the tests vary only the entry's capabilities
 * string. check grants location, builds the screen and runs the service it started by hand, since
 * Robolectric only records started services.
 */
package com.mobile.webprotector

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.webprotector.Screens.row
import com.mobile.webprotector.service.SafeWiFiService
import com.mobile.webprotector.util.SharedPrefsManager
import com.mobile.webprotector.view.activity.FeatureInfoActivity
import com.mobile.webprotector.view.activity.MainActivity
import com.mobile.webprotector.view.activity.WifiCheckActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class WifiCheckTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = Screens.resetBroadcasts()

    /** Robolectric's scan results are null where a device has an empty list. */
    @Before
    fun noNetworksAround() {
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setScanResults(emptyList())
    }

    private fun connectToWifi(capabilities: String) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Gives the active network Wi-Fi transport, so the check sees a Wi-Fi connection.
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        val wm = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // One scan entry with SSID, BSSID, capabilities, signal level -50 dBm and frequency 2412
        // MHz; its SSID matches the connection info set below.
        shadowOf(wm).setScanResults(listOf(ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", capabilities, -50, 2412)))
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("HomeNet")
        shadowOf(wm).setConnectionInfo(info)
    }

    /** Opens Safe Wi-Fi with location granted and runs the check it starts. */
    private fun check(): WifiCheckActivity {
        // Location is granted before the screen is built, so the screen goes on to start the
        // service instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = Robolectric.buildActivity(WifiCheckActivity::class.java).setup().get()
        // Pops the intent the screen started and runs onCreate and onStartCommand (flags 0, start
        // id 1) at once.
        Robolectric.buildService(SafeWiFiService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        Screens.idle()
        return screen
    }

    private fun state(screen: WifiCheckActivity) = screen.findViewById<TextView>(R.id.wifi_state)

    private fun firstLine(screen: WifiCheckActivity) =
        screen.findViewById<View>(R.id.connected_wifi_item).findViewById<TextView>(R.id.item_first_line_text).text.toString()

    @Test
    fun wpa2NetworkIsSafeAndTheFeatureListShowsTheStoredResult() {
        connectToWifi("[WPA2-PSK-CCMP][ESS]")
        val screen = check()
        assertEquals("HomeNet", firstLine(screen))
        assertEquals("Current Wi-Fi is safe", state(screen).text.toString())
        assertTrue(SharedPrefsManager.isWifiSafe(app))

        // The feature list, opened as a premium user, shows the stored verdict as the second line
        // of row 1.
        SharedPrefsManager.setIsPremium(app, true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.idle()
        assertEquals("Current Wi-Fi is safe", row(main.findViewById<RecyclerView>(R.id.app_features_recycler_view), 1)[1])
    }

    @Test
    fun openNetworkIsNotSafe() {
        // Stored as true first, so the false read afterwards comes from this check.
        SharedPrefsManager.setIsWifiSafe(app, true)
        connectToWifi("[ESS]")
        val screen = check()
        assertEquals("Current Wi-Fi is not safe", state(screen).text.toString())
        assertFalse(SharedPrefsManager.isWifiSafe(app))
    }

    @Test
    fun withoutWifiTheScreenSaysSo() {
        // No connectToWifi here: the active network has no Wi-Fi transport and the scan list is
        // empty.
        val screen = check()
        assertEquals("No Wi-Fi Connection", firstLine(screen))
        assertEquals(View.GONE, state(screen).visibility)
    }

    /** A service left running would reuse its first network on the next start. */
    @Test
    fun theServiceStopsAfterEachCheck() {
        connectToWifi("[ESS]")
        // Built without an intent; isStoppedBySelf is true once the service has called stopSelf.
        val service = Robolectric.buildService(SafeWiFiService::class.java).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun deniedLocationShowsThePlaceholder() {
        val screen = Robolectric.buildActivity(WifiCheckActivity::class.java).setup().get()
        // The screen asked for location during setup; answering with a denial shows the
        // placeholder, hides the Wi-Fi views and starts no service.
        val request = shadowOf(screen).lastRequestedPermission
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.location_off_placeholder).visibility)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.wifi_parent).visibility)
        assertEquals(null, shadowOf(app).nextStartedService)
    }

    @Test
    fun infoButtonShowsHowItWorksWithItsBoldPhrases() {
        val screen = check()
        screen.findViewById<View>(R.id.toolbar_right_action_container).performClick()
        val info = Screens.launch<FeatureInfoActivity>(shadowOf(screen).nextStartedActivity)
        val text = info.findViewById<TextView>(R.id.feature_info_text).text as Spanned
        // Collects the text under each StyleSpan; the three section headings must be among those
        // phrases.
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }
        assertTrue(bold.containsAll(listOf("How Web Antivirus protects you", "What can happen", "How to spot suspicious links:")))
    }
}
