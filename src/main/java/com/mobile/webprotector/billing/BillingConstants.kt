package com.mobile.webprotector.billing

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig

class BillingConstants {

    companion object {
        const val SUBSCRIPTION_FREE_TRIAL = "free_trial"

        /**
         * Read from remote config once, on first use, as AppConstants reads its links. Each
         * product is a pair of its billing product id and its shown price.
         */
        val PRODUCTS_NUMBER: Int = Firebase.remoteConfig.getLong("productsNumber").toInt()
        val SUBSCRIPTION_WEEKLY: Pair<String?, String?> =
            Pair(Firebase.remoteConfig.getString("weeklyProductId"), Firebase.remoteConfig.getString("weeklyProductPrice"))
        val SUBSCRIPTION_MONTHLY: Pair<String?, String?> =
            Pair(Firebase.remoteConfig.getString("monthlyProductId"), Firebase.remoteConfig.getString("monthlyProductPrice"))
        val SUBSCRIPTION_YEARLY: Pair<String?, String?> =
            Pair(Firebase.remoteConfig.getString("yearlyProductId"), Firebase.remoteConfig.getString("yearlyProductPrice"))
        val singleProduct: Pair<String?, String?> =
            Pair(Firebase.remoteConfig.getString("singleProductId"), Firebase.remoteConfig.getString("singleProductPrice"))

        /**
         * The buy page address, with three %s filled in order: isOrganic, afSub1, language.
         */
        val BUY_VIEW_DOMAIN: String = Firebase.remoteConfig.getString("buyViewDomain")
        val BUY_VIEW_PRODUCT_TYPE: String = Firebase.remoteConfig.getString("buyViewProductId")
    }
}
