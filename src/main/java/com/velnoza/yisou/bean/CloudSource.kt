/*
 * Pairs a numeric cloudID with a name and makes the pair Parcelable by writing the int before the
 * string.
 */
package com.velnoza.yisou.bean

import android.os.Parcel
import android.os.Parcelable

data class CloudSource(
    val cloudID: Int,
    val name: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<CloudSource> {
        override fun createFromParcel(parcel: Parcel): CloudSource {
            // Reads the int and then the string, matching the write order in writeToParcel.
            return CloudSource(
                parcel.readInt(), parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CloudSource?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            this.writeInt(cloudID)
            this.writeString(name)
        }
    }

    /**
     * Returns 0 because no special objects such as file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }
}
