/*
 * Holds one search result and lets it pass between Android components as a Parcelable;
 * writeToParcel and CREATOR.createFromParcel must handle the six fields in the same order and with
 * the same types.
 */
package com.velnoza.yisou.bean

import android.os.Parcel
import android.os.Parcelable

data class MagnetItem(
    val title: String,
    val href: String,
    val size: String,
    val time: String,
    val type: Int,
    val magnet: String = ""
) : Parcelable {

    /**
     * Compares every field except type, so two items that differ only in type count as the same
     * content.
     */
    fun isSameContent(item: MagnetItem): Boolean {
        return title == item.title && href == item.href
                && size == item.size && time == item.time
                && magnet == item.magnet
    }

    companion object CREATOR : Parcelable.Creator<MagnetItem> {
        override fun createFromParcel(parcel: Parcel): MagnetItem {
            // Reads the fields in the order they were written, and each !! throws if the parcel
            // holds a null where a string is expected.
            return MagnetItem(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<MagnetItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(href)
        parcel.writeString(size)
        parcel.writeString(time)
        parcel.writeInt(type)
        parcel.writeString(magnet)
    }
}
