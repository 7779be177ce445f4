/*
 * Sets up the process-wide application object, exposes it through a static handle, starts a remote
 * config fetch and reports the install state to the rest of the app over RxEventBus. With a
 * connection, AppsFlyer attribution results arrive later through the conversion listener. That
 * listener publishes a connected InstallState on success and a disconnected one on failure.
 * Without a connection, a disconnected state is published after a delay, so subscribers always
 * receive the state as an event rather than a return value.
 */
package com.mobile.webprotector.util

import android.app.Application
import android.content.Context
import android.os.Handler
import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.mobile.webprotector.R
import com.mobile.webprotector.model.AppsFlyerEvent
import com.mobile.webprotector.model.ConnectionInfo
import com.mobile.webprotector.model.InstallState
import com.mobile.webprotector.model.enums.ConnectionState
import com.mobile.webprotector.view.listeners.RxEventBus

class MainApplication : Application() {

    companion object {
        /**
         * Assigned in the constructor, so it is usable once the framework has created the
         * application; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MainApplication
            private set
        val applicationContext: Context
            get() {
                return instance.applicationContext
            }
    }

    init {
        instance = this
    }

    private val key = "YOUR_APPSFLYER_DEV_KEY"
    private lateinit var firebaseConfig: FirebaseRemoteConfig
    override fun onCreate() {
        super.onCreate()
        firebaseConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // Within this 120-second window, fetches are served from cached values instead of
            // reaching the server again.
            minimumFetchIntervalInSeconds = 120
        }
        firebaseConfig.setConfigSettingsAsync(configSettings)
        firebaseConfig.setDefaultsAsync(R.xml.remote_config_default_map)
        // The returned task is not observed, so values activate in the background and the XML
        // defaults apply until then.
        firebaseConfig.fetchAndActivate()
        if (ConnectionUtil.isInternetConnectionAvailable()) {
            AppsFlyerLib.getInstance()
                .init(key, object : AppsFlyerConversionListener {
                    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
                        if (conversionData != null)
                            // Published only for non-null data. For example, af_status "Organic"
                            // gives isOrganic true and any other or missing status gives false,
                            // while a missing af_sub1 becomes the literal text "null".
                            RxEventBus.publish(
                                InstallState(
                                    connectionInfo = ConnectionInfo(
                                        isConnected = true,
                                        connectionState = ConnectionState.CONNECTED
                                    ),
                                    appsFlyerEvent = AppsFlyerEvent(
                                        isOrganic = "Organic" == conversionData["af_status"] as String?,
                                        afSub1 = conversionData["af_sub1"] as String? ?: "null"
                                    )
                                )
                            )

                    }

                    override fun onConversionDataFail(errorMessage: String?) {
                        Log.e(javaClass.simpleName, "error onAttributionFailure : $errorMessage")
                        RxEventBus.publish(
                            InstallState(
                                connectionInfo = ConnectionInfo(
                                    connectionState = ConnectionState.DISCONNECTED
                                )
                            )
                        )
                    }

                    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {

                        // map is used only to iterate; each key and value pair is logged and the
                        // resulting list is discarded.
                        attributionData?.map {
                            Log.d(javaClass.simpleName, "onAppOpen_attribute: ${it.key} = ${it.value}")
                        }

                    }

                    // Only logs; unlike a conversion failure, no InstallState is published here.
                    override fun onAttributionFailure(errorMessage: String?) {
                        Log.e(javaClass.simpleName, "error onAttributionFailure : $errorMessage")
                    }
                }, this)
            AppsFlyerLib.getInstance().startTracking(this)
        } else
            // Without a connection, report the disconnected state after a short delay
            Handler().postDelayed({
                // The Handler is tied to the looper of the thread running onCreate, so this
                // publish runs on the main thread 2500 ms later.
                RxEventBus.publish(
                    InstallState(
                        connectionInfo = ConnectionInfo(
                            connectionState = ConnectionState.DISCONNECTED
                        ), appsFlyerEvent = AppsFlyerEvent()
                    )
                )
            }, 2500)
    }
}
