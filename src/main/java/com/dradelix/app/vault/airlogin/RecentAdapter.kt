/*
 * Shows a list of RecentItem rows in a RecyclerView. setData replaces the backing list and redraws
 * everything. getItemViewType reads each item's recentEntity.type, and createHolder uses it to
 * choose a layout. Every row becomes a RecentItemHolder that fills in the title, username and
 * favicon and opens the password detail screen when tapped.
 */
package com.dradelix.app.vault.airlogin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.AppResources
import com.dradelix.app.R
import com.dradelix.app.bind.recent.RecentItem
import com.dradelix.app.global.holder.BaseViewHolder
import com.dradelix.app.vault.password.PasswordDetailActivity
import com.dradelix.util.UrlUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import timber.log.Timber

class RecentAdapter(private val viewModel: RecentViewModel) : RecyclerView.Adapter<RecentAdapter.RecentViewHolder>() {

    /**
     * This list belongs to the adapter and changes only through setData. getItemCount,
     * getItemViewType and bindHolder all index into it.
     */
    private val mData: MutableList<RecentItem> by lazy { mutableListOf<RecentItem>() }

    override fun onBindViewHolder(holder: RecentViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentViewHolder {
        return createHolder(parent, viewType)
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list are
     * not shown until setData is called again.
     */
    fun setData(recent: List<RecentItem>) {
        Timber.d("setData() called with: recent = [$recent]")
        mData.clear()
        mData.addAll(recent)
        // This redraws every row, with no per-item change animations.
        notifyDataSetChanged()
    }

    /**
     * A viewType of 1 uses the password row layout, and any other value uses the bookmarks layout.
     * Both are bound by the same RecentItemHolder class, so both layouts need the title, username
     * and logo ids.
     */
    fun createHolder(parent: ViewGroup, viewType: Int): RecentViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {
            1 -> {
                return RecentItemHolder(
                        inflater.inflate(R.layout.item_recent_password_layout,
                                parent, false))
            }
            else -> {
                return RecentItemHolder(
                        inflater.inflate(R.layout.item_recent_bookmarks_layout,
                                parent, false))
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun bindHolder(holder: RecentViewHolder, position: Int) {
        holder.bind(mData[position])
    }

    /**
     * This value is passed to createHolder as viewType, so it decides which layout each row uses.
     */
    override fun getItemViewType(position: Int): Int {
        return mData[position].recentEntity.type
    }

    /**
     * Subclasses supply the logo ImageView, and the base class sets the title and makes the row
     * clickable and focusable.
     */
    abstract class RecentViewHolder(itemView: View) : BaseViewHolder<RecentItem>(itemView) {

        override fun bind(entry: RecentItem) {
            setTitle(entry.title)
            itemView.isClickable = true
            itemView.isFocusable = true
            Timber.d("bind() called with: entry = [$entry]")
        }

        abstract fun getLogoView(): ImageView

        /**
         * Glide loads the favicon URL that UrlUtils derives from the page URL. The default web
         * logo shows while it loads and also when the load fails.
         */
        fun loadUrl(url: String) {
            Glide.with(itemView.context).load(UrlUtils.getFaviconUrl(url))
                    .apply(RequestOptions()
                            .placeholder(R.drawable.ic_web_logo_default)
                            .error(R.drawable.ic_web_logo_default)
                    ).into(getLogoView())
        }
    }

    /**
     * Calling super.bind first sets the title before the URL-specific fields are filled in.
     */
    inner class RecentItemHolder(itemView: View) : RecentViewHolder(itemView) {

        override fun bind(entry: RecentItem) {
            super.bind(entry)
            loadUrl(entry.url)

            itemView.findViewById<TextView>(AppResources.IdResources.username).apply {
                text = entry.username
            }
            // Tapping the row opens PasswordDetailActivity with -1 and the recent entry's key.
            itemView.setOnClickListener {
                it.context.startActivity(PasswordDetailActivity.createIntent(
                        it.context, -1, entry.recentEntity.key))
            }
        }

        override fun getLogoView(): ImageView {
            return itemView.findViewById(AppResources.IdResources.logo)
        }

        override fun getTitleView(): TextView {
            return itemView.findViewById(AppResources.IdResources.title)
        }
    }
}
