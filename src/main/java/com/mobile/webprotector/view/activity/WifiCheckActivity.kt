/*
 * Shows whether the current Wi-Fi network is safe, once fine location permission is held. After
 * permission is granted, it starts the safe-Wi-Fi service. While resumed, it listens for local
 * broadcasts with the action "message" that carry a WifiNetwork. Each update stores the safety
 * flag in shared prefs, sets the activity result to OK with that intent, and redraws the network
 * item and the state banner. If the permission is refused, a placeholder replaces the content. The
 * receiver is created in onCreate but only registered between onResume and onPause, so it runs
 * only while the screen is in the foreground.
 */
package com.mobile.webprotector.view.activity

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mobile.webprotector.R
import com.mobile.webprotector.model.WifiNetwork
import com.mobile.webprotector.util.ScreenRoutingUtil
import com.mobile.webprotector.util.SharedPrefsManager
import com.mobile.webprotector.view.customViews.ActionClickListener
import com.mobile.webprotector.view.customViews.CorneredListItem
import com.mobile.webprotector.view.customViews.RecyclingToolbar

class WifiCheckActivity : AppCompatActivity() {

    private lateinit var toolbar: RecyclingToolbar
    private lateinit var wifiCheckBroadcastReceiver: BroadcastReceiver

    /**
     * A default instance lets setWifiState draw something when a broadcast arrives without extras.
     */
    private var wifiNetwork: WifiNetwork? = WifiNetwork()
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    private lateinit var wifiStateTextView: TextView
    private lateinit var wifiSafetyItem: CorneredListItem
    private lateinit var wifiCheckParent: View
    private lateinit var placeholder: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_check)
        setViews()
        // The receiver is built after this call, but it is only registered in onResume, which
        // follows onCreate, so no broadcast can arrive before it exists.
        requestLocationPermission()
        wifiCheckBroadcastReceiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.let {
                    if (intent.extras!=null){
                        // The saved flag is read from the broadcast's "IS_CHECKED" extra.
                        wifiNetwork = intent.getParcelableExtra("IS_CHECKED")
                        SharedPrefsManager.setIsWifiSafe(this@WifiCheckActivity,wifiNetwork!!.isWifiSafe)
                        // The broadcast intent itself becomes the result data, so the caller
                        // receives its extras when this screen finishes.
                        setResult(Activity.RESULT_OK,intent)
                    }
                }
                // This also runs for intents without extras, redrawing the last network that was
                // received.
                setWifiState(wifiNetwork!!)
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause keeps the calls paired across every resume
        // and pause cycle.
        LocalBroadcastManager.getInstance(this).registerReceiver(wifiCheckBroadcastReceiver, IntentFilter("message"))
    }


    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wifiCheckBroadcastReceiver)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The request code is not checked. Denied or empty results show the placeholder, hide the
        // content and leave the service unstarted.
        if (!grantResults.areAllPermissionsGranted()){
            placeholder.visibility = View.VISIBLE
            wifiCheckParent.visibility = View.INVISIBLE
        }else{
            placeholder.visibility = View.INVISIBLE
            wifiCheckParent.visibility = View.VISIBLE
            // The service is started only once the permission is granted, which matches the
            // already-granted path in requestLocationPermission.
            startService(ScreenRoutingUtil.getSafeWifiServiceIntent())
        }
    }

    /**
     * Returns false on the first PERMISSION_DENIED entry; an empty array, from an interrupted
     * request, yields false.
     */
    private fun IntArray.areAllPermissionsGranted():Boolean{
        if (this.isEmpty()) return false
        this.forEach {
            if (it== PackageManager.PERMISSION_DENIED)return false
        }
        return true
    }

    private fun setWifiState(wifiNetwork: WifiNetwork){
        // When connected, the banner is shown and the second line reads "Connected". Otherwise the
        // banner is removed and the network name goes on the center line. Both branches then set
        // the colour, message, icon and first line.
        if (wifiNetwork.isCurrentlyConnected) {
            wifiStateTextView.visibility = View.VISIBLE
            wifiSafetyItem.setSecondLineText("Connected")
        } else {
            wifiStateTextView.visibility = View.GONE
            wifiSafetyItem.setCenterLineText(wifiNetwork.wifiNetworkName)
        }
        wifiStateTextView.setBackgroundColor(ContextCompat.getColor(this,wifiNetwork.stateColorResId))
        wifiStateTextView.text = wifiNetwork.connectionStateMessage
        wifiSafetyItem.setIcon(wifiNetwork.iconResId)
        wifiSafetyItem.setFirstLineText(wifiNetwork.wifiNetworkName)
    }

    private fun requestLocationPermission(){
        permissions.forEach {
            // The array has one entry, so exactly one of these happens: the whole array is
            // requested with code 101, or the service starts at once.
            if (checkSelfPermission(it)!= PackageManager.PERMISSION_GRANTED)
                requestPermissions(permissions, 101)
            else startService(ScreenRoutingUtil.getSafeWifiServiceIntent())
        }
        
    }

    private fun setViews(){
        toolbar = findViewById(R.id.wifi_toolbar)
        placeholder = findViewById(R.id.location_off_placeholder)
        wifiStateTextView = findViewById(R.id.wifi_state)
        wifiSafetyItem = findViewById(R.id.connected_wifi_item)
        wifiCheckParent = findViewById(R.id.wifi_parent)
        setSupportActionBar(toolbar)
        toolbar.setToolbarTitle(R.string.safe_wifi)
        // The start action closes the screen with a left-to-right slide, and the end action opens
        // FeatureInfoActivity on top.
        toolbar.setToolbarActionListener(object: ActionClickListener(){
            override fun onStartActionClick() {
                super.onStartActionClick()
                finish()
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
            }
            override fun onEndActionClick() {
                super.onEndActionClick()
                startActivity(Intent(this@WifiCheckActivity,FeatureInfoActivity::class.java))
            }
        })
    }
}
