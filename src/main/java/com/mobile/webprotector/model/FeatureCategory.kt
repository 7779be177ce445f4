/*
 * Parcels a category together with its nested features. writeTypedList writes each Feature through
 * its own writeToParcel, and createTypedArrayList with Feature.CREATOR rebuilds them, so a
 * category's parcel holds the whole feature tree.
 */
package com.mobile.webprotector.model

import android.os.Parcel
import android.os.Parcelable

/**
 * categorySubtitle holds the description at index 0, the active status at 1 and the inactive
 * status at 2.
 */
class FeatureCategory(
    var categoryTitle: String = "",
    var categorySubtitle: List<String> = ArrayList(),
    var featureList: List<Feature> = ArrayList(),
    var active: Boolean = false,
    var isPremiumFeature: Boolean = false
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryTitle)
        parcel.writeStringList(categorySubtitle)
        // Writes the list size followed by each feature, which is the layout createTypedArrayList
        // expects.
        parcel.writeTypedList(featureList)
        parcel.writeInt(if(active) 1 else 0)
        // Both flags travel as 1 or 0 and must be read in the same order: first active, then
        // isPremiumFeature.
        parcel.writeInt(if(isPremiumFeature) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<FeatureCategory> {
        override fun createFromParcel(parcel: Parcel): FeatureCategory {
            // The reads mirror writeToParcel exactly, with the features rebuilt through
            // Feature.CREATOR.
            return FeatureCategory(
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.createTypedArrayList(Feature.CREATOR)!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<FeatureCategory?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeatureCategory> = Creator()
    }
}
