/*
 * Runs a compact calculator screen: key presses, hardware keys and pasted text are turned into key
 * codes and fed to a shared NumberFormatter core, and the core's expression is redrawn into the
 * formula view after each edit. Characters the core can't take are kept in unprocessedChars and
 * drawn in red after the expression, and cursorPosition indexes that combined text. Evaluation is
 * asynchronous: evaluate asks the core for a result, and the core later calls onEvaluate, onError
 * or onCancelled, which move the CalcState machine and run the animation that puts the result in
 * place. setState is where scale and colors are reset on leaving a result, so edits pass through
 * it before redrawing. When folding mode turns on, the expression is saved and the main calculator
 * is launched in this screen's place.
 */
package com.android.calculator2.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.ActivityOptions
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Property
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.HorizontalScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.calculator2.Calculator
import com.android.calculator2.CalculatorApplication
import com.android.calculator2.advanced.CalculatorFrameLayout
import com.android.calculator2.plugin.PluginHelp
import com.android.calculator2.ui.widget.MiniGrid
import com.android.calculator2.ui.widget.google.CalculatorFormula
import com.android.calculator2.ui.widget.google.CalculatorResult
import com.android.calculator2.utils.MiniFoldingModeObserverUtils

import com.coloros.calculator.R

import app.feature.DeviceUtils

import app.calculator.display.CalculatorFragment

import l3.EdgeToEdgeHelper

import app.calculator.util.ActivityStack
import app.calculator.util.BitmapCache
import app.calculator.util.CalculatorUtils
import app.calculator.util.DecimalSeparator
import app.calculator.util.FeatureFlags
import app.calculator.util.HandlerThreadManager
import app.calculator.util.KeyDispatchUtils
import app.calculator.util.LogUtils
import app.calculator.util.NotifyPermissionHelper
import app.calculator.util.StatisticsUtils2

import app.formula.input.MiniFormulaTextWatcher

import app.math.KeyCodeMapper
import app.math.StringUtils

import sound.OsmUtils

import permissions.PermissionUtils

import app.math.NumberFormatter

/**
 * Serves as the keypad click listener, the receiver of core evaluation callbacks, the formula's
 * text-size listener and the key-dispatch fallback, so all input funnels into this one object.
 */
