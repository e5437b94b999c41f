/*
 * Lists the vault entries that match a typed query and hides its RecyclerView when nothing
 * matches. Callers run the query through getFilter(). EntryFilter searches the database's password
 * entries on a worker thread, and publishResults then replaces the shown list. The adapter must be
 * attached to a RecyclerView before results are published, because publishResults writes to
 * mRecyclerView, which is set in onAttachedToRecyclerView. Each row shows a title, username and
 * favicon, and a tap passes the view and its entry to onItemClickListener.
 */
package com.dradelix.app.vault.autofill.accessibility

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dradelix.db.VpimEntry
import com.dradelix.app.R
import com.dradelix.app.global.PinyinHelper
import com.dradelix.app.global.getLinkedApps
import com.dradelix.app.global.view.hide
import com.dradelix.app.global.view.show
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.util.UrlUtils
import timber.log.Timber

class AccessibilityEntryAdapter(private val context: Context) : RecyclerView.Adapter<AccessibilityEntryAdapter.EntryViewHolder>(), Filterable {

    /**
     * Set only in onAttachedToRecyclerView, and reading it before then throws because it is
     * lateinit.
     */
    lateinit var mRecyclerView: RecyclerView

    var onItemClickListener: ((View, VpimEntry?) -> Unit)? = null

    private val filter = EntryFilter()

    private val entries = mutableListOf<VpimEntry>()

    override fun getFilter(): Filter {
        return filter
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.mRecyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryViewHolder {
        return EntryViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_fill_password_layout, parent, false)
        )
    }

    override fun getItemCount() = entries.size

    override fun onBindViewHolder(holder: EntryViewHolder, position: Int) {
        with(holder.itemView) {
            val entry = entries[position]
            findViewById<TextView>(R.id.tvFillUsername).text = entry.username
            findViewById<TextView>(R.id.tvCardName).text = entry.title
            val url = UrlUtils.getFaviconUrl(entry.url)
            Glide.with(context)
                .load(url)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ic_web_logo_default)
                        .error(R.drawable.ic_web_logo_default)
                )
                .into(findViewById<ImageView>(R.id.ivFill))

            holder.itemView.setOnClickListener {
                onItemClickListener?.invoke(it, entry)
            }

            // Only the last row hides its divider, and other rows show it again because a recycled
            // view may still hold a hidden divider. notifyDataSetChanged rebinds every row, so
            // this last-row check stays current after each filter.
            if (position == itemCount - 1) {
                findViewById<View>(R.id.divider).hide()
            } else {
                findViewById<View>(R.id.divider).show()
            }
        }
    }

    class EntryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class EntryFilter : Filter() {
        /**
         * The query is converted with PinyinHelper.toPinyinUpper. An entry matches if its linked
         * apps, username or URL contains that string, or if its converted title does, all ignoring
         * case. A null query, or one that converts to an empty string, leaves FilterResults with
         * null values.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            Timber.d("performFiltering() called with: constraint = [$constraint]")
            val filterResults = FilterResults()
            constraint?.let {
                val newStr: CharSequence = PinyinHelper.toPinyinUpper(it.toString())
                Timber.d("preProccess $newStr")
                if (newStr.isEmpty()) {
                    return@let
                }
                val database = VaultDatabaseManager.getInstance()
                val list = database.passwordEntries
                val filterList = list.filter {
                    Timber.d(" filter ${it.getLinkedApps()}")
                    it.getLinkedApps().contains(newStr, true) || it.username.contains(
                            newStr,
                            true
                    ) || it.url.contains(
                            newStr,
                            true
                    ) || PinyinHelper.toPinyinUpper(it.title).contains(newStr, true)
                }
                filterResults.values = filterList
                filterResults.count = filterList.size
            }
            return filterResults
        }

        /**
         * When values are present, the list is replaced and the RecyclerView shows only if count
         * is above zero: a query matching three entries shows three rows, and one matching none
         * leaves an empty, hidden list. Null values hide the view but keep the old entries.
         */
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            if (results != null && results.values != null) {
                entries.clear()
                mRecyclerView.visibility = if (results.count > 0) View.VISIBLE else View.GONE
                Timber.d("publishResults() called ${results.count}")
                entries.addAll(results.values as List<VpimEntry>)
                notifyDataSetChanged()
            } else {
                mRecyclerView.hide()
            }
        }
    }
}
