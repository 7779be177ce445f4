/*
 * Shows the state of FirewallVpnService and lets the toolbar switch start or stop it. onCreate
 * binds the views and sets the first label and icon from saved preferences. It also loads the
 * shared Config, which the hosts-file check reads later. While the screen is resumed, a local
 * broadcast receiver passes status codes to updateStatus. Starting goes through a hosts-file
 * check, an optional warning dialog and the system VPN consent prompt before the START command is
 * sent; stopping sends STOP straight away.
 */
package com.mobile.webprotector.view.activity

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.mobile.webprotector.R
import com.mobile.webprotector.service.adBlocker.FirewallVpnService
import com.mobile.webprotector.service.adBlocker.configuration.Config
import com.mobile.webprotector.service.adBlocker.constants.ServiceConstants
import com.mobile.webprotector.service.adBlocker.constants.enums.ServiceCommand
import com.mobile.webprotector.util.FileHelper
import com.mobile.webprotector.util.KotlinLog
import com.mobile.webprotector.util.SharedPrefsManager
import com.mobile.webprotector.util.VpnServiceUtil
import com.mobile.webprotector.view.customViews.ActionClickListener
import com.mobile.webprotector.view.customViews.CorneredImageView
import com.mobile.webprotector.view.customViews.RecyclingToolbar
import com.mobile.webprotector.view.listeners.ToolbarActionListener

import java.io.IOException

class AdBlockerActivity : AppCompatActivity() {
    private lateinit var statusIcon: CorneredImageView
    private lateinit var statusText: TextView
    private lateinit var toggleButton: Button
    private lateinit var toolbar: RecyclingToolbar
    private lateinit var vpnServiceReceiver: BroadcastReceiver
    private var isAdBlockerEnabled = false

