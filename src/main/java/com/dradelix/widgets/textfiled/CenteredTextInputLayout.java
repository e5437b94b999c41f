/*
 * Wraps a text field so its floating hint shows only while the EditText has focus or holds text,
 * and the layout takes all touches while the field is unfocused. addView attaches a TextWatcher to
 * the EditText child, and drawableStateChanged applies the hint rule again on each state change,
 * together with a top padding of 8 or 0 px. onInterceptTouchEvent and onTouchEvent turn a tap on
 * the unfocused field into a focus request, the soft keyboard and a caret at the end of the text.
 */
package com.dradelix.widgets.textfiled;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class CenteredTextInputLayout extends TextInputLayout {

    public CenteredTextInputLayout(Context context) {
        this(context, null);
    }

    public CenteredTextInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenteredTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only EditText children get the watcher, and their first hint state follows the text they
        // hold when added.
        if (child instanceof EditText) {
            EditText editText = (EditText) child;
            setHintEnabled(!TextUtils.isEmpty(editText.getText()));
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field loses its hint after every edit, unless it is focused,
                    // because focus always shows the hint.
                    setHintEnabled(editText.hasFocus() || !TextUtils.isEmpty(s));
                }
            });
        }
        super.addView(child, index, params);
    }

    @Override
    public void setPasswordVisibilityToggleDrawable(Drawable icon) {
        super.setPasswordVisibilityToggleDrawable(icon);
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        super.updateViewLayout(view, params);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        EditText editText = getEditText();
        if (editText != null) {
            boolean focused = editText.hasFocus();
            if (focused) {
                setHintEnabled(true);
                // Only the top padding changes, and 8 is in raw pixels; the other sides keep their
                // values.
                editText.setPadding(editText.getPaddingLeft(), 8, editText.getPaddingRight(), editText.getPaddingBottom());
            } else {
                // Without focus, the hint follows the text again, and the top padding is 8 or 0
                // depending on whether the hint shows.
                setHintEnabled(!TextUtils.isEmpty(editText.getText()));
                editText.setPadding(editText.getPaddingLeft(), isHintEnabled() ? 8 : 0, editText.getPaddingRight(), editText.getPaddingBottom());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        EditText editText = getEditText();
        if (editText != null) {
            // While the field is unfocused, every touch is intercepted, so the EditText never sees
            // it and onTouchEvent below handles it instead.
            if (!editText.hasFocus()) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            EditText editText = getEditText();
            if (editText != null) {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
                Editable editable = editText.getText();
                if (!TextUtils.isEmpty(editable)) {
                    // The caret goes to the end of the text, not to the tap point, because the
                    // EditText never received the touch.
                    editText.setSelection(editable.length());
                }
            }
        }
        // While the field is unfocused this returns true, so the press is consumed and the release
        // arrives here; once focus is gained, normal handling resumes.
        return onInterceptTouchEvent(event) || super.onTouchEvent(event);
    }
}
