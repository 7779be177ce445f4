/*
 * Binds one feature to a CorneredListItem row, showing its title and a status text, colour and
 * icon. For "System Advisor" these depend on whether an update is available, and for "Passcode
 * Check" on whether a passcode is set. Both flags are read from SharedPrefsManager each time a row
 * is bound.
 */
package com.mobile.webprotector.view.viewHolder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mobile.webprotector.R
import com.mobile.webprotector.model.Feature
import com.mobile.webprotector.util.MainApplication
import com.mobile.webprotector.util.SharedPrefsManager
import com.mobile.webprotector.view.customViews.CorneredListItem

class SubfeaturesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var listItem : CorneredListItem = itemView.findViewById(R.id.features_list_item)
    /**
     * These getters have no backing field, so each access reads the preference again and one bind
     * reads each flag up to three times.
     */
    private val isUpdateAvailable : Boolean
        get() = SharedPrefsManager.isUpdateAvailable(MainApplication.applicationContext)
    private val isPasscodeSet : Boolean
        get() = SharedPrefsManager.isPasscodeSet(MainApplication.applicationContext)


    fun bindItems(feature: Feature) {
        val featStatus : String = getSubfeatureStatus(feature)
        val colorId : Int =  getTextColor(feature)
        val iconId : Int = getStatusIcons(feature.featureTitle)

        listItem.setFirstLineText(feature.featureTitle)
        listItem.setSecondLineText(featStatus)
        listItem.setSecondLineColor(colorId)
        listItem.setIcon(iconId)
    }

    /**
     * Red marks a state that needs attention: an available update, or no passcode set. Every other
     * case, including unknown titles, is gray.
     */
    private fun getTextColor(feature: Feature) : Int {
        return  when(feature.featureTitle) {
            "System Advisor" -> if (isUpdateAvailable) R.color.colorInactiveRed else R.color.colorPremiumGray
            "Passcode Check" -> if(isPasscodeSet) R.color.colorPremiumGray else R.color.colorInactiveRed
            else -> R.color.colorPremiumGray
        }
    }

    /**
     * The subtitle index follows the same rule as the colour: System Advisor with an update
     * available shows featureSubtitle[1], and a set passcode shows featureSubtitle[0]. Both titles
     * need at least two subtitles, and unknown titles get an empty status.
     */
    private fun getSubfeatureStatus(feature: Feature) : String {
        return when(feature.featureTitle) {
            "System Advisor" -> if (isUpdateAvailable) feature.featureSubtitle[1] else feature.featureSubtitle[0]
            "Passcode Check" -> if (isPasscodeSet) feature.featureSubtitle[0] else feature.featureSubtitle[1]
            else -> ""
        }
    }


    /**
     * The red icon variants are chosen in the same cases as the red text, so icon and colour stay
     * consistent.
     */
    private fun getStatusIcons(featureName: String) : Int {
        return  when(featureName) {
            "System Advisor" -> if (isUpdateAvailable) R.drawable.ic_system_red else R.drawable.ic_system
            "Passcode Check" -> if (isPasscodeSet) R.drawable.ic_passcode else R.drawable.ic_passcode_red
            else -> R.drawable.ic_placeholder
        }
    }
}
