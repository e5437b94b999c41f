/*
 * Pairs a list of ContactData entries with a sortField string, both fixed once built.
 */
package com.dradelix.app.bind.channel

data class ContactSetData(
    val sortField: String,
    val contacts: List<ContactData>)
