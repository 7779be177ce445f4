/*
 * Keeps user flags in one preferences file, and each getter supplies its own default when a key is
 * absent. Writes go through apply. The ad-blocker flag is read from the file that
 * FirewallVpnService writes. Feature activation uses the feature's title as the key, and
 * setIsActiveFromDialog only ever stores true.
 */
package com.mobile.webprotector.util

import android.content.Context
import android.content.SharedPreferences
import com.mobile.webprotector.service.adBlocker.constants.ServiceConstants

class SharedPrefsManager() {

    companion object {

        /**
         * Each call looks the file up again by name.
         */
        private fun getPrefs(context: Context): SharedPreferences =
            context.getSharedPreferences(AppConstants.FIRST_TIME_USER_SHARED_PREFS_FILE, Context.MODE_PRIVATE)

        /**
         * With apply, the in-memory value changes at once and the disk write happens in the
         * background, so a read right after the call already sees the new value.
         */
        private fun setBoolean(context: Context, key: String, value: Boolean) {
            getPrefs(context).edit().putBoolean(key, value).apply()
        }

        /**
         * The default is true, so a fresh install counts as a first-time user until false is
         * stored.
         */
        fun isFirstTimeUser(context: Context): Boolean =
            getPrefs(context).getBoolean(AppConstants.IS_FIRST_TIME_USER, true)

        fun setIsFirstTimeUser(context: Context, isFirstTimeUser: Boolean) =
            setBoolean(context, AppConstants.IS_FIRST_TIME_USER, isFirstTimeUser)

        /**
         * The default is false, so the user counts as premium only after setIsPremium(true).
         */
        fun isPremium(context: Context): Boolean =
            getPrefs(context).getBoolean(AppConstants.PREMIUM_FOR_RESULT_KEY, false)

        fun setIsPremium(context: Context, isPremium: Boolean) =
            setBoolean(context, AppConstants.PREMIUM_FOR_RESULT_KEY, isPremium)

        fun isPasscodeSet(context: Context): Boolean =
            getPrefs(context).getBoolean(AppConstants.IS_PASSCODE_SET, false)

        fun setIsPasscodeSet(context: Context, isPasscodeSet: Boolean) =
            setBoolean(context, AppConstants.IS_PASSCODE_SET, isPasscodeSet)

        /**
         * Until the first check the update counts as available, so System Advisor shows inactive.
         */
        fun isUpdateAvailable(context: Context): Boolean =
            getPrefs(context).getBoolean(AppConstants.IS_UPDATE_AVAILABLE, true)

        fun setIsUpdateAvailable(context: Context, isUpdateAvailable: Boolean) =
            setBoolean(context, AppConstants.IS_UPDATE_AVAILABLE, isUpdateAvailable)

        fun isWifiSafe(context: Context): Boolean =
            getPrefs(context).getBoolean(AppConstants.IS_WIFI_CHECK_SUCCESSFUL, false)

        fun setIsWifiSafe(context: Context, isWifiSafe: Boolean) =
            setBoolean(context, AppConstants.IS_WIFI_CHECK_SUCCESSFUL, isWifiSafe)

        /**
         * FirewallVpnService writes this flag in its own preferences file.
         */
        fun isAdBlockerEnabled(context: Context): Boolean =
            context.getSharedPreferences(ServiceConstants.VPN_SHARED_PREFS_FILE_KEY, Context.MODE_PRIVATE)
                .getBoolean(ServiceConstants.VPN_SHARED_PREFS_IS_VPN_ENABLED, false)

        /**
         * A feature's activation is stored under its exact title.
         */
        fun setIsActiveFromDialog(context: Context, featureTitle: String) =
            setBoolean(context, featureTitle, true)

        /**
         * The key is the exact title, so titles that differ in case or spacing are separate keys,
         * and each defaults to false.
         */
        fun getIsActiveByTitle(context: Context, featureTitle: String): Boolean =
            getPrefs(context).getBoolean(featureTitle, false)

        /**
         * These titles must match, character for character, the titles passed to
         * setIsActiveFromDialog.
         */
        fun isSecurityActive(context: Context): Boolean = getIsActiveByTitle(context, "Security")

        fun isSafeWifiActive(context: Context): Boolean = getIsActiveByTitle(context, "Safe Wi-Fi")

        fun isAdBlockActive(context: Context): Boolean = getIsActiveByTitle(context, "AdBlocker")
    }
}
