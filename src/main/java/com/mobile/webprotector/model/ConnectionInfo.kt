/*
 * Carries the connection flag and state between components as a Parcelable, and the Creator
 * rebuilds it by reading the fields in the order they were written.
 */
package com.mobile.webprotector.model

import android.os.Parcel
import android.os.Parcelable
import com.mobile.webprotector.model.enums.ConnectionState

class ConnectionInfo(
    var isConnected: Boolean = false,
    var connectionState: ConnectionState = ConnectionState.DISCONNECTED
): Parcelable {

    /**
     * The write order must match the read order in Creator; the state travels as its ordinal.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written as 1 or 0, and read back as true for any value other than 0.
        parcel.writeInt(if(isConnected) 1 else 0)
        parcel.writeInt(connectionState.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ConnectionInfo> {
        override fun createFromParcel(parcel: Parcel): ConnectionInfo {
            return ConnectionInfo(
                parcel.readInt() != 0,
                ConnectionState.values()[parcel.readInt()]
            )
        }

        override fun newArray(size: Int): Array<ConnectionInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConnectionInfo> = Creator()
    }
}
