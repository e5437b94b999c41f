/*
 * Custom view that draws a countdown ring. A grey full circle serves as the track, and over it an
 * arc is drawn whose length is the phase, from 0 to 1, of a full turn. The arc always ends at the
 * top of the circle. It changes from green to orange to red as it shrinks. setPhase checks the
 * value and triggers a redraw.
 */
package com.dradelix.widgets.countdownindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class OtpRingCountdownIndicator extends View {

    /**
     * A stroke of 3dp converted to pixels; field initializers run before the constructor body, so
     * the paints below can use this value.
     */
    private int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

    /**
     * Fraction of the ring to fill, kept within 0 to 1 by setPhase and 0 until it is first set.
     */
    private double phase;

    private final Paint trackPaint;
    private final Paint highPaint;
    private final Paint midPaint;
    private final Paint lowPaint;
    private final RectF arcBounds;

    public OtpRingCountdownIndicator(Context context) {
        this(context, null);
    }

    public OtpRingCountdownIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0xFF5E5E5E);

        highPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highPaint.setColor(0xFF0ED499);
        highPaint.setStrokeWidth(strokeWidth);
        highPaint.setStyle(Paint.Style.STROKE);

        midPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        midPaint.setColor(0xFFF28022);
        midPaint.setStrokeWidth(strokeWidth);
        midPaint.setStyle(Paint.Style.STROKE);

        lowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lowPaint.setColor(0xFFFF3B30);
        lowPaint.setStrokeWidth(strokeWidth);
        lowPaint.setStyle(Paint.Style.STROKE);
        // Half the stroke width, rounded up, insets the oval so the stroke is not clipped at the
        // view edges; a 6px stroke gives a 3px inset.
        int inset = (strokeWidth + 1) / 2;
        // Width and height are still 0 at construction, so these bounds are only placeholders
        // until onDraw sets them.
        arcBounds = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float sweepAngle = (float) (phase * 360.0);
        // The start is set back from 270 degrees, the top, by the sweep, so the clockwise arc
        // always ends at the top; phase 0.25 gives a sweep of 90 and a start of 180, the left
        // side.
        float startAngle = 270.0f - sweepAngle;
        int inset = (strokeWidth + 1) / 2;
        // Bounds are recomputed on every draw so they follow the current view size.
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(arcBounds, trackPaint);
        // The colour follows the remaining share: below 60 degrees (phase under 1/6) red, below
        // 120 degrees (under 1/3) orange, and green otherwise.
        if (sweepAngle < 60) {
            canvas.drawArc(arcBounds, startAngle, sweepAngle, /* Don't extend out to the center*/ false, lowPaint);
        } else if (sweepAngle < 120) {
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, midPaint);
        } else if (sweepAngle < 360) {
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, highPaint);
        } else {
            // Phase 1 gives a full 360-degree sweep, drawn as a whole oval in the green paint.
            canvas.drawOval(arcBounds, highPaint);
        }
    }

    public void setPhase(double phase) {
        // Values outside 0 to 1 are rejected, so the sweep stays within one turn.
        if ((phase < 0) || (phase > 1)) {
            throw new IllegalArgumentException("phase: " + phase);
        }
        this.phase = phase;
        invalidate();
    }
}
