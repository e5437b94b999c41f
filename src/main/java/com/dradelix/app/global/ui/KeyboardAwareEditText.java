package com.dradelix.app.global.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that hands the back key to a listener while the soft keyboard is up, so a screen
 * can hide the keyboard and move the focus itself instead of only closing the keyboard.
 */
public class KeyboardAwareEditText extends AppCompatEditText {

    public interface OnBackKeyListener {
        /**
         * Returns true when the back key was handled; false lets the keyboard close as usual.
         */
        boolean onBackKey();
    }

    private OnBackKeyListener onBackKeyListener;

    public KeyboardAwareEditText(Context context) {
        super(context);
    }

    public KeyboardAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardAwareEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnBackKeyListener getOnBackKeyListener() {
        return onBackKeyListener;
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        onBackKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onBackKeyListener != null && onBackKeyListener.onBackKey()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
