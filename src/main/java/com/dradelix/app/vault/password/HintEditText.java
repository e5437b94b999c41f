package com.dradelix.app.vault.password;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * EditText that shows a hint as real text in a hint color, clears it on focus and puts it back
 * when the field is empty.
 */
public class HintEditText extends AppCompatEditText {
    private boolean hintActive = false;
    private int hintResId;
    private int hintColorResId;
    private int originalTextColor;

    public HintEditText(Context context) {
        super(context);
    }

    public HintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HintEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Show a hint string as actual text.
     *
     * @param hintResId      Resource ID of hint string.
     * @param hintColorResId Resource ID of hint color.
     */
    public void showHint(int hintResId, int hintColorResId) {
        hintActive = true;
        // Must be set before setText below, because the setText override compares new text against
        // this ID.
        this.hintResId = hintResId;
        this.hintColorResId = hintColorResId;
        // Captured before the hint color is applied, so later focus changes and setText can
        // restore the user's color.
        originalTextColor = getCurrentTextColor();
        setText(hintResId);
        setTextColor(ContextCompat.getColor(getContext(), hintColorResId));

        // install a no-op listener so that the hint focus handling becomes active
        if (getOnFocusChangeListener() == null) {
            setOnFocusChangeListener((v, hasFocus) -> {
            });
        }
    }

    /**
     * Check if the hint text is shown.
     *
     * @return True if shown.
     */
    public boolean isShowingHint() {
        Editable text = getText();
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // An ID of 0 means showHint never ran. Typed text that happens to equal the hint string
        // also counts as the hint.
        return hintResId != 0 && text.toString().equals(getResources().getString(hintResId));
    }

    /**
     * Same to {@link #getText()} except that an empty text is returned if the hint text is shown.
     * This function ensures that the returned value is the actual text input by user.
     *
     * @return Text entered by user.
     */
    public Editable getRealText() {
        return isShowingHint() ? (new SpannableStringBuilder()) : getText();
    }

    /**
     * Restore the original text color if new text other than the hint is set.
     *
     * @param text The new text.
     * @see TextView#setText(CharSequence, TextView.BufferType)
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Empty text and text equal to the hint keep the current color; any other text brings back
        // the color saved by showHint.
        if (!TextUtils.isEmpty(text)) {
            // Without a hint, originalTextColor was never captured, so the color is left alone.
            if (hintResId == 0) {
                return;
            }
            if (!getResources().getText(hintResId).equals(text)) {
                setTextColor(originalTextColor);
            }
        }
    }

    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener listener) {
        // Every listener is wrapped so hint handling runs first; the caller's listener is still
        // invoked afterwards.
        super.setOnFocusChangeListener((view, hasFocus) -> {
            onFocusChanged(listener, view, hasFocus);
        });
    }

    private void onFocusChanged(final OnFocusChangeListener listener, View view, boolean hasFocus) {
        if (hintActive) {
            // Gaining focus while the hint shows clears it. Any other focus change on an empty
            // field shows the hint again.
            if (hasFocus && isShowingHint()) {
                setText("");
                setTextColor(originalTextColor);
            } else if (TextUtils.isEmpty(getText())) {
                setText(hintResId);
                setTextColor(ContextCompat.getColor(getContext(), hintColorResId));
            }
        }
        if (listener != null) {
            listener.onFocusChange(view, hasFocus);
        }
    }

}
