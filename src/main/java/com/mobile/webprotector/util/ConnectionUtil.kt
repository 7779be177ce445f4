/*
 * Answers whether the device's active network uses Wi-Fi or cellular transport by reading its
 * NetworkCapabilities from the system ConnectivityManager.
 */
package com.mobile.webprotector.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.TRANSPORT_WIFI

class ConnectionUtil() {

    companion object{
        private fun isCellularConnectionAvailable(): Boolean {
            val cm = MainApplication.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetwork
            // Both a missing active network and missing capabilities give false.
            if (network != null) {
                val capabilities = cm.getNetworkCapabilities(network)
                return if (capabilities != null) {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                } else {
                    false
                }
            }
            return false
        }

        fun isWifiConnected(): Boolean {
            var result = false
            try {
                val cm = MainApplication.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                // Null capabilities are turned into an exception, so the empty catch below leaves
                // result false. Any other failure also returns false.
                result = capabilities?.hasTransport(TRANSPORT_WIFI) ?: throw NullPointerException()
            } catch (e : Exception) {
            }
            return result
        }

        fun isInternetConnectionAvailable(): Boolean {
            // Only cellular and Wi-Fi count. An active network with neither transport reports no
            // connection.
            return isCellularConnectionAvailable() || isWifiConnected()
        }
    }
}
