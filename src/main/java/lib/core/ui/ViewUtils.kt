/*
 * Configures views through listeners, outlines and plain properties; most helpers set state once
 * and leave the framework to apply it later. The focus effects share one FocusEffects listener per
 * view, found again through onFocusChangeListener, so effects add up instead of replacing each
 * other. Sizes are given in dp and converted with the view's display density.
 */
package lib.core.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Outline
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.view.inputmethod.InputMethodManager
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The view helpers the screens share, called as ViewUtils.x(view) or as view.x(). The screens
 * call some behaviours under more than one name; those names share one implementation, and each
 * says which.
 */
object ViewUtils {
    /**
     * These are in dp; dp() turns them into pixels, so 12 dp at density 2 is a 24 px radius.
     */
    private const val CORNER_RADIUS_DP = 12f
    private const val RAISED_ELEVATION_DP = 4f
    /**
     * Scale factors for scaleX and scaleY: 95 % while pressed, 110 % while focused.
     */
    private const val PRESSED_SCALE = 0.95f
    private const val FOCUSED_SCALE = 1.1f

    /**
     * Clips the view to rounded corners. styleView does the same.
     */
    fun applyStyle(view: View) {
        roundedOutline(view)
        // Clipping follows the outline set just above, so the content is cut to the rounded
        // corners.
        view.clipToOutline = true
    }

    fun styleView(view: View) = applyStyle(view)

    /**
     * Gives the view a rounded outline, which shapes its shadow, without clipping its content.
     */
    fun roundedOutline(view: View) {
        val radius = dp(view, CORNER_RADIUS_DP)
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                // Width and height are read when the framework asks for the outline, not when the
                // provider is set, so the radius is fixed but the rectangle follows the view's
                // size.
                outline.setRoundRect(0, 0, v.width, v.height, radius)
            }
        }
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
            // Returning false leaves the touch unconsumed, so the view's own click handling still
            // runs.
            false
        }
    }

    /**
     * Draws a button raised, with a rounded shadow. styleButton, setupButton and setupIconButton do
     * the same.
     */
    fun applyButtonStyle(view: View) {
        roundedOutline(view)
        // At density 2 this is 8 px of elevation, with the shadow shaped by the rounded outline.
        view.elevation = dp(view, RAISED_ELEVATION_DP)
    }

    fun styleButton(view: View) = applyButtonStyle(view)

    fun setupButton(view: View) = applyButtonStyle(view)

    fun setupIconButton(view: View) = applyButtonStyle(view)

    /**
     * Keeps the button's text as written instead of upper case.
     */
    fun styleButtonText(view: TextView) {
        view.isAllCaps = false
    }

    /**
     * Lets a remote or keyboard move focus to the view. setupView does the same.
     */
    fun initView(view: View) {
        view.isFocusable = true
    }

    fun setupView(view: View) = initView(view)

    /**
     * Enlarges the view while it has focus. applyFocusEffect, setFocusEffect, initFab and
     * view.scaleUpOnFocus() do the same.
     */
    fun scaleUpOnFocus(view: View) {
        focusEffects(view).scaleUp = true
    }

    fun applyFocusEffect(view: View) = scaleUpOnFocus(view)

    fun setFocusEffect(view: View) = scaleUpOnFocus(view)

    fun initFab(fab: FloatingActionButton) = scaleUpOnFocus(fab)

    /**
     * Hides the view's background while it has focus.
     */
    fun makeBgTransparentOnFocus(view: View) {
        focusEffects(view).transparentBackground = true
    }

    /**
     * Draws the platform's touch ripple over the view (Android 6 and later; earlier ones keep
     * their look).
     */
    fun setRippleEffect(view: View) {
        // View.setForeground exists only from Android 6, hence the version check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val value = TypedValue()
        // resolveAttribute with true follows references, so resourceId names the drawable itself;
        // 0 means the theme has none, and the foreground stays as it was.
        view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        if (value.resourceId != 0) {
            view.foreground = view.context.getDrawable(value.resourceId)
        }
    }

    /**
     * Plays the system click sound when the view is clicked.
     */
    fun applyClickSound(view: View) {
        // The sound itself still follows the system's touch sound setting.
        view.isSoundEffectsEnabled = true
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
        // If getSystemService gives no InputMethodManager, nothing happens.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Takes focus away from a text field and closes its keyboard.
     */
    fun clearTextFocus(view: View) {
        view.clearFocus()
        // Focus is cleared first, then the keyboard is closed for the same window.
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
        // A disabled view is drawn at half opacity and an enabled one at full opacity.
        view.alpha = if (enabled) 1f else 0.5f
    }

    fun setFabVisible(fab: FloatingActionButton, visible: Boolean) {
        // FloatingActionButton animates its own show and hide.
        if (visible) fab.show() else fab.hide()
    }

    /**
     * The position among the group's children of the child with this id, or -1.
     */
    fun indexOfId(group: RadioGroup, id: Int): Int {
        // Scans direct children only; for children with ids 10, 20 and 30, asking for 20 gives 1.
        for (i in 0 until group.childCount) {
            if (group.getChildAt(i).id == id) return i
        }
        return -1
    }

    /**
     * The id of the child at this position, or View.NO_ID when there is none.
     */
    fun idAtIndex(group: RadioGroup, index: Int): Int {
        // The range check makes an out-of-range index give View.NO_ID instead of reaching for a
        // missing child.
        if (index < 0 || index >= group.childCount) return View.NO_ID
        return group.getChildAt(index).id
    }

    /**
     * For example, 4 dp at density 3 is 12 px.
     */
    private fun dp(view: View, value: Float): Float = value * view.resources.displayMetrics.density

    private fun focusEffects(view: View): FocusEffects {
        // One listener carries every focus effect, so adding a second effect keeps the first.
        val current = view.onFocusChangeListener
        // A listener of any other type is replaced below, not chained.
        if (current is FocusEffects) return current

        return FocusEffects().also {
            // Focus effects only fire on focusable views, so the view is made focusable when the
            // listener is first attached.
            view.isFocusable = true
            view.onFocusChangeListener = it
        }
    }

    private class FocusEffects : View.OnFocusChangeListener {
        /**
         * The public helpers set these flags, and onFocusChange reads them on every focus change,
         * so a flag set later still takes effect.
         */
        var scaleUp = false
        var transparentBackground = false

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (scaleUp) {
                val scale = if (hasFocus) FOCUSED_SCALE else 1f
                v.animate().scaleX(scale).scaleY(scale).setDuration(120).start()
            }
            if (transparentBackground) {
                // mutate gives this view its own drawable state, so changing alpha does not fade
                // other views that share the drawable; 0 hides the background and 255 restores it.
                v.background?.mutate()?.alpha = if (hasFocus) 0 else 255
            }
        }
    }
}

