/*
 * Lists a fixed set of supported browsers, each with a name and an icon, in a RecyclerView.
 * createHolder inflates one row layout for every position, and bindHolder hands the matching
 * SupportBrowserData to BrowserViewHolder.bind.
 */
package com.dradelix.app.vault.airlogin.support

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.R

class BrowserAdapter : RecyclerView.Adapter<BrowserViewHolder>() {

    /**
     * The list is hard-coded with seven entries, and its order is the order shown on screen.
     */
    private val browsers: List<SupportBrowserData> =
        listOf(SupportBrowserData(R.string.browser_name_chrome, R.drawable.ic_support_chrome),
                SupportBrowserData(R.string.browser_name_360, R.drawable.ic_support_360),
                SupportBrowserData(R.string.browser_name_qq, R.drawable.ic_support_qq),
                SupportBrowserData(R.string.browser_name_360_speed, R.drawable.ic_support_360_topspeed),
                SupportBrowserData(R.string.browser_name_uc, R.drawable.ic_support_uc),
                SupportBrowserData(R.string.browser_name_opera, R.drawable.ic_support_opera),
                SupportBrowserData(R.string.browser_name_cm, R.drawable.ic_support_cm))

    override fun onBindViewHolder(holder: BrowserViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrowserViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): BrowserViewHolder {
        // The row is inflated with a null parent, so the layout_ attributes on the row's root view
        // do not set its LayoutParams.
        val itemView = View.inflate(parent.context, R.layout.item_support_browser, null)
        return BrowserViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return browsers.size
    }

    fun bindHolder(holder: BrowserViewHolder, position: Int) {
        holder.bind(browsers[position])
    }
}
