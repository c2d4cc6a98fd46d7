/*
 * Maps a KeyEvent to a button id in two steps. First, buttonIdForKey or buttonIdForRadix matches
 * fixed key codes (delete, clear, enter) and then the event's Unicode character, with both sharing
 * digitId. clickButton then looks the id up in the listener's own views, then in the activity. It
 * calls the listener's onClick with the button it found or, when the layout lacks the button, with
 * a bare View carrying the id. The fallback gets the event only when no id matches, the listener
 * is null, or no button and no context are found.
 */
package app.calculator.util

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.coloros.calculator.R

/**
 * Hardware keyboard input for the keypads: a key press is turned into a click on the button with
 * the same meaning, so typed input goes through the same path as a tap. Keys without a matching
 * button go back to the screen through KeyEventFallback.
 */
object KeyDispatchUtils {
    private const val TAG = "KeyDispatchUtils"

    /**
     * Mode of the main, float and mini calculators: digits, operators, parentheses, equals.
     * Every other mode (the converters) takes digits, the decimal point, delete and clear.
     */
    private const val MODE_CALCULATOR = 1

    /**
     * Implemented by the screen that owns the keypad. It must hand the event to the default
     * dispatch of its superclass, not back to KeyDispatchUtils.
     */
    interface KeyEventFallback {
        fun handleKeyEvent(event: KeyEvent): Boolean
    }

    /**
     * Clicks the button that matches a key-down event in the given mode. Returns true when a
     * button took the key (or is there but disabled, so the key is swallowed); otherwise the
     * fallback decides.
     */
    @JvmStatic
    fun dispatchKeyToButtonWithOps(
        mode: Int, event: KeyEvent, context: Context?, listener: View.OnClickListener?,
        fallback: KeyEventFallback?
    ): Boolean {
        return clickButton(buttonIdForKey(mode, event), event, context, listener, fallback)
    }

    /**
     * Number base converter: digits are accepted only when they are digits of radix (2, 8, 10
     * or 16), hexadecimal letters included.
     */
    @JvmStatic
    fun dispatchKeyToButton(
        radix: Int, event: KeyEvent, context: Context?, listener: View.OnClickListener?,
        fallback: KeyEventFallback?
    ): Boolean {
        return clickButton(buttonIdForRadix(radix, event), event, context, listener, fallback)
    }

    /**
     * True when the key has a calculator button, so its key-up belongs to the keypad too.
     */
    @JvmStatic
    fun shouldHandleKey(event: KeyEvent, context: Context?): Boolean {
        // Example: Enter maps to eq, so the result is true; the letter 'a' has no calculator
        // button, so it is false.
        return buttonIdForKey(MODE_CALCULATOR, event) != View.NO_ID
    }

    private fun clickButton(
        id: Int, event: KeyEvent, context: Context?, listener: View.OnClickListener?,
        fallback: KeyEventFallback?
    ): Boolean {
        // A null listener goes to the fallback even when the key has a button id.
        if (id == View.NO_ID || listener == null) {
            return fallback?.handleKeyEvent(event) ?: false
        }
        val button = findButton(id, context, listener)
        if (button != null) {
            // Returning true swallows the key, so a key whose button is disabled or hidden never
            // reaches the fallback either.
            if (!button.isEnabled || button.visibility != View.VISIBLE) {
                LogUtils.debug(TAG, "key ${event.keyCode} ignored, its button is not usable")
                return true
            }
            listener.onClick(button)
            return true
        }
        if (context == null) {
            return fallback?.handleKeyEvent(event) ?: false
        }
        // The layout in use has no such button; the listener still acts on the id.
        val stand = View(context)
        stand.id = id
        listener.onClick(stand)
        return true
    }

    private fun findButton(id: Int, context: Context?, listener: View.OnClickListener): View? {
        // A View listener searches its own subtree and a Fragment searches its root view. This
        // search runs first, so a match there wins over one elsewhere in the activity.
        val fromListener: View? = when (listener) {
            is View -> listener.findViewById(id)
            is Fragment -> listener.view?.findViewById(id)
            else -> null
        }
        if (fromListener != null) {
            return fromListener
        }
        // Only an Activity context is searched; any other context yields null, which sends
        // clickButton to the bare-view path.
        return (context as? Activity)?.findViewById(id)
    }

    private fun buttonIdForKey(mode: Int, event: KeyEvent): Int {
        val calculator = mode == MODE_CALCULATOR
        when (event.keyCode) {
            KeyEvent.KEYCODE_DEL -> return R.id.del
            KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_CLEAR, KeyEvent.KEYCODE_FORWARD_DEL ->
                return if (calculator) R.id.clr else R.id.frameLayout_convert_clear
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_NUMPAD_EQUALS ->
                return if (calculator) R.id.eq else View.NO_ID
        }
        // The event's meta state applies Shift, so Shift+8 on a US layout gives '*'. A key with no
        // character yields 0, which matches nothing below.
        val c = event.getUnicodeChar(event.metaState).toChar()
        digitId(c)?.let { return it }
        // Both '.' and ',' reach the decimal point key, whatever the locale's separator is.
        if (c == '.' || c == ',') {
            return R.id.dec_point
        }
        if (!calculator) {
            return View.NO_ID
        }
        // Each operator accepts its ASCII form and its typographic sign (minus, multiplication,
        // division).
        return when (c) {
            '+' -> R.id.op_add
            '-', '\u2212' -> R.id.op_sub
            '*', '\u00d7' -> R.id.op_mul
            '/', '\u00f7' -> R.id.op_div
            '%' -> R.id.op_pct
            '(' -> R.id.lparen
            ')' -> R.id.rparen
            '^' -> R.id.op_pow
            '!' -> R.id.op_fact
            '=' -> R.id.eq
            else -> View.NO_ID
        }
    }

    private fun buttonIdForRadix(radix: Int, event: KeyEvent): Int {
        when (event.keyCode) {
            KeyEvent.KEYCODE_DEL -> return R.id.del
            KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_CLEAR, KeyEvent.KEYCODE_FORWARD_DEL ->
                return R.id.frameLayout_convert_clear
        }
        val c = event.getUnicodeChar(event.metaState).toChar()
        if (c == '.' || c == ',') {
            return R.id.dec_point
        }
        // Radix 16 accepts 0-9 and a-f in either case, and the comparison with radix rejects
        // digits above the base. Example: in radix 8, '9' gives 9 and no button; in radix 16, 'B'
        // gives 11 and maps to digit_b.
        val value = Character.digit(c, 16)
        if (value < 0 || value >= radix) {
            return View.NO_ID
        }
        return digitId(c) ?: hexDigitId(c)
    }

    private fun digitId(c: Char): Int? {
        return when (c) {
            '0' -> R.id.digit_0
            '1' -> R.id.digit_1
            '2' -> R.id.digit_2
            '3' -> R.id.digit_3
            '4' -> R.id.digit_4
            '5' -> R.id.digit_5
            '6' -> R.id.digit_6
            '7' -> R.id.digit_7
            '8' -> R.id.digit_8
            '9' -> R.id.digit_9
            else -> null
        }
    }

    private fun hexDigitId(c: Char): Int {
        return when (c.lowercaseChar()) {
            'a' -> R.id.digit_a
            'b' -> R.id.digit_b
            'c' -> R.id.digit_c
            'd' -> R.id.digit_d
            'e' -> R.id.digit_e
            'f' -> R.id.digit_f
            else -> View.NO_ID
        }
    }
}
