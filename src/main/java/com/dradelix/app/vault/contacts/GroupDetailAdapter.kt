/*
 * Shows contacts in a RecyclerView, one inflated list-entry row per contact, displaying the alias
 * or, when that is null or blank, the e-mail. Assigning contacts replaces the list and redraws
 * every row, and both the item count and binding read that same list.
 */
package com.dradelix.app.vault.contacts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.R
import com.dradelix.app.vpim.dao.ContactEntity

class GroupDetailAdapter : RecyclerView.Adapter<GroupDetailAdapter.ContactViewHolder>() {

    var contacts = listOf<ContactEntity>()
        set(value) {
            field = value
            // Any change, even to a single contact, rebinds all rows, since no per-item difference
            // is computed.
            notifyDataSetChanged()
        }

    class ContactViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

        fun bind(contact: ContactEntity) {
            // Start from the alias, which may be null.
            var displayText = contact.alias
            // A missing or blank alias falls back to the e-mail
            if (displayText.isNullOrBlank()) {
                displayText = contact.email
            }

            itemView.findViewById<TextView>(R.id.name).text = displayText
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView adds the row to itself.
        val view = inflater.inflate(R.layout.item_contacts_list_entry, parent, false)
        return ContactViewHolder(view)
    }

    override fun getItemCount(): Int {
        return contacts.count()
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind(this.contacts[position])
    }

}
