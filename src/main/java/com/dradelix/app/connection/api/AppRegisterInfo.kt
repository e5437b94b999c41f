/*
 * Request body sent when registering a mobile app id's public key.
 */
package com.dradelix.app.connection.api

import androidx.annotation.Keep

@Keep
data class AppRegisterInfo(
    val mobileAppId: String,
    val publicKey: String
)
