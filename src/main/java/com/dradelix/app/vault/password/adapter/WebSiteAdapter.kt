/*
 * Shows a filterable list of websites, each row with host, display name and a favicon loaded by
 * Glide. replaceItems fills the full source list mData, while the rows shown come only from
 * dataList. The WebSiteFilter refills dataList in publishResults, so new data reaches the screen
 * only after a filter runs. The filter also shows or hides the attached RecyclerView depending on
 * whether anything matched, so onAttachedToRecyclerView must run before any filter result is
 * published.
 */
package com.dradelix.app.vault.password.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.R
import com.dradelix.app.global.PinyinHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.vault.password.data.WebSite
import com.dradelix.util.UrlUtils
import timber.log.Timber

class WebSiteAdapter(private val context: Context) : RecyclerView.Adapter<WebSiteAdapter.WebSiteViewHolder>(), Filterable {
    private val filter = WebSiteFilter()
    /**
     * Rows currently displayed; getItemCount and onBindViewHolder read only this list.
     */
    private val dataList: MutableList<WebSite> = mutableListOf()
    /**
     * Full set of sites given to replaceItems; the filter copies from it and never changes it.
     */
    private val mData by lazy { mutableListOf<WebSite>() }
    var onItemClickListener: ((View, WebSite) -> Unit)? = null
    lateinit var mRecyclerView: RecyclerView

    class WebSiteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = dataList.size

    fun createHolder(parent: ViewGroup, viewType: Int): WebSiteViewHolder {
        val inflater = LayoutInflater.from(context).inflate(R.layout.item_nopassword_web_site, parent, false)
        return WebSiteViewHolder(inflater);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WebSiteViewHolder {
        return createHolder(parent, viewType);
    }

    override fun onBindViewHolder(holder: WebSiteViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvWebUrl).text = dataList[position].siteHost
        holder.itemView.findViewById<TextView>(R.id.tvWebName).text = dataList[position].getDisplayName();
        Glide.with(context)
                .load(UrlUtils.getFaviconUrl(dataList[position].siteHost))
                .apply(RequestOptions()
                        .placeholder(R.drawable.ic_web_logo_default)
                        .error(R.drawable.ic_web_logo_default))
                .into(holder.itemView.findViewById<ImageView>(R.id.ivWebLogo))
        // The listener captures the bound position, so the item passed out is whatever sits at
        // that index of dataList when the row is clicked.
        holder.itemView.setOnClickListener { view ->
            if (dataList.isNotEmpty()) {
                onItemClickListener?.invoke(view, dataList[position])
            }
        }
    }

    override fun getFilter(): Filter {
        return this.filter
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.mRecyclerView = recyclerView
    }

    inner class WebSiteFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterResult = FilterResults()
            // A null or empty constraint leaves values null, which publishResults treats as
            // nothing to show, and it hides the list.
            constraint?.apply {
                if (this.isNotEmpty()) {
                    // Works on a copy of mData, so the list handed to publishResults is not the
                    // adapter's own source list.
                    val realItems: MutableList<WebSite> = ArrayList(mData)
                    Timber.d("performFiltering() before = [${realItems.size}]")
                    val filteredItems = realItems.filter { webSite ->
                        if (webSite.siteHost.isNullOrEmpty()) {
                            false
                        } else {
                            // The constraint goes through PinyinHelper.toPinyinUpper and is then
                            // lowercased; a site matches when its siteHost contains that keyword
                            // as a substring, and sites without a host never match.
                            val keyword = PinyinHelper.toPinyinUpper(this.toString()).toLowerCase()
                            Timber.d("performFiltering() called keyword=$keyword")
                            webSite.siteHost.contains(keyword)
                        }
                    }
                    Timber.d("performFiltering() after = [${filteredItems.size}]")
                    filterResult.values = filteredItems
                    filterResult.count = filteredItems.size
                }
            }
            return filterResult
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            results?.values?.apply {
                this@WebSiteAdapter.dataList.clear()
                // An empty match list still clears the rows, but hides the RecyclerView instead of
                // showing an empty list.
                if (results.count > 0) {
                    mRecyclerView.visibility = View.VISIBLE

                } else {
                    mRecyclerView.visibility = View.GONE
                }
                Timber.d("publishResults() called ${results.count}")
                this@WebSiteAdapter.dataList.addAll(this as List<WebSite>)
                this@WebSiteAdapter.notifyDataSetChanged()
            } ?: kotlin.run {
                ViewUtils.hideView(mRecyclerView)
            }
        }
    }

    fun replaceItems(data: List<WebSite>) {
        mData.clear()
        Timber.d("data size = ${data.size}")
        mData.addAll(data)
        this.notifyDataSetChanged()
    }
}
