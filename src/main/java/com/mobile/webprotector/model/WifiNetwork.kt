/*
 * Carries one Wi-Fi check result as a Parcelable so it can travel in an Intent extra: the network
 * name, the connection and safety flags, a message, and drawable and color resource ids.
 */
package com.mobile.webprotector.model

import android.os.Parcel
import android.os.Parcelable

class WifiNetwork(
    var wifiNetworkName: String = "",
    var isCurrentlyConnected: Boolean = false,
    var isWifiSafe: Boolean = false,
    var connectionStateMessage: String = "",
    var iconResId: Int = 0,
    var stateColorResId: Int = 0
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(wifiNetworkName)
        // Booleans are written as 1 or 0, and Creator turns any nonzero int back into true.
        parcel.writeInt(if(isCurrentlyConnected) 1 else 0)
        parcel.writeInt(if(isWifiSafe) 1 else 0)
        parcel.writeString(connectionStateMessage)
        parcel.writeInt(iconResId)
        parcel.writeInt(stateColorResId)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<WifiNetwork> {
        override fun createFromParcel(parcel: Parcel): WifiNetwork {
            // Fields are read in exactly the order writeToParcel writes them. The !! on each
            // string relies on the writer never writing null, which the non-null String properties
            // ensure.
            return WifiNetwork(
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt()
                )
        }

        override fun newArray(size: Int): Array<WifiNetwork?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WifiNetwork> = Creator()
    }
}
