/*
 * Describes the target of an autofill request, namely a package name, a URL and whether it is a
 * browser, and can be passed between components as a Parcelable. findApplicationInfo looks up the
 * installed app for that package.
 */
package com.dradelix.app.vault.autofill.accessibility

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Parcel
import android.os.Parcelable

data class AutofillInfo(
        val packageName: String = "",
        val url: String = "",
        val isBrowser: Boolean = false
) : Parcelable {
    /**
     * Returns null instead of throwing when no installed package has this name.
     */
    fun findApplicationInfo(packageManager: PackageManager): ApplicationInfo? {
        return try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * The boolean is stored as a byte, 1 for true, and any nonzero byte reads back as true. Fields
     * must be read in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageName)
        parcel.writeString(url)
        parcel.writeByte(if (isBrowser) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AutofillInfo> {
        override fun createFromParcel(parcel: Parcel): AutofillInfo {
            return AutofillInfo(parcel)
        }

        override fun newArray(size: Int): Array<AutofillInfo?> {
            return arrayOfNulls(size)
        }
    }

}
