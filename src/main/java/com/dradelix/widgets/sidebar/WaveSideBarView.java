/*
 * Draws a vertical column of letters and, while a finger slides over it, reports the letter under
 * the finger and redraws that letter in a highlight color over a filled circle. onMeasure fixes
 * letterSpacing and centerX from the view size and the letter count. drawLetters lays the letters
 * out at that spacing and stores the selected letter's baseline in ballY, which drawChoose reads
 * straight after, so the two draw steps must run in that order. dispatchTouchEvent maps the touch
 * y to a letter index, updates selectedIndex, notifies the listener and starts a ValueAnimator
 * that moves animatedOffset toward 1 on press and back toward 0 on release.
 */
package com.dradelix.widgets.sidebar;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dradelix.widgets.R;

import java.util.Arrays;
import java.util.List;

/**
 * A side bar of letters that highlights the letter being touched.
 */
public class WaveSideBarView extends View {
    private TouchLetterListener listener;

    private List<String> letters;
    /**
     * -1 means no letter is selected; both draw methods test for it, and release or cancel resets
     * it.
     */
    private int selectedIndex = -1;

    private Paint letterPaint = new Paint();
    private Paint choosePaint = new Paint();
    private Paint backgroundPaint = new Paint();

    private int viewWidth, viewHeight;
    /**
     * ballY is written by drawLetters in the same onDraw pass that drawChoose reads it, so it
     * always matches the current selection.
     */
    private float centerX, ballY;
    private float lastLetterY;
    private int touchY;
    private int letterSpacing;  // 字母间距

    private int textPadding;    // 顶部边距
    private int textColor;      // 字母颜色
    private float textSize;     // 字母尺寸
    private float largeTextSize;
    private int chooseTextColor;    // 选择的颜色
    private int backgroundColor;    // 气球背景色
    private int radius;             // 右侧触摸区域宽度的一半
    private int ballRadius;

    private Path firstPath = new Path();
    private Path secondPath = new Path();

    Rect textBounds = new Rect();
    RectF ballRect = new RectF();

    ValueAnimator animator;
    /**
     * Set from the animator's updates, moving toward 1 while pressed and toward 0 after release;
     * each update triggers a redraw.
     */
    private float animatedOffset;

    /**
     * Measured from the "#" glyph at textSize in onMeasure; drawChoose uses textHeight to raise
     * the circle by half a glyph height.
     */
    private int textWidth;
    private int textHeight;

    public WaveSideBarView(Context context) {
        this(context, null);
    }

    public WaveSideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Defaults come from resources first, and any XML attribute present overrides them; the paints
     * are set up last so they take the final colors and sizes.
     */
    private void init(Context context, AttributeSet attrs) {
        // 设置默认值
        letters = Arrays.asList(context.getResources().getStringArray(R.array.waveSideBarLetters));
        textColor = Color.parseColor("#969696");
        backgroundColor = context.getResources().getColor(android.R.color.white);
        chooseTextColor = context.getResources().getColor(android.R.color.holo_red_dark);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.textSize_sidebar);
        largeTextSize = context.getResources().getDimensionPixelSize(R.dimen.large_textSize_sidebar);
        textPadding = context.getResources().getDimensionPixelSize(R.dimen.textSize_sidebar_padding);
        radius = context.getResources().getDimensionPixelSize(R.dimen.radius_sidebar);
        ballRadius = context.getResources().getDimensionPixelSize(R.dimen.ball_radius_sidebar);

        if (attrs != null){
            final TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.WaveSideBarView);
            textColor = arr.getColor(R.styleable.WaveSideBarView_sidebarTextColor, textColor);
            chooseTextColor = arr.getColor(R.styleable.WaveSideBarView_sidebarChooseTextColor, chooseTextColor);
            textSize = arr.getDimension(R.styleable.WaveSideBarView_sidebarTextSize, textSize);
            largeTextSize = arr.getDimension(R.styleable.WaveSideBarView_sidebarLargeTextSize, largeTextSize);
            backgroundColor = arr.getColor(R.styleable.WaveSideBarView_sidebarBackgroundColor, backgroundColor);
            radius = arr.getInt(R.styleable.WaveSideBarView_sidebarRadius, radius);
            ballRadius = arr.getInt(R.styleable.WaveSideBarView_sidebarBallRadius, ballRadius);

