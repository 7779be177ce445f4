/*
 * Carries the attribution result as a Parcelable, writing the flag as an int and then the string,
 * and the Creator reads them back in that same order.
 */
package com.mobile.webprotector.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An install counts as organic until attribution says otherwise.
 */
class AppsFlyerEvent(
    var isOrganic: Boolean = true,
    var afSub1: String = ""
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if(isOrganic) 1 else 0)
        // afSub1 is never null, so the non-null assertion in createFromParcel holds for parcels
        // written here.
        parcel.writeString(afSub1)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AppsFlyerEvent> {
        override fun createFromParcel(parcel: Parcel): AppsFlyerEvent {
            return AppsFlyerEvent(
                parcel.readInt() != 0,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AppsFlyerEvent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppsFlyerEvent> = Creator()
    }
}
