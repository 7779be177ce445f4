/*
 * Builds Intents for navigation. Explicit ones target app activities and services and are created
 * from the application context held by MainApplication. Implicit ones view URLs, compose email and
 * share the store link. Each method only builds and returns an Intent, and starting it is left to
 * the caller.
 */
package com.mobile.webprotector.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.mobile.webprotector.R
import com.mobile.webprotector.billing.BillingConstants
import com.mobile.webprotector.model.FeatureCategory
import com.mobile.webprotector.service.PasscodeCheck
import com.mobile.webprotector.service.SafeWiFiService
import com.mobile.webprotector.service.SystemAdvisor
import com.mobile.webprotector.view.activity.AdBlockerActivity
import com.mobile.webprotector.view.activity.PremiumMultipleActivity
import com.mobile.webprotector.view.activity.PremiumSingleActivity
import com.mobile.webprotector.view.activity.SubfeaturesActivity
import com.mobile.webprotector.view.activity.WifiCheckActivity

class ScreenRoutingUtil {

    companion object {

        fun getPremiumScreenIntent(): Intent {
            val context = MainApplication.applicationContext
            // Chooses the screen by product count: exactly 1 gives the single-product screen, and
            // any other value, including 0, gives the multiple-product one.
            return if (BillingConstants.PRODUCTS_NUMBER == 1)
                Intent(context, PremiumSingleActivity::class.java)
            else
                Intent(context, PremiumMultipleActivity::class.java)
        }

        fun getCategoriesIntent(category: FeatureCategory): Intent {
            val context = MainApplication.applicationContext
            // Matches the title string exactly; any other title, including a different spelling or
            // case, falls through to AdBlockerActivity.
            return when (category.categoryTitle) {
                "Security" -> {
                    Intent(context, SubfeaturesActivity::class.java).apply {
                        // Any receiver must read the category back with this same key; this
                        // putExtra overload requires FeatureCategory to be Parcelable or
                        // Serializable.
                        putExtra("FEATURE_CATEGORY_EXTRA", category)
                    }
                }
                "Safe Wi-Fi" -> {
                    Intent(context, WifiCheckActivity::class.java).apply {
                        putExtra("FEATURE_CATEGORY_EXTRA", category)
                    }
                }
                else -> {
                    Intent(context, AdBlockerActivity::class.java).apply {
                        putExtra("FEATURE_CATEGORY_EXTRA", category)
                    }
                }
            }
        }

        fun getSystemAdvisorIntent(): Intent {
            val context = MainApplication.applicationContext
            // This and the two service intents below are explicit and carry no extras.
            return Intent(context, SystemAdvisor::class.java)
        }

        fun getPassCodeCheckIntent(): Intent {
            val context = MainApplication.applicationContext
            return Intent(context, PasscodeCheck::class.java)
        }

        fun getSafeWifiServiceIntent(): Intent {
            val context = MainApplication.applicationContext
            return Intent(context, SafeWiFiService::class.java)
        }

        fun getUrlIntent(url: String): Intent {
            val intent = Intent(Intent.ACTION_VIEW)
            // Uri.parse does no validation; the string is used as given, and the system picks the
            // handling app by its scheme.
            intent.data = Uri.parse(url)
            return intent
        }

        fun getEmailIntent(recipient: String): Intent {
            val intent = Intent(Intent.ACTION_SENDTO)
            // SENDTO with a mailto: URI limits handlers to email apps; the recipient is appended
            // as is.
            intent.data = Uri.parse("mailto:${recipient}")
            return intent
        }

        fun getShareAppIntent(context: Context): Intent {
            val strAppLink = "https://play.google.com/store/apps/details?id=" + context.packageName
            val strShareText = "Check out this awesome app"
            // The message has two lines: the fixed text, then the store link ending in this app's
            // package name.
            val strShareMessage = "$strShareText\n$strAppLink"
            return try {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                intent.putExtra(Intent.EXTRA_TEXT, strShareMessage)
                intent
            } catch (e: Exception) {
                Intent()
            }

        }

    }
}