    companion object {
        /**
         * Shared by every instance and assigned in checkServiceState, so reading it before any
         * onCreate has run throws.
         */
        lateinit var config: Config
        const val TAG = "AdBlockerActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_blocker)
        // Views must be bound before checkServiceState, because it writes to the lateinit views.
        bindViews()
        checkServiceState()
        // Created here so the lateinit receiver exists before onResume registers it.
        vpnServiceReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The status code arrives in the VPN_STATUS extra; a null intent is ignored.
                intent?.getIntExtra("VPN_STATUS", R.string.vpn_service_stopped)?.let { updateStatus(it) }
            }
        }
        isAdBlockerEnabled = SharedPrefsManager.isAdBlockerEnabled(this)
    }

    override fun onResume() {
        super.onResume()
        // Broadcasts sent while paused are missed because the receiver is unregistered, so the
        // service's static status is read directly on every resume.
        updateStatus(FirewallVpnService.vpnStatus)
        val filter = IntentFilter("com.mobile.webprotector.UPDATE_STATUS")
        LocalBroadcastManager.getInstance(this).registerReceiver(vpnServiceReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so no updates reach the views while the screen
        // is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(vpnServiceReceiver)
    }

    private fun checkServiceState() {
        // The label and icon come from the saved preference, not the live service; onResume's
        // updateStatus then replaces them with the current status.
        if (SharedPrefsManager.isAdBlockerEnabled(this)) {
            this.toggleButton.text = this.getString(R.string.stop_service)
            this.statusIcon.setCustomIcon(R.drawable.ic_vpn)
        } else {
            this.toggleButton.text = this.getString(R.string.start_service)
            this.statusIcon.setCustomIcon(R.drawable.ic_no_vpn)
        }
        // A null settings result throws here and aborts onCreate.
        config = FileHelper.loadDefaultSettings(this)
                ?: throw NullPointerException()
    }

    private fun bindViews() {
        this.statusIcon = this.findViewById(R.id.ad_blocker_status_icon)
        this.statusText = this.findViewById(R.id.ad_blocker_info_text)
        this.toggleButton = this.findViewById(R.id.toggle_button)
        this.toolbar = this.findViewById(R.id.ad_blocker_toolbar)
        this.setSupportActionBar(this.toolbar)
        this.setClickListeners()
    }

    private fun setClickListeners() {
        toolbar.setToolbarActionListener(object : ActionClickListener(),
                ToolbarActionListener {
            override fun onStartActionClick() {
                super.onStartActionClick()
                finish()
                // Called after finish so the slide-out animation applies to this closing screen.
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
            }

            override fun onEndActionClick() {
                super.onEndActionClick()
            }

            override fun onSwitchClick(isActive: Boolean) {
                super.onSwitchClick(isActive)
                toggleService(isActive)
            }
        })
    }

    /**
     * The branch follows the service's current status, not the switch value: any state that does
     * not count as stopped sends STOP. isActive only matters for the hosts-file check.
     */
    private fun toggleService(isActive: Boolean) {
        if (!VpnServiceUtil.isServiceStopped(FirewallVpnService.vpnStatus)) {
            KotlinLog.info(TAG, "Attempting to disconnect")
            val intent = Intent(this, FirewallVpnService::class.java)
            // The command travels as the enum's ordinal in the COMMAND extra.
            intent.putExtra("COMMAND", ServiceCommand.STOP.ordinal)
            startService(intent)
        } else {
            checkHostFiles(isActive)
        }
    }

    private fun checkHostFiles(isActive: Boolean) {
        // The warning appears only when some hosts file cannot be opened and isActive is false.
        // For example, a missing file with isActive true skips the dialog and starts at once.
        // "Yes" continues to startVpnService, while "No" only dismisses the dialog.
        if (!areHostsFileExistent() && !isActive) {
            val dialogBuilder = AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_warning)
                    .setTitle(R.string.missing_hosts)
                    .setMessage(R.string.hosts_message)
                    .setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
                    .setPositiveButton("Yes") { _, _ -> startVpnService() }
            dialogBuilder.show()
        } else {
            startVpnService()
        }
    }

    private fun startVpnService() {
        // VpnService.prepare returns a consent intent when the user must still approve, and null
        // when approval already exists. In the null case, onActivityResult is called directly with
        // RESULT_OK, so both paths reach the same start code.
        VpnService.prepare(this)?.let {
            startActivityForResult(it, ServiceConstants.VPN_REQUEST_CODE)
        }
                ?: onActivityResult(ServiceConstants.VPN_REQUEST_CODE, Activity.RESULT_OK, null)
    }

    /**
     * Returns true when the list is empty or every item that is checked can be opened.
     */
    private fun areHostsFileExistent(): Boolean {
        val hostList = config.hosts.items
        for (hostItem in hostList) {
            if (hostItem.itemState == 2)
                continue
            try {
                // The file is opened and closed only to test access. The first IOException returns
                // false.
                FileHelper.openItemFile(this, hostItem).close()
            } catch (e: IOException) {
                return false
            }
        }
        return true
    }

    // Handles the result of EXTERNAL Intent call prompting user to grant permission to use VPN.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as the user declining consent, leaves the service untouched.
        if (resultCode == Activity.RESULT_OK) {
            val startIntent = Intent(this, FirewallVpnService::class.java)
            startIntent.putExtra("COMMAND", ServiceCommand.START.ordinal)
            // The service receives a PendingIntent that reopens this screen; FLAG_CANCEL_CURRENT
            // replaces any earlier one with request code 0.
            startIntent.putExtra("NOTIFICATION_INTENT", PendingIntent.getActivity(this, 0, Intent(this, AdBlockerActivity::class.java), PendingIntent.FLAG_CANCEL_CURRENT))
            startService(startIntent)
        }
    }

    private fun updateStatus(vpnStatus: Int) {
        // The text is updated for every status; the when below changes only the icon and button
        // label.
        statusText.text = this.getString(VpnServiceUtil.getStringByVpnStatus(vpnStatus))

        // Starting, stopping and reconnecting keep the stop label, so the service can still be
        // stopped. Unlisted values update only the text.
        when (vpnStatus) {
            ServiceConstants.VPN_STATUS_RUNNING -> {
                statusIcon.setCustomIcon(R.drawable.ic_vpn)
                toggleButton.text = this.getString(R.string.stop_service)
            }
            ServiceConstants.VPN_STATUS_STARTING, ServiceConstants.VPN_STATUS_STOPPING,
            ServiceConstants.VPN_STATUS_RECONNECTING -> {
                statusIcon.setCustomIcon(R.drawable.ic_no_vpn)
                toggleButton.text = this.getString(R.string.stop_service)
            }
            // After a network error the button offers start again, unlike the other transitional
            // states.
            ServiceConstants.VPN_STATUS_RECONNECTING_NETWORK_ERROR -> {
                statusIcon.setCustomIcon(R.drawable.ic_no_vpn)
                toggleButton.text = this.getString(R.string.start_service)
            }
        }
    }
}
