package com.dradelix.app.bind.channel

/**
 * Group of contacts; type falls back to 1 when the constructor omits it.
 */
data class GroupData(val Id: String,
                     val remarks: String,
                     val type:Int = 1,
                     val contacts: List<ContactData>)
