package com.dradelix.app.bind.channel

/**
 * Groups password entries under one source string; the list may be empty.
 */
data class PasswordData(val source: String, val entries: List<PasswordEntry>)
