/*
 * Caps the list's measured height at a fixed dimension resource, while content shorter than that
 * cap still measures to its own smaller height.
 */
package com.dradelix.app.vault.autofill.accessibility;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.dradelix.app.R;

/**
 * This component limits the maximum height automatically
 */
public class MaxHeightRecyclerView extends RecyclerView {
    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = getResources().getDimensionPixelSize(R.dimen.dp_230);
        // AT_MOST replaces whatever height spec the parent passed, so the cap applies even when
        // the parent would allow more, and taller content scrolls inside it.
        heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
}
