package lib.core.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Outline
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.view.inputmethod.InputMethodManager
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The view helpers the screens share. Each behaviour has one name here.
 */
object ViewUtils {
    private const val CORNER_RADIUS_DP = 12f
    private const val PRESSED_SCALE = 0.95f
    private const val FOCUSED_SCALE = 1.1f

    /**
     * Clips the view to rounded corners.
     */
    fun applyStyle(view: View) {
        val radius = CORNER_RADIUS_DP * view.resources.displayMetrics.density
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                outline.setRoundRect(0, 0, v.width, v.height, radius)
            }
        }
        view.clipToOutline = true
    }

    /**
     * Shrinks the view slightly while it is pressed. Touches still reach the click listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun applyTouchFeedback(view: View) {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(80).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(80).start()
            }
            false
        }
    }

    /**
     * Plays the system click sound when the view is clicked.
     */
    fun applyClickSound(view: View) {
        view.isSoundEffectsEnabled = true
    }

    /**
     * Enlarges the view while it has focus (remote and keyboard navigation).
     */
    fun scaleUpOnFocus(view: View) {
        focusEffects(view).scaleUp = true
    }

    /**
     * Hides the view's background while it has focus.
     */
    fun makeBgTransparentOnFocus(view: View) {
        focusEffects(view).transparentBackground = true
    }

    /**
     * Keeps the button's text as written instead of upper case.
     */
    fun styleButtonText(view: TextView) {
        view.isAllCaps = false
    }

    fun clearFocus(view: View) {
        view.clearFocus()
    }

    fun requestFocusView(view: View) {
        view.requestFocus()
    }

    /**
     * Closes the on-screen keyboard opened for this view's window.
     */
    fun hideSoftKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Takes focus away from a text field and closes its keyboard.
     */
    fun clearTextFocus(view: View) {
        view.clearFocus()
        hideSoftKeyboard(view)
    }

    fun clearInput(view: TextView) {
        view.text = ""
    }

    /**
     * Hidden views take no space (GONE).
     */
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A disabled button is also drawn faded.
     */
    fun setButtonEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        view.alpha = if (enabled) 1f else 0.5f
    }

    fun setFabVisible(fab: FloatingActionButton, visible: Boolean) {
        if (visible) fab.show() else fab.hide()
    }

    /**
     * The position among the group's children of the child with this id, or -1.
     */
    fun indexOfId(group: RadioGroup, id: Int): Int {
        for (i in 0 until group.childCount) {
            if (group.getChildAt(i).id == id) return i
        }
        return -1
    }

    /**
     * The id of the child at this position, or View.NO_ID when there is none.
     */
    fun idAtIndex(group: RadioGroup, index: Int): Int {
        if (index < 0 || index >= group.childCount) return View.NO_ID
        return group.getChildAt(index).id
    }

    private fun focusEffects(view: View): FocusEffects {
        // One listener carries every focus effect, so adding a second effect keeps the first.
        val current = view.onFocusChangeListener
        if (current is FocusEffects) return current

        return FocusEffects().also {
            view.isFocusable = true
            view.onFocusChangeListener = it
        }
    }

    private class FocusEffects : View.OnFocusChangeListener {
        var scaleUp = false
        var transparentBackground = false

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (scaleUp) {
                val scale = if (hasFocus) FOCUSED_SCALE else 1f
                v.animate().scaleX(scale).scaleY(scale).setDuration(120).start()
            }
            if (transparentBackground) {
                v.background?.mutate()?.alpha = if (hasFocus) 0 else 255
            }
        }
    }
}
