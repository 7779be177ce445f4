/*
 * Syncs feature cards with stored preferences. updateCategories and updateSubfeatures overwrite
 * flags in place on the passed lists, matching items by exact title. setSubfeatureState then picks
 * each subfeature's icon from its flag. Items with other titles are left untouched, so run the
 * update before choosing icons.
 */
package com.mobile.webprotector.util

import android.content.Context
import com.mobile.webprotector.R
import com.mobile.webprotector.model.Feature
import com.mobile.webprotector.model.FeatureCategory

class FeatureStateUtil() {


    companion object{

        fun updateCategories(context: Context, oldList: List<FeatureCategory>){

            // Read once and applied to both premium-gated categories, so a premium user sees
            // neither one marked premium.
            val isPremium = SharedPrefsManager.isPremium(context)

            for (category in oldList) {
                when(category.categoryTitle) {
                    "Security" ->
                        category.active = SharedPrefsManager.isSecurityActive(context)

                    "Safe Wi-Fi" ->{
                        category.active = SharedPrefsManager.isSafeWifiActive(context)
                        // Marked premium only for non-premium users. Security's isPremiumFeature is
                        // never changed here.
                        category.isPremiumFeature = !isPremium
                    }

                    "AdBlocker" ->{
                        category.active = SharedPrefsManager.isAdBlockActive(context)
                        category.isPremiumFeature = !isPremium
                    }
                }
            }

        }

        fun updateSubfeatures(context: Context, list : List<Feature>){

            val isPasscodeSet = SharedPrefsManager.isPasscodeSet(context)
            // Both preferences are read once before the loop, so every matching item in the list
            // gets the same value.
            val isUpdateAvailable = SharedPrefsManager.isUpdateAvailable(context)

            for (feature in list) {
                when(feature.featureTitle) {
                    "Passcode Check" ->
                        feature.isFeatureActive = isPasscodeSet

                    "System Advisor" ->{
                        // The flag is inverted: System Advisor is active only when no update is
                        // pending. For example, an available update gives false.
                        feature.isFeatureActive = !isUpdateAvailable
                    }
                }
            }

        }

        fun setSubfeatureState(feature: Feature){


            when(feature.featureTitle ) {
                "Passcode Check" ->{
                    // Active picks the normal icon and inactive the red one. An unmatched title
                    // keeps its current iconResId.
                    feature.iconResId = when(feature.isFeatureActive) {
                        true ->
                            R.drawable.ic_passcode
                        false ->
                            R.drawable.ic_passcode_red
                    }
                }

                "System Advisor" ->{
                    feature.iconResId =
                        when(feature.isFeatureActive) {
                            true ->
                                R.drawable.ic_system
                            false ->
                                R.drawable.ic_system_red
                        }
                }
            }
        }

    }
}
