package com.dradelix.app.vault.password

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the section title of an indexed list (see PasswordListAdapterContract) in a band of
 * titleHeight above each row that starts a section, titleLeft from the list's left padding.
 */
class IndexItemDecoration(
    private val titleLeft: Float,
    private val titleHeight: Int,
    textSize: Float,
    textColor: Int
) : RecyclerView.ItemDecoration() {

    constructor(titleLeft: Int, titleHeight: Int, textSize: Int, textColor: Int) :
            this(titleLeft.toFloat(), titleHeight, textSize.toFloat(), textColor)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = textSize
        color = textColor
    }

    private fun titleOf(parent: RecyclerView, view: View): String {
        val adapter = parent.adapter as? PasswordListAdapterContract ?: return ""
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return ""
        }
        return adapter.getSectionTitle(position)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, if (titleOf(parent, view).isEmpty()) 0 else titleHeight, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val metrics = paint.fontMetrics
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val title = titleOf(parent, child)
            if (title.isEmpty()) {
                continue
            }
            val top = child.top - titleHeight
            val baseline = top + (titleHeight - metrics.bottom - metrics.top) / 2
            c.drawText(title, parent.paddingLeft + titleLeft, baseline, paint)
        }
    }
}
