/*
 * Integer codes, 0 for a contact and 1 for a group; ContactData.type defaults to 0.
 */
package com.dradelix.app.bind.channel

object ContactType {
    const val CONTACT = 0
    const val GROUP = 1
}
