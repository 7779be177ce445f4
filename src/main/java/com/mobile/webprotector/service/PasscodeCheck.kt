/*
 * Started service that asks KeyguardManager whether the device is secured with a PIN, pattern or
 * password. It stores the answer in shared preferences and announces it in a local broadcast on
 * the "message" action.
 */
package com.mobile.webprotector.service

import android.app.KeyguardManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mobile.webprotector.util.SharedPrefsManager

class PasscodeCheck: Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // isPassOrPinSet is called twice, once for the stored flag and once for the broadcast, so
        // each call reads keyguard state separately.
        SharedPrefsManager.setIsPasscodeSet(
            this,
            isPassOrPinSet()
        )
        sendResponseBroadcast(
            isPassOrPinSet()
        )
        return START_NOT_STICKY
    }


    private fun isPassOrPinSet(): Boolean {
        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return keyguardManager.isDeviceSecure
    }

    private fun sendResponseBroadcast(isSecured: Boolean) {
        // SafeWiFiService also uses the "message" action, so receivers tell the two apart by the
        // extra key, IS_SECURED or IS_CHECKED.
        val intent = Intent("message")
        intent.putExtra("IS_SECURED", isSecured)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
