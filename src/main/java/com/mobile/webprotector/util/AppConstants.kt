/*
 * Holds preference keys, intent extra keys and activity request codes, plus four link strings read
 * from Firebase Remote Config.
 */
package com.mobile.webprotector.util

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig

class AppConstants() {

    companion object {
        const val IS_FIRST_TIME_USER = "FIRST_TIME_USER"
        const val FIRST_TIME_USER_SHARED_PREFS_FILE = "FIRST_TIME_USER_FILE"
        const val IS_WIFI_CHECK_SUCCESSFUL = "IS_CHECKED"
        const val FROM_MAIN_ACTIVITY_KEY = "FROM_MAIN"
        /**
         * Request codes 200 to 203 and 400 are all distinct, so result callbacks can tell their
         * senders apart.
         */
        const val SUBFEATURE_SERVICE_REQUEST_CODE = 203
        const val FROM_MAIN_PREMIUM_REQUEST_CODE = 201
        const val FROM_MAIN_SERVICE_REQUEST_CODE = 202

        const val FROM_SETTINGS_REQUEST_CODE = 200
        const val SETTINGS_ACTIVITY_REQUEST_CODE = 400
        const val IS_PASSCODE_SET = "IS_SECURED"
        const val IS_UPDATE_AVAILABLE = "IS_UPDATE_AVAILABLE"
        const val PREMIUM_FOR_RESULT_KEY = "PREMIUM_FOR_RESULT"
        const val FEATURE_CATEGORY_EXTRA = "FEATURE_CATEGORY_EXTRA"

        /**
         * These values are not const, so they are read once, when the companion object is first
         * initialized. A later Remote Config fetch does not change them.
         */
        val ABOUT_US_LINK : String = Firebase.remoteConfig.getString("linkAboutUs")
        val TERMS_OF_USE_LINK : String = Firebase.remoteConfig.getString("linkTermsOfUse")
        val PRIVACY_POLICY_LINK : String = Firebase.remoteConfig.getString("linkPrivacyPolicy")
        val CONTACT_US_LINK : String = Firebase.remoteConfig.getString("linkContactUsEmail")
    }

}
