/*
 * Binds one feature category to a CorneredListItem row, setting its title, status line, status
 * colour and icon. The status text, colour and icon each depend on whether the category is
 * premium. For a category that is not premium, the status text also depends on switches read from
 * SharedPrefsManager at bind time, so rebinding a row shows the current setting.
 */
package com.mobile.webprotector.view.viewHolder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mobile.webprotector.R
import com.mobile.webprotector.model.FeatureCategory
import com.mobile.webprotector.util.MainApplication
import com.mobile.webprotector.util.SharedPrefsManager
import com.mobile.webprotector.view.customViews.CorneredListItem

class FeaturesViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

    var listItem : CorneredListItem = itemView.findViewById(R.id.features_list_item)


    /**
     * Premium categories show the fixed text "Premium" in gray with grey icons from
     * getFreeStatusIcons. Other categories show their active or inactive subtitle in the accent
     * colour with coloured icons from getPremiumStatusIcons.
     */
    fun bindItems(featureCategory: FeatureCategory) {
        val featStatus : String = if (featureCategory.isPremiumFeature) "Premium"
            else getFeatureStatus(featureCategory)
        val colorId : Int =  if (featureCategory.isPremiumFeature) R.color.colorPremiumGray
            else R.color.colorAccent

        var iconId : Int = if (featureCategory.isPremiumFeature) {
            getFreeStatusIcons(featureCategory.categoryTitle)
        }
        else {
            getPremiumStatusIcons(featureCategory.categoryTitle)
        }

        listItem.setFirstLineText(featureCategory.categoryTitle)
        listItem.setSecondLineText(featStatus)
        listItem.setSecondLineColor(colorId)
        listItem.setIcon(iconId)
    }

    /**
     * Picks categorySubtitle[1] when the category's switch is on and categorySubtitle[2] when it
     * is off, so each known category needs at least three subtitles. For example, "AdBlocker" with
     * ad blocking active shows categorySubtitle[1]. Titles other than the three listed get an
     * empty status.
     */
    private fun getFeatureStatus(feature: FeatureCategory) : String {
        when(feature.categoryTitle) {
            "Safe Wi-Fi" -> return if(SharedPrefsManager.isWifiSafe(MainApplication.applicationContext))
                                    feature.categorySubtitle[1]
                                else
                                    feature.categorySubtitle[2]
            "AdBlocker" -> return if (SharedPrefsManager.isAdBlockActive(MainApplication.applicationContext))
                                feature.categorySubtitle[1]
                            else
                                feature.categorySubtitle[2]
            "Security" -> return if (SharedPrefsManager.isSecurityActive(MainApplication.applicationContext))
                                feature.categorySubtitle[1]
                            else
                                feature.categorySubtitle[2]
        }
        return ""
    }


    /**
     * Titles are matched exactly, so any other spelling falls back to the placeholder icon.
     */
    private fun getFreeStatusIcons(featureName: String) : Int {
        return when (featureName) {
            "AdBlocker" -> R.drawable.ic_websites_grey
            "Safe Wi-Fi" -> R.drawable.ic_wifi_grey
            "Security" -> R.drawable.ic_shield_grey

            else -> R.drawable.ic_placeholder
        }
    }

    private fun getPremiumStatusIcons(featureName: String) : Int {
        return when (featureName) {
            "AdBlocker" -> R.drawable.ic_websites
            "Safe Wi-Fi" -> R.drawable.ic_wifi
            "Security" -> R.drawable.ic_shield

            else -> R.drawable.ic_placeholder
        }
    }
}
