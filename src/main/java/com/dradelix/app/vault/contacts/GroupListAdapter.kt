/*
 * Lists contact groups in a RecyclerView, each row showing the name with its member count and
 * opening the group's detail screen when tapped. setItems sorts the groups by name on a background
 * thread but blocks until the sort is done, then clears the selection and redraws every row.
 * getSortKey gives BaseVaultAdapter an uppercase pinyin form of each name.
 */
package com.dradelix.app.vault.contacts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.R
import com.dradelix.app.global.PinyinHelper
import com.dradelix.app.global.sort.StringComparator
import com.dradelix.app.vault.password.BaseVaultAdapter
import com.dradelix.app.vpim.dao.GroupEntity
import org.jetbrains.anko.doAsyncResult
import java.util.Collections

class GroupListAdapter  : BaseVaultAdapter<GroupListAdapter.GroupViewHolder>() {
    private var items: List<GroupEntity> = listOf()

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(value: List<GroupEntity>) {
        value.doAsyncResult {
            val comparator = StringComparator()
            // Collections.sort reorders the passed list in place, so the caller's list is sorted
            // too.
            Collections.sort(value, Comparator<GroupEntity> { first, second -> comparator.compare(first.name, second.name) })
            value
        }.get()?.let {
            //clear selection state
            selectedItems.clear()
            this.items = value
            notifyDataSetChanged()
        }
    }

    override fun getSortKey(position: Int): String {
        return PinyinHelper.toPinyinUpper(items[position].name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_contacts_list_entry, parent, false)

        return GroupViewHolder(v)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        holder.bindGroup(items[position])
    }

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The click listener reads this field at click time, so a recycled holder opens the group
         * it currently shows.
         */
        var group:GroupEntity? = null
            private set
        init {
            itemView.setOnClickListener {
                val ctx = itemView.context
                ctx.startActivity(GroupDetailActivity.createIntent( ctx, group?.name.orEmpty() ))
            }
        }

        fun bindGroup(group: GroupEntity) {
            this.group = group
            // Appends the count of comma-separated entries, for example "Team" with "a@x,b@y"
            // shows "Team (2)". A group with no member left gives no suffix.
            itemView.findViewById<TextView>(R.id.name).text = group.name + " " + (group.contacts?.split(",")?.count { it.isNotBlank() }?.let { if(it > 0) "($it)" else "" } ?: "")
        }
    }
}
