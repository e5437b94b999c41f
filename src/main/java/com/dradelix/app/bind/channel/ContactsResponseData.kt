/*
 * Bundles a versionId string with a list of GroupData and a list of ContactSetData.
 */
package com.dradelix.app.bind.channel

data class ContactsResponseData(val versionId: String, val groups: List<GroupData>, val contacts: List<ContactSetData>)
