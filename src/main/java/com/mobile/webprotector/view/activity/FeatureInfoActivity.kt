/*
 * Shows a fixed "how it works" text, loaded from a raw resource, under a custom toolbar whose end
 * action closes the screen.
 */
package com.mobile.webprotector.view.activity

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.mobile.webprotector.R
import com.mobile.webprotector.util.ResourceUtil
import com.mobile.webprotector.view.customViews.ActionClickListener
import com.mobile.webprotector.view.customViews.RecyclingToolbar

class FeatureInfoActivity : AppCompatActivity() {

    private lateinit var toolbar: RecyclingToolbar
    private lateinit var tutorialTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feature_info)
        bindViews()
    }


    private fun bindViews() {
        toolbar = findViewById(R.id.feature_info_toolbar)
        tutorialTextView = findViewById(R.id.feature_info_text)
        // The text comes from a raw resource rather than a string, and the toolbar's end action is
        // the only way out that this screen adds.
        ResourceUtil.setBoldText(this,tutorialTextView,R.raw.how_it_works)
        toolbar.setToolbarActionListener(object: ActionClickListener() {
            override fun onEndActionClick() {
                super.onEndActionClick()
                // This finishes without a custom transition, unlike the details screen, which
                // slides out to the right.
                finish()
            }
        })
    }
}
