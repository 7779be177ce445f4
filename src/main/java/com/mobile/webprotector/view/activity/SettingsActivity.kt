/*
 * A settings host that shows a progress bar until it knows the premium status, then displays a
 * premium or a free settings fragment. setFragment hides the container and asks BillingManager for
 * the purchase status. The callback calls replaceFragment, which subscribes on RxEventBus to the
 * chosen fragment's class and reveals the container when that event arrives. A RESULT_OK under
 * FROM_SETTINGS_REQUEST_CODE rebuilds the fragment with the returned flag. The toolbar's start
 * action finishes with the current flag as the result.
 */
package com.mobile.webprotector.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.mobile.webprotector.R
import com.mobile.webprotector.billing.BillingManager
import com.mobile.webprotector.util.AppConstants
import com.mobile.webprotector.view.customViews.ActionClickListener
import com.mobile.webprotector.view.customViews.RecyclingToolbar
import com.mobile.webprotector.view.fragment.FreeSettingsFragment
import com.mobile.webprotector.view.fragment.PremiumSettingsFragment
import com.mobile.webprotector.view.listeners.RxEventBus
import io.reactivex.rxjava3.disposables.Disposable

class SettingsActivity : AppCompatActivity() {
    private lateinit var billingManager: BillingManager
    private lateinit var toolbar: RecyclingToolbar
    private lateinit var fragmentContainer: View
    private lateinit var progressBar: ProgressBar
    /**
     * The last known premium state, set by the billing check and by activity results, and sent
     * back when the toolbar action finishes.
     */
    private var isPremiumPurchased = false
    /**
     * Subscription waiting for the current fragment's ready event; it is replaced on each fragment
     * swap.
     */
    private var fragmentReadyEvent: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)



        setContentView(R.layout.settings_activity)

        billingManager = BillingManager(this)

        setFragment()


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only FROM_SETTINGS_REQUEST_CODE with RESULT_OK counts. Missing data or extras keep the
        // previous premium value, but the fragment is still rebuilt.
        if (requestCode == AppConstants.FROM_SETTINGS_REQUEST_CODE && resultCode == RESULT_OK) {
            data?.let { intent ->
                if (intent.extras != null) {
                    isPremiumPurchased = intent.getBooleanExtra("PREMIUM_FOR_RESULT", false)

                }
            }
            replaceFragment(isPremiumPurchased)
        }
    }

    private fun setFragment() {
        toolbar = findViewById(R.id.settings_toolbar)
        fragmentContainer = findViewById(R.id.settings_parent)
        progressBar = findViewById(R.id.settings_progress_bar)

        progressBar.visibility = View.VISIBLE
        // Content stays hidden, with the spinner showing, until the chosen fragment reports ready
        // through RxEventBus.
        fragmentContainer.visibility = View.INVISIBLE

        toolbar.setToolbarActionListener(object : ActionClickListener() {
            override fun onStartActionClick() {
                super.onStartActionClick()
                val intent = Intent()
                intent.putExtra("PREMIUM_FOR_RESULT", isPremiumPurchased)
                setResult(Activity.RESULT_OK, intent)
                finish()
                // Called right after finish so this exit uses the given slide animations.
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
            }
        })


        billingManager.checkPurchaseStatus(object : BillingManager.PurchaseStatusListener {
            override fun onResult(isPurchased: Boolean) {
                isPremiumPurchased = isPurchased

                // No fragment exists until this callback runs, so the spinner remains until
                // billing answers.
                replaceFragment(isPremiumPurchased)
            }
        })


    }

    private fun replaceFragment(isPremium: Boolean) {
        val fragment = when (isPremium) {
            true -> PremiumSettingsFragment()
            else -> FreeSettingsFragment()
        }

        supportFragmentManager.beginTransaction()
            .replace(R.id.settings_parent, fragment).commit()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // RxEventBus.listen is keyed by class, so the instance is mapped back to its type.
        val fragmentClass = when (fragment) {
            is PremiumSettingsFragment -> PremiumSettingsFragment::class.java
            is FreeSettingsFragment -> FreeSettingsFragment::class.java
            else -> Fragment::class.java
        }
        // Show the content once the fragment reports that it is ready; a replacement or onDestroy
        // disposes the previous subscription.
        fragmentReadyEvent?.dispose()
        // If listen returns null, no subscription is made and the spinner stays visible.
        fragmentReadyEvent = RxEventBus.listen(fragmentClass)?.subscribe {
            progressBar.visibility = View.GONE
            fragmentContainer.visibility = View.VISIBLE
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        fragmentReadyEvent?.dispose()
    }
}
