/*
 * Binding details that link a mobile app to an extension, with mutable fields; cnName and
 * signature default to empty.
 */
package com.dradelix.app.connection.message

import androidx.annotation.Keep

@Keep
data class BindData(
    var mobileAppId: String,
    var extensionId: String,
    var status: String,
    var bindID: String,
    var userAgent: String,
    var cnName: String = "",
    var signature: String = "")
