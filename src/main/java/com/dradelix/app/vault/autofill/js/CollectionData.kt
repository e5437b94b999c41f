/*
 * Five non-null strings in a value class; copy() changes one while keeping others.
 */
package com.dradelix.app.vault.autofill.js

data class CollectionData(val url: String, val domain: String, val xPathUsername: String, val xPathPassword: String, val xLoginButton: String)
