package com.dradelix.app.vault.autofill

import com.dradelix.keepass.Entry

/**
 * type picks the FillAdapter row layout; 0 means the fill layout.
 */
data class FillItem(val type: Int,
               val entry: Entry)
