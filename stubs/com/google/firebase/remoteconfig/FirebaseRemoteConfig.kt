// Stand-in for Firebase Remote Config (not served here; the real one needs a Firebase project and
// Google's servers). It serves the XML defaults the app sets; with no server, fetching changes
// nothing.
package com.google.firebase.remoteconfig

import android.app.Application
import android.content.Context
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {

    private val defaults = HashMap<String, String>()
    private var settings: FirebaseRemoteConfigSettings? = null

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) {
        this.settings = settings
    }

    /**
     * Reads a defaults map: <defaultsMap><entry><key/><value/></entry>...</defaultsMap>.
     */
    fun setDefaultsAsync(resourceId: Int) {
        val parser = applicationContext().resources.getXml(resourceId)
        var key: String? = null
        var value: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "key" -> key = parser.nextText()
                    "value" -> value = parser.nextText()
                }
            } else if (parser.eventType == XmlPullParser.END_TAG && parser.name == "entry") {
                if (key != null) defaults[key] = value ?: ""
                key = null
                value = null
            }
        }
        parser.close()
    }

    /**
     * No server can be reached, so the active values stay the defaults.
     */
    fun fetchAndActivate() {
    }

    fun getString(key: String): String = defaults[key] ?: ""

    fun getLong(key: String): Long = defaults[key]?.toLongOrNull() ?: 0L

    companion object {
        private val instance = FirebaseRemoteConfig()

        fun getInstance(): FirebaseRemoteConfig = instance

        /**
         * The real library gets its context from a ContentProvider, which is not created before
         * Application.onCreate under Robolectric, so the running application is asked for.
         */
        private fun applicationContext(): Context =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Application
    }
}
