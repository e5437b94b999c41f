/*
 * Pairs two strings with a FieldLocation; equality also compares the nested location.
 */
package com.dradelix.app.vault.autofill.js

data class ClickData(val domain: String, val type: String, val location: FieldLocation)
