/*
 * Converts ChannelMessage to and from JSON text with org.json, and converts LoginMsg with Moshi.
 */
package com.dradelix.app.bind.channel

import com.squareup.moshi.Moshi
import timber.log.Timber
import org.json.JSONException
import org.json.JSONObject

internal const val protocolVersion = "1.0.2"

internal fun ChannelMessage.toJson(): String {
    val jsonObject = JSONObject()
    jsonObject.put("action", this.action)
    jsonObject.put("errcode", this.errcode)
    jsonObject.put("errMsg", this.errMsg)
    // Parsing data here nests it as a JSON object rather than a quoted string. If data is not
    // object text, this throws JSONException.
    jsonObject.put("data", JSONObject(this.data))

    val json = jsonObject.toString()
    Timber.d("getJson internal = $json")
    return json
}

@Throws(JSONException::class)
internal fun ChannelMessage.fromJson(json: String): ChannelMessage {
    val action = JSONObject(json).getString("action")
    val errcode = JSONObject(json).getInt("errcode")
    val errMsg = JSONObject(json).getString("errMsg")
    val data = JSONObject(json).getJSONObject("data").toString()

    return ChannelMessage(action, errcode, errMsg, data)
}

internal fun LoginMsg.toJson(): String {
    // Builds a new Moshi instance and a new adapter on every call.
    val moshi = Moshi.Builder().build()
    return moshi.adapter(LoginMsg::class.java).toJson(this)
}
