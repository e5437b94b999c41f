package com.dradelix.app.global.view

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.TextView

/**
 * View helpers for Java and for Kotlin code that calls them as ViewUtils.x(view). The extension
 * functions below this object are the same helpers called as view.x().
 *
 * hide, gone and their View variants take the view out of the layout (GONE); invisible keeps its
 * space.
 */
object ViewUtils {

    private const val FADE_MILLIS = 300L

    @JvmStatic
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View) {
        view.visibility = View.GONE
    }

    @JvmStatic
    fun gone(view: View) = hide(view)

    @JvmStatic
    fun showView(view: View) = show(view)

    @JvmStatic
    fun hideView(view: View) = hide(view)

    @JvmStatic
    fun goneView(view: View) = hide(view)

    @JvmStatic
    fun makeGone(view: View) = hide(view)

    @JvmStatic
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Focuses the view and asks for the soft keyboard on it.
     */
    @JvmStatic
    fun showKeyboard(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun showSoftInput(view: View) = showKeyboard(view)

    /**
     * Converts dp to whole pixels with the display density of the device.
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

    /**
     * Makes the view visible and brings its alpha up to 1; a view that was not shown starts
     * from alpha 0.
     */
    @JvmStatic
    fun fadeIn(view: View) {
        view.animate().cancel()
        if (view.visibility != View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
        }
        view.animate().alpha(1f).setDuration(FADE_MILLIS).start()
    }

    /**
     * Takes the alpha down to 0, then the view out of the layout, so a faded view takes no taps.
     */
    @JvmStatic
    fun fadeOut(view: View) {
        view.animate().cancel()
        view.animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction {
            // A fadeIn that cancelled this animation has already raised the alpha.
            if (view.alpha == 0f) {
                view.visibility = View.GONE
            }
        }.start()
    }

    /**
     * Sets the checked state without calling a listener, then sets the listener for the user's
     * later changes.
     */
    @JvmStatic
    fun setCheckedWithListener(
        button: CompoundButton,
        checked: Boolean,
        listener: CompoundButton.OnCheckedChangeListener
    ) {
        button.setOnCheckedChangeListener(null)
        button.isChecked = checked
        button.setOnCheckedChangeListener(listener)
    }
}

fun View.show() = ViewUtils.show(this)

fun View.visible() = ViewUtils.show(this)

fun View.showView() = ViewUtils.show(this)

fun View.hide() = ViewUtils.hide(this)

fun View.gone() = ViewUtils.hide(this)

fun View.hideView() = ViewUtils.hide(this)

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.hideKeyboard() = ViewUtils.hideKeyboard(this)

fun View.showKeyboard() = ViewUtils.showKeyboard(this)

fun View.clearFocusAndHideInputMethod() {
    clearFocus()
    ViewUtils.hideKeyboard(this)
}

fun View.fadeIn() = ViewUtils.fadeIn(this)

fun View.fadeOut() = ViewUtils.fadeOut(this)

/**
 * Puts the drawable at the start of the text; 0 removes it.
 */
fun TextView.setDrawableLeft(resId: Int) = setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)

fun CompoundButton.setOnCheckedChangeListener(
    checked: Boolean,
    listener: CompoundButton.OnCheckedChangeListener
) = ViewUtils.setCheckedWithListener(this, checked, listener)
