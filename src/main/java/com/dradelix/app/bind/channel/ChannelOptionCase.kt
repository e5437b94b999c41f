/*
 * Names one string constant, addFriend, so callers need not repeat its literal value.
 */
package com.dradelix.app.bind.channel

object ChannelOptionCase {
    const val addFriend: String = "add_friends"
}
