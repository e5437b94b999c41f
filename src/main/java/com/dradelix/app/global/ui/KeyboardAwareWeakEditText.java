package com.dradelix.app.global.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The keyboard-aware field of the recovery-phrase and message screens; it handles the back key
 * as KeyboardAwareEditText does.
 */
public class KeyboardAwareWeakEditText extends KeyboardAwareEditText {

    /**
     * The listener type under this class's name, as its callers write it.
     */
    public interface OnBackKeyListener extends KeyboardAwareEditText.OnBackKeyListener {
    }

    public KeyboardAwareWeakEditText(Context context) {
        super(context);
    }

    public KeyboardAwareWeakEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
