// Stand-in for the AppsFlyer attribution SDK (an ad service, not rebuilt). With no campaign server,
// every install is organic; only a test's own call to setConversionData gives other data.
package com.appsflyer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

class AppsFlyerLib private constructor() {

    private var listener: AppsFlyerConversionListener? = null
    private var conversionData: Map<String, Any> = ORGANIC

    fun init(key: String, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        this.listener = listener
        return this
    }

    /**
     * Answers after a delay on the main looper, as the real SDK answers after a network round
     * trip.
     */
    fun startTracking(context: Context) {
        Handler(Looper.getMainLooper()).postDelayed({
            listener?.onConversionDataSuccess(conversionData.toMutableMap())
        }, ANSWER_DELAY_MILLIS)
    }

    fun trackEvent(context: Context, eventName: String, eventValues: Map<String, Any>?) {
        Log.d("AppsFlyerLib", "event $eventName: $eventValues")
    }

    /**
     * For tests only: the data that startTracking answers with.
     */
    fun setConversionData(data: Map<String, Any>) {
        conversionData = data
    }

    companion object {
        const val ANSWER_DELAY_MILLIS = 1000L
        val ORGANIC: Map<String, Any> = mapOf("af_status" to "Organic")
        private val instance = AppsFlyerLib()

        fun getInstance(): AppsFlyerLib = instance
    }
}
