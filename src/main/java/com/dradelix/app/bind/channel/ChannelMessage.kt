/*
 * By default, errcode is 200, errMsg is empty and data is an empty JSON object.
 */
package com.dradelix.app.bind.channel

data class ChannelMessage(var action: String, var errcode: Int = 200, var errMsg: String = "", var data: String = "{}")
