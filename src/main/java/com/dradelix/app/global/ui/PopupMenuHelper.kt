package com.dradelix.app.global.ui

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.dradelix.app.R

/**
 * A popup menu anchored at a view; without a menu resource it offers edit and delete.
 */
class PopupMenuHelper @JvmOverloads constructor(
    anchor: View,
    menuRes: Int = R.menu.popup_menu_edit_delete
) {
    private val popupMenu = PopupMenu(anchor.context, anchor).apply { inflate(menuRes) }

    /**
     * The listener returns true when it handled the item.
     */
    fun setOnMenuItemClick(listener: (MenuItem) -> Boolean): PopupMenuHelper {
        popupMenu.setOnMenuItemClickListener { listener(it) }
        return this
    }

    fun show() = popupMenu.show()
}
