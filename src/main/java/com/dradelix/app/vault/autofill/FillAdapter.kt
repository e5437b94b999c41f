/*
 * Shows vault entries in a RecyclerView, each row with its title, username and a site icon loaded
 * by Glide, and reports taps through one callback. setData wraps each VpimEntry in a FillItem of
 * type 0 and redraws the whole list. The click listener can be set before or after data arrives,
 * because each row's click handler reads onItemClickListener only when the row is tapped.
 */
package com.dradelix.app.vault.autofill

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dradelix.db.VpimEntry
import com.dradelix.app.R
import com.dradelix.app.global.holder.BaseViewHolder
import com.dradelix.util.UrlUtils

class FillAdapter : RecyclerView.Adapter<FillAdapter.FillViewHolder>() {

    private val mData: MutableList<FillItem> by lazy {
        ArrayList<FillItem>()
    }

    private var onItemClickListener: ((FillItem) -> Unit)? = null

    fun setOnItemClickListener(listener: (FillItem) -> Unit) {
        this.onItemClickListener = listener
    }

    fun setData(data: List<VpimEntry>) {
        this.mData.clear()
        // Every item gets type 0, and getItemViewType is not overridden, so onCreateViewHolder
        // always receives view type 0 and inflates only the fill layout.
        this.mData.addAll(data.map { FillItem(0, it) })
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FillViewHolder {

        val inflater = LayoutInflater.from(parent.context)

        val holder = when (viewType) {
            0 ->
                FillViewHolder(inflater.inflate(R.layout.item_fill_password_layout, parent, false))
            else -> FillViewHolder(inflater.inflate(
                R.layout.item_recent_password_layout, parent, false))
        }

        return holder
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: FillViewHolder, position: Int) {
        holder.bind(mData[position])
    }

    inner class FillViewHolder(itemView: View) : BaseViewHolder<FillItem>(itemView) {
        override fun getTitleView(): TextView {
            return itemView.findViewById<TextView>(R.id.tvCardName)
        }

        /**
         * The default web logo shows while the favicon loads and stays if the request fails.
         */
        override fun bind(item: FillItem) {
            setTitle(item.entry.title)
            itemView.findViewById<TextView>(R.id.tvFillUsername).text =
                item.entry.username

            val url = UrlUtils.getFaviconUrl(item.entry.url)
            Glide.with(itemView.context)
                .load(url)
                .apply(RequestOptions()
                    .placeholder(R.drawable.ic_web_logo_default)
                    .error(R.drawable.ic_web_logo_default))
                .into(itemView.findViewById<ImageView>(R.id.ivFill))

            // The click handler is replaced on every bind, so a recycled row always reports the
            // item it currently shows.
            itemView.setOnClickListener {
                onItemClickListener?.invoke(item)
            }
        }

    }

}
