/*
 * Holds an integer cloud ID and a name, and is Parcelable so it can be written to and rebuilt from
 * an Android Parcel.
 */
package com.velnoza.yisou.bean

import android.os.Parcel
import android.os.Parcelable

data class Cloud(val cloudID: Int, val name: String) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Cloud> {
        override fun createFromParcel(parcel: Parcel): Cloud {
            // Reads the fields in the order writeToParcel writes them: int first, then string.
            return Cloud(parcel.readInt(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Cloud?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cloudID)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }
}
