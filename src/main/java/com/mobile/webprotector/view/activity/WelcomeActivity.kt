/*
 * Shows the welcome layout and, when its continue button is tapped, reads the stored premium flag
 * at that moment to choose the next screen.
 */
package com.mobile.webprotector.view.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.mobile.webprotector.R
import com.mobile.webprotector.util.SharedPrefsManager

/**
 * First-use screen. Continue routes as SplashActivity does: premium users to MainActivity, others
 * to PremiumFeaturesActivity.
 */
class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        findViewById<Button>(R.id.button_continue).setOnClickListener {
            val next = if (SharedPrefsManager.isPremium(this)) MainActivity::class.java
                else PremiumFeaturesActivity::class.java
            startActivity(Intent(this, next))
            // Finishing takes this screen off the back stack, so Back from the next screen does
            // not come back here.
            finish()
        }
    }
}
