package com.dradelix.app.global.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int topSpacing;
    private int rightSpacing;
    private int bottomSpacing;
    private int leftSpacing;

    /**
     * The single value is applied to all four sides.
     */
    public SpaceItemDecoration(int topSpacing) {
        this.topSpacing = topSpacing;
        this.rightSpacing = topSpacing;
        this.bottomSpacing = topSpacing;
        this.leftSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = leftSpacing;
        outRect.right = rightSpacing;
        outRect.bottom = bottomSpacing;
        // Top spacing is set only for the item at adapter position 0. For every other view,
        // outRect.top keeps whatever super.getItemOffsets put there.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = topSpacing;
        }
    }
}
