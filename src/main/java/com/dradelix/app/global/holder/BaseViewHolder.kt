package com.dradelix.app.global.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row with a title view; subclasses name the view and bind the rest of the item.
 */
abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView), Bindable<T> {

    abstract fun getTitleView(): TextView

    fun setTitle(title: CharSequence?) {
        getTitleView().text = title
    }
}
