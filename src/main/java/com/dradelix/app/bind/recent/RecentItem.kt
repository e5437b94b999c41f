/*
 * Pairs a recent entry's display fields with its entity, and keeps the password private to the
 * class.
 */
package com.dradelix.app.bind.recent

import com.dradelix.app.bind.model.entity.RecentEntity

data class RecentItem
constructor(
    val title: String,
    val url: String,
    val username: String,
    private val password: String,
    val recentEntity: RecentEntity
)
