package com.dradelix.autologin.command

import org.json.JSONArray
import org.json.JSONObject

/** The commands as the JSON array that base.js's notifyJscriptStart runs. */
object CommandSerializer {
    @JvmStatic
    fun serialize(commands: List<AutoLoginItem>): String {
        val array = JSONArray()
        for (item in commands) {
            array.put(JSONObject()
                    .put("command", item.action())
                    .put("target", item.target())
                    .put("value", item.value())
                    .put("sequence", item.sequence()))
        }
        return array.toString()
    }
}
