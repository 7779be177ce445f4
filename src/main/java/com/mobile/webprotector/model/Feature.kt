/*
 * Parcels a feature: its title, three text lists, the active flag and an icon resource id. Each
 * field is written in constructor order, and the Creator reads them in that order to rebuild the
 * object.
 */
package com.mobile.webprotector.model

import android.os.Parcel
import android.os.Parcelable

/**
 * In featureSubtitle, featureDescription and featureDetails index 0 is the active text and index 1
 * the inactive one.
 */
class Feature(
    var featureTitle: String = "",
    var featureSubtitle: List<String> = ArrayList(),
    var featureDescription: List<String> = ArrayList(),
    var featureDetails: List<String> = ArrayList(),
    var isFeatureActive: Boolean = false,
    var iconResId: Int = 0
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(featureTitle)
        // The lists are never null, so the Creator's createStringArrayList results can be asserted
        // non-null.
        parcel.writeStringList(featureSubtitle)
        parcel.writeStringList(featureDescription)
        parcel.writeStringList(featureDetails)
        parcel.writeInt(if(isFeatureActive) 1 else 0)
        parcel.writeInt(iconResId)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Feature> {
        override fun createFromParcel(parcel: Parcel): Feature {
            // Reads title, subtitle, description, details, flag and icon in that order, and any
            // mismatch with writeToParcel would shift the values into the wrong fields.
            return Feature(
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!,
                parcel.readInt() != 0,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Feature?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Feature> = Creator()
    }
}
