/*
 * Describes one result entry with five text fields, an integer type and an optional cloudUrl that
 * defaults to empty. It can travel in an Android Parcel because its fields are written and read in
 * one fixed order.
 */
package com.velnoza.yisou.bean

import android.os.Parcel
import android.os.Parcelable

data class CloudItem(val title: String,
                     val href: String,
                     val size: String,
                     val time: String,
                     val source: String,
                     val type: Int,
                     val cloudUrl: String = "") : Parcelable {
    /**
     * Compares every field except type, so two items that differ only in type count as the same
     * content.
     */
    fun isSameContent(item: CloudItem): Boolean {
        return title == item.title &&
                href == item.href &&
                size == item.size &&
                time == item.time &&
                source == item.source &&
                cloudUrl == item.cloudUrl
    }

    /**
     * The write order here must match the reads in createFromParcel: title, href, size, time,
     * source, type, cloudUrl.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(href)
        parcel.writeString(size)
        parcel.writeString(time)
        parcel.writeString(source)
        parcel.writeInt(type)
        parcel.writeString(cloudUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CloudItem> {
        override fun createFromParcel(parcel: Parcel): CloudItem {
            // Reads fields back in the order writeToParcel wrote them, so reordering either side
            // shifts every later field.
            return CloudItem(
                    parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CloudItem?> {
            return arrayOfNulls(size)
        }
    }
}
