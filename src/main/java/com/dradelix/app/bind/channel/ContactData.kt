/*
 * Contact record where only remarks can change; type defaults to 0, the same value as
 * ContactType.CONTACT.
 */
package com.dradelix.app.bind.channel

data class ContactData(val Id: String, val email: String, var remarks: String, val type: Int = 0)
