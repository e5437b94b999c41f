package com.dradelix.app.bind.channel

import org.json.JSONException
import org.json.JSONObject

/**
 * Push message parsed from a JSON object with the fields "action", "errcode", "errMsg" and "data".
 */
class PushData private constructor(var action: String,
                                   var errcode: Int,
                                   var errMsg: String,
                                   val data: String) {

    companion object Factory {

        private const val ACTION = "action"
        private const val ERRCODE = "errcode"
        private const val ERRMSG = "errMsg"
        private const val DATA = "data"

        /**
         * Throws JSONException when the text is not a JSON object, or any of the four keys is
         * missing or cannot be read as its type; no field is optional.
         */
        @Throws(JSONException::class)
        fun parse(json: String): PushData {
            val jsonObject = JSONObject(json)
            return PushData(jsonObject.getString(ACTION),
                    jsonObject.getInt(ERRCODE),
                    jsonObject.getString(ERRMSG),
                    jsonObject.getString(DATA))
        }
    }
}
