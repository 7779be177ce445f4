/*
 * A launch router that waits for an InstallState event on RxEventBus and then picks the next
 * screen. A connected state with a non-organic install opens BuyView with the event. Organic
 * installs and all other connection states go to startOrganic. It sends first-time users to
 * WelcomeActivity and checks purchases for everyone else, routing to MainActivity or
 * PremiumFeaturesActivity. Each route finishes the splash, and onDestroy disposes the
 * subscription.
 */
package com.mobile.webprotector.view.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.mobile.webprotector.R
import com.mobile.webprotector.billing.BillingManager
import com.mobile.webprotector.model.InstallState
import com.mobile.webprotector.model.enums.ConnectionState
import com.mobile.webprotector.util.SharedPrefsManager
import com.mobile.webprotector.view.listeners.RxEventBus

import io.reactivex.rxjava3.disposables.Disposable

class SplashActivity : AppCompatActivity() {
    /**
     * Assigned in observeEvent; onDestroy reads it, so observeEvent must run in onCreate before
     * any destroy.
     */
    private lateinit var disposable: Disposable
    private lateinit var billingManager: BillingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        billingManager = BillingManager(this)

        observeEvent()
    }

    private fun observeEvent() {
        // The !! throws here if listen returns null, rather than leaving disposable unassigned.
        RxEventBus.listen(InstallState::class.java)?.subscribe { installState ->
            when (installState.connectionInfo.connectionState) {
                ConnectionState.CONNECTED -> {
                    // Non-organic installs go to BuyView, which gets the event as a Parcelable.
                    if (installState.appsFlyerEvent.isOrganic) {
                        startOrganic()
                    } else if (!installState.appsFlyerEvent.isOrganic) {
                        // BuyView reads the event under the "AppsFlyerEvent" key.
                        startActivity(
                            Intent(this, BuyView::class.java).putExtra(
                                "AppsFlyerEvent",
                                installState.appsFlyerEvent
                            )
                        )
                        finish()
                    }
                }
                else -> {
                    startOrganic()
                }
            }
        }!!.also { disposable = it }

    }

    private fun startOrganic() {
        val firstTimeUser = SharedPrefsManager.isFirstTimeUser(this)
        when {
            firstTimeUser -> {
                startActivity(Intent(this, WelcomeActivity::class.java))
                // The flag is cleared after the launch, so the next start goes through the
                // purchase check instead.
                SharedPrefsManager.setIsFirstTimeUser(this, false)
                finish()
            }
            !firstTimeUser -> {
                checkPremiumStatus()
            }
        }
    }

    private fun checkPremiumStatus() {
        billingManager.checkPurchaseStatus(object : BillingManager.PurchaseStatusListener {
            override fun onResult(isPurchased: Boolean) {
                // The result is stored in SharedPrefsManager before routing, so the premium flag
                // matches the screen chosen.
                if (isPurchased) {
                    SharedPrefsManager.setIsPremium(this@SplashActivity,true)
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                } else {
                    SharedPrefsManager.setIsPremium(this@SplashActivity,false)
                    startActivity(Intent(this@SplashActivity, PremiumFeaturesActivity::class.java))
                }
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check skips disposing a subscription that is already disposed.
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }
}
