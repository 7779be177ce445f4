/*
 * Judges whether the current Wi-Fi network is protected and reports the result as a WifiNetwork in
 * a local broadcast. onCreate captures the scan list and the connected SSID with its quotes
 * stripped. onStartCommand then either reports that there is no connection, or finds the scan
 * entries with the same SSID and classes each one by its capabilities string. It then stops the
 * service.
 */
package com.mobile.webprotector.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mobile.webprotector.R
import com.mobile.webprotector.model.WifiNetwork
import com.mobile.webprotector.util.ConnectionUtil

class SafeWiFiService : Service() {
    private lateinit var currentSSID : String
    private lateinit var wifiInfo : WifiInfo
    private lateinit var wifiManager: WifiManager
    private var networkList: List<ScanResult> = ArrayList()

    private var wifiNetwork = WifiNetwork()

    override fun onCreate() {
        super.onCreate()
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        networkList = wifiManager.scanResults
        wifiInfo = wifiManager.connectionInfo
        // Read in onCreate; onStartCommand stops the service, so each start reads them afresh.
        currentSSID = wifiInfo.ssid
        // Quotes are removed so the SSID can be compared with ScanResult.SSID by plain equality in
        // the loop below; for example, "Home" becomes Home.
        currentSSID = currentSSID.replace("\"", "")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if(!ConnectionUtil.isWifiConnected()){
            wifiNetwork =
                getWifiConnectionResult(
                    false,
                    false
                )
            sendResponseBroadcast(
                wifiNetwork
            )
        } else {
            // Every scan entry with a matching SSID sends its own broadcast. Several access points
            // sharing one name therefore give several results, and a connected network missing
            // from the scan list gives none.
            for (network in networkList) {
                if (currentSSID == network.SSID) {
                    // A network whose capabilities name none of WPA2, WPA or WEP, such as "[ESS]",
                    // is reported not safe. One such as "[WPA2-PSK-CCMP][ESS]" is reported safe.
                    if (!network.capabilities.contains("WPA2")
                        && !network.capabilities.contains("WPA")
                        && !network.capabilities.contains("WEP")
                    ) {
                        sendResponseBroadcast(
                            getWifiConnectionResult(
                                true,
                                false
                            )
                        )
                    } else {
                        sendResponseBroadcast(
                            getWifiConnectionResult(
                                true,
                                true
                            )
                        )
                    } }} }
        // Stopping with startId ends the service only if no later start request has arrived.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    private fun sendResponseBroadcast(wifiNetwork: WifiNetwork) {
        val intent = Intent("message")
        intent.putExtra("IS_CHECKED", wifiNetwork)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Maps the two flags to a WifiNetwork ready to show. When isConnected is false, isWifiSafe is
     * ignored and the no-connection entry is returned.
     */
    private fun getWifiConnectionResult(isConnected: Boolean, isWifiSafe: Boolean): WifiNetwork {
        return if (isConnected){
            if(isWifiSafe) {
                WifiNetwork(
                currentSSID,
                true,
                true,
                "Current Wi-Fi is safe",
                R.drawable.ic_wifi,
                R.color.colorActiveGreen)
            } else {
                WifiNetwork(
                currentSSID,
                true,
                false,
                "Current Wi-Fi is not safe",
                R.drawable.ic_wifi,
                R.color.colorInactiveRed)
            }
        } else {
            WifiNetwork(
                "No Wi-Fi Connection",
                false,
                false,
                "",
                R.drawable.ic_wifi_slashed,
                R.color.white)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


}
