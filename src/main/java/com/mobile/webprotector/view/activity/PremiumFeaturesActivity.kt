/*
 * Shows a screen whose continue button opens the premium screen. It then finishes itself, so
 * pressing back from there skips this screen.
 */
package com.mobile.webprotector.view.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.mobile.webprotector.R
import com.mobile.webprotector.util.ScreenRoutingUtil

class PremiumFeaturesActivity : CategoriesBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_features)
        setFreeVersionScreens()
    }

    private fun setFreeVersionScreens() {
        val continueButton = findViewById<Button>(R.id.button_continue)
        continueButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(ScreenRoutingUtil.getPremiumScreenIntent())
                // Finishing right after startActivity takes this activity off the back stack.
                finish()
            }
        })
    }
}