class MiniActivity : AppCompatActivity(), View.OnClickListener, NumberFormatter.Listener,
    CalculatorFormula.TextSizeChangeListener, KeyDispatchUtils.KeyEventFallback {
    /**
     * Set to this activity at the start of onCreate; methods that read resources or build toasts
     * depend on it.
     */
    private lateinit var appContext: Context
    private var startTime = 0L
    private var grid: MiniGrid? = null
    private var formulaContainer: HorizontalScrollView? = null
    internal var formula: CalculatorFormula? = null
    private var result: CalculatorResult? = null
    private var formulaWatcher: MiniFormulaTextWatcher? = null
    private var frameLayout: CalculatorFrameLayout? = null
    /**
     * Current display phase; setupViews sets it to INPUT before anything else reads it.
     */
    private var state: CalcState? = null
    private var animator: Animator? = null
    /**
     * Tail of pasted or typed text that could not be mapped to keys. It is drawn in red after the
     * expression and its length counts toward the cursor bound and the length cap; null and empty
     * both mean there is no tail.
     */
    private var unprocessedChars: String? = ""
    /**
     * Index into the expression text plus the red tail; setCursorPosition and clampCursor keep it
     * within that range.
     */
    internal var cursorPosition = 0
    /**
     * Armed by evaluate and consumed by copyResultToClipboard, so only a result asked for with
     * equals is copied; any click with an id disarms it.
     */
    private var copyPending = false

    /**
     * Colors the unprocessed tail in updateFormula.
     */
    private val errorSpan = ForegroundColorSpan(Color.RED)
    private lateinit var calculatorCore: NumberFormatter

    private var toast: Toast? = null

    private val stickToBottom = false

    private var paused = false
    /**
     * Exposes text color as an animatable property so ObjectAnimator.ofArgb in animateResult can
     * blend the result and formula colors.
     */
    private val textColorProperty: Property<TextView, Int> =
        object : Property<TextView, Int>(
            Int::class.javaObjectType,
            "textColor"
        ) {
            override fun set(textView: TextView, value: Int) {
                textView.setTextColor(value)
            }

            override fun get(textView: TextView): Int {
                return textView.currentTextColor
            }
        }
    /**
     * Tells the formula that memory holds a value whenever the core's memory index is nonzero.
     */
    private val memoryListener: CalculatorFragment.DisplayMemoryOperations =
        object : CalculatorFragment.DisplayMemoryOperations {
            override fun hasMemoryValues(): Boolean {
                return calculatorCore.getMemoryIndex() != 0L
            }
        }
    /**
     * Each callback from the core refreshes whether the formula accepts long clicks.
     */
    private val operationListener = NumberFormatter.Callback {
        formula!!.updateLongClickable()
    }
    /**
     * Display phases. INPUT means editing; EVALUATE waits for a result asked for with equals;
     * ANIMATE covers the result animation; RESULT and ERROR show an outcome; the two INIT states
     * come from restored state through mapState.
     */
    enum class CalcState {
        INPUT,
        EVALUATE,
        INIT,
        INIT_FOR_RESULT,
        ANIMATE,
        RESULT,
        ERROR;
    }
    private val contextMenuListener: CalculatorFormula.ContextMenuClickListener =
        object : CalculatorFormula.ContextMenuClickListener {
            override fun onPaste(clip: ClipData, fromMenu: Boolean) : Boolean {
                // Only the first clip item is used; an empty clip returns false so the paste is
                // declined.
                val primary = if (clip.itemCount == 0) null else clip.getItemAt(0)
                if (primary == null) {
                    return false
                }
                // Any pending evaluation is cancelled and selected text removed first, so the
                // paste lands at the selection start.
                clearExpression()
                deleteSelection()
                setCursorPosition(getSelectionStart2())
                val pasted = primary.coerceToText(appContext).toString()
                // After a result, the first pasted character decides whether the result is kept as
                // the left operand (a binary or suffix key) or a fresh expression is started.
                if (state == CalcState.RESULT && pasted.isNotEmpty()) {
                    resetFormulaTo(isSpecialKey(KeyCodeMapper.keyForChar(pasted[0])))
                }
                val uri = primary.uri
                // A clip whose URI is the core's last saved capture is reinserted as a stored
                // expression by index instead of as text; a negative index reads getExpr and any
                // other reads the history.
                if (uri != null && calculatorCore.isLastSaved(uri)) {
                    val id = calculatorCore.getSavedIndex()
                    val expr = if (id < 0) calculatorCore.getExpr(id) else calculatorCore.getHistoryExpr(id)
                    if (expr == null || expr.isEmpty()) {
                        LogUtils.error("MiniActivity", "onPaste calculatorExpr null")
                        return false
                    }
                    leaveResult()
                    // The stored expression's length is checked against the cap first; if it would
                    // exceed, only the toast is shown and the paste still returns true.
                    if (checkMaxLength(expr.getLength())) {
                        restoreFromHistory(calculatorCore.hasResult(id), id)
                        finishInput()
                    }
                } else {
                    // Any other clip goes through insertText with explicit false, so the text must
                    // pass as a number or the not-supported toast is shown.
                    insertText(primary.coerceToText(appContext).toString(), false)
                }
                return true
            }

            // Cut only deletes the selection; deleteChar also redraws and refreshes the preview.
            override fun onCut() {
                clearExpression()
                if (formula != null && formula!!.hasSelection()) {
                    deleteChar()
                }
            }

            // Without a selection there is nothing to share, so null; otherwise the selected range
            // of expression 0 is captured in the core and its URI returned, which onPaste later
            // recognises.
            override fun getCopyUri(): Uri? {
                return if (!formula!!.hasSelection()) null
                else calculatorCore.getCapturedUri(
                    calculatorCore.captureSelection(
                        0, getSelectionStart2(), getSelectionEnd2(), true
                    )
                )
            }

            // A shown result is left first so the recalled value extends a fresh expression; a
            // zero memory index means nothing is appended.
            override fun onMemoryRecall() {
                leaveResult()
                if (calculatorCore.getMemoryIndex() != 0L) {
                    calculatorCore.appendExpr(calculatorCore.getMemoryIndex())
                    finishInput()
                }
            }

        }
    /**
     * Makes onError show an error even outside EVALUATE; cleared once an error has been shown.
     */
    private var expectingError = false
    private var pluginHelp: PluginHelp?= null
    /**
     * Created only when a plugin helper exists, which is the only case where scheduleHideBlock is
     * bound.
     */
    private var backgroundTasks: NotifyPermissionHelper?= null

    /**
     * Called once from setupViews after state is set to INPUT, so only the launch-state branch
     * moves it elsewhere.
     */
    private fun restoreState() {

        // Both branches load the stored expression. A saved result state of 1 only moves the
        // cursor and marks the display RESULT.
        if(CalculatorApplication.getLaunchState() == 1) {
            calculatorCore.loadExpressionState()
            setCursorPosition(calculatorCore.getExprLength())
            updateFormula()
            state = CalcState.RESULT
        } else {
            calculatorCore.loadExpressionState()
            updateFormula()
        }
    }
    /**
     * Order matters here: the core is fetched before views are bound to it, the formula and result
     * are paired with the frame before restoring, restoreState runs before initDisplay so the
     * display follows the restored state, and clearAll runs last.
     */
    private fun setupViews() {
        EdgeToEdgeHelper(this).applyTo(window.decorView)
        calculatorCore = NumberFormatter.getInstance(appContext)
        calculatorCore.setCallback(operationListener)
        grid = findViewById(R.id.grid_content)
        formula = findViewById(R.id.formula)
        CalculatorUtils.setMiniFormulaTextColor(formula, appContext)
        formulaWatcher = MiniFormulaTextWatcher(this)
        formula!!.addTextChangedListener(formulaWatcher)
        result = findViewById(R.id.result)
        frameLayout = findViewById(R.id.calculator_frame)
        CalculatorUtils.initKeyboard(grid, this, appContext, false)
        formulaContainer = findViewById(R.id.formula_container)
        frameLayout!!.formula = formula
        frameLayout!!.result = result
        result!!.setEvaluator(calculatorCore, 0)
        // The decimal key shows the locale separator, and handleDigitInput compares against the
        // same string.
        findViewById<TextView>(R.id.dec_point)!!.setText(DecimalSeparator.getDecimalSeparator())
        formula!!.setOnContextMenuClickListener(contextMenuListener)
        formula!!.setOnDisplayMemoryOperationsListener((memoryListener))
        formula!!.setOnTextSizeChangeListener(this)
        // Baseline state before restoreState may change it.
        state = CalcState.INPUT
        restoreState()
        initDisplay()
        clearAll()
    }

    companion object {
        @JvmStatic
        fun isSpecialKey(key: Int): Boolean {
            return KeyCodeMapper.isBinary(key) || KeyCodeMapper.isSuffix(key)
        }
    }

    private fun stopActionModes(): Boolean {
        // Short-circuits: if the result had an action mode or menu to stop, the formula's action
        // mode is not finished on this call.
        return result!!.stopActionModeOrContextMenu() || formula!!.finishActionMode()
    }

    /**
     * Feeds a string into the core key by key, starting with any held unprocessed text. With
     * explicit false the whole string must first pass StringUtils.isValidNumber, and failing that
     * no key is added and a toast is shown. Example: in INPUT, pasting "12" adds the keys for 1
     * and 2, drops the held tail and calls finishInput to redraw and re-evaluate.
     */
    fun insertText(unprocChars: String, explicit: Boolean) {
        var unprocChars = unprocChars
        LogUtils.debug("MiniActivity","addChars moreChars = $unprocChars explicit = $explicit")
        if (unprocessedChars != null) {
            unprocChars = unprocessedChars!! + unprocChars
        }
        val curIndex = unprocChars.length
        val firstPos: Int
        var lastProcessedOffset = 0
        var valid = true
        // On a result display the first character picks between continuing from the result and
        // starting fresh, as in onPaste.
        if (state == CalcState.RESULT && curIndex != 0) {
            firstPos = KeyCodeMapper.keyForChar(unprocChars[0])
            resetForKey(firstPos)
        }
        // Rejects the whole string when it would push the input past the cap; no key has been
        // added at this point.
        if (!TextUtils.isEmpty(unprocChars) && !checkMaxLength(
                unprocChars.length
            )
        ) {
            return
        }
        // The character translateResult gives for a comma is skipped in the loop below, as are
        // space characters.
        val decimalPoint = KeyCodeMapper.translateResult(",")[0]
        if (!explicit) {
            valid = StringUtils.isValidNumber(unprocChars)
            LogUtils.debug("MiniActivity","addChars vaildText  $valid")
        }
        loop@ while (lastProcessedOffset < curIndex && valid) {
            val c = unprocChars[lastProcessedOffset]
            if (Character.isSpaceChar(c) || c == decimalPoint) {
                lastProcessedOffset += 1
                continue
            }
            // -1 means the character has no key of its own; it may start a named function, which
            // funForString matches at this offset.
            val k = KeyCodeMapper.keyForChar(c)
            if (k == -1) {
                val symbol = KeyCodeMapper.funForString(unprocChars, lastProcessedOffset)
                if (symbol != -1) {
                    addKeyInput(symbol, false)
                    // After a function key, scanning resumes just past the first '(' at or after
                    // the offset, so the function name and its bracket count as one key.
                    lastProcessedOffset = unprocChars.indexOf('(', lastProcessedOffset) + 1
                    continue@loop
                }
                // An unmatched character ends the scan: valid turns false and the remaining text
                // is recorded as the tail.
                unprocessedChars = unprocChars.substring(lastProcessedOffset)
                if (!TextUtils.isEmpty(unprocessedChars)) {
                    valid = false
                    lastProcessedOffset += 1
                    continue@loop
                } else {
                    finishInput()
                    return
                }
            }
            addKeyInput(k, false)
            // A surrogate pair is one key made of two chars, so both are stepped over.
            if (Character.isSurrogate(c)) {
                lastProcessedOffset += 2
                continue@loop
            }
            lastProcessedOffset += 1
        }
        // Only implicit input such as a paste gets the toast; explicit key presses stay silent.
        if (!valid && !explicit) {
            showToast(getString(R.string.text_not_support_paste))
        }
        // The held tail is dropped either way before redrawing.
        unprocessedChars = null
        finishInput()
    }

    /**
     * Adds one key at the cursor and returns how far the cursor moved, or Int.MIN_VALUE when
     * nothing was added. An error display is left for input, and a result display is reset by key
     * type first. The length cap is checked only when updateIfUnchanged is true, which
     * handleDigitInput passes and insertText does not, since insertText checks its whole string
     * itself.
     */
    fun addKeyInput(key: Int, updateIfUnchanged: Boolean): Int {
        var result = Int.MIN_VALUE
        hasUnprocessed()
        if (state == CalcState.ERROR) {
            setState(CalcState.INPUT)
        } else if (state == CalcState.RESULT) {
            resetForKey(key)
        }

        if (updateIfUnchanged && !checkMaxLength(KeyCodeMapper.toStringForId(appContext, key).length)) {
            return result
        }
        // clampCursor runs first so the core gets an in-range index and knows whether the key goes
        // at the end.
        val atEnd = clampCursor()
        result = calculatorCore.addKeyAt(cursorPosition, key, atEnd)
        if (result != Int.MIN_VALUE) {
            setCursorPosition(cursorPosition + result)
        }
        return result
    }

    fun announceCleared() {
        result!!.announceForAccessibility(resources.getString(R.string.cleared))
    }

    /**
     * With forceReuse, the stored result of entry id is inserted; otherwise its expression. Either
     * call returns the number of characters added, or -1 when nothing was inserted and the cursor
     * stays put.
     */
    fun restoreFromHistory(forceReuse: Boolean, id: Long) {
        val decrement: Int = if (forceReuse) {
            calculatorCore.insertResultAt(cursorPosition, id)
        } else {
            calculatorCore.insertExprAt(cursorPosition, id, false)
        }
        if (decrement != -1) {
            setCursorPosition(cursorPosition + decrement)
        }
    }

    /**
     * Cancels the core's evaluation of expression 0; called before edits so a stale result does
     * not arrive for text that has changed.
     */
    fun clearExpression() {
        calculatorCore.cancel(0, true)
    }

    /**
     * Same as clearExpression but only while editing, so a result or error display keeps its
     * value.
     */
    fun clearIfInput() {
        if (state == CalcState.INPUT) {
            calculatorCore.cancel(0, true)
        }
    }

    // Adjust cursorPosition to fit within text.
    // Return true if the cursor is at the end of the text.
    fun clampCursor(): Boolean {
        // The bound includes the red tail. Example: expression length 5 plus 2 held chars gives 7;
        // a cursor at 9 becomes 7 and true is returned, while -3 becomes 0 and false is returned.
        val textLen = calculatorCore.getExprLength() + unprocessedLength
        if (cursorPosition < 0 || cursorPosition > textLen) {
            if (cursorPosition < 0) {
                cursorPosition = 0
                return false
            }
            cursorPosition = textLen
        }
        return cursorPosition == textLen
    }

    /**
     * Counts the core's input plus the held tail plus the planned increase against a cap of 500.
     * Example: 495 stored, 2 held and 4 more give 501, so the toast is shown and false returned; a
     * total of exactly 500 passes.
     */
    fun checkMaxLength(expectedIncrease: Int): Boolean {
        val totalLength = calculatorCore.getInputLength()
        val increase = unprocessedLength + expectedIncrease
        if (totalLength + increase > 500) {
            showToast(getString(R.string.max_input_tip))
            return false
        }
        return true
    }

    /**
     * Acts only on a result display: it switches to INPUT, resets cursor and tail, and clears the
     * core's main expression so new input replaces the result.
     */
    fun leaveResult() {
        if (state == CalcState.RESULT) {
            setState(CalcState.INPUT)
            clearUnprocessed()
            calculatorCore.clearMain()
        }
    }
    /**
     * Hands off to the full calculator in a fresh task on display 0 and closes this screen;
     * callers save the expression first.
     */
    fun continueInMainCalculator() {
        LogUtils.debug("MiniActivity", "continueMainTask()")
        StatisticsUtils2.reportMiniToMainCalculator(this, 1)
        val intent = Intent(this, Calculator::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setPackage(appContext.packageName)
        // mini_jump is added only when the formula is empty.
        if (formula!!.getText().length == 0) {
            intent.putExtra("mini_jump", true)
        }
        val options = ActivityOptions.makeBasic()
        options.launchDisplayId = 0
        startActivity(intent, options.toBundle())
        finish()
    }

    /**
     * Deleting with no selection would remove a character, so this only acts on a selection.
     */
    fun deleteSelection() {
        if (formula!!.hasSelection()) {
            deleteBackward()
        }
    }

    /**
     * Deletes the selection, or one character before the cursor when there is none, by widening
     * the selection one step left and deleting that range.
     */
    fun deleteBackward() {
        clearExpression()
        setState(CalcState.INPUT)
        var start = getSelectionStart2()
        val end = getSelectionEnd2()
        if (!formula!!.hasSelection()) {
            start = cursorPosition
            if (start > 0) {
                start--
                formula!!.setSelectionRange(start, end)
            }
        }
        // While a red tail exists, its last char is removed instead of the core's text, regardless
        // of the range computed above.
        if (hasUnprocessed()) {
            unprocessedChars = unprocessedChars!!.substring(0, unprocessedChars!!.length - 1)
        } else {
            calculatorCore.delete(start, end)
        }
        // The cursor ends at the start of the deleted range.
        setCursorPosition(start)
    }

    /**
     * Starts a background evaluation for the live preview only while editing and only when the
     * core reports interesting operations; the result comes back through onEvaluate.
     */
    fun saveExpression() {
        if (state == CalcState.INPUT && calculatorCore.getExpr(0).hasInterestingOps()) {
            calculatorCore.evaluateAndNotify(0, this, result)
        }
    }

    fun moveCursorToEnd(): Int {
        val end = formula!!.getText().toString().length
        formula!!.setSelection(end)
        return end
    }

    /**
     * A selection end of -1 means the formula has no selection, so the cursor is moved to the end
     * of the text and that index is returned.
     */
    fun getSelectionEnd2(): Int {
        var tmpCursorPos = formula!!.selectionEnd
        tmpCursorPos = if (tmpCursorPos == -1) {
            moveCursorToEnd()
        } else {
            tmpCursorPos
        }
        return tmpCursorPos
    }

    /**
     * Same fallback as getSelectionEnd2: -1 moves the cursor to the end and returns that index.
     */
    fun getSelectionStart2(): Int {
        var tmpCursorPos = formula!!.selectionStart
        tmpCursorPos = if (tmpCursorPos == -1) {
            moveCursorToEnd()
        } else {
            tmpCursorPos
        }
        return tmpCursorPos
    }

    // Number of characters in unprocessedChars.
    val unprocessedLength: Int
        get() = if (TextUtils.isEmpty(unprocessedChars)) {
            0
        } else {
            unprocessedChars!!.length
        }

    /**
     * Same test as unprocessedLength > 0; null and empty both mean no tail.
     */
    fun hasUnprocessed(): Boolean {
        return unprocessedChars != null && !unprocessedChars!!.isEmpty()
    }

    fun startBackgroundDownload(): Unit? {
        pluginHelp!!.startBackGroundDownload()
        return null
    }

    /**
     * Bound to the plugin in onCreate; asks for notification permission through the helper and
     * starts the plugin download from its callback. Always returns null.
     */
    fun scheduleHideBlock(): Unit? {
        backgroundTasks!!.launchNotifyPermission {
            startBackgroundDownload()
        }
        return null
    }

    /**
     * Maps a restored state to where initDisplay starts: RESULT or INIT_FOR_RESULT becomes
     * INIT_FOR_RESULT, ERROR or INIT becomes INIT, EVALUATE and INPUT stay, and ANIMATE falls to
     * INPUT.
     */
    fun mapState(state: CalcState): CalcState {
        return when (state) {
            CalcState.RESULT, CalcState.INIT_FOR_RESULT -> CalcState.INIT_FOR_RESULT
            CalcState.ERROR, CalcState.INIT -> CalcState.INIT
            CalcState.EVALUATE, CalcState.INPUT -> state
            else -> CalcState.INPUT
        }
    }

    /**
     * Returns to editing before the result view handles the cancel.
     */
    override fun onCancelled(requestIndex: Long) {
        setState(CalcState.INPUT)
        result!!.onCancelled(requestIndex)
    }

    /**
     * With an empty expression and no tail, only focus is dropped.
     */
    fun clearAll() {
        if (formula!!.hasFocus()) {
            formula!!.clearFocus()
        }
        if (calculatorCore.getExpr(0).isEmpty() && !hasUnprocessed()) {
            return
        }
        clearExpression()
        clearIfInput()
        announceCleared()
        // resetCalculator drops the tail, clears the result and core and redraws; onCancelled then
        // forwards the cancel to the result view.
        resetCalculator()
        onCancelled(0)
    }

    public fun resetCalculator() {
        unprocessedChars = null
        result!!.clear()
        calculatorCore.clearMain()
        setState(CalcState.INPUT)
        updateFormula()
    }

    /**
     * Key-down events go to KeyDispatchUtils, which is handed this activity as click listener and
     * as fallback; other actions take the normal path.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        LogUtils.debug("MiniActivity","dispatchKeyEvent1 action=" + event.action + ",code = " + event.keyCode)
        if (event.action == KeyEvent.ACTION_DOWN) {
            return KeyDispatchUtils.dispatchKeyToButtonWithOps(1,
                event, this,this,this)
        }
        LogUtils.debug("MiniActivity","dispatchKeyEvent action=" + event.action + ",code = " + event.keyCode)
        return super.dispatchKeyEvent(event)

    }

    /**
     * After deleting, an empty expression with no tail is announced as cleared and loses focus;
     * finishInput then redraws and refreshes the preview.
     */
    fun deleteChar() {
        LogUtils.debug("MiniActivity","onDelete")
        deleteBackward()
        if (calculatorCore.getExpr(0).isEmpty() && !hasUnprocessed()) {
            announceCleared()
            formula!!.clearFocus()
        }
        finishInput()
    }

    /**
     * Acts only while editing. A red tail means the text can't be evaluated, so a syntax error is
     * raised directly through onError with state EVALUATE, which takes the error display branch.
     * Otherwise the core is asked for a result when the expression has interesting ops, and
     * onEvaluate completes it; copyPending arms the clipboard copy for that result.
     */
    fun evaluate() {
        if (state == CalcState.INPUT) {
            if (hasUnprocessed()) {
                CalculatorApplication.setLaunchState(1)
                setState(CalcState.EVALUATE)
                copyPending = true
                onError(0L, R.string.error_syntax)
            } else if (calculatorCore.getExpr(0).hasInterestingOps()) {
                // The launch state and statistic are recorded only when a preview result is
                // already shown.
                if (result!!.getText().toString().isEmpty() == false) {
                    CalculatorApplication.setLaunchState(1)
                    StatisticsUtils2.reportEqualsMiniClick(this, 1)
                }
                setState(CalcState.EVALUATE)
                copyPending = true
                // An AssertionError from the core is logged and the state stays EVALUATE.
                try {
                    calculatorCore.requireResult(0, this, result)
                } catch (e: AssertionError) {
                    LogUtils.error("MiniActivity",e.toString())
                }
            }
        }
    }

    /**
     * Moves a finished result into place. textScale makes the result text match the size the
     * formula would fit it at, the formula shrinks to its minimum size, and pivots at the
     * bottom-right corners keep both anchored there. resultMayBeEmpty picks the animated path,
     * used after equals; otherwise the end state is applied at once. quickly reuses the core's
     * result instead of preserving expression 0.
     */
    fun animateResult(resultMayBeEmpty: Boolean, quickly: Boolean) {
        val resultTextSize = result!!.textSize
        val formulaTextSize = formula!!.textSize
        val textScale = formula!!.fitTextSize(result!!.text.toString()) / resultTextSize
        val formulaScale = formula!!.minimumTextSize / formulaTextSize

        result!!.setPivotX((result!!.width - result!!.paddingRight).toFloat())
        result!!.setPivotY((result!!.height - result!!.paddingBottom).toFloat())
        formula!!.setPivotX((formula!!.width - formula!!.paddingRight).toFloat())
        formula!!.setPivotY((formulaContainer!!.height - formulaContainer!!.paddingBottom).toFloat())
        // Example: a result 120 px tall with textScale 0.5 gives 60 px, which the formula is moved
        // down by.
        val formulaTranslationY = result!!.height * (1.0f - textScale)
        if (stickToBottom) {
            result!!.setY(result!!.bottom.toFloat())
        }
        val finalResultColor: Int
        val finalFormulaColor: Int
        // Only the result color depends on the sticking flag; the formula ends in the same color
        // either way.
        if (FeatureFlags.screenStickingState) {
            finalResultColor = appContext.resources.getColor(
                R.color.mini_display_formula_text_color_sticking, null
            )
            finalFormulaColor = PermissionUtils.getColor(
                appContext, R.color.mini_display_result_text_color
            )
        } else {
            finalResultColor = appContext.resources.getColor(
                R.color.mini_display_formula_text_color, null
            )
            finalFormulaColor = PermissionUtils.getColor(
                appContext, R.color.mini_display_result_text_color
            )
        }
        if (quickly) {
            calculatorCore.reuseResult()
        } else {
            calculatorCore.preserve(0, true)
        }
        if (resultMayBeEmpty) {
            // Announce the result to accessibility services.
            result!!.announceForAccessibility(resources.getString(R.string.desc_eq))
            result!!.announceForAccessibility(result!!.text)
            // ANIMATE is set before the animators are built; since setState restores the default
            // colors for any state but RESULT, the color animations start from those defaults.
            setState(CalcState.ANIMATE)
            val set = AnimatorSet()
            set.playTogether(
                ObjectAnimator.ofPropertyValuesHolder((result)!!,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, textScale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, textScale)
                ),
                ObjectAnimator.ofPropertyValuesHolder(formula,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, formulaScale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, formulaScale)
                ),
                ObjectAnimator.ofArgb((result)!!, textColorProperty, finalResultColor),
                ObjectAnimator.ofArgb(formula!!, textColorProperty, finalFormulaColor),
                ObjectAnimator.ofPropertyValuesHolder(formula,
                    PropertyValuesHolder.ofFloat(View.Y, 0.0f, formulaTranslationY))
            )
            set.duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
            set.addListener(object : AnimatorListenerAdapter() {
                // State becomes RESULT only when the animation ends, so onClick ends a running
                // animation to reach that state before handling a click.
                override fun onAnimationEnd(animation: Animator) {
                    setState(CalcState.RESULT)
                    stopActionModes()
                    formula!!.clearFocus()
                    animator = null
                }
            })
            // Kept so onClick can end it early; cleared in onAnimationEnd.
            animator = set
            set.start()
        } else {
            // Show result immediately.
            result!!.setScaleX(textScale)
            result!!.setScaleY(textScale)
            result!!.setTextColor(finalResultColor)
            formula!!.setScaleX(formulaScale)
            formula!!.setScaleY(formulaScale)
            formula!!.setTextColor(finalFormulaColor)
            formula!!.setTranslationY(formulaTranslationY)
            setState(CalcState.RESULT)
        }
    }

    /**
     * Handles every keypad button except equals, clear and delete. A decimal point is ignored when
     * the formula already ends in the separator. With a red tail the key's text goes through
     * insertText so it joins the tail; otherwise it is keyed directly and finishInput runs only if
     * the key was accepted.
     */
    public fun handleDigitInput(view: View, id: Int) {
        if (view.id == R.id.dec_point && appContext != null && formula!!.getText() != null && formula!!.getText().toString()
                .endsWith(DecimalSeparator.getDecimalSeparator())
        ) {
            return
        }
        if (!formula!!.hasFocus()) {
            formula!!.requestFocus()
        }
        clearExpression()
        deleteSelection()
        setCursorPosition(getSelectionStart2())
        if (hasUnprocessed()) {
            if (appContext != null) {
                if (id != R.id.digit_00) {
                    insertText(KeyCodeMapper.toStringForId(appContext, id), true)
                } else {
                    insertText(KeyCodeMapper.toStringForId(appContext, R.id.digit_00), true)
                }
            }
        } else {
            // The double-zero key adds two zero keys; the second is tried only if the first was
            // accepted, and its own return value is not checked.
            if (id != R.id.digit_00) {
                if (addKeyInput(id, true) != Int.MIN_VALUE) {
                    finishInput()
                }
            } else {
                if (addKeyInput(R.id.digit_0, true) != Int.MIN_VALUE) {
                    addKeyInput(R.id.digit_0, true)
                    finishInput()
                }
            }
        }
    }

    /**
     * Common end of an edit: redraw, return to INPUT (which resets scale and colors), clear the
     * shown result, then either drop the core's pending result when a red tail makes the text
     * unevaluable or start a fresh preview.
     */
    fun finishInput() {
        updateFormula()
        setState(CalcState.INPUT)
        result!!.clear()
        if (hasUnprocessed()) {
            calculatorCore.clearPendingResult()
        } else {
            saveExpression()
        }
    }

    /**
     * Reports false whatever the window mode.
     */
    override fun isInMultiWindowMode(): Boolean {
        return false
    }

    /**
     * The red tail is appended after the core's spannable text. A length mismatch against
     * expression length plus tail is only logged; the text is still shown.
     */
    fun updateFormula() {
        val formulaText = calculatorCore.getExpr(0)!!.toSpannableStringBuilder(appContext)
        if (hasUnprocessed()) {
            formulaText.append(unprocessedChars, errorSpan, Spannable.SPAN_POINT_MARK)
        }
        if (formulaText.length != calculatorCore.getExprLength() + unprocessedLength) {
            LogUtils.error("MiniActivity","Formula length " + formulaText.length
                + " differs from internal expression length = "
                + calculatorCore.getExprLength() + " + unprocessedChars.length() = " + unprocessedLength)
        }
        formula!!.setFormulaText(formulaText)
    }

    // Reset the cursor and the unprocessed input.
    fun clearUnprocessed() {
        // Sets the tail to empty rather than null; both count as no tail.
        cursorPosition = 0
        unprocessedChars = ""
    }

    /**
     * Called once from setupViews. The formula is redrawn unless a result is being restored; in
     * INPUT the result view is passed 1, otherwise the state is mapped and the result view is
     * passed 2 and asked for a layout pass.
     */
    fun initDisplay() {
        if (state != CalcState.RESULT && state != CalcState.INIT_FOR_RESULT) {
            updateFormula()
        }
        if (state == CalcState.INPUT) {
            result!!.setShouldEvaluateResult(1,this)
        } else {
            setState(mapState(state!!))
            result!!.setShouldEvaluateResult(2,this)
            result!!.requestLayout()
        }
    }

    /**
     * Only request 0 is expected. A requested evaluation, an expected error, a restore or a
     * timeout shows the error; any other error, from a live preview, just blanks the result and
     * leaves the state as it is. The launch state is set to 3 first and to 4 in that quiet branch.
     */
    override fun onError(requestIndex: Long, errorResourceId: Int) {
        CalculatorApplication.setLaunchState(3)
        if (requestIndex != 0L) {
            throw AssertionError("Unexpected error source")
        }
        if (state == CalcState.EVALUATE || expectingError) {
            result!!.announceForAccessibility(resources.getString(errorResourceId))
            setState(CalcState.ERROR)
            result!!.onError(requestIndex, errorResourceId)
            expectingError = false
        } else if (state == CalcState.INIT || state == CalcState.INIT_FOR_RESULT) {
            setState(CalcState.ERROR)
            result!!.onError(requestIndex, errorResourceId)
        } else if (errorResourceId == R.string.timeout) {
            setState(CalcState.ERROR)
            result!!.onError(requestIndex, errorResourceId)
        } else {
            if (state != CalcState.ERROR) {
                result!!.clear()
                CalculatorApplication.setLaunchState(4)
            }
        }
    }

    /**
     * Undoes each transform animateResult applies and clears the result text; setState calls it on
     * every change to INPUT.
     */
    fun resetDisplayScale() {
        result!!.setText("")
        result!!.setScaleX(1.0f)
        result!!.setScaleY(1.0f)
        formula!!.setScaleX(1.0f)
        formula!!.setScaleY(1.0f)
        formula!!.setTranslationY(0.0f)
        formula!!.requestFocus()
    }

    /**
     * Only in INPUT, the formula takes its new text size and is animated back from the old
     * apparent size. textScale is old size over new; above 2 the change is logged and not
     * animated. The translation offsets the centre pivot so the text appears to grow from its end
     * and bottom edges. Example: width 200, paddingEnd 10 and scale 1.2 give a start X offset of
     * (1 - 1.2) × (100 - 10) = -18.
     */
    override fun onTextSizeChanged(textView: TextView, oldSize: Float) {
        if (state != CalcState.INPUT) {
            return
        }
        formula!!.resetPivot()

        // Animate the text view from its old size to the new one.
        val textScale = oldSize / textView.textSize
        if (textScale > 2) {
            LogUtils.debug("MiniActivity","onTextSizeChanged() textScale =$textScale")
            return
        }
        val textTranslationX = (1.0f - textScale) * ((textView.width / 2f) - textView.paddingEnd)

        val textTranslationY = (1.0f - textScale) * ((textView.height / 2f) - textView.paddingBottom)

        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(textView, View.SCALE_X, textScale, 1.0f),
            ObjectAnimator.ofFloat(textView, View.SCALE_Y, textScale, 1.0f),
            ObjectAnimator.ofFloat(textView, View.TRANSLATION_X, textTranslationX, 0.0f),
            ObjectAnimator.ofFloat(textView, View.TRANSLATION_Y, textTranslationY, 0.0f)
        )
        set.setDuration(resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
        set.setInterpolator(AccelerateDecelerateInterpolator())
        set.start()
    }

    /**
     * The guard keeps calls before setupViews from reading the uninitialized core, which would
     * throw.
     */
    public fun saveExpr(tag: String) {
        if (::calculatorCore.isInitialized) {
            LogUtils.debug("MiniActivity", tag)
            calculatorCore.saveExpr()
        }
    }

    /**
     * Always clamps, so callers may pass any value, such as a selection index past the end.
     */
    public fun setCursorPosition(newCursorPos: Int) {
        cursorPosition = newCursorPos
        LogUtils.debug("MiniActivity","setCursorPositionStart " + newCursorPos)
        clampCursor()
    }

    public override fun onClick(view: View) {
        // Clicks before the formula is bound are dropped.
        val formulaView = formula ?: return
        if (!formulaView.hasSelection()) {
            stopActionModes()
        }
        animator?.end() // Ensure current animation is complete
        clearIfInput()
        val id = view.id

        // Edits start from the formula's selection start, or its end when there is no selection.
        setCursorPosition(getSelectionStart2())
        // Any button other than equals sets launch state 2.
        if (CalculatorApplication.getLaunchState() != 2 && id != R.id.eq) {
            CalculatorApplication.setLaunchState(2)
        }
        // Any click with an id disarms the copy; equals re-arms it in evaluate.
        if (id != -1) {
            copyPending = false
        }
        if (id != -1) {
            when (id) {
                R.id.eq -> {
                    StatisticsUtils2.reportMiniEqualsButton(appContext, view.id)
                    evaluate()
                }

                R.id.clr -> {
                    clearAll()
                    return
                }

                R.id.del -> {
                    deleteChar()
                    return
                }

                else -> {
                    handleDigitInput(view, id)
                    return
                }
            }
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils.debug("MiniActivity","onConfigurationChanged densityDpi=" + newConfig.densityDpi)
    }

    /**
     * appContext is set before setupViews needs it, and setDensity runs before setContentView so
     * the layout inflates with the overridden density.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appContext = this
        LogUtils.debug("MiniActivity", "onCreate")
        setDensity()
        BitmapCache.clear()
        setContentView(R.layout.activity_mini)
        StatisticsUtils2.reportLaunchMiniCalculator(this, 1)
        // Folding events are handled on the handler thread; while not paused, turning folding mode
        // on logs time, saves the expression and switches to the main calculator.
        MiniFoldingModeObserverUtils(this) { event ->
            HandlerThreadManager.getInstance().post {
                val change = (event as MiniFoldingModeObserverUtils).isFoldingModeEnabled
                if (!paused) {
                    if (change) {
                        logElapsedTime()
                        saveExpr("onStop saveExpr")
                        continueInMainCalculator()
                    }
                }
            }
            Unit
        }
        setupViews()
        ActivityStack.getInstance().push(this)

        // Plugin support is optional; the notification helper and hide-block binding are set up
        // only when a helper is returned.
        pluginHelp = DeviceUtils.createPluginHelp(this, false)
        if (pluginHelp != null) {
            backgroundTasks = NotifyPermissionHelper()
            backgroundTasks!!.attachActivity(this)
            pluginHelp!!.bindHideBlock {
                scheduleHideBlock()
            }
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        pluginHelp?.onDestroy()
        BitmapCache.clear()
    }

    public override fun onPause() {
        super.onPause()
        // Read by the folding callback so a paused screen does not launch the main calculator.
        paused = true
    }

    public override fun onRestart() {
        super.onRestart()
    }

    public override fun onResume() {
        super.onResume()
        paused = false
    }

    public override fun onStart() {
        super.onStart()
        // Start of the session timed by logElapsedTime.
        startTime = System.currentTimeMillis()
        LogUtils.debug("MiniActivity","onStart")
    }

    public override fun onStop() {
        super.onStop()
        LogUtils.debug("MiniActivity","onStop")
        // Each stop reports the session time and saves the expression.
        logElapsedTime()
        saveExpr("onStop saveExpr")
    }

    /**
     * Overrides the resources' densityDpi with a fixed value whatever the device reports, so
     * dimensions resolve the same on any screen.
     */
    fun setDensity() {
        val conf = getResources().getConfiguration()
        conf.densityDpi = 250
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics())
    }

    /**
     * Only acts on a real change. Entering INPUT stops the result view's evaluation and undoes
     * result transforms; entering any state but RESULT restores the default formula and result
     * colors, which is why RESULT keeps the colors animateResult set.
     */
    public fun setState(state: CalcState?) {
        if (this.state != state) {
            if (state == CalcState.INPUT) {
                result!!.setShouldEvaluateResult(0,null)
                resetDisplayScale()
            }
            this.state = state

            if (state != CalcState.RESULT) {
                CalculatorUtils.setMiniFormulaTextColor(formula, appContext)
                result!!.setTextColor(
                    PermissionUtils.getColor(appContext, R.color.mini_display_result_text_color))
            }
        }
    }

    override fun onReevaluate(index: Long) {
        result!!.onReevaluate(index)
    }

    /**
     * Cancels the previous toast so repeated warnings replace each other.
     */
    fun showToast(text: String) {
        toast?.cancel()
        toast = CalculatorUtils.makeStyledToast(appContext, text)
        toast!!.show()
    }

    /**
     * Copies once per equals press, only for non-empty text and only when auto copy is enabled;
     * the minus sign and underscore become ASCII hyphens, so "−12" is copied as "-12".
     */
    fun copyResultToClipboard(text: String) {
        if (!copyPending) return
        copyPending = false
        if (TextUtils.isEmpty(text)) {
            return
        }
        if (!OsmUtils.isAutoCopyEnabled(this)) {
            return
        }
        OsmUtils.copyToClipboard(this, text.replace("−", "-").replace("_", "-"))
    }

    /**
     * Calls the superclass dispatch directly, bypassing the override above, so the fallback does
     * not loop back into KeyDispatchUtils.
     */
    override fun handleKeyEvent(event: KeyEvent): Boolean {
        return super.dispatchKeyEvent(event)
    }

    /**
     * Only request 0 is expected. The result view takes the value first, then it may be copied.
     * From EVALUATE the result is animated; from INIT_FOR_RESULT or RESULT it is shown at once and
     * the core reuses its result; from INIT it is shown at once and preserved. In INPUT it stays a
     * preview and the cursor is kept.
     */
    override fun onEvaluate(index: Long, initPrecOffset: Int, msd: Int, lsd: Int,
                            truncatedWholePart: String) {
        if (index != 0L) {
            throw AssertionError("Unexpected evaluation result index\n")
        }

        result!!.onEvaluate(index, initPrecOffset, msd, lsd, truncatedWholePart)
        copyResultToClipboard(result!!.getText().toString())
        val previousState = state
        if (previousState != CalcState.INPUT) {
            animateResult(previousState == CalcState.EVALUATE,
                previousState == CalcState.INIT_FOR_RESULT || previousState == CalcState.RESULT)
            cursorPosition = 0
        }
    }

    fun resetForKey(key: Int) {
        resetFormulaTo(isSpecialKey(key))
    }

    /**
     * Reset the formula display
     *
     * @param continueFromResult if true, continue calculating with the result on the display.
     * If false, delete current expression.
     */
    fun resetFormulaTo(continueFromResult: Boolean) {
        // Cursor and tail are reset before the core changes. Continuing calls collapse on the
        // core's highest index; otherwise the expression is cleared and announced. The cursor ends
        // after the redrawn text.
        clearUnprocessed()
        if (continueFromResult) {
            calculatorCore.collapse(calculatorCore.getMaxIndex())
        } else {
            announceCleared()
            calculatorCore.clearMain()
        }
        setState(CalcState.INPUT)
        updateFormula()
        setCursorPosition(formula!!.length())
    }

    /**
     * Reports minutes since onStart with two decimals, so 90000 ms gives "1.50", then zeroes
     * startTime so a later onStop after a fold-triggered report sends nothing more.
     */
    fun logElapsedTime() {
        if (startTime != 0L) {
            StatisticsUtils2.reportUserMiniTime(this, String.format("%.2f", (System.currentTimeMillis() - startTime) / 60000f))
            startTime = 0L
        }
    }
}
