package com.dradelix.app.bind.channel

data class VpimInviteData(val certCN: String?,
                          val comments: String?) {
    /**
     * Illegal only when certCN is null or empty; comments are never checked.
     */
    fun isIllegal() : Boolean { return certCN == null || certCN.isEmpty() }
}
