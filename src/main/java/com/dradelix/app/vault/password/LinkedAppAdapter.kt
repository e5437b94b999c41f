package com.dradelix.app.vault.password

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.R
import com.dradelix.app.vault.password.viewmodel.PwdDetailsViewModel.LinkedAppInfo

/**
 * The grid of apps linked to an entry: icon and name of each. In the edit screen (editable) each
 * app shows a remove mark, and a tap hands the app to the click listener.
 */
class LinkedAppAdapter(private val editable: Boolean) : RecyclerView.Adapter<LinkedAppAdapter.ViewHolder>() {

    private val items = ArrayList<LinkedAppInfo>()
    private var onItemClickListener: ((LinkedAppInfo) -> Unit)? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setOnItemClickListener(listener: (LinkedAppInfo) -> Unit) {
        onItemClickListener = listener
    }

    fun replaceItems(list: List<LinkedAppInfo>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_linked_app, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<ImageView>(R.id.linkedAppIcon).setImageDrawable(item.icon)
        holder.itemView.findViewById<TextView>(R.id.linkedAppName).text = item.name
        holder.itemView.findViewById<View>(R.id.linkedAppRemove).visibility = if (editable) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(item) }
    }
}
