package com.dradelix.app.connection

import com.google.gson.JsonObject

/**
 * Only type is required. data and sessionId fall back to defaults.
 */
data class SendRequest @SuppressWarnings("unused")constructor(val type:String,val data: JsonObject= JsonObject(), val sessionId:String = "")
