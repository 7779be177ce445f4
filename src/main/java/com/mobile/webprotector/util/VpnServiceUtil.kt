package com.mobile.webprotector.util

import com.mobile.webprotector.R
import com.mobile.webprotector.service.adBlocker.constants.ServiceConstants

class VpnServiceUtil {

    companion object {
        /**
         * A service retrying after a network error counts as stopped, as AdBlockerActivity then
         * offers to start it: a new START replaces the retrying worker.
         */
        fun isServiceStopped(status: Int): Boolean =
            status == ServiceConstants.VPN_STATUS_STOPPED ||
                    status == ServiceConstants.VPN_STATUS_RECONNECTING_NETWORK_ERROR

        fun getStringByVpnStatus(status: Int): Int = when (status) {
            ServiceConstants.VPN_STATUS_STARTING -> R.string.vpn_service_starting
            ServiceConstants.VPN_STATUS_RUNNING -> R.string.vpn_service_running
            ServiceConstants.VPN_STATUS_STOPPING -> R.string.vpn_service_stopping
            ServiceConstants.VPN_STATUS_WAITING_FOR_NETWORK -> R.string.vpn_service_waiting_for_network
            ServiceConstants.VPN_STATUS_RECONNECTING -> R.string.vpn_service_reconnecting
            ServiceConstants.VPN_STATUS_RECONNECTING_NETWORK_ERROR -> R.string.vpn_service_reconnecting_network_error
            else -> R.string.vpn_service_stopped
        }
    }
}
