/*
 * Holds the name string resource id and icon drawable resource id for one browser.
 */
package com.dradelix.app.vault.airlogin.support

data class SupportBrowserData(val nameRes: Int, val iconRes: Int)
