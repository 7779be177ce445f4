/*
 * Shows one feature passed in the launching intent and keeps its status current from local
 * broadcasts. onCreate binds views, loads the tutorial text, starts a service and builds a
 * receiver, but only for the titles "Passcode Check" and "System Advisor". onResume and onPause
 * then register and unregister that same receiver, listening for the action "message" or
 * "response". Each broadcast updates the feature's active flag, redraws the screen through
 * setFeatureState and becomes the activity result.
 */
package com.mobile.webprotector.view.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.mobile.webprotector.R
import com.mobile.webprotector.model.Feature
import com.mobile.webprotector.service.UpdateStatus
import com.mobile.webprotector.util.FeatureStateUtil
import com.mobile.webprotector.util.ResourceUtil
import com.mobile.webprotector.util.ScreenRoutingUtil
import com.mobile.webprotector.view.customViews.ActionClickListener
import com.mobile.webprotector.view.customViews.CorneredImageView
import com.mobile.webprotector.view.customViews.RecyclingToolbar

class FeatureDetailsActivity : CategoriesBaseActivity() {

    /**
     * This placeholder is replaced in onCreate by the intent extra, which is null when the extra
     * is missing.
     */
    private var feature: Feature? = Feature()
    private lateinit var featureIcon: CorneredImageView
    private lateinit var featureStatusIcon: ImageView
    private lateinit var featureSubtitle: TextView
    private lateinit var featureTutorial: TextView
    private lateinit var featureDescription: TextView
    private lateinit var toolbar: RecyclingToolbar
    private lateinit var passcodeReceiver: BroadcastReceiver
    private lateinit var systemUpdatesReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feature_details)
        // This must run before setViews and setResources, because both read the feature title.
        feature = intent.getParcelableExtra("subfeature_extra")
        setViews()
        setResources()
        // The receiver fields are lateinit and only assigned here, so this must run before
        // onResume registers them. A missing extra or title throws at the !!.
        setServiceReceiver(feature?.featureTitle!!)
    }

    override fun onResume() {
        super.onResume()
        // The branches match setServiceReceiver's titles, so only a receiver that was actually
        // assigned is ever touched. Any other title registers nothing.
        when (feature?.featureTitle) {
            "Passcode Check" -> {
                LocalBroadcastManager.getInstance(this).registerReceiver(
                    passcodeReceiver,
                    IntentFilter("message")
                )
            }
            "System Advisor" -> {
                LocalBroadcastManager.getInstance(this).registerReceiver(
                    systemUpdatesReceiver,
                    IntentFilter("response")
                )
            }
        }

    }

    override fun onPause() {
        super.onPause()
        when (feature?.featureTitle) {
            "Passcode Check" -> {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(passcodeReceiver)
            }
            "System Advisor" -> {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(systemUpdatesReceiver)
            }
        }
    }

    private fun setFeatureState(isFeatureActive: Boolean) {
        // Index 0 of featureDescription and featureDetails is the active text and index 1 the
        // inactive text, so both lists need at least two entries.
        FeatureStateUtil.setSubfeatureState(feature!!)
        featureIcon.setCustomIcon(feature?.iconResId!!)
        if (isFeatureActive) {
            // The tutorial is hidden while the feature is active and shown again when it is not.
            featureTutorial.visibility = View.INVISIBLE
            featureSubtitle.text = feature?.featureDescription!![0]
            featureDescription.text = feature?.featureDetails!![0]
        } else if (!isFeatureActive) {
            featureTutorial.visibility = View.VISIBLE
            featureSubtitle.text = feature?.featureDescription!![1]
            featureDescription.text = feature?.featureDetails!![1]
        }
        featureStatusIcon.setImageDrawable(
            if (isFeatureActive) {
                ContextCompat.getDrawable(this@FeatureDetailsActivity, R.drawable.ic_check)
            } else {
                ContextCompat.getDrawable(this@FeatureDetailsActivity, R.drawable.ic_uncheck)
            }
        )
    }

    private fun setServiceReceiver(featureTitle: String) {
        when (featureTitle) {
            "Passcode Check" -> {
                startService(ScreenRoutingUtil.getPassCodeCheckIntent())
                passcodeReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        if (intent != null && intent.extras != null) {
                            // A broadcast without IS_SECURED reads as false, which marks the
                            // feature inactive.
                            feature?.isFeatureActive = intent.getBooleanExtra("IS_SECURED", false)
                            setFeatureState(feature?.isFeatureActive!!)
                            // Passes the received broadcast back with RESULT_OK, so the caller
                            // can read the same extras.
                            setResult(RESULT_OK, intent)
                        }
                    }
                }
            }
            "System Advisor" -> {
                startService(ScreenRoutingUtil.getSystemAdvisorIntent())
                systemUpdatesReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        if (intent != null && intent.extras != null) {
                            // The feature counts as active only when the status equals
                            // UPDATE_UNAVAILABLE. A missing extra gives null, so it shows as
                            // inactive.
                            feature?.isFeatureActive = intent.getSerializableExtra("IS_UPDATE_AVAILABLE") ==
                                    UpdateStatus.UPDATE_UNAVAILABLE
                            setFeatureState(feature?.isFeatureActive!!)
                            // As in the passcode branch, the caller gets the received intent with
                            // RESULT_OK.
                            setResult(RESULT_OK, intent)
                        }
                    }
                }
            }
        }
    }

    private fun setViews() {
        featureIcon = findViewById(R.id.feature_icon)
        featureStatusIcon = findViewById(R.id.feature_status_icon)
        featureSubtitle = findViewById(R.id.feature_subtitle_text)
        featureDescription = findViewById(R.id.feature_description)
        featureTutorial = findViewById(R.id.feature_tutorial_text)
        toolbar = findViewById(R.id.feature_details_toolbar)
        setSupportActionBar(toolbar)
        // The title comes from the feature, so onCreate must assign it before this call.
        toolbar.setToolbarTitle(feature?.featureTitle)
        toolbar.setToolbarActionListener(object : ActionClickListener() {
            override fun onStartActionClick() {
                super.onStartActionClick()
                // The back action closes the screen with a left-to-right slide instead of the
                // default transition.
                finish()
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
            }
        })
    }

    private fun setResources() {
        when (feature?.featureTitle) {
            "Passcode Check" -> {
                // Each handled feature shows its own raw text resource in the tutorial view. Other
                // titles leave the view as the layout defines it.
                ResourceUtil.setBoldText(this,featureTutorial,R.raw.passcode_check)
            }
            "System Advisor" -> {
                ResourceUtil.setBoldText(this,featureTutorial,R.raw.system_advisor)
            }
        }
    }
}
