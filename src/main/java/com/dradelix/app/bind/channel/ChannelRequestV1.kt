/*
 * Mutable request record where from, to, id and msg are required, while channelOption and version
 * have defaults.
 */
package com.dradelix.app.bind.channel

data class ChannelRequestV1(
    var from: String,
    var to: String,
    var id: String,
    var msg: String,
    var channelOption: ChannelOption? = null,
    var version: String = "1.0.2"
)
