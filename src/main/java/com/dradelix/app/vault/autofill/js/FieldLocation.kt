/*
 * Four Int values with no range checks, so negative or zero sizes are accepted.
 */
package com.dradelix.app.vault.autofill.js

data class FieldLocation(val left: Int, val top: Int, val width: Int, val height: Int)
