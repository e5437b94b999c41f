/*
 * Shows the selectable contacts as a list of checkboxes, with each row's checked flag kept in the
 * shared ContactSelectData objects. Assigning contacts sorts the list by display name, empties the
 * base adapter's selectedItems and rebinds every row. Rows take their title and checked flag from
 * that list. Toggling a checkbox writes the flag back into the item and calls finishSearch, so the
 * ViewModel's list and the adapter see the same selection.
 */
package com.dradelix.app.vault.contacts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.R
import com.dradelix.app.global.PinyinHelper
import com.dradelix.app.global.sort.StringComparator
import com.dradelix.app.vault.password.BaseVaultAdapter
import org.jetbrains.anko.doAsyncResult
import java.util.Collections

class ContactSelectAdapter(
    private val viewModel: ContactSelectViewModel
) : BaseVaultAdapter<ContactSelectAdapter.ContactViewHolder>() {

    /**
     * Sorted by display name on a background thread; the setter waits for the result.
     */
    var contacts: List<ContactSelectViewModel.ContactSelectData> = emptyList()
        set(value) {
            value.doAsyncResult {
                val nameComparator = StringComparator()
                // Collections.sort reorders the passed list in place, so the caller's list also
                // ends up sorted.
                Collections.sort(value, object : Comparator<ContactSelectViewModel.ContactSelectData> {
                    override fun compare(
                        o1: ContactSelectViewModel.ContactSelectData,
                        o2: ContactSelectViewModel.ContactSelectData
                    ): Int {
                        fun compareByDisplayName(
                            o1: ContactSelectViewModel.ContactSelectData,
                            o2: ContactSelectViewModel.ContactSelectData
                        ): Int {
                            val o1v = if (o1.contact.alias.isNullOrBlank()) o1.contact.email else o1.contact.alias!!
                            val o2v = if (o2.contact.alias.isNullOrBlank()) o2.contact.email else o2.contact.alias!!
                            return nameComparator.compare(o1v, o2v)
                        }
                        return compareByDisplayName(o1, o2)
                    }
                })
                value
            }.get()?.also {
                // selectedItems is emptied before the new list replaces the old one, and then the
                // whole list is redrawn.
                selectedItems.clear()
                field = value
                notifyDataSetChanged()
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_contact_entry, parent, false)
        return ContactViewHolder(view, viewModel)
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind(contacts[position])
    }

    override fun getItemCount(): kotlin.Int {
        return contacts.size
    }

    override fun getSortKey(position: kotlin.Int): String {
        val contact = contacts[position]
        // Uses the same display-name rule as the sort, passed through PinyinHelper.toPinyinUpper
        // to form the key.
        val display = if(contact.contact.alias.isNullOrBlank()) contact.contact.email else contact.contact.alias!!
        return PinyinHelper.toPinyinUpper(display)
    }

    class ContactViewHolder(itemView: View, val viewModel: ContactSelectViewModel) : RecyclerView.ViewHolder(itemView) {

        private var boundContact: ContactSelectViewModel.ContactSelectData? = null

        /**
         * Listener without actions, set while the checkbox is rebound so that
         * the previous listener does not react to the new checked state.
         */
        private object NoOpCheckedListener : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: kotlin.Boolean) {
            }
        }


        fun bind(data: ContactSelectViewModel.ContactSelectData) {
            boundContact = data
            val title = if (data.contact.alias.isNullOrBlank()) (data.contact.email) else data.contact.alias!!
            (itemView.findViewById(R.id.checkbox) as CheckBox).let {
                it.setOnCheckedChangeListener(NoOpCheckedListener)
                it.text = title
                // The checked flag comes from the data item rather than from the recycled view, so
                // a reused row shows the state of the contact it now holds.
                it.isChecked = data.selected
                // Writes the flag into the same ContactSelectData object held in the ViewModel's
                // state list, then finishSearch clears isInitState and isSearching.
                it.setOnCheckedChangeListener { buttonView, isChecked ->
                    data.selected = isChecked
                    viewModel.finishSearch()
                }
            }
        }
    }

}