            // A TypedArray from obtainStyledAttributes must be recycled once read.
            arr.recycle();
        }

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Style.FILL);
        backgroundPaint.setColor(backgroundColor);

        choosePaint.setAntiAlias(true);
        choosePaint.setColor(chooseTextColor);
        choosePaint.setStyle(Style.FILL);
        choosePaint.setTextSize(largeTextSize);
        choosePaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final float y = event.getY();
        final float x = event.getX();
        // Captured before this event changes anything, so a move only reports a change of letter.
        int oldSelected = selectedIndex;
        // Maps y proportionally over the full height: with viewHeight 1000 and 26 letters, y = 500
        // gives (int) 13.0 = index 13; y between -38 and 0 truncates to 0, and lower y goes
        // negative, which the range check below filters out.
        final int selectPos = (int) (y / viewHeight * letters.size());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press left of the right strip, 2 * radius wide, returns false so the gesture
                // is not taken; with viewWidth 100 and radius 30, only x >= 40 is accepted.
                if (x < viewWidth - radius * 2){
                    return false;
                }
                // Animating from the current offset lets an interrupted release animation reverse
                // smoothly instead of jumping.
                animateOffset(animatedOffset, 1);
                break;
            case MotionEvent.ACTION_MOVE:
                touchY = (int) y;
                // A press alone selects nothing; selection starts with the first move, and a move
                // outside the list keeps the previous selection.
                if (oldSelected != selectPos && selectPos >= 0 && selectPos < letters.size()) {
                    selectedIndex = selectPos;
                    if (listener != null){
                        listener.onLetterChanged(letters.get(selectPos));
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animateOffset(animatedOffset, 0);
                // The highlight disappears on the next redraw, which the animator's updates
                // request.
                selectedIndex = -1;
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is taken straight from the spec size, not from the measured height.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = getMeasuredWidth();


        // From the first measure on, choosePaint uses textSize in place of the largeTextSize set
        // in init.
        choosePaint.setTextSize(textSize);
        choosePaint.getTextBounds("#", 0, 1, textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();
        if (textBounds.width() > viewWidth) {
            adjustTextSize();
        }

        // With viewHeight 1000, textPadding 40 and 24 letters, spacing is 960 / 24 = 40 px;
        // integer division drops any remainder, and an empty letter list throws
        // ArithmeticException here.
        letterSpacing = (viewHeight - textPadding) / letters.size();
        // Integer division, so an odd width of 101 gives a centerX of 50.0.
        centerX = viewWidth / 2;
    }

    private void adjustTextSize() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLetters(canvas);
        drawChoose(canvas);
    }

    private void drawLetters(Canvas canvas) {
        for (int i = 0; i < letters.size(); i++) {
            // letterPaint is shared with drawChoose, which resets it to other settings, so the
            // letter settings are re-applied here.
            letterPaint.reset();
            letterPaint.setColor(textColor);
            letterPaint.setAntiAlias(true);
            letterPaint.setTextSize(textSize);
            letterPaint.setTextAlign(Align.CENTER);

            final FontMetrics fontMetrics = letterPaint.getFontMetrics();
            // This local shadows the field and equals |top + bottom| of the font metrics; with top
            // -30 and bottom 8 it is 22, so with spacing 40 and padding 40 the baseline of letter
            // 2 is 11 + 80 + 40 = 131.
            float textHeight = Math.abs(-fontMetrics.bottom - fontMetrics.top);
            final float textX = centerX;
            final float textY = textHeight / 2 + letterSpacing * i + textPadding;
            if (i == (letters.size() - 1)) {
                lastLetterY = textY;
            }
            // The selected letter is skipped here and drawn later by drawChoose in the highlight
            // color over its circle.
            if (i == selectedIndex) {
                ballY = textY;
            } else {
                canvas.drawText(letters.get(i), textX, textY, letterPaint);
            }
        }
    }

    private void drawChoose(Canvas canvas) {
        if (selectedIndex != -1){
            letterPaint.reset();
            letterPaint.setStyle(Style.FILL);
            letterPaint.setColor(backgroundColor);
            letterPaint.setAntiAlias(true);
            // The circle's center sits half a glyph height above the baseline so it surrounds the
            // letter, and its radius is half the view width.
            canvas.drawCircle(centerX, ballY - textHeight / 2, viewWidth / 2, letterPaint);

            letterPaint.reset();
            letterPaint.setColor(chooseTextColor);
            letterPaint.setTextSize(textSize);
            letterPaint.setTextAlign(Align.CENTER);
            canvas.drawText(letters.get(selectedIndex), centerX, ballY, letterPaint);
        }
    }

    /**
     * One animator is created lazily and reused; cancelling before retargeting stops a press and a
     * release animation from running at the same time.
     */
    private void animateOffset(float... values) {
        if (animator == null) {
            animator = new ValueAnimator();
            animator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // setFloatValues makes the animated value a Float.
                    animatedOffset = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }

        animator.cancel();
        animator.setFloatValues(values);
        animator.start();
    }

    public void setOnTouchLetterChangeListener(TouchLetterListener listener){
        this.listener = listener;
    }

    public List<String> getLetters() {
        return letters;
    }

    /**
     * letterSpacing is only recomputed in onMeasure, so a layout pass is requested for the new
     * count.
     */
    public void setLetters(List<String> letters) {
        // The caller's list is kept as given, so later changes to it show up in the bar.
        this.letters = letters;
        requestLayout();
        invalidate();
    }

    public interface LetterProvider {
        String getLetter(int pos);
    }

    /**
     * Called during a move each time the touched index changes, with the letter at the new index.
     */
    public interface TouchLetterListener{
        void onLetterChanged(String letter);
    }
}
