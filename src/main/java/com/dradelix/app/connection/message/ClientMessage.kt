/*
 * Client message envelope carrying an action, an error code and message, and arbitrary Gson JSON
 * data.
 */
package com.dradelix.app.connection.message

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.JsonObject


/**
 * Each instance made without data gets its own new empty JsonObject.
 */
@Keep
data class ClientMessage(var action: String, var errcode: Int, var errMsg: String = "", var data: JsonElement = JsonObject())
