/*
 * Pairs a source ID with a name and makes it Parcelable so it can be passed between Android
 * components.
 */
package com.velnoza.yisou.bean

import android.os.Parcel
import android.os.Parcelable

data class MagnetSource(
    val sourceID: Int,
    val name: String
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<MagnetSource> {
        /**
         * Reads the int and then the string, matching the order in writeToParcel; a null string
         * throws.
         */
        override fun createFromParcel(parcel: Parcel): MagnetSource {
            return MagnetSource(
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<MagnetSource?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sourceID)
        parcel.writeString(name)
    }
}
