package com.dradelix.autologin.command

import org.json.JSONException
import org.json.JSONObject

/** Reads the page script's report {step, msg}; an unreadable one counts as failed. */
object ResultParser {
    @JvmStatic
    fun parse(result: String): StepResult = try {
        val json = JSONObject(result)
        StepResult(json.optInt("step", -1), json.optString("msg", "failed"))
    } catch (e: JSONException) {
        StepResult(-1, "failed")
    }
}
