/*
 * Carries an app name, package name, URL, username and password as a Parcelable, so the five
 * strings can travel between Android components inside a Bundle or Intent.
 */
package com.dradelix.app.vault.autofill

import android.os.Parcel
import android.os.Parcelable

data class AutoSaveInfo(
        val appName: String,
        val packageName: String,
        val url: String,
        val username: String,
        val password: String
    ) : Parcelable {
        /**
         * Reads the fields in exactly the order writeToParcel writes them, and a null string
         * becomes empty, so every property is non-null after unparceling.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: ""
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(appName)
            parcel.writeString(packageName)
            parcel.writeString(url)
            parcel.writeString(username)
            parcel.writeString(password)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android's Parcelable contract looks for a static field named CREATOR when it rebuilds
         * instances from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<AutoSaveInfo> {
            override fun createFromParcel(parcel: Parcel): AutoSaveInfo {
                return AutoSaveInfo(parcel)
            }

            override fun newArray(size: Int): Array<AutoSaveInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
