/*
 * Bundles a ConnectionInfo and an AppsFlyerEvent into one Parcelable. Each part writes and reads
 * itself through its own parcel code, so the two are laid out back to back in a single parcel.
 */
package com.mobile.webprotector.model

import android.os.Parcel
import android.os.Parcelable

class InstallState(var connectionInfo: ConnectionInfo = ConnectionInfo(),
                   var appsFlyerEvent: AppsFlyerEvent = AppsFlyerEvent()): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Creator reads connectionInfo first and then appsFlyerEvent, so this write order must
        // stay in step with it.
        connectionInfo.writeToParcel(parcel, 0)
        appsFlyerEvent.writeToParcel(parcel,0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<InstallState> {
        override fun createFromParcel(parcel: Parcel): InstallState {
            return InstallState(
                connectionInfo = ConnectionInfo.CREATOR.createFromParcel(parcel),
                appsFlyerEvent = AppsFlyerEvent.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<InstallState?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InstallState> = Creator()
    }
}