// The same behaviours called on the view itself.

fun View.applyStyle() = ViewUtils.applyStyle(this)

fun View.applyButtonStyle() = ViewUtils.applyButtonStyle(this)

fun View.applyTouchFeedback() = ViewUtils.applyTouchFeedback(this)

fun View.applyClickSound() = ViewUtils.applyClickSound(this)

fun View.scaleUpOnFocus() = ViewUtils.scaleUpOnFocus(this)

fun View.makeBgTransparentOnFocus() = ViewUtils.makeBgTransparentOnFocus(this)

fun View.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)

/**
 * Reads and sets visibility as ViewUtils.setVisible does (false is GONE).
 */
var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    // Named apart from View.setVisible(Boolean), which compiles to the same JVM signature.
    @JvmName("setIsVisible")
    set(value) = ViewUtils.setVisible(this, value)

fun View.hideSoftKeyboard() = ViewUtils.hideSoftKeyboard(this)

fun TextView.clearInput() = ViewUtils.clearInput(this)

/**
 * Draws the text in the app's medium-weight sans-serif face.
 */
fun TextView.applyFont() {
    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
}

/**
 * Tints the background with the theme's primary colour.
 */
fun View.applyTheme() {
    val value = TypedValue()
    // When the theme has no colorPrimary, the tint is left unchanged.
    if (context.theme.resolveAttribute(android.R.attr.colorPrimary, value, true)) {
        // For a colour attribute, value.data holds the resolved ARGB colour.
        backgroundTintList = android.content.res.ColorStateList.valueOf(value.data)
    }
}

/**
 * Draws the button faded while it is disabled; call again after changing isEnabled.
 */
fun View.applyButtonState() {
    alpha = if (isEnabled) 1f else 0.5f
}
