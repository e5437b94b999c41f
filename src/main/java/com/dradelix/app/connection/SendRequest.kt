package com.dradelix.app.connection

import com.google.gson.o

/**
 * Only type is required. data and sessionID fall back to defaults.
 */
data class SendRequest @SuppressWarnings("unused")constructor(val type:String,val data: o= o(), val sessionID:String = "")
