/*
 * Password list payload of items sent together with a sortField string.
 */
package com.dradelix.app.connection.message

import androidx.annotation.Keep

@Keep
data class PasswordListData(val sortField:String, val list: List<PasswordListItemData>)
