/*
 * Fills one supported-browser row by looking up its name and icon views.
 */
package com.dradelix.app.vault.airlogin.support

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradelix.app.AppResources
import com.dradelix.app.global.holder.Bindable

class BrowserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        Bindable<SupportBrowserData> {

    /**
     * Both values are resource ids, so the text and image are resolved from app resources each
     * time the row is bound.
     */
    override fun bind(entry: SupportBrowserData) {

        itemView.findViewById<TextView>(AppResources.IdResources.tvBrowserName).apply {
            setText(entry.nameRes)
        }
        itemView.findViewById<ImageView>(AppResources.IdResources.ivBrowserIcon).apply {
            setImageResource(entry.iconRes)
        }
    }

}
