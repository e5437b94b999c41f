/*
 * Pairs a vault entry with a view type number for FillAdapter.
 */
package com.dradelix.app.vault.autofill

import com.dradelix.db.VpimEntry

data class FillItem(val type: Int,
               val entry: VpimEntry)
