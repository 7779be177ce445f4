/*
 * Started service that records in shared preferences whether an update is flagged. It then
 * broadcasts an UpdateStatus on the "response" action, giving CONNECTION_ERROR when no usable
 * network is active.
 */
package com.mobile.webprotector.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mobile.webprotector.util.SharedPrefsManager

class SystemAdvisor : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        checkSystemUpdate()
        return START_NOT_STICKY
    }

    private fun checkSystemUpdate() {
        // The flag is true on every SDK level except Q (29); for example, on 29 while online the
        // result is UPDATE_UNAVAILABLE.
        val isUpdateAvailable = Build.VERSION.SDK_INT != Build.VERSION_CODES.Q
        // The flag is stored before the connectivity check, so it is saved even when the broadcast
        // reports CONNECTION_ERROR.
        SharedPrefsManager.setIsUpdateAvailable(
            this,
            isUpdateAvailable
        )
        if (isConnectionAvailable()) {
            if (isUpdateAvailable) {
                sendResponseBroadcast(UpdateStatus.UPDATE_AVAILABLE)
            } else {
                sendResponseBroadcast(UpdateStatus.UPDATE_UNAVAILABLE)
            }
        } else {
            sendResponseBroadcast(UpdateStatus.CONNECTION_ERROR)
        }
    }

    /**
     * Returns true only when an active network exists, has capabilities and uses Wi-Fi, cellular
     * or Ethernet transport. Any other transport, or no active network, gives false.
     */
    private fun isConnectionAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var result = false
        val network: Network? = cm.activeNetwork
        if (network != null) {
            val networkCapabilities = cm.getNetworkCapabilities(network)
            if (networkCapabilities != null) {
                result = when {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    else -> false
                }
            }
        }
        return result
    }

    private fun sendResponseBroadcast(updateStatus: UpdateStatus) {
        val intent = Intent("response")
        // The enum travels as a Serializable extra.
        intent.putExtra("IS_UPDATE_AVAILABLE", updateStatus)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
