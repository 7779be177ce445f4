/*
 * Drives AdBlockerActivity's toolbar switch and checks what it sends to FirewallVpnService, and
 * what the screen and notification show in return. Robolectric records started services without
 * running them. The tests therefore read the command from the recorded intent and build the
 * service from that same intent themselves. VPN consent is controlled through ShadowVpnService's
 * prepare result. After each test the tunnel is closed and the static LocalBroadcastManager
 * instance is dropped, so receivers from one test's screens do not hear the next test's
 * broadcasts.
 */
package com.mobile.webprotector

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mobile.webprotector.service.adBlocker.FirewallVpnService
import com.mobile.webprotector.service.adBlocker.configuration.Config
import com.mobile.webprotector.service.adBlocker.constants.ServiceConstants
import com.mobile.webprotector.service.adBlocker.constants.enums.ServiceCommand
import com.mobile.webprotector.util.SharedPrefsManager
import com.mobile.webprotector.view.activity.AdBlockerActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService

/** The ad blocker screen drives FirewallVpnService. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [ShadowTunnelBuilder::class, ShadowTunnelDescriptor::class])
class AdBlockerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so a test chooses when setup runs relative to its own preparation steps.
     */
    private val activity by lazy { Robolectric.buildActivity(AdBlockerActivity::class.java).setup().get() }

    @Before
    fun reset() {
        FirewallVpnService.vpnStatus = ServiceConstants.VPN_STATUS_STOPPED
    }

    @After
    fun close() {
        VpnTestTunnel.close()
        Screens.resetBroadcasts()
    }

    private fun turnSwitch(on: Boolean) {
        activity.findViewById<View>(R.id.ad_blocker_toolbar).findViewById<Switch>(R.id.toolbar_second_action_switch).isChecked = on
    }

    /**
     * Peeks without consuming the intent, so a later nextStartedService still returns it; null
     * means nothing was started, and -1 means the intent carried no command.
     */
    private fun startedCommand(): Int? = shadowOf(app).peekNextStartedService()?.getIntExtra("COMMAND", -1)

    @Test
    fun switchStartsAndStopsTheService() {
        VpnTestTunnel.open()
        VpnTestTunnel.setNetworkDns(VpnTestTunnel.loopback)
        // A null prepare result means VPN consent is already given, so the switch can start the
        // service directly.
        ShadowVpnService.setPrepareResult(null)
        val statuses = ArrayList<Int>()
        // Records every status broadcast in order, so the assertion below can check the exact
        // sequence.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                statuses.add(intent.getIntExtra("VPN_STATUS", -1))
            }
        }, IntentFilter("com.mobile.webprotector.UPDATE_STATUS"))
        val text = activity.findViewById<TextView>(R.id.ad_blocker_info_text)
        val icon = activity.findViewById<View>(R.id.ad_blocker_status_icon).findViewById<ImageView>(R.id.rounded_image_icon)

        turnSwitch(true)
        assertEquals(ServiceCommand.START.ordinal, startedCommand())
        // nextStartedService consumes the intent the switch sent; the service built from it then
        // runs the START command.
        val service = Robolectric.buildService(FirewallVpnService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        VpnTestTunnel.awaitStatus(ServiceConstants.VPN_STATUS_RUNNING)
        assertEquals(listOf(ServiceConstants.VPN_STATUS_STARTING, ServiceConstants.VPN_STATUS_RUNNING), statuses)
        assertEquals("Running", text.text.toString())
        assertEquals(R.drawable.ic_vpn, shadowOf(icon.drawable).createdFromResId)
        assertTrue(SharedPrefsManager.isAdBlockerEnabled(app))
        val notification = shadowOf(shadowOf(service.get()).lastForegroundNotification)
        assertEquals("WebProtector AdBlocker: Running", "${notification.contentTitle}: ${notification.contentText}")

        turnSwitch(false)
        // The intent the switch sent when turned off carries the STOP command.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        // Lets the stopped-status broadcast reach the screen before its text and icon are checked.
        Screens.idle()
        assertEquals("Stopped", text.text.toString())
        assertEquals(R.drawable.ic_no_vpn, shadowOf(icon.drawable).createdFromResId)
        assertFalse(SharedPrefsManager.isAdBlockerEnabled(app))
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun missingHostsFileWarnsAndYesStillStarts() {
        // Builds and sets up the activity before the config below is assigned, so the assigned
        // config is the one in effect for the switch.
        activity
        AdBlockerActivity.config = Config(Config.Hosts(listOf(Config.Item("hosts/missing.txt", 0))))
        // Without consent the switch only asks for it; turned back off, the screen checks the files.
        turnSwitch(true)
        assertNull(startedCommand())
        turnSwitch(false)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Missing hosts files", dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())

        // Consent is given only now, so the positive button's start is no longer held back by the
        // prepare check.
        ShadowVpnService.setPrepareResult(null)
        Screens.pressDialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(ServiceCommand.START.ordinal, startedCommand())
    }
}
