/*
 * Adds top spacing to items based on their adapter position, leaving the other sides at zero.
 */
package com.dradelix.app.vault.airlogin.support

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BrowserItemDecoration(private val _Spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val adapter = parent.getAdapter()
        val itemCount = adapter?.getItemCount()
        // An unattached view reports NO_POSITION, which is -1. That fails the check below, so the
        // view gets no offset.
        val position = parent.getChildAdapterPosition(view)
        // Top spacing for every item after the first four
        if (position > 3) {
            // For example, position 4 gets top = _Spacing, while positions 0 to 3 keep all-zero
            // offsets.
            outRect.set(0, _Spacing, 0, 0)
        }
    }
}
