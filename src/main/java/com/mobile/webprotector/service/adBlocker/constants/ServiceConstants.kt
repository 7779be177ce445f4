/*
 * Shared keys, channel and thread names, and integer codes for the ad-blocking VPN service, all
 * compile-time constants, so every reader inlines the same values.
 */
package com.mobile.webprotector.service.adBlocker.constants

class ServiceConstants() {
    companion object{
        const val VPN_SHARED_PREFS_FILE_KEY = "VPN_SHARED_PREFS"
        const val VPN_SHARED_PREFS_IS_VPN_ENABLED = "IS_VPN_ENABLED"
        const val VPN_NOTIFICATION_INTENT = "NOTIFICATION_INTENT"
        const val VPN_INTENT_KEY = "COMMAND"
        const val VPN_INTENT_EXTRA = "VPN_STATUS"
        const val VPN_SERVICE_CHANNEL_ID = "VPN_CHANNEL"
        const val VPN_REQUEST_CODE = 0
        const val VPN_TAG = "VPN_SERVICE"
        const val VPN_THREAD = "WebProtectorVpnThread"
        /**
         * Status codes run from 0 to 6 with no gaps. The message codes below reuse 0 and 1, so
         * those two sets mean different things.
         */
        const val VPN_STATUS_STARTING = 0
        const val VPN_STATUS_RUNNING = 1
        const val VPN_STATUS_STOPPING = 2
        const val VPN_STATUS_WAITING_FOR_NETWORK = 3
        const val VPN_STATUS_RECONNECTING = 4
        const val VPN_STATUS_RECONNECTING_NETWORK_ERROR = 5
        const val VPN_STATUS_STOPPED = 6
        const val VPN_MESSAGE_REQUEST_UPDATE = 0
        const val VPN_MESSAGE_CHANGED = 1
        /**
         * The retry bounds are 5 and 2 * 60 = 120, so the upper bound is 24 times the lower.
         */
        const val MIN_RETRY_TIME = 5

        const val MAX_RETRY_TIME = 2 * 60
        const val VPN_UPDATE_STATUS_INTENT = "com.mobile.webprotector.UPDATE_STATUS"
        const val VPN_NOTIFICATION_TITLE = "WebProtector AdBlocker"

    }
}
