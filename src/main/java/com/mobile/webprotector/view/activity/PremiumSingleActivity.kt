/*
 * A paywall screen that keeps a text block scrolling on its own and offers a purchase and a
 * free-trial path. onAttachedToWindow starts a handler loop in scrollText that re-posts itself. A
 * touch stops the loop, and lifting the finger restarts it from the top after 1.5 s. Detaching
 * from the window clears the handler. The two intent flags read in onCreate decide how the screen
 * exits: when neither is set it opens MainActivity with a product id; otherwise it only finishes,
 * or returns RESULT_OK after a successful purchase.
 */
package com.mobile.webprotector.view.activity

import android.app.Activity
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

class PremiumSingleActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var buyButton: MultiTextButton
    private lateinit var freeTrialButton: TextView
    private lateinit var scrollView: ScrollView
    private lateinit var scrollingTextView: TextView
    private lateinit var productPrice: TextView
    /**
     * Current scroll offset in pixels, before the viewport offset is subtracted; only scrollText
     * changes it.
     */
    private var scrollPosition: Float = 0F
    private var isFromSettings = false
    private var isPremiumFromMain = false
    private lateinit var billingManager: BillingManager
    /**
     * Owns every pending autoscroll tick. All clears use a null token, so anything else posted to
     * this handler is dropped with them.
     */
    internal var handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_premium_single)

        // Created here and released in onDestroy, so every purchase call falls inside that span.
        billingManager = BillingManager(this)

        bindViews()

        ResourceUtil.setClickableText(scrollingTextView, this)

        setScrollListener(scrollView)

        // Both flags default to false when the extra is missing, which selects the
        // MainActivity-launching branches in startActivityPurchased.
        isFromSettings = intent.getBooleanExtra("PREMIUM_FOR_RESULT", false)
        isPremiumFromMain = intent.getBooleanExtra("FROM_MAIN", false)

    }

    override fun onDestroy() {
        super.onDestroy()
        billingManager.destroy()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clearing first keeps a second attach from starting a parallel tick loop, which would
        // double the scroll speed.
        handler.removeCallbacksAndMessages(null)
        handler.post { scrollText(scrollView, false) }
    }

    override fun onDetachedFromWindow() {
        stopAutoscroll()
        super.onDetachedFromWindow()
    }

    override fun onClick(view: View?) {
        when (view) {
            // If singleProduct has a null first value, the tap does nothing.
            buyButton -> BillingConstants.singleProduct.first?.let { startActivityPurchased(it) }
            freeTrialButton -> startActivityPurchased(BillingConstants.SUBSCRIPTION_FREE_TRIAL)
        }
    }

    internal fun stopAutoscroll() {
        handler.removeCallbacksAndMessages(null)
    }

    private fun bindViews() {
        productPrice = findViewById(R.id.single_product_price)
        // The format string is filled with the second value of SUBSCRIPTION_WEEKLY.
        productPrice.text = productPrice.resources.getString(R.string.weekly_subscription_price)
            .format(BillingConstants.SUBSCRIPTION_WEEKLY.second)
        buyButton = findViewById(R.id.button_start_now)
        freeTrialButton = findViewById(R.id.limited_version_button)
        scrollView = findViewById(R.id.auto_scrolling_view)
        scrollingTextView = findViewById(R.id.scrolling_text)

        buyButton.setOnClickListener(this)
        freeTrialButton.setOnClickListener(this)
    }


    private fun setScrollListener(scrollView: ScrollView) {
        scrollView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> stopAutoscroll()
                    MotionEvent.ACTION_UP -> {
                        stopAutoscroll()
                        // Resume autoscrolling from the top after the user lets go
                        handler.postDelayed({ scrollText(scrollView, true) }, 1500L)
                    }

                    MotionEvent.ACTION_MOVE -> stopAutoscroll()

                }
                // The event is handed on to the view's own handling so manual scrolling still
                // works; true is returned only when view is null.
                return view?.onTouchEvent(event) ?: true
            }
        })
    }


    /**
     * Each tick moves 2 px and re-posts itself after 50 ms, which is about 40 px per second. Past
     * the child's height it wraps to 0. With returnToTop true it restarts from the top.
     */
    internal fun scrollText(scrollView: ScrollView, returnToTop: Boolean) {
        val childView = scrollView.getChildAt(0)
        val contentHeight = childView.height
        // A returnToTop call also cancels the tick that is already queued, so only the new chain
        // keeps running.
        if (returnToTop) {
            handler.removeCallbacksAndMessages(null)
            scrollPosition = 0f
        } else {

            // With a 3000 px child, the position climbs 2 px per tick until it reaches 3000, and
            // the next tick resets it to 0.
            if (scrollPosition < contentHeight) {
                scrollPosition += 2f
            } else {
                scrollPosition = 0f
            }
        }
        // The target lags the position by 80% of the viewport (1/1.25). With a 1000 px viewport
        // and position 100 the target is 100 − 800 = −700, so the view stays at the top until the
        // position passes 800.
        scrollView.smoothScrollTo(0,(scrollPosition.toInt() - (scrollView.height /1.25f).toInt()))

        // Posting at the end keeps the loop alive until stopAutoscroll or a returnToTop call
        // clears the handler.
        handler.postDelayed({ scrollText(scrollView, false) }, 50L)

    }

    private fun startActivityPurchased(productId: String) {
        val intent = Intent(this, MainActivity::class.java)
        if (productId == BillingConstants.SUBSCRIPTION_FREE_TRIAL) {
            // A fresh entry opens MainActivity marked "free_trial" and stores non-premium. When
            // opened from settings or main, it only finishes and sets no result.
            if (!isFromSettings && !isPremiumFromMain) {
                intent.putExtra("premiumProductId", "free_trial")
                startActivity(intent)
                SharedPrefsManager.setIsPremium(this, false)
                finish()
            } else {
                finish()
            }
            return
        }
        billingManager.purchaseProduct(productId, object :
            BillingManager.PurchaseSuccessListener {
            override fun onPurchaseSuccess(isSuccessful: Boolean) {
                // On failure the screen stays open and nothing is stored.
                if (isSuccessful) {
                    billingManager.trackPurchaseEvent()
                    SharedPrefsManager.setIsPremium(this@PremiumSingleActivity, isSuccessful)
                    if (!isFromSettings && !isPremiumFromMain) {
                        intent.putExtra("premiumProductId", productId)
                        startActivity(intent)
                        finish()
                    } else {
                        // SettingsActivity reads PREMIUM_FOR_RESULT from this result in
                        // onActivityResult.
                        val resultIntent = Intent()
                        resultIntent.putExtra("PREMIUM_FOR_RESULT", isSuccessful)
                        setResult(Activity.RESULT_OK, resultIntent)
                        finish()
                    }
                }
            }
        })

    }
}
