package com.dradelix.app.global.holder

/**
 * A view holder that shows one item.
 */
interface Bindable<T> {
    fun bind(entry: T)
}
