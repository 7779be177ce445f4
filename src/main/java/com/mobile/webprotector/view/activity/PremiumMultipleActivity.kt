/*
 * Shows a premium subscription screen with three paid plan buttons, a free option and a text panel
 * that scrolls by itself. onCreate binds the views, fills in plan prices and reads two launch
 * extras. Attaching to the window starts a 50 ms loop on the main-thread handler that moves the
 * ScrollView down. Touching the panel pauses the loop, and lifting the finger restarts it from the
 * top. A paid plan goes through BillingManager. On success the premium flag is saved, then the
 * screen either opens MainActivity or returns RESULT_OK to its caller, depending on the extras.
 */
package com.mobile.webprotector.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.mobile.webprotector.R
import com.mobile.webprotector.billing.BillingConstants
import com.mobile.webprotector.billing.BillingManager
import com.mobile.webprotector.util.ResourceUtil
import com.mobile.webprotector.util.SharedPrefsManager
import com.mobile.webprotector.view.customViews.MultiTextButton

class PremiumMultipleActivity : AppCompatActivity(), View.OnClickListener {
    private var isPremiumFromMain: Boolean = false
    /**
     * Content offset in pixels that the loop aims at. It grows by 2 per tick and goes back to 0
     * after passing the child's height.
     */
    private var scrollPosition = 0f
    private lateinit var weeklyTrialButton: MultiTextButton
    private lateinit var monthlyTrialButton: MultiTextButton
    private lateinit var yearlyTrialButton: MultiTextButton
    private lateinit var freeTrialButton: TextView
    private lateinit var productPrice: TextView
    private lateinit var scrollingTextView: TextView
    private lateinit var scrollView: ScrollView
    private var isFromSettings: Boolean = false
    private lateinit var billingManager: BillingManager
    /**
     * All auto-scroll ticks and the delayed restart are posted here, so
     * removeCallbacksAndMessages(null) cancels every one of them at once.
     */
    internal var handler: Handler = Handler(Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_multiple)
        billingManager = BillingManager(this)
        bindViews()
        ResourceUtil.setClickableText(scrollingTextView, this)
        setScrollListener(scrollView)
        // These two flags decide in startActivityPurchased whether the screen opens MainActivity
        // or only finishes.
        isFromSettings = intent.getBooleanExtra("PREMIUM_FOR_RESULT", false)
        isPremiumFromMain = intent.getBooleanExtra("FROM_MAIN", false)
    }

    override fun onDestroy() {
        super.onDestroy()
        billingManager.destroy()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clearing first means a repeated attach cannot start a second tick chain next to the
        // first.
        handler.removeCallbacksAndMessages(null)
        handler.post { scrollText(scrollView, false) }
    }

    override fun onDetachedFromWindow() {
        // Without this the handler would keep calling scrollText after the view has left the
        // window.
        stopAutoscroll()
        super.onDetachedFromWindow()
    }

    override fun onClick(view: View?) {
        when (view) {
            // If a plan's product id is null, the click is ignored.
            weeklyTrialButton -> startActivityPurchased(BillingConstants.SUBSCRIPTION_WEEKLY.first ?: return)
            monthlyTrialButton -> startActivityPurchased(BillingConstants.SUBSCRIPTION_MONTHLY.first ?: return)
            yearlyTrialButton -> startActivityPurchased(BillingConstants.SUBSCRIPTION_YEARLY.first ?: return)
            // The free option is passed as its own constant and is handled without BillingManager.
            freeTrialButton -> startActivityPurchased(BillingConstants.SUBSCRIPTION_FREE_TRIAL)
        }
    }

    internal fun stopAutoscroll() {
        handler.removeCallbacksAndMessages(null)
    }

    private fun bindViews() {
        productPrice = findViewById<TextView>(R.id.single_product_price).apply {
            text = String.format(
                resources.getString(R.string.weekly_subscription_price),
                BillingConstants.SUBSCRIPTION_WEEKLY.second
            )
        }

        weeklyTrialButton = findViewById<MultiTextButton>(R.id.button_start_now).apply {
            // The end text is set only when a price string exists. Otherwise the button keeps its
            // layout text.
            BillingConstants.SUBSCRIPTION_WEEKLY.second?.let { setEndText(it) }
        }
        monthlyTrialButton = findViewById<MultiTextButton>(R.id.button_buy_monthly).apply {
            BillingConstants.SUBSCRIPTION_MONTHLY.second?.let { setEndText(it) }
        }
        yearlyTrialButton = findViewById<MultiTextButton>(R.id.button_buy_yearly).apply {
            BillingConstants.SUBSCRIPTION_YEARLY.second?.let { setEndText(it) }
        }
        freeTrialButton = findViewById(R.id.limited_version_button)

        weeklyTrialButton.setOnClickListener(this)
        monthlyTrialButton.setOnClickListener(this)
        yearlyTrialButton.setOnClickListener(this)
        freeTrialButton.setOnClickListener(this)

        scrollingTextView = findViewById(R.id.scrolling_text)
        scrollView = findViewById(R.id.auto_scrolling_view)

    }


    // Pauses auto-scrolling while touched and restarts it from the top 2.5 s after release
    private fun setScrollListener(scrollView: ScrollView) {
        scrollView.setOnTouchListener { view, event ->
            when (event?.action) {
                // Cancelling ticks on any press or drag keeps smoothScrollTo from fighting the
                // user's finger.
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_BUTTON_PRESS -> {
                    stopAutoscroll()
                }

                MotionEvent.ACTION_UP -> {
                    stopAutoscroll()
                    // Stopping first leaves a single delayed restart pending, even after repeated
                    // taps.
                    handler.postDelayed({
                        scrollText(scrollView, true)
                    }, 2500)
                }

            }
            // Passing the event to the view's own onTouchEvent keeps normal manual scrolling. If
            // the view is null, the event is reported as consumed.
            view?.onTouchEvent(event) ?: true
        }
    }


    // Advances the scroll position every 50 ms, wrapping to the top after the end of the content
    internal fun scrollText(scrollView: ScrollView, returnToTop: Boolean) {
        val childView = scrollView.getChildAt(0)
        val contentHeight = childView.height

        // A restart clears all pending ticks and goes back to the top. Otherwise the position
        // moves 2 px per tick until it reaches the content height. For example, a 1000 px child
        // takes 500 ticks, about 25 s, per pass.
        if (returnToTop) {
            handler.removeCallbacksAndMessages(null)
            scrollPosition = 0f
        } else if (!returnToTop) {
            if (scrollPosition < contentHeight)
                scrollPosition += 2f
            else {
                scrollPosition = 0f
            }
        }
        // The target trails the position by 80% of the viewport height. With a 500 px viewport and
        // position 600, it scrolls to 200. Below 400 the target is negative, so the view stays at
        // the top.
        scrollView.smoothScrollTo(0, scrollPosition.toInt() - (scrollView.height / 1.25f).toInt())
        // Each call schedules the next, so the loop runs until the handler is cleared.
        handler.postDelayed({
            scrollText(scrollView, false)
        }, 50)
    }


    private fun startActivityPurchased(productId: String) {
        var intent = Intent(this, MainActivity::class.java)
        if (productId == BillingConstants.SUBSCRIPTION_FREE_TRIAL) {
            // Only a fresh launch, with neither flag set, opens MainActivity as "free_trial" and
            // stores a non-premium state. Otherwise the screen just closes.
            if (!isFromSettings && !isPremiumFromMain) {

                intent.putExtra("premiumProductId", "free_trial")
                startActivity(intent)
                SharedPrefsManager.setIsPremium(this, false)
                finish()
            } else {
                finish()
            }
        } else {
            // The result arrives through the listener. An unsuccessful purchase does nothing, and
            // the screen stays open.
            billingManager.purchaseProduct(
                productId,
                object : BillingManager.PurchaseSuccessListener {
                    override fun onPurchaseSuccess(isSuccessful: Boolean) {
                        if (isSuccessful) {
                            billingManager.trackPurchaseEvent()
                            SharedPrefsManager.setIsPremium(this@PremiumMultipleActivity, isSuccessful)
                            if (!isFromSettings && !isPremiumFromMain) {
                                intent.putExtra("premiumProductId", productId)
                                startActivity(intent)
                                finish()
                            } else {
                                // When the screen was opened from settings or main, an empty
                                // intent carries the success flag back to the caller instead of
                                // starting MainActivity.
                                intent = Intent()
                                intent.putExtra(
                                    "PREMIUM_FOR_RESULT",
                                    isSuccessful
                                )
                                setResult(RESULT_OK, intent)
                                this@PremiumMultipleActivity.finish()
                            }
                        }
                    }
                }
            )
        }
    }


}
