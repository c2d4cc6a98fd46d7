/*
 * Shows two linked value fields, source and destination, each with a unit name, and converts
 * whatever is typed into the focused field into the other field using per-unit rates. The unit
 * keys and the rate and translation table keys come from the hosting UnitConvertBaseActivity, or
 * from the unit_convert_sp preferences when the activity's rate key matches the saved one. A
 * background task or handler thread then queries the provider for display names and rates, and the
 * main thread fills in the fields. Two focus flags set the direction: each field's TextWatcher
 * converts only while that field is focused, and FocusChangeListener moves the keypad to the
 * focused field's display. The layout is picked from window-mode preferences and rebuilt in place
 * by refreshLayout after configuration, multi-window or zoom-window changes, with the typed text
 * and unit keys saved first.
 */
package com.android.calculator2.activity.unit

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.calculator2.CalculatorApplication
import com.android.calculator2.ui.widget.COUIButton
import com.android.calculator2.ui.widget.ColorAdjustSizeEditText
import com.android.calculator2.ui.widget.ColorDisplay
import com.android.calculator2.ui.widget.ConvertGrid
import com.android.calculator2.ui.widget.InterceptFrameLayout
import com.coloros.calculator.R
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.oplus.zoomwindow.IOplusZoomWindowObserver
import com.oplus.zoomwindow.OplusZoomWindowInfo
import com.oplus.zoomwindow.OplusZoomWindowManager
import chooseunit.ChooseUnitFragment
import chooseunit.MaxHeightPanelFragment
import app.currency.UnitProviderHelper
import app.adapter.UnitAdapter.Unit2
import app.calculator.util.BitmapCache
import app.calculator.util.CalculatorKeyListener
import app.calculator.util.CalculatorUtils
import app.calculator.util.DecimalSeparator
import app.calculator.util.DensityUtils
import app.calculator.util.HandlerThreadManager
import app.calculator.util.LayoutUtils
import app.calculator.util.LogUtils
import app.calculator.util.PrefsCache
import java.lang.ref.WeakReference

/**
 * The fragment is also the click listener of both value fields; a click only makes the field
 * focusable and requests focus, and FocusChangeListener does the rest.
 */
class UnitConvertBaseFragment : Fragment(), View.OnClickListener {

    companion object {
        fun newInstance(): UnitConvertBaseFragment {
            return UnitConvertBaseFragment()
        }
    }

    // UI views
    private var srcNameView: TextView? = null
    private var dstNameView: TextView? = null
    /**
     * The two value fields. Both start non-focusable (see bindViews) and get their text either
     * from the keypad through their ColorDisplay or from the other field's watcher.
     */
    private var srcEditText: ColorAdjustSizeEditText? = null
    private var dstEditText: ColorAdjustSizeEditText? = null
    /**
     * The keypad writes through these displays; inputListener.initWithDisplay switches between
     * them so key presses land in the focused field.
     */
    private var srcDisplay: ColorDisplay? = null
    private var dstDisplay: ColorDisplay? = null
    private var srcNextIcon: ImageView? = null
    private var dstNextIcon: ImageView? = null
    private var rootView: View? = null
    private var keyboardGrid: ConvertGrid? = null

    // Focus
    private var isSrcFocused: Boolean = false
    /**
     * Together with isSrcFocused this picks the conversion direction. After a focus change at most
     * one of the two is true, and the watchers in addInputWatchers convert only out of the field
     * whose flag is set. Both are restored in onCreate from the saved state.
     */
    private var isDstFocused = false

    // Rate data
    private var srcRate = 0.0
    /**
     * The rate of each side's unit, from the provider or from a picked Unit2. Both are 0.0 until a
     * load sets them; a side whose translation row is not found keeps its old rate.
     */
    private var dstRate = 0.0
    /**
     * Provider table keys, taken from the activity by LoadRateTableTask or from preferences by
     * loadPrefsAndRefresh, and written back by saveUnitPrefs.
     */
    private var rateTableName: String? = null
    private var translationTableName: String? = null
    /**
     * Unit keys. When both are equal (TextUtils.equals, so two nulls also count as equal) the
     * fields copy text across without calling convertText.
     */
    private var srcUnitName: String? = null
    private var dstUnitName: String? = null
    /**
     * Display names read from the translation table's "translation" column and shown in
     * srcNameView and dstNameView.
     */
    private var srcTranslation: String? = null
    private var dstTranslation: String? = null

    // Backup input text
    private var srcInputText: String? = null
    /**
     * Text of the focused field, with separators normalized, kept across a rebuild. refreshLayout
     * or onCreate (from saved state) fills it, and inflateLayout writes it back after bindViews
     * has set the source to "1".
     */
    private var dstInputText: String? = null

    // Listeners
    private var inputListener: CalculatorKeyListener? = null
    /**
     * All three listeners are created in onCreate, so inflateLayout, which wires them to views,
     * depends on onCreate having run first.
     */
    private var unitSelectListener: UnitSelectListener? = null
    private var focusListener: FocusChangeListener? = null

    // SharedPreferences
    private var unitPrefs: SharedPreferences? = null

    // Panel
    private var chooseUnitSheet: COUIBottomSheetDialogFragment? = null

    // Size / density tracking
    private var screenHeightDp = 0
    /**
     * The last seen configuration metrics. onConfigurationChanged compares against them to skip
     * rebuilds; onCreate records only height and width, so fontScale and densityDpi start at 0 and
     * the first change event always rebuilds.
     */
    private var screenWidthDp = 0
    private var fontScale = 0f
    private var densityDpi = 0

    // Text size
    private var textSizeRes = R.dimen.TD09

    // State flags
    private var isFoldState: Boolean = false
    private var isSmallScreen: Boolean = false
    /**
     * Set by onMultiWindowModeChanged and cleared by ZoomWindowObserver once it has decided not to
     * refresh for the app's own zoom window.
     */
    private var isMultiWindowChanged: Boolean = false

    // Toast
    private var toast: Toast? = null

    // Async load task
    private var loadTask: LoadRateTableTask? = null

    // Zoom window observer
    private var zoomObserver: IOplusZoomWindowObserver? = ZoomWindowObserver(this)

    /**
     * Set by onMultiWindowModeChanged so the next onConfigurationChanged rebuilds even when the
     * four tracked metrics are unchanged; cleared after that rebuild.
     */
    private var needRefresh: Boolean = false
    /**
     * Rebuilds the layout on message 1. Built in a field initializer, so it uses the looper of the
     * thread that constructs the fragment.
     */
    private val refreshHandler = RefreshHandler(this)

    // Activity reference
    private var activity: UnitConvertBaseActivity? = null

    /**
     * Receives picks from ChooseUnitFragment. A weak reference means a sheet outliving the
     * fragment does not keep it alive; the callback then does nothing.
     */
    class UnitSelectListener(fragment: UnitConvertBaseFragment) : UnitConvertBaseActivity.OnUnitSelectListener {
        private val fragmentRef = WeakReference(fragment)

        override fun onUnitSelected(kind: Int, unit: Unit2?, action: Int) {
            val fragment = fragmentRef.get() ?: return
            val panel = fragment.chooseUnitSheet
            // The sheet is dismissed on every callback, whatever the action and even when the unit
            // is null.
            panel?.dismiss()

            // Kind 0 comes from showSrcUnitPicker and kind 1 from showDstUnitPicker. Only action 1
            // with a non-null unit updates that side's name, rate and key, and mirrors the key
            // into the activity's unitKey.
            if (kind == 0 && action == 1 && unit != null) {
                fragment.srcNameView?.text = unit.getUnitName()
                fragment.srcRate = unit.getFactor()
                fragment.setSrcUnitName(unit.getUnitKey())
                fragment.activity?.unitKey = unit.getUnitKey()
            }
            if (kind == 1 && action == 1 && unit != null) {
                fragment.dstNameView?.text = unit.getUnitName()
                fragment.dstRate = unit.getFactor()
                fragment.setDstUnitName(unit.getUnitKey())
                fragment.activity?.unitKey = unit.getUnitKey()
            }

            // After any pick the unfocused field is recomputed from the focused one, so a changed
            // unit on either side shows up at once. Matching keys copy the text unchanged.
            if (fragment.isDstFocusedState()) {
                val input = fragment.dstEditText?.text.toString()
                if (TextUtils.equals(fragment.getSrcUnitName(), fragment.getDstUnitName())) {
                    fragment.srcEditText?.setTextWithTypeFace(input)
                } else {
                    // The rate order is reversed here compared with the source-focused branch
                    // below, matching the order each TextWatcher uses for its own direction.
                    val converted = fragment.convertText(input, fragment.srcRate, fragment.dstRate)
                    fragment.srcEditText?.setTextWithTypeFace(ColorDisplay.formatWithGrouping(converted))
                }
            } else {
                val input = fragment.srcEditText?.text.toString()
                if (TextUtils.equals(fragment.getSrcUnitName(), fragment.getDstUnitName())) {
                    fragment.dstEditText?.setTextWithTypeFace(input)
                } else {
                    val converted = fragment.convertText(input, fragment.dstRate, fragment.srcRate)
                    fragment.dstEditText?.setTextWithTypeFace(ColorDisplay.formatWithGrouping(converted))
                }
            }
        }
    }

    /**
     * Inner class, so it reaches the fragment's fields directly; attached to both value fields in
     * bindViews.
     */
    inner class FocusChangeListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            val fragment = this@UnitConvertBaseFragment
            // Losing focus does nothing; the field gaining focus recolors both fields and takes
            // over the keypad.
            if (!hasFocus) return

            val activity = fragment.activity
            when (view.id) {
                R.id.unit_src_edit_text -> {
                    if (activity != null) {
                        // The focused field gets the primary color and the other the neutral
                        // color; both alphas are reset to 1 whether or not the activity exists.
                        fragment.srcEditText?.setTextColor(
                            COUIContextUtil.getAttrColor(activity, com.garberex.appcompat.R.attr.couiColorPrimary)
                        )
                        fragment.dstEditText?.setTextColor(
                            COUIContextUtil.getAttrColor(activity, R.attr.couiColorPrimaryNeutral)
                        )
                    }
                    fragment.srcEditText?.alpha = 1.0f
                    fragment.dstEditText?.alpha = 1.0f

                    // Colors are refreshed on every focus gain, but if the flag is already set the
                    // keypad is not re-initialized.
                    if (fragment.isSrcFocused) return
                    fragment.isSrcFocused = true
                    // Clearing the other flag is what keeps the two watchers from echoing: the
                    // destination watcher ignores the text the source watcher writes into it, and
                    // the other way round.
                    fragment.setDstFocused(false)
                    if (fragment.activity != null) {
                        // Points the keypad at this field's display so further key presses edit
                        // this field.
                        fragment.inputListener?.initWithDisplay(fragment.activity, fragment.srcDisplay, true)
                    } else {
                        LogUtils.debug("UnitConvertBaseFragment", "mActivity is null, mInputListener no setHandler")
                    }
                }
                R.id.unit_dst_edit_text -> {
                    if (activity != null) {
                        fragment.dstEditText?.setTextColor(
                            COUIContextUtil.getAttrColor(activity, com.garberex.appcompat.R.attr.couiColorPrimary)
                        )
                        fragment.srcEditText?.setTextColor(
                            COUIContextUtil.getAttrColor(activity, R.attr.couiColorPrimaryNeutral)
                        )
                    }
                    fragment.dstEditText?.alpha = 1.0f
                    fragment.srcEditText?.alpha = 1.0f

                    if (fragment.isDstFocused) return
                    fragment.setDstFocused(true)
                    fragment.isSrcFocused = false
                    if (fragment.activity != null) {
                        fragment.inputListener?.initWithDisplay(fragment.activity, fragment.dstDisplay, true)
                    } else {
                        LogUtils.debug("UnitConvertBaseFragment", "mActivity is null, mInputListener no setHandler")
                    }
                }
            }
        }
    }

    /**
     * Loads the unit keys, names and rates named by the activity. The background step writes into
     * the fragment's fields, and onPostExecute shows them and converts the source value.
     */
    class LoadRateTableTask(fragment: UnitConvertBaseFragment) :
        AsyncTask<Void, Void, Array<String>?>() {
        private val fragmentRef = WeakReference(fragment)

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Always returns null; the results travel through the fragment's fields, not the task
         * result. Returns early if the fragment or its activity is gone.
         */
        override fun doInBackground(vararg voids: Void?): Array<String>? {
            val fragment = fragmentRef.get() ?: return null
            var cursorSrc: Cursor? = null
            var cursorDst: Cursor? = null
            val ctx = fragment.activity ?: return null

            // The activity's keys replace whatever onCreate read from preferences, so this path
            // always converts between the activity's chosen pair.
            fragment.rateTableName = ctx.rateKey
            fragment.translationTableName = ctx.translationKey
            fragment.setSrcUnitName(ctx.srcUnit)
            fragment.setDstUnitName(ctx.destUnit)

            // Translations are looked up per language code, so unit names follow the device
            // language.
            val lang = CalculatorUtils.getLanguageCode(ctx)
            try {
                cursorSrc = UnitProviderHelper.queryTranslation(
                    ctx, fragment.translationTableName, lang, fragment.getSrcUnitName()
                )
                cursorDst = UnitProviderHelper.queryTranslation(
                    ctx, fragment.translationTableName, lang, fragment.getDstUnitName()
                )
                // The rate is read only when a translation row exists; a unit with no row keeps
                // its previous name and rate.
                if (cursorSrc != null && cursorSrc.moveToFirst()) {
                    // getColumnIndex gives -1 when the column is absent, so the name is left
                    // unchanged in that case.
                    val idx = cursorSrc.getColumnIndex("translation")
                    if (idx >= 0) fragment.srcTranslation = cursorSrc.getString(idx)
                    fragment.srcRate = UnitProviderHelper.queryRate(
                        ctx, fragment.rateTableName, fragment.getSrcUnitName()
                    )
                }
                if (cursorDst != null && cursorDst.moveToFirst()) {
                    val idx = cursorDst.getColumnIndex("translation")
                    if (idx >= 0) fragment.dstTranslation = cursorDst.getString(idx)
                    fragment.dstRate = UnitProviderHelper.queryRate(
                        ctx, fragment.rateTableName, fragment.getDstUnitName()
                    )
                }
            } catch (e: Exception) {
                // Any query failure is only logged; the cursors are still closed by the finally
                // block, and onPostExecute runs with whatever fields were set.
                LogUtils.error("UnitConvertBaseFragment", "doInBackground cursor query error")
            } finally {
                cursorSrc?.close()
                cursorDst?.close()
            }
            return null
        }

        override fun onPostExecute(result: Array<String>?) {
            super.onPostExecute(result)
            val fragment = fragmentRef.get() ?: return

            // Runs on the main thread, so the view updates are done here and not in
            // doInBackground.
            fragment.srcNameView?.text = fragment.srcTranslation
            fragment.dstNameView?.text = fragment.dstTranslation

            val ctx = fragment.activity ?: return
            // A non-empty srcUnitCount from the activity becomes the source value with grouping
            // separators; without it the source keeps its current text (usually the "1" from
            // bindViews) and only the colors are reset.
            if (!TextUtils.isEmpty(ctx.srcUnitCount)) {
                fragment.srcEditText?.setTextWithTypeFace(ColorDisplay.formatWithGrouping(ctx.srcUnitCount))
                fragment.srcEditText?.setTextColor(
                    COUIContextUtil.getAttrColor(ctx, com.garberex.appcompat.R.attr.couiColorPrimary)
                )
                fragment.dstEditText?.setTextColor(
                    COUIContextUtil.getAttrColor(ctx, R.attr.couiColorPrimaryNeutral)
                )
                fragment.dstEditText?.alpha = 1.0f
                fragment.srcEditText?.alpha = 1.0f
            } else {
                fragment.srcEditText?.setTextColor(
                    COUIContextUtil.getAttrColor(ctx, com.garberex.appcompat.R.attr.couiColorPrimary)
                )
                fragment.srcEditText?.alpha = 1.0f
                fragment.dstEditText?.setTextColor(
                    COUIContextUtil.getAttrColor(ctx, R.attr.couiColorPrimaryNeutral)
                )
                fragment.dstEditText?.alpha = 1.0f
            }

            // The destination is always recomputed from the source here, whichever field has
            // focus, with the destination rate passed first.
            val converted = fragment.convertText(
                fragment.srcEditText?.text.toString(),
                fragment.dstRate,
                fragment.srcRate
            )
            fragment.dstEditText?.setTextWithTypeFace(ColorDisplay.formatWithGrouping(converted))
        }
    }

    private fun loadDataAsync() {
        // The task is kept in loadTask so onDestroy can cancel it.
        loadTask = LoadRateTableTask(this).also { it.execute() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Builds the view tree into rootView; refreshLayout later rebuilds by calling
        // inflateLayout again and nesting the new rootView inside this first one.
        inflateLayout(inflater, container)
        return rootView
    }

    /**
     * Sizes the clear, delete and sign image buttons, routes their clicks and their frames' clicks
     * to inputListener, and forwards each frame's touches to the matching full-size button so both
     * show the same pressed state.
     */
    fun setupZoomButtons(view: View, clearBtnHeight: Float, deleteBtnHeight: Float,
                         signBtnSize: Float, signBtnWidth: Float, useCustomSize: Boolean) {
        val clearBtn = view.findViewById<COUIButton>(R.id.convert_clear)
        val deleteBtn = view.findViewById<COUIButton>(R.id.convert_delete)
        val signBtn = view.findViewById<COUIButton>(R.id.sign)

        // These image buttons and digit_0 are required; a layout without them throws here.
        val clearBtnImg = view.findViewById<COUIButton>(R.id.convert_zoom_clear_img)!!
        val deleteBtnImg = view.findViewById<COUIButton>(R.id.convert_zoom_delete_img)!!
        val signBtnImg = view.findViewById<COUIButton>(R.id.convert_zoom_sign_img)!!

        val digitBtn = view.findViewById<COUIButton>(R.id.digit_0)!!

        val isAutoMode = PrefsCache.isFlashCardZoom(activity)
        val zoomMode = PrefsCache.getAspectRatioType(activity)
        // Auto sizing needs flash-card zoom with an aspect-ratio type other than 3; it later stops
        // setZoomButtonSize from overriding the sizes.
        val isAutoSize = isAutoMode && zoomMode != 3

        val digitTextSize = digitBtn.textSize
        val minSizeDimen = CalculatorApplication.getAppContext().resources
            .getDimensionPixelOffset(R.dimen.dimens_4dp)

        // Flash-card zoom takes precedence over useCustomSize. The passed sizes are then ignored
        // and every image is a square from getSizedDimen scaled by sDefaultScale, except that the
        // delete image is 4dp shorter. For example 40 px scaled by 1.5 gives 60 px, so delete is
        // 60 minus 4dp tall and 60 wide.
        if (isAutoMode) {
            val defaultSize = CalculatorUtils.getSizedDimen(activity, zoomMode)
            val autoTextSize: Int = activity?.resources?.getDimensionPixelOffset(R.dimen.dimens_4dp) ?: 0
            val ratio: Float = CalculatorUtils.sDefaultScale.toFloat()
            val buttonSize = (defaultSize.toFloat() * ratio).toInt()
            setButtonSize(clearBtnImg!!, buttonSize, buttonSize)
            setButtonSize(deleteBtnImg!!, buttonSize - autoTextSize, buttonSize)
            setButtonSize(signBtnImg!!, buttonSize, buttonSize)
        } else if (useCustomSize) {
            val clearLayoutParams = clearBtnImg.layoutParams as FrameLayout.LayoutParams
            val deleteLayoutParams = deleteBtnImg.layoutParams as FrameLayout.LayoutParams
            val signLayoutParams = signBtnImg.layoutParams as FrameLayout.LayoutParams

            clearLayoutParams.width = clearBtnHeight.toInt()
            clearLayoutParams.height = clearBtnHeight.toInt()
            deleteLayoutParams.height = deleteBtnHeight.toInt()
            val sizeWidth = signBtnWidth.toInt()
            deleteLayoutParams.width = sizeWidth
            val signHeight = signBtnSize.toInt()
            signLayoutParams.height = signHeight
            signLayoutParams.width = sizeWidth

            clearBtnImg.layoutParams = clearLayoutParams
            deleteBtnImg.layoutParams = deleteLayoutParams
            signBtnImg.layoutParams = signLayoutParams
        }

        val clearFrameLayout = view.findViewById<InterceptFrameLayout>(R.id.frameLayout_convert_clear)!!
        val clearImgFrame = view.findViewById<InterceptFrameLayout>(R.id.frameLayout_convert_zoom_delete)!!
        val deleteImgFrame = view.findViewById<InterceptFrameLayout>(R.id.convert_zoom_sign)!!

        // Every clickable piece of the zoom keys sends its click to the same key listener, so a
        // tap on either the image or its frame counts as the key.
        clearFrameLayout.setOnClickListener(inputListener)
        clearImgFrame.setOnClickListener(inputListener)
        clearBtnImg.setOnClickListener(inputListener)
        deleteBtnImg.setOnClickListener(inputListener)
        deleteImgFrame.setOnClickListener(inputListener)
        signBtnImg.setOnClickListener(inputListener)

        // Key-up feedback is turned off on the image, and the full-size button is linked to it
        // through setAssociationView.
        clearBtnImg.setKeyUpFeedback(false)
        clearBtn?.setAssociationView(clearBtnImg)
        // Without auto size, custom size or a zero size, this resets the image to the minimum zoom
        // dimensions.
        setZoomButtonSize(signBtnSize, clearBtnImg, useCustomSize, isAutoSize)
        // The listener returns false so the frame still handles the click itself; it only copies
        // the frame's move-down state and the event to the paired button.
        clearFrameLayout.setOnTouchListener { _, event ->
            clearBtn?.setMoveDown(clearFrameLayout.getMoveDown())
            clearBtn?.onTouchEvent(event)
            false
        }

        deleteBtnImg.setKeyUpFeedback(false)
        deleteBtn?.setAssociationView(deleteBtnImg)
        setZoomButtonSize(signBtnSize, deleteBtnImg, useCustomSize, isAutoSize)
        clearImgFrame.setOnTouchListener { _, event ->
            deleteBtn?.setMoveDown(clearImgFrame.getMoveDown())
            deleteBtn?.onTouchEvent(event)
            false
        }

        signBtnImg.setKeyUpFeedback(false)
        signBtn?.setAssociationView(signBtnImg)
        setZoomButtonSize(signBtnSize, signBtnImg, useCustomSize, isAutoSize)
        deleteImgFrame.setOnTouchListener { _, event ->
            signBtn?.setMoveDown(deleteImgFrame.getMoveDown())
            signBtn?.onTouchEvent(event)
            false
        }
    }

    /**
     * A width of 0 means no size was available, so both dimensions fall back to the minimum zoom
     * image dimens and the height argument is ignored.
     */
    fun setButtonSize(button: COUIButton, height: Int, width: Int) {
        val params = button.layoutParams
        if (width == 0) {
            params.height = CalculatorApplication.getAppContext().resources
                .getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_min)
            params.width = CalculatorApplication.getAppContext().resources
                .getDimensionPixelOffset(R.dimen.zoom_convert_button_image_width_min)
        } else {
            params.height = height
            params.width = width
        }
        button.layoutParams = params
    }

    /**
     * Resets the field to "1" and picks its text size. Under flash-card zoom with an aspect-ratio
     * type other than 3 it sets only the text and keeps the current size.
     */
    private fun updateTextSize(editText: EditText?) {
        val screenSize = LayoutUtils.resolveScreenSize(activity, false)
        val zoomMode = PrefsCache.getWindowModeType(activity)
        if (PrefsCache.isFlashCardZoom(activity) && PrefsCache.getAspectRatioType(activity) != 3) {
            editText?.setText("1")
            return
        }
        // A screen size whose second entry is under 480dp forces the
        // multi_currency_name_src_display size, just as when fitsLayout accepts the layout;
        // otherwise TD18 is used.
        val isSmallWidth = DensityUtils.pxToDp(activity, screenSize[1]) < 480
        val isTwoPanes = LayoutUtils.fitsLayout(activity, screenSize, zoomMode, false) || isSmallWidth

        // The zoom branch above tolerates a null field via the safe call; past this point a null
        // field returns before any text is set.
        if (editText == null) return
        editText.setText("1")
        if (isTwoPanes) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                CalculatorApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.multi_currency_name_src_display).toFloat())
        } else {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                CalculatorApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.TD18).toFloat())
        }
    }

    /**
     * Fields start non-focusable, so a click must first make the view focusable before
     * requestFocus can trigger FocusChangeListener. A field that already has focus is left alone.
     */
    private fun requestFocusOnView(view: View) {
        if (!view.hasFocus()) {
            view.isFocusable = true
            view.isFocusableInTouchMode = true
            view.requestFocus()
        }
    }

    /**
     * Finds the field views, wires focus, click, long-click and unit-name picker listeners, sets
     * the source to "1", and points the keypad at the source display. The watchers are added after
     * the "1", so that first write converts nothing.
     */
    fun bindViews(parentView: View?, isMultiWindow: Boolean) {
        val screenClass = PrefsCache.getWindowModeType(activity)
        // Tablet in window mode 0 without flash-card zoom uses the twelve-column landscape
        // placement.
        if (PrefsCache.isTablet() && screenClass == 0 && !PrefsCache.isFlashCardZoom(activity) && parentView != null) {
            setupLandscapeZoom(parentView)
        }

        bindFieldViews(parentView, isMultiWindow)

        // Keeping both fields non-focusable at bind time means neither gains focus on its own;
        // focus comes only from a click through onClick.
        srcEditText?.isFocusable = false
        srcEditText?.onFocusChangeListener = focusListener
        srcEditText?.setOnClickListener(this)

        dstEditText?.isFocusable = false
        dstEditText?.onFocusChangeListener = focusListener
        dstEditText?.setOnClickListener(this)

        updateTextSize(srcEditText)

        srcEditText?.autoFitText(activity)
        // Until a field is clicked the keypad writes into the source display.
        inputListener?.initWithDisplay(activity, srcDisplay, false)

        parentView?.findViewById<View>(R.id.unit_src_linear_layout)?.setOnClickListener { view: View ->
            showSrcUnitPicker(view)
        }
        parentView?.findViewById<View>(R.id.unit_dst_linear_layout)?.setOnClickListener { view: View ->
            showDstUnitPicker(view)
        }

        bindLongClicks()
        addInputWatchers()

        // The source is cleared last, so it keeps the focus and a load converts from it.
        dstDisplay?.clear()
        srcDisplay?.clear()
    }

    /**
     * Applies the flash-card zoom text and padding sizes, using the second keyboard dimension as
     * the height.
     */
    private fun updateKeyboardPadding() {
        val mode = PrefsCache.getAspectRatioType(activity)
        val windowSize = PrefsCache.getKeyboardDimensions(activity)
        applyTextSizes(rootView, windowSize[1], mode)
    }

    /**
     * Finds the keypad grid, resizes it on tablets and large folded screens outside multi-window,
     * then initializes its keys with inputListener.
     */
    fun setupKeyboardView(keyboardContainer: View?, isMultiWindow: Boolean) {
        keyboardGrid = keyboardContainer?.findViewById<ConvertGrid>(R.id.input_land)

        val act = activity
        if (act != null) {
            val isTabletScene = PrefsCache.isTabletType(act)
            // Phones and any multi-window state keep the grid's layout height as inflated.
            val shouldAdjustLayout =
                (isTabletScene || PrefsCache.isLargeScreenFolded(act.baseContext)) && !isMultiWindow

            if (shouldAdjustLayout) {
                val layoutParams = keyboardGrid?.layoutParams
                // Zoom type 4 in landscape uses the oslo keyboard height; otherwise a wide fold
                // screen gets the max fold height and others the regular fold height.
                if (PrefsCache.getZoomType(act) == 4 && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutParams?.height = resources.getDimensionPixelSize(R.dimen.oslo_multi_medium_keyboard_height)
                } else {
                    if (CalculatorUtils.isWideFoldScreen(activity, isTabletScene)) {
                        layoutParams?.height = resources.getDimensionPixelSize(R.dimen.max_calculator_keyboard_fold_height)
                    } else {
                        layoutParams?.height = resources.getDimensionPixelSize(R.dimen.calculator_keyboard_fold_height)
                    }
                }
                // adjustKeyboardHeight may shrink the height and always sets padding, so it runs
                // before the params are assigned back.
                adjustKeyboardHeight(act, layoutParams)
                keyboardGrid?.layoutParams = layoutParams
            }
            // Key binding happens only when the activity exists; without it the keypad has no
            // listener.
            CalculatorUtils.initKeyboard(keyboardGrid, inputListener, activity, true)
        }

        val tempConvertTitle = resources.getString(R.string.temperature_convert)
        // The sign key and its zoom counterpart are shown only when the activity's title equals
        // the temperature-convert string, since only that converter needs negative values.
        if (tempConvertTitle == activity?.convertTitle) {
            val signButton = keyboardGrid?.findViewById<View>(R.id.sign)
            val signFrame = keyboardGrid?.findViewById<View>(R.id.sign_frame)
            signButton?.visibility = View.VISIBLE
            signFrame?.visibility = View.VISIBLE

            val signZoomButton = keyboardGrid?.findViewById<View>(R.id.convert_zoom_sign)
            signZoomButton?.visibility = View.VISIBLE
        }

        val decimalPointBtn = keyboardGrid?.findViewById<TextView>(R.id.dec_point)
        // The decimal key shows the separator DecimalSeparator reports, so keypad input and the
        // formatted fields use the same character.
        decimalPointBtn?.text = DecimalSeparator.getDecimalSeparator()
    }

    /**
     * Finds the name, value, display and arrow views, applies the default colors, and on tablet or
     * folded screens in full layout adds fold margins and a wider name limit.
     */
    fun bindFieldViews(view: View?, isMultiWindow: Boolean) {
        srcNameView = view?.findViewById<TextView>(R.id.unit_src_name)
        dstNameView = view?.findViewById<TextView>(R.id.unit_dst_name)

        srcEditText = view?.findViewById<ColorAdjustSizeEditText>(R.id.unit_src_edit_text)
        // Clearing the movement method stops the field from scrolling or moving a cursor on touch;
        // the fields are edited only through the keypad.
        srcEditText?.movementMethod = null
        dstEditText = view?.findViewById<ColorAdjustSizeEditText>(R.id.unit_dst_edit_text)
        dstEditText?.movementMethod = null

        // At bind time the source shows the focused color and the destination the neutral one,
        // whichever field was focused before.
        srcEditText?.setTextColor(
            COUIContextUtil.getAttrColor(context, com.garberex.appcompat.R.attr.couiColorPrimary)
        )
        dstEditText?.setTextColor(
            COUIContextUtil.getAttrColor(context, R.attr.couiColorPrimaryNeutral)
        )
        srcEditText?.alpha = 1.0f
        dstEditText?.alpha = 1.0f

        srcDisplay = view?.findViewById<ColorDisplay>(R.id.unit_src_display)
        dstDisplay = view?.findViewById<ColorDisplay>(R.id.unit_dst_display)
        srcDisplay?.configureEditor()
        dstDisplay?.configureEditor()

        srcNextIcon = view?.findViewById<ImageView>(R.id.unit_src_next)
        dstNextIcon = view?.findViewById<ImageView>(R.id.unit_dst_next)

        // True when the flash-card zoom pad is in use; fold margins and auto text sizing are
        // skipped then.
        val hasZoomPad = PrefsCache.isFlashCardZoom(activity) && PrefsCache.getAspectRatioType(activity) != 3

        activity?.let {
            val useTabletOrFold = PrefsCache.isTabletType(it) || PrefsCache.isLargeScreenFolded(it)
            if (useTabletOrFold && !isMultiWindow && !hasZoomPad) {
                val srcContainer = view?.findViewById<LinearLayout>(R.id.unit_src_relative_layout)
                val dstContainer = view?.findViewById<LinearLayout>(R.id.unit_dst_relative_layout)

                // Both containers get the same start and end fold margins; the destination also
                // gets top and bottom margins that set its spacing below the source.
                setupSrcLayout(srcContainer)

                val dstLayoutParams = dstContainer?.layoutParams as LinearLayout.LayoutParams
                dstLayoutParams.setMargins(
                    resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_start),
                    resources.getDimensionPixelOffset(R.dimen.convert_fold_item_margin_top),
                    resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_end),
                    resources.getDimensionPixelSize(R.dimen.convert_item_margin_padding_bottom)
                )
                dstContainer?.layoutParams = dstLayoutParams
                setupSrcLayout(dstContainer)

                srcNameView?.maxWidth = resources.getDimensionPixelSize(R.dimen.convert_text_view_fold_max_width)
                dstNameView?.maxWidth = resources.getDimensionPixelSize(R.dimen.convert_text_view_fold_max_width)
            }

            // In right-to-left layouts both arrows are replaced with the mirrored drawable.
            if (CalculatorUtils.isRtl()) {
                val drawable = it.getDrawable(R.drawable.coui_btn_next_rtl)
                if (drawable != null) {
                    srcNextIcon?.setImageDrawable(drawable)
                    dstNextIcon?.setImageDrawable(drawable)
                }
            }

            // Automatic name sizing runs only in the full layout; multi-window and zoom layouts
            // keep their fixed name sizes.
            if (!isMultiWindow && !hasZoomPad) {
                CalculatorUtils.setAutoTextSize(srcNameView, it, textSizeRes, 2)
                CalculatorUtils.setAutoTextSize(dstNameView, it, textSizeRes, 2)
            }
        }
    }

    private fun addInputWatchers() {
        // Converts the source into the destination as the user types. Only when the source is
        // focused, so text written into the source by the destination watcher or by a restore does
        // not convert back.
        srcEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (isSrcFocused) {
                    val input = s.toString()
                    // Equal keys copy the raw text without grouping; different keys write the
                    // converted value with grouping separators.
                    if (TextUtils.equals(getSrcUnitName(), getDstUnitName())) {
                        dstEditText?.setTextWithTypeFace(input)
                    } else {
                        val converted = convertText(input, dstRate, srcRate)
                        dstEditText?.setTextWithTypeFace(ColorDisplay.formatWithGrouping(converted))
                    }
                }
            }
        })

        // Mirror of the source watcher for the destination, with the rate order swapped.
        dstEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (isDstFocusedState()) {
                    val input = s.toString()
                    if (TextUtils.equals(getSrcUnitName(), getDstUnitName())) {
                        srcEditText?.setTextWithTypeFace(input)
                    } else {
                        val converted = convertText(input, srcRate, dstRate)
                        srcEditText?.setTextWithTypeFace(ColorDisplay.formatWithGrouping(converted))
                    }
                }
            }
        })
    }

    private fun bindLongClicks() {
        // A long press on either field copies that field's full text.
        srcEditText?.setOnLongClickListener { view: View ->
            copySrcToClipboard(view)
        }
        dstEditText?.setOnLongClickListener { view: View ->
            copyDstToClipboard(view)
        }
    }

    /**
     * Returns true even without a clipboard service, so the long press is always consumed and the
     * field never opens its own selection menu.
     */
    private fun copySrcToClipboard(view: View?): Boolean {
        val text = srcEditText?.text.toString()
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("unit_clip_label", text))
            showCopiedToast()
        }
        return true
    }

    private fun copyDstToClipboard(view: View?): Boolean {
        val text = dstEditText?.text.toString()
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("unit_clip_label", text))
            showCopiedToast()
        }
        return true
    }

    /**
     * isFastClick stops double taps from opening two sheets. Kind 0 marks the source and the
     * current source key is passed as the selection.
     */
    private fun showSrcUnitPicker(view: View) {
        if (CalculatorUtils.isFastClick()) return
        val rateKey = activity?.rateKey
        val sheet = ChooseUnitFragment.newInstance(
            0, rateKey, activity?.translationKey,
            srcUnitName, null
        )
        sheet.setCallback(unitSelectListener)
        val mainPanel = MaxHeightPanelFragment.newInstance(R.string.choose_unit)
        mainPanel.fragment = sheet
        showPanel(mainPanel)
    }

    /**
     * Kind 1 marks the destination; only the destination key is passed.
     */
    private fun showDstUnitPicker(view: View) {
        if (CalculatorUtils.isFastClick()) return
        val rateKey = activity?.rateKey
        val sheet = ChooseUnitFragment.newInstance(
            1, rateKey, activity?.translationKey,
            null, dstUnitName
        )
        sheet.setCallback(unitSelectListener)
        val mainPanel = MaxHeightPanelFragment.newInstance(R.string.choose_unit)
        mainPanel.fragment = sheet
        showPanel(mainPanel)
    }

    /**
     * Any open sheet is dismissed first. The tag "bottom sheet" is what setupKeyboardSheet
     * searches for after the fragment is recreated.
     */
    private fun showPanel(panel: COUIPanelFragment) {
        chooseUnitSheet?.dismiss()
        chooseUnitSheet = COUIBottomSheetDialogFragment().apply {
            setIsShowInMaxHeight(true)
        }
        chooseUnitSheet?.setMainPanelFragment(panel)
        chooseUnitSheet?.show(childFragmentManager, "bottom sheet")
    }

    /**
     * Applies the fold start and end margins; used for both unit containers.
     */
    private fun setupSrcLayout(container: View?) {
        val params = container?.layoutParams as LinearLayout.LayoutParams
        params.setMarginStart(resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_start))
        params.setMarginEnd(resources.getDimensionPixelSize(R.dimen.fold_convert_display_padding_end))
        container?.layoutParams = params
    }

    /**
     * Sets the image to the minimum zoom dimensions only when there is no auto size, no custom
     * size and a non-zero size.
     */
    fun setZoomButtonSize(btnSize: Float, button: COUIButton, hasSignBtn: Boolean, isAutoSize: Boolean) {
        if (isAutoSize || (btnSize == 0f) || hasSignBtn) {
            return
        }
        val params = button.layoutParams
        params.height = CalculatorApplication.getAppContext().resources
            .getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_min)
        params.width = CalculatorApplication.getAppContext().resources
            .getDimensionPixelOffset(R.dimen.zoom_convert_button_image_width_min)
        button.layoutParams = params
    }

    /**
     * Builds the whole view tree. It clears cached preferences and bitmaps, picks a layout, sets
     * up the keypad, binds the fields, restores backed-up text and units, reattaches the picker
     * callback and sizes the zoom keys. refreshLayout calls it again on every rebuild.
     */
    fun inflateLayout(inflater: LayoutInflater, container: ViewGroup?) {
        LogUtils.debug("UnitConvertBaseFragment", "initview")
        // Cached metrics are cleared first so the layout checks below read values for the current
        // window.
        PrefsCache.clear(activity)
        BitmapCache.clear()

        textSizeRes = R.dimen.TD09

        var isMultiWindow = false

        val screenSize = LayoutUtils.resolveScreenSize(activity, true)

        isSmallScreen = PrefsCache.isPadNineToOneSplit(activity)

        if (PrefsCache.isFlashCardZoom(activity)) {
            isFoldState = true
            inflateZoomLayout(inflater, container)
        } else {
            isFoldState = false
            val mode = PrefsCache.getWindowModeType(activity)

            val isLandscapeOnPhone =
                !PrefsCache.isTabletType(activity) && mode == 0 && !PrefsCache.isTabletDevice()
            val needsMultiWindow = mode != 3 && mode != 4

            // && binds tighter than ||, so a phone in window mode 0 always takes the multi-window
            // layout; otherwise the activity must be in multi-window mode with a window mode other
            // than 3 or 4.
            if (activity != null && activity?.isInMultiWindowMode == true && needsMultiWindow || isLandscapeOnPhone) {
                // The screen size must be non-null on this path.
                inflateMultiWindowLayout(inflater, container, screenSize!!, mode)
                isMultiWindow = true
            } else {
                rootView = inflater.inflate(R.layout.unit_convert_base_fragment, container, false)
                applyRippleAndRadius(rootView, R.dimen.dimens_16dp, R.dimen.dimens_16dp)
            }
        }

        if (isMultiWindow) {
            // Multi-window layouts carry their own keypad stub; the others get one picked by
            // setupKeyboardLayout.
            rootView?.findViewById<ViewStub>(R.id.multi_convert_input_board)?.visibility = View.VISIBLE
        } else {
            setupKeyboardLayout(rootView)
        }

        activity?.resetToolbar()
        setupKeyboardView(rootView, isMultiWindow)
        // bindViews sets the source to "1", so the backed-up texts below must come after it to
        // take effect.
        bindViews(rootView, isMultiWindow)

        if (isFoldState) {
            updateKeyboardPadding()
        }

        // setText fires the watcher, so with a restored focus flag the other field is recomputed
        // from the restored value.
        if (srcInputText != null) {
            srcEditText?.setText(ColorDisplay.normalizeSeparators(srcInputText))
        }
        if (dstInputText != null) {
            dstEditText?.setText(ColorDisplay.normalizeSeparators(dstInputText))
        }

        // May start an async load that later overwrites names and values.
        restoreUnitData()
        // The sheet and its picker survive recreation in childFragmentManager, but the callback
        // does not, so it is set again here.
        setupKeyboardSheet()

        if (PrefsCache.isFlashCardZoom(activity) || isMultiWindow) {
            rootView?.let { initAssociationViews(it, isMultiWindow) }
        } else {
            rootView?.let { initAssociationViews(it, false) }
        }

        val refresh = rootView?.findViewById<LinearLayout>(R.id.refresh_list_header)
        // With fold remapping turned off, the refresh header gets the horizontal padding for that
        // screen and no vertical padding.
        if (refresh != null && CalculatorUtils.isFoldRemapDisplayDisabled(context)) {
            val paddingHorizontal = resources.getDimensionPixelOffset(R.dimen.multi_port_convert_layout_padding_start_end_dragonfly)
            val paddingVertical = 0
            refresh.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        }
    }

    /**
     * Inflates the multi-window layout and picks one of three header stubs. A layout that
     * fitsLayout accepts gets the smaller header; otherwise a second screen dimension under 460dp
     * gets the port header and a taller one gets the max-port header with per-mode sizes.
     */
    fun inflateMultiWindowLayout(inflater: LayoutInflater, container: ViewGroup?, screenSize: IntArray, mode: Int) {
        rootView = inflater.inflate(R.layout.multi_unit_convert_base_fragment, container, false)

        if (!LayoutUtils.fitsLayout(activity, screenSize, mode, false)) {
            if (DensityUtils.pxToDp(activity, screenSize[1]) < 460) {
                val stub = rootView?.findViewById<ViewStub>(R.id.multi_port_refresh_list_header)
                stub?.visibility = View.VISIBLE

                applyRippleAndRadius(rootView, R.dimen.dimens_12dp, R.dimen.dimens_12dp)
            } else {
                val stub = rootView?.findViewById<ViewStub>(R.id.multi_max_port_refresh_list_header)
                stub?.visibility = View.VISIBLE
                // Window mode 0 gives the unit containers a fixed 93dp height; mode 5 only adds a
                // 12dp top margin to the source container.
                if (mode == 0) {
                    rootView?.let { root ->
                        val relativeLayout = root.findViewById<LinearLayout>(R.id.unit_src_relative_layout)!!
                        val layoutParams = relativeLayout.layoutParams as LinearLayout.LayoutParams
                        layoutParams.height = resources.getDimensionPixelOffset(R.dimen.dimens_93dp)
                        relativeLayout.layoutParams = layoutParams

                        val dstLayout = root.findViewById<LinearLayout>(R.id.unit_dst_relative_layout)!!
                        val dstLayoutParams = relativeLayout.layoutParams as LinearLayout.LayoutParams
                        dstLayoutParams.height = resources.getDimensionPixelOffset(R.dimen.dimens_93dp)
                        dstLayoutParams.setMargins(0, resources.getDimensionPixelOffset(R.dimen.dimens_12dp), 0, 0)
                        dstLayout.layoutParams = dstLayoutParams
                        applyRippleAndRadius(rootView, R.dimen.dimens_12dp, R.dimen.dimens_12dp)
                    }
                } else if (mode == 5) {
                    rootView?.let { root ->
                        val relativeLayout = root.findViewById<LinearLayout>(R.id.unit_src_relative_layout)!!
                        val layoutParams = relativeLayout.layoutParams as LinearLayout.LayoutParams
                        layoutParams.setMargins(0, resources.getDimensionPixelOffset(R.dimen.dimens_12dp), 0, 0)
                        relativeLayout.layoutParams = layoutParams
                        applyRippleAndRadius(rootView, R.dimen.dimens_12dp, R.dimen.dimens_12dp)
                    }
                } else {
                    rootView?.let { root ->
                        applyRippleAndRadius(root, R.dimen.dimens_12dp, R.dimen.dimens_12dp)
                    }
                }
            }
        } else {
            val stub = rootView?.findViewById<ViewStub>(R.id.multi_smaller_refresh_list_header)
            stub?.visibility = View.VISIBLE
            val content = rootView?.findViewById<LinearLayout>(R.id.content)
            val params = content?.layoutParams as? ViewGroup.MarginLayoutParams
            if (params != null) {
                val marginTop = resources.getDimensionPixelOffset(R.dimen.dimens_10dp)
                // The content top margin grows with the fold progress: 8dp plus that fraction of
                // 10dp. For example, at density 3 with a progress of 0.5, 24 px plus 15 px gives
                // 39 px.
                val scaledMargin = (LayoutUtils.getFoldProgress(activity) * marginTop).toInt()
                params.topMargin = resources.getDimensionPixelOffset(R.dimen.dimens_8dp) + scaledMargin
                content?.layoutParams = params
            }
            applyRippleAndRadius(rootView, R.dimen.dimens_12dp, R.dimen.dimens_12dp)
        }
    }

    /**
     * Picks the flash-card zoom layout. Aspect-ratio type 3 uses the default layout only when the
     * keyboard dimensions have three entries; other types use the max layout below 448 and the min
     * layout otherwise.
     */
    fun inflateZoomLayout(inflater: LayoutInflater, container: ViewGroup?) {
        val mode = PrefsCache.getAspectRatioType(context)
        val windowSize = PrefsCache.getKeyboardDimensions(activity)
        if (mode == 3) {
            if (windowSize.size == 3) {
                rootView = inflater.inflate(R.layout.zoom_unit_convert_base_fragment_default, container, false)

                applyRippleAndRadius(rootView, R.dimen.dimens_16dp, R.dimen.dimens_16dp)

                val contentLayout = rootView?.findViewById<LinearLayout>(R.id.ll_content)
                val params = contentLayout?.layoutParams as ViewGroup.MarginLayoutParams
                // Screen class 1 gets the fold start and end margins around the content; other
                // classes get none.
                if (LayoutUtils.getScreenClass(activity) == 1) {
                    params.marginStart = resources.getDimensionPixelOffset(R.dimen.unit_more_function_fold_start_end_margin)
                    params.marginEnd = resources.getDimensionPixelOffset(R.dimen.unit_more_function_fold_start_end_margin)
                } else {
                    params.marginStart = resources.getDimensionPixelOffset(R.dimen.dimens_0dp)
                    params.marginEnd = resources.getDimensionPixelOffset(R.dimen.dimens_0dp)
                }
                contentLayout?.layoutParams = params
            }
        } else {
            if (windowSize[1] < 448) {
                rootView = inflater.inflate(R.layout.land_zoom_unit_fragment_max, container, false)
            } else {
                rootView = inflater.inflate(R.layout.land_zoom_unit_fragment_min, container, false)
            }

            applyRippleAndRadius(rootView, R.dimen.dimens_16dp, R.dimen.dimens_16dp)
        }
    }

    /**
     * Places the two unit containers for tablet landscape on a twelve-column grid with 40dp side
     * margins and 12dp gutters.
     */
    fun setupLandscapeZoom(rootView: View) {
        val startMargin = resources.getDimensionPixelOffset(R.dimen.dimens_40dp)
        val endMargin = resources.getDimensionPixelOffset(R.dimen.dimens_40dp)
        val itemGap = resources.getDimensionPixelOffset(R.dimen.dimens_12dp)
        val itemSpacing = resources.getDimensionPixelOffset(R.dimen.dimens_16dp)

        val srcLayout = rootView.findViewById<LinearLayout>(R.id.unit_src_relative_layout)!!
        val dstLayout = rootView.findViewById<LinearLayout>(R.id.unit_dst_relative_layout)!!

        val srcItemName = rootView.findViewById<LinearLayout>(R.id.unit_src_linear_layout)!!
        val dstItemName = rootView.findViewById<LinearLayout>(R.id.unit_dst_linear_layout)!!

        val srcLayoutParams = srcLayout.layoutParams as LinearLayout.LayoutParams
        val dstLayoutParams = dstLayout.layoutParams as LinearLayout.LayoutParams
        val srcItemLayoutParams = srcItemName.layoutParams as LinearLayout.LayoutParams
        val dstItemLayoutParams = dstItemName.layoutParams as LinearLayout.LayoutParams

        val screenSize = LayoutUtils.resolveScreenSize(context, true)
        // Container height is half of a share of the screen height minus one gutter: 22% when the
        // width is over 840dp, else a quarter. For a height of 1600 px and a 36 px gutter: (352 -
        // 36) / 2 = 158, or (400 - 36) / 2 = 182.
        val containerHeight: Number =
            if (DensityUtils.pxToDp(context, screenSize[0]) > 840) {
                (screenSize[1] * 0.22 - itemGap) / 2
            } else {
                ((screenSize[1] / 4) - itemGap) / 2
            }

        // Width of one of twelve columns between the side margins
        val availableWidth = screenSize[0] - startMargin - endMargin - (itemGap * 11)
        // For example, 2560 px wide at density 2: 2560 - 80 - 80 - 264 = 2136, so one column is
        // 178 px.
        val gap = availableWidth / 12

        // With rotation matched, the containers are a fixed 96dp tall and indented by two columns
        // plus two gutters on each side: (178 + 24) * 2 = 404, so the start margin is 80 + 404 =
        // 484 px.
        if (CalculatorUtils.isRotationMatched(context)) {
            srcLayoutParams.height = resources.getDimensionPixelOffset(R.dimen.dimens_96dp)
            dstLayoutParams.height = resources.getDimensionPixelOffset(R.dimen.dimens_96dp)
            val columnOffset = (gap + itemGap) * 2
            val marginLeft = startMargin + columnOffset
            val marginRight = endMargin + columnOffset
            srcLayoutParams.setMargins(marginLeft, 0, marginRight, 0)
            dstLayoutParams.setMargins(marginLeft, itemSpacing, marginRight, 0)
        } else {
            srcLayoutParams.height = containerHeight.toInt()
            dstLayoutParams.height = containerHeight.toInt()
            srcLayoutParams.setMargins(startMargin, 0, endMargin, 0)
            dstLayoutParams.setMargins(startMargin, itemSpacing, endMargin, 0)
            srcItemLayoutParams.setMargins(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.dimens_7dp))
            dstItemLayoutParams.setMargins(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.dimens_7dp))
            srcItemName.layoutParams = srcItemLayoutParams
            dstItemName.layoutParams = dstItemLayoutParams
        }
        srcLayout.layoutParams = srcLayoutParams
        dstLayout.layoutParams = dstLayoutParams
    }

    /**
     * Picks the zoom-key sizes passed to setupZoomButtons: from the keyboard dimensions under
     * flash-card zoom, scaled by ConvertGrid.zoomScale in multi-window, and zeros otherwise.
     */
    fun initAssociationViews(rootView: View, isMultiWindow: Boolean) {
        val zoomBtnHeightPadding: Int = resources.getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height)
        val zoomBtnWidthPadding: Int = resources.getDimensionPixelOffset(R.dimen.zoom_convert_button_image_width)
        val deleteImgHeight: Int = resources.getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_del)
        val clearImgHeight: Int = resources.getDimensionPixelOffset(R.dimen.zoom_convert_button_image_height_cls)

        if (PrefsCache.isFlashCardZoom(activity)) {
            val screenSize = PrefsCache.getKeyboardDimensions(activity)
            // Only three-entry keyboard dimensions are handled. A second entry under 520 passes
            // the base dimens without custom sizing, one over 700 passes fixed dp values, and
            // anything between scales the base dimens by the third entry.
            if (screenSize.size == 3) {
                if (screenSize[1] < 520) {
                    setupZoomButtons(rootView, clearImgHeight * 1.0f, deleteImgHeight * 1.0f,
                        zoomBtnHeightPadding * 1.0f, zoomBtnWidthPadding * 1.0f, false)
                } else if (screenSize[1] > 700) {
                    val deleteBtnThreeBoxHeight = resources.getDimensionPixelOffset(R.dimen.dimens_31dp)
                    val deleteBtnThreeBoxWidth = resources.getDimensionPixelOffset(R.dimen.dimens_31dp)

                    val clearBtnThreeBoxWidth = resources.getDimensionPixelOffset(R.dimen.dimens_26dp)
                    val signThreeboxBtnHeight = resources.getDimensionPixelOffset(R.dimen.dimens_34dp)
                    setupZoomButtons(rootView, signThreeboxBtnHeight.toFloat(), clearBtnThreeBoxWidth.toFloat(),
                        deleteBtnThreeBoxHeight.toFloat(), deleteBtnThreeBoxWidth.toFloat(), true)
                } else {
                    val targetRatio = screenSize[2].toFloat()
                    setupZoomButtons(rootView, clearImgHeight * targetRatio, deleteImgHeight * targetRatio,
                        targetRatio * zoomBtnHeightPadding, targetRatio * zoomBtnWidthPadding, true)
                }
            }
        } else if (isMultiWindow) {
            // Scales of at least 0.3 are raised by 0.1 and the result is capped at 1. For example
            // 0.5 becomes 0.6, 0.95 becomes 1, and 0.2 stays 0.2.
            var scaleImg = ConvertGrid.zoomScale
            LogUtils.debug("UnitConvertBaseFragment", "initAssociationView: scaleImg = $scaleImg")
            if (ConvertGrid.zoomScale >= 0.3f) {
                if (PrefsCache.isFlashCardZoom(activity) && !PrefsCache.isOs34PocketStudio()) {
                    scaleImg = (scaleImg + 0.1f) * 2
                } else {
                    scaleImg += 0.1f
                }
            }
            if (scaleImg > 1) {
                scaleImg = 1f
            }
            setupZoomButtons(rootView, clearImgHeight * scaleImg, deleteImgHeight * scaleImg,
                scaleImg * zoomBtnHeightPadding, scaleImg * zoomBtnWidthPadding, true)
        } else {
            // Zero sizes with no custom sizing leave every layout param as inflated;
            // setupZoomButtons still wires clicks and touches.
            setupZoomButtons(rootView, 0.0f, 0.0f, 0.0f, 0.0f, false)
        }
    }

    /**
     * Tablets and large folded screens inflate the unfold keypad stub, others the regular one.
     */
    fun setupKeyboardLayout(rootView: View?) {
        val act = activity
        if (PrefsCache.isTabletType(act) || PrefsCache.isLargeScreenFolded(act)) {
            rootView?.findViewById<ViewStub>(R.id.unfold_convert_input_board)?.visibility = View.VISIBLE
        } else {
            rootView?.findViewById<ViewStub>(R.id.convert_input_board)?.visibility = View.VISIBLE
        }
    }

    /**
     * Rounds the corners of both unit containers and gives both name rows a press ripple; a
     * missing view is skipped.
     */
    fun applyRippleAndRadius(rootView: View?, radius: Int, offset: Int) {
        if (rootView == null) return

        val dstLayout = rootView.findViewById<View>(R.id.unit_dst_relative_layout)
        val srcLayout = rootView.findViewById<View>(R.id.unit_src_relative_layout)

        if (dstLayout != null) CalculatorUtils.applyRoundCorner(dstLayout, radius, offset, 0.99f)
        if (srcLayout != null) CalculatorUtils.applyRoundCorner(srcLayout, radius, offset, 0.99f)

        rootView.findViewById<View>(R.id.unit_dst_linear_layout)?.let {
            COUITextViewCompatUtil.setPressRippleDrawable(it, false)
        }
        rootView.findViewById<View>(R.id.unit_src_linear_layout)?.let {
            COUITextViewCompatUtil.setPressRippleDrawable(it, false)
        }
    }

    /**
     * Finds a sheet restored under the "bottom sheet" tag, walks down through its main panel to
     * the picker, and sets the picker's callback to the current listener.
     */
    fun setupKeyboardSheet() {
        val sheet = childFragmentManager.findFragmentByTag("bottom sheet")
        if (sheet is BottomSheetDialogFragment) {
            chooseUnitSheet = sheet as COUIBottomSheetDialogFragment
            val mainPanelFragment = chooseUnitSheet?.childFragmentManager?.findFragmentById(R.id.first_panel_container)
            if (mainPanelFragment is MaxHeightPanelFragment) {
                val chooseUnitPanel = mainPanelFragment.childFragmentManager.findFragmentByTag("FRAGMENT_TAG")
                if (chooseUnitPanel is ChooseUnitFragment) {
                    chooseUnitPanel.setCallback(unitSelectListener)
                    LogUtils.debug("UnitConvertBaseFragment", "((ChooseUnitPanel) chooseUnitPanel).setUnitItemClickListener")
                }
            }
        }
    }

    /**
     * Loads from the activity when no unit keys are stored, when the activity supplies a source
     * count, or when the stored rate table differs from the activity's. Only a stored pair for the
     * same rate table is reloaded from preferences.
     */
    fun restoreUnitData() {
        if (TextUtils.isEmpty(srcUnitName) && TextUtils.isEmpty(dstUnitName) || !TextUtils.isEmpty(activity?.srcUnitCount)) {
            loadDataAsync()
        } else if (TextUtils.equals(rateTableName, activity?.rateKey)) {
            LogUtils.debug("UnitConvertBaseFragment", "restoreData()")
            loadPrefsAndRefreshAsync()
        } else {
            loadDataAsync()
        }
    }

    fun loadPrefsAndRefreshAsync() {
        val executor: HandlerThreadManager = HandlerThreadManager.getInstance()
        // The queries run on the shared handler thread; loadPrefsAndRefresh then returns to the UI
        // thread for the views.
        executor.post { loadPrefsAndRefresh(this) }
    }

    private fun loadPrefsAndRefresh(fragment: UnitConvertBaseFragment) {
        // Missing preference entries become empty strings; with no preferences the current fields
        // are used as they are.
        fragment.unitPrefs?.let {
            fragment.rateTableName = it.getString("unit_rate_table_key", "")
            fragment.translationTableName = it.getString("unit_translation_table_key", "")
            fragment.srcUnitName = it.getString("unit_name_src_key", "")
            fragment.dstUnitName = it.getString("unit_name_dst_key", "")
        }
        fragment.queryTranslations()
        // If the fragment is no longer attached, getActivity is null and the views are not
        // refreshed.
        fragment.getActivity()?.runOnUiThread {
            refreshUi(fragment)
        }
    }

    /**
     * Shows the loaded names and recomputes the fields. With the destination focused it converts
     * the destination into the source and moves the keypad there; otherwise the inputText getter
     * does the source-side work.
     */
    private fun refreshUi(fragment: UnitConvertBaseFragment) {
        fragment.srcNameView?.text = fragment.srcTranslation
        fragment.dstNameView?.text = fragment.dstTranslation

        var inputTxt: String

        fragment.srcNameView?.text = fragment.srcTranslation
        fragment.dstNameView?.text = fragment.dstTranslation
        if (fragment.isDstFocused) {
            inputTxt = fragment.dstEditText?.text.toString()
            val act = fragment.activity
            if (act != null) {
                if (fragment.srcEditText != null) {
                    val textColor = COUIContextUtil.getAttrColor(act, R.attr.couiColorPrimaryNeutral)
                    fragment.srcEditText?.setTextColor(textColor)

                    fragment.srcEditText?.alpha = 1.0f
                }
                if (fragment.dstEditText != null) {
                    val dstColor = COUIContextUtil.getAttrColor(act, com.garberex.appcompat.R.attr.couiColorPrimary)
                    fragment.dstEditText?.setTextColor(dstColor)

                    fragment.dstEditText?.alpha = 1.0f
                }
            }

            // "ERROR!" from convertText means the destination text cannot be converted; it is
            // trimmed with trimToValid and written back before the source is computed from it.
            if ("ERROR!" == fragment.convertText(inputTxt, fragment.srcRate, fragment.dstRate)) {
                inputTxt = ColorDisplay.trimToValid(inputTxt)
                fragment.dstEditText?.setTextWithTypeFace(ColorDisplay.formatWithGrouping(inputTxt))
            }

            if (TextUtils.equals(fragment.srcUnitName, fragment.dstUnitName)) {
                fragment.srcEditText?.setTextWithTypeFace(ColorDisplay.formatWithGrouping(inputTxt))
            } else {
                val converted = fragment.convertText(inputTxt, fragment.srcRate, fragment.dstRate)
                fragment.srcEditText?.setTextWithTypeFace(ColorDisplay.formatWithGrouping(converted))
            }
            // The keypad is pointed back at the destination display because the rebuild left it on
            // the source.
            fragment.inputListener?.initWithDisplay(fragment.activity, fragment.dstDisplay, false)
        } else {
            // The getter is read for its side effects as well: it recolors the fields and
            // recomputes the destination.
            inputTxt = fragment.inputText
        }
        LogUtils.debug(
            "UnitConvertBaseFragment", "runOnUiThread " +
                    "inputTxt =" + inputTxt + ",mEditFocusSrc =" +
                    fragment.isSrcFocused + ",mEditFocusDst =" + fragment.isDstFocused
        )
    }

    /**
     * Not a plain read: it recolors both fields, may reset the source to "1", and rewrites the
     * destination from the source. It returns the source text that was used.
     */
    val inputText: String
        get() {
            var inputTxt: String
            if (isSrcFocused) {
                inputTxt = srcEditText?.text.toString()
            } else {
                // When the source is not focused, its value is reset to "1" and converted from
                // that.
                updateTextSize(srcEditText)
                srcEditText?.autoFitText(activity)
                inputTxt = "1"
            }
            val act = activity
            if (act != null) {
                if (srcEditText != null) {
                    val textColor = COUIContextUtil.getAttrColor(act, com.garberex.appcompat.R.attr.couiColorPrimary)
                    srcEditText?.setTextColor(textColor)
                }
                if (dstEditText != null) {
                    val dstColor = COUIContextUtil.getAttrColor(act, R.attr.couiColorPrimaryNeutral)
                    dstEditText?.setTextColor(dstColor)
                }
            }
            srcEditText?.alpha = 1.0f
            dstEditText?.alpha = 1.0f

            // Text that fails to convert is trimmed to its valid part and written back before the
            // destination is computed.
            if ("ERROR!" == convertText(inputTxt, dstRate, srcRate)) {
                inputTxt = ColorDisplay.trimToValid(inputTxt)
                srcEditText?.setTextWithTypeFace(ColorDisplay.formatWithGrouping(inputTxt))
            }

            if (TextUtils.equals(srcUnitName, dstUnitName)) {
                dstEditText?.setTextWithTypeFace(ColorDisplay.formatWithGrouping(inputTxt))
            } else {
                val converted = convertText(inputTxt, dstRate, srcRate)
                dstEditText?.setTextWithTypeFace(ColorDisplay.formatWithGrouping(converted))
            }
            return inputTxt
        }

    /**
     * Same lookup as LoadRateTableTask.doInBackground, but for the unit keys already held in the
     * fields; called off the main thread by loadPrefsAndRefresh.
     */
    fun queryTranslations() {
        val act = activity ?: return

        val lang = CalculatorUtils.getLanguageCode(act)
        var cursorSrc: Cursor? = null
        var cursorDst: Cursor? = null
        try {
            cursorSrc = UnitProviderHelper.queryTranslation(act, translationTableName, lang, srcUnitName)
            cursorDst = UnitProviderHelper.queryTranslation(act, translationTableName, lang, dstUnitName)
            if (cursorSrc != null && cursorSrc.moveToFirst()) {
                val idx = cursorSrc.getColumnIndex("translation")
                if (idx >= 0) srcTranslation = cursorSrc.getString(idx)
                srcRate = UnitProviderHelper.queryRate(act, rateTableName, srcUnitName)
            }
            if (cursorDst != null && cursorDst.moveToFirst()) {
                val idx = cursorDst.getColumnIndex("translation")
                if (idx >= 0) dstTranslation = cursorDst.getString(idx)
                dstRate = UnitProviderHelper.queryRate(act, rateTableName, dstUnitName)
            }
        } catch (e: Exception) {
            LogUtils.error("UnitConvertBaseFragment", "doInBackground cursor query error")
        } finally {
            cursorSrc?.close()
            cursorDst?.close()
        }
    }

    /**
     * commit writes synchronously. This runs in onStop and before each rebuild, so a later
     * restoreUnitData reads the current pair.
     */
    fun saveUnitPrefs() {
        val edit = unitPrefs?.edit()
        if (edit != null) {
            edit.putString("unit_name_src_key", srcUnitName)
            edit.putString("unit_name_dst_key", dstUnitName)
            edit.putString("unit_rate_table_key", rateTableName)
            edit.putString("unit_translation_table_key", translationTableName)
            edit.commit()
            LogUtils.debug("UnitConvertBaseFragment", "onSaveData() , mRateTableName= $rateTableName")
        }
    }

    /**
     * Returns the converted text, or "0" when there is no activity. The speed converter adds rules
     * around the activity's conversion: empty or "0" input gives "0", equal keys return the input,
     * and a focused field on unit key "c" goes through convertViaLightSpeed.
     */
    fun convertText(text: String?, srcRate: Double, dstRate: Double): String {
        if ("speed_translation" == activity?.translationKey) {
            // Null, empty and "0" all convert to "0" without asking the activity.
            if (text == null || text.isEmpty() || text == "0") {
                return "0"
            }
            val act = activity ?: return "0"
            if (act.isFinishing) {
                return "0"
            }
            if ("speed_translation" != act.translationKey) {
                return act.convertText(text, srcRate, dstRate) ?: "0"
            }
            if (srcUnitName.equals(dstUnitName)) {
                return text
            }
            // The light-speed path is taken only when the field being typed into is on key "c":
            // the destination while it has focus, otherwise the source.
            if (isDstFocused && dstUnitName.equals("c")) {
                return convertViaLightSpeed(text, srcRate, dstRate)
            }
            if (!isDstFocused && srcUnitName.equals("c")) {
                return convertViaLightSpeed(text, srcRate, dstRate)
            }
            return activity?.convertText(text, srcRate, dstRate) ?: "0"
        }
        // Outside the speed converter a null text is passed on as "0".
        return activity?.convertText(text ?: "0", srcRate, dstRate) ?: "0"
    }

    /**
     * 当转换介质选择为速度时，先将目标单位的具象物体转为以光速单位为准的数量，再转为另一单位的具象物体
     * @param value 输入值
     * @param srcRate 源转换率
     * @param destRate 目标转换率
     * @return 转换结果
     */
    fun convertViaLightSpeed(value: String?, srcRate: Double, destRate: Double): String {
        // Works on a copy: separators are normalized, then commas are stripped, so a grouped value
        // like 1,234.5 becomes 1234.5 before parsing.
        var inputValue = value
        try {
            if (!TextUtils.isEmpty(inputValue)) {
                inputValue = ColorDisplay.normalizeSeparators(inputValue)
                inputValue = inputValue!!.replace(",", "")
                if (!TextUtils.isEmpty(inputValue) && inputValue != "0") {
                    // Values of the form zero point zeros, such as 0.000, give "0" without calling
                    // the activity.
                    if (!Regex("0.[0]*").matches(inputValue)) {
                        val lightSpeed = "299792458"
                        // convertText(text, a, b) gives text / a * b, so the first call gives
                        // input * 299792458 (the speed in m/s); that is then divided by srcRate,
                        // the rate of the other field's unit.
                        val realRate = activity?.convertText(lightSpeed, 1.0, inputValue.toDouble())
                        inputValue = activity?.convertText(realRate, srcRate, 1.0) ?: "0"
                    } else {
                        inputValue = "0"
                    }
                } else {
                    inputValue = "0"
                }
            } else {
                inputValue = "0"
            }
        } catch (throwable: Throwable) {
            inputValue = "0"
        }
        return inputValue
    }

    fun reloadData() {
        // Re-reads the activity's units and rates; used from outside the fragment.
        loadDataAsync()
    }

    /**
     * Rebuilds the layout inside the fragment's first root view. It backs up the focused text,
     * saves the unit keys, empties the container, reinflates, and adds the new root to it.
     */
    fun refreshLayout() {
        if (isSrcFocused) {
            val srcText = srcEditText?.text
            if (srcText != null) {
                srcInputText = ColorDisplay.normalizeSeparators(srcText.toString())
            }
        }
        if (isDstFocused) {
            val dstText = dstEditText?.text
            if (dstText != null) {
                dstInputText = ColorDisplay.normalizeSeparators(dstText.toString())
            }
        }
        saveUnitPrefs()
        val adapter = view as? ViewGroup
        // The views are removed without a layout pass for each one; addView below then triggers a
        // single layout.
        adapter?.removeAllViewsInLayout()
        adapter?.setPadding(0, 0, 0, 0)
        val act = getActivity()
        if (act != null) {
            val layoutInflater = LayoutInflater.from(act)
            // inflateLayout runs even when the fragment has no view yet; the new root is then
            // built but has nowhere to be added.
            inflateLayout(layoutInflater, adapter)
        }
        adapter?.addView(rootView)
    }

    private fun unregisterZoomObserver() {
        if (zoomObserver != null) {
            // Unregistering pairs with the registration in onCreate.
            OplusZoomWindowManager.getInstance().unregisterZoomWindowObserver(zoomObserver)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val currentHeightDp = newConfig.screenHeightDp
        // A rebuild happens only when screen size, font scale or density changed, or when
        // needRefresh was set by a multi-window change.
        if ((currentHeightDp == screenHeightDp) && (newConfig.screenWidthDp == screenWidthDp)
            && (newConfig.fontScale == fontScale) && (newConfig.densityDpi == densityDpi) && !needRefresh) {
            return
        } else {
            screenHeightDp = currentHeightDp
            screenWidthDp = newConfig.screenWidthDp
            fontScale = newConfig.fontScale
            densityDpi = newConfig.densityDpi

            // The new metrics are stored before rebuilding, so repeated events with the same
            // values are skipped.
            refreshLayout()
            needRefresh = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only height and width are recorded here; font scale and density start at 0.
        screenHeightDp = resources.configuration.screenHeightDp
        screenWidthDp = resources.configuration.screenWidthDp

        // Saved-state keys exist only when the field was focused and non-empty, so a missing key
        // restores false or null.
        isSrcFocused = savedInstanceState?.getBoolean("unit_edit_focus_src_key") ?: false
        isDstFocused = savedInstanceState?.getBoolean("unit_edit_focus_dst_key") ?: false
        srcInputText = savedInstanceState?.getString("unit_edit_src_key")
        dstInputText = savedInstanceState?.getString("unit_edit_dst_key")

        CalculatorUtils.applyDefaultDensity(getActivity())

        if (zoomObserver != null) {
            OplusZoomWindowManager.getInstance().registerZoomWindowObserver(zoomObserver)
        }

        if (getActivity() is UnitConvertBaseActivity) {
            activity = getActivity() as UnitConvertBaseActivity
        } else {
            LogUtils.debug("UnitConvertBaseFragment", "onCreate activity no UnitConvertBaseActivity")
        }

        // The unit keys saved by saveUnitPrefs are read back here. The translation table key is
        // not read, so it stays null until a load sets it.
        unitPrefs = activity?.getSharedPreferences("unit_convert_sp", Context.MODE_PRIVATE)
        srcUnitName = unitPrefs?.getString("unit_name_src_key", "")
        dstUnitName = unitPrefs?.getString("unit_name_dst_key", "")
        rateTableName = unitPrefs?.getString("unit_rate_table_key", "")

        LogUtils.debug("UnitConvertBaseFragment", "OnCreate() ,mUnitDataSP is null =" + (unitPrefs == null))

        inputListener = CalculatorKeyListener()
        // Each rebuild reuses these three listeners; they are created once per fragment instance.
        unitSelectListener = UnitSelectListener(this)
        focusListener = FocusChangeListener()
    }

    override fun onClick(view: View) {
        requestFocusOnView(view)
    }

    /**
     * Zoom-window callbacks arrive through a binder stub; they only schedule refreshes on the
     * handler, which keeps all view work on its looper.
     */
    class ZoomWindowObserver(fragment: UnitConvertBaseFragment) : IOplusZoomWindowObserver.Stub() {
        private val fragmentRef = WeakReference(fragment)

        override fun onZoomWindowShow(info: OplusZoomWindowInfo) {
            LogUtils.debug("UnitConvertBaseFragment", " onZoomWindowShow ")
            val fragment = fragmentRef.get() ?: return
            val context = fragment.context ?: return
            // A zoom window from another package triggers a refresh only when a multi-window
            // change is pending.
            if (context.packageName != info.zoomPkg) {
                fragment.scheduleRefresh(fragment.isMultiWindowChanged)
            } else {
                val isSplitScreen = CalculatorUtils.isSplitScreenLayout(
                    fragment.context, CalculatorUtils.isLargeScreenFolded(fragment.context)
                )
                // For this app's own zoom window, the fold state outside split screen refreshes.
                // With no pending change, no fold state and no small screen it refreshes too;
                // otherwise the pending flag is cleared. Both rules can fire, and scheduleRefresh
                // collapses them into one rebuild.
                if (fragment.isFoldState && !isSplitScreen) {
                    fragment.scheduleRefresh(true)
                }
                if (!fragment.isMultiWindowChanged && !fragment.isFoldState && !fragment.isSmallScreen) {
                    fragment.scheduleRefresh(true)
                } else {
                    fragment.isMultiWindowChanged = false
                }
            }
        }

        override fun onZoomWindowHide(info: OplusZoomWindowInfo) {
            LogUtils.debug("UnitConvertBaseFragment", " onZoomWindowHide ")
            val fragment = fragmentRef.get() ?: return
            val context = fragment.context ?: return
            if (context.packageName != info.zoomPkg) {
                LogUtils.debug("UnitConvertBaseFragment", " onZoomWindowHide is error")
            }
        }

        override fun onZoomWindowDied(pkgName: String) {
            LogUtils.debug("UnitConvertBaseFragment", " onZoomWindowDied")
        }

        override fun onInputMethodChanged(visible: Boolean) {
            LogUtils.debug("UnitConvertBaseFragment", " onInputMethodChanged")
        }
    }

    /**
     * Dismisses a visible sheet, stops zoom callbacks, clears bitmaps, drops pending refreshes,
     * cancels any load and releases the activity, so no late work reaches a destroyed fragment.
     */
    override fun onDestroy() {
        val sheet = chooseUnitSheet
        if (sheet != null && sheet.isAdded) {
            if (!sheet.isHidden) {
                sheet.dismiss()
            }
        }
        chooseUnitSheet = null

        super.onDestroy()

        unregisterZoomObserver()

        BitmapCache.clear()

        refreshHandler.removeCallbacksAndMessages(null)

        loadTask?.cancel(true)
        loadTask = null

        activity = null
    }

    /**
     * needRefresh ensures the next configuration change rebuilds. Entering multi-window, or being
     * on that tablet type, also rebuilds right away.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        isMultiWindowChanged = true
        needRefresh = true
        val isPocketStudio = CalculatorUtils.isPocketStudioTablet(context)
        if (isInMultiWindowMode || isPocketStudio) {
            scheduleRefresh(true)
        }
    }

    /**
     * Pending refreshes are removed before sending, so a burst of triggers leads to a single
     * rebuild.
     */
    fun scheduleRefresh(needsRefresh: Boolean) {
        LogUtils.debug("UnitConvertBaseFragment", " isMultiWindowModeChangedToRefreshUi()=$isMultiWindowChanged")
        if (needsRefresh) {
            refreshHandler.removeMessages(1)
            refreshHandler.sendEmptyMessage(1)
        }
    }

    /**
     * Only a focused, non-empty field is saved, with separators normalized; onCreate reads the
     * same keys back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (isSrcFocused) {
            val srcText = srcEditText?.text
            if (srcText != null && srcText.isNotEmpty()) {
                outState.putBoolean("unit_edit_focus_src_key", true)
                outState.putString("unit_edit_src_key", ColorDisplay.normalizeSeparators(srcText.toString()))
            }
        }
        if (isDstFocused) {
            val dstText = dstEditText?.text
            if (dstText != null && dstText.isNotEmpty()) {
                outState.putBoolean("unit_edit_focus_dst_key", true)
                outState.putString("unit_edit_dst_key", ColorDisplay.normalizeSeparators(dstText.toString()))
            }
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Runs the posted rebuilds; the weak reference lets the fragment be collected while a message
     * is still queued.
     */
    class RefreshHandler : Handler {
        val fragmentRef: WeakReference<UnitConvertBaseFragment>

        constructor(fragment: UnitConvertBaseFragment) {
            this.fragmentRef = WeakReference<UnitConvertBaseFragment>(fragment)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val fragment = fragmentRef.get()
            if (fragment == null) {
                return
            }
            if (msg.what == 1) {
                // The default density is applied again before rebuilding, so the new views are
                // measured with it.
                CalculatorUtils.applyDefaultDensity(fragment.context)
                fragment.refreshLayout()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        LogUtils.debug("UnitConvertBaseFragment", "onStart")
    }

    override fun onStop() {
        super.onStop()
        // The current unit pair is persisted whenever the fragment stops.
        saveUnitPrefs()
    }

    fun setDstFocused(dstFocused: Boolean) {
        this.isDstFocused = dstFocused
    }

    fun getSrcUnitName(): String? {
        return this.srcUnitName
    }

    fun setSrcUnitName(srcUnitName: String?) {
        this.srcUnitName = srcUnitName
    }

    fun getDstUnitName(): String? {
        return this.dstUnitName
    }

    fun setDstUnitName(dstUnitName: String?) {
        this.dstUnitName = dstUnitName
    }

    private fun showCopiedToast() {
        // The previous toast is cancelled so repeated copies do not queue messages.
        if (toast != null) {
            toast?.cancel()
        }
        val act = activity ?: return
        toast = Toast.makeText(
            act,
            resources.getString(R.string.result_had_been_copy),
            Toast.LENGTH_SHORT
        )
        toast?.show()
    }

    fun getInputListener(): CalculatorKeyListener? {
        return this.inputListener
    }

    fun isDstFocusedState(): Boolean {
        return this.isDstFocused
    }

    fun getDstEditText(): ColorAdjustSizeEditText? {
        return this.dstEditText
    }

    /**
     * Sets padding, name text size, arrow size and field height for zoom mode 1, 2 or 3 using the
     * small, medium or large scaled dimens. Any other mode leaves all three values at 0, so
     * padding, text sizes and heights become 0.
     */
    fun applyTextSizes(view: View?, screenHeightDp: Double, mode: Int) {
        if (view == null) return

        val srcLayout = view.findViewById<LinearLayout>(R.id.unit_src_relative_layout)!!
        val dstLayout = view.findViewById<LinearLayout>(R.id.unit_dst_relative_layout)!!

        var textSizePx = 0
        var paddingVerticalPx = 0
        var editHeightPx = 0

        when (mode) {
            1 -> {
                textSizePx = CalculatorUtils.getScaledDimenSmall(context, 12F)
                paddingVerticalPx = CalculatorUtils.getScaledDimenSmall(context, 6F)
                editHeightPx = CalculatorUtils.getScaledDimenSmall(context, 30F)
            }
            2 -> {
                textSizePx = CalculatorUtils.getScaledDimenMedium(context, 13F)
                paddingVerticalPx = CalculatorUtils.getScaledDimenMedium(context, 6F)
                editHeightPx = CalculatorUtils.getScaledDimenMedium(context, 32F)
            }
            3 -> {
                textSizePx = CalculatorUtils.getScaledDimenLarge(context, 13F)
                paddingVerticalPx = CalculatorUtils.getScaledDimenLarge(context, 6F)
                editHeightPx = CalculatorUtils.getScaledDimenLarge(context, 34F)
            }
        }

        srcLayout.setPadding(srcLayout.paddingStart, paddingVerticalPx, srcLayout.paddingEnd, paddingVerticalPx)
        dstLayout.setPadding(dstLayout.paddingStart, paddingVerticalPx, dstLayout.paddingEnd, paddingVerticalPx)

        srcNameView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx.toFloat())
        dstNameView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx.toFloat())

        // The arrows are sized to match the name text size, so they scale with it.
        srcNextIcon?.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            params.height = textSizePx
            params.width = textSizePx
            it.layoutParams = params
        }
        dstNextIcon?.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            params.height = textSizePx
            params.width = textSizePx
            it.layoutParams = params
        }

        srcEditText?.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            params.height = editHeightPx
            it.layoutParams = params
        }
        dstEditText?.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            params.height = editHeightPx
            it.layoutParams = params
        }
    }

    /**
     * Compact-height or non-tablet screens get fold padding, except in window modes 3 and 4 where
     * nothing changes. Tablets lose 16dp of keyboard height and get landscape or portrait padding
     * with the table_scroll_bottom bottom padding.
     */
    fun adjustKeyboardHeight(context: Context, params: ViewGroup.LayoutParams?) {
        if (CalculatorUtils.isScreenHeightCompact(context) || !PrefsCache.isTabletType(context)) {
            val mode = PrefsCache.getWindowModeType(context)
            if (mode == 3 || mode == 4) {
                return
            }
            keyboardGrid?.setPaddingAndCache(
                resources.getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_start), 0,
                resources.getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_end),
                resources.getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_bottom)
            )
            return
        }

        if (params != null) {
            // Lowers the height chosen in setupKeyboardView; the caller assigns the changed params
            // back afterwards.
            params.height -= resources.getDimensionPixelSize(R.dimen.dimens_16dp)
        }

        if (CalculatorUtils.isLandscapeRotation(context)) {
            keyboardGrid?.setPaddingAndCache(
                resources.getDimensionPixelSize(R.dimen.fold_convert_keyboard_landscape_padding_start), 0,
                resources.getDimensionPixelSize(R.dimen.fold_convert_keyboard_landscape_padding_end),
                resources.getDimensionPixelSize(R.dimen.table_scroll_bottom)
            )
        } else {
            keyboardGrid?.setPaddingAndCache(
                resources.getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_start), 0,
                resources.getDimensionPixelSize(R.dimen.fold_convert_keyboard_padding_end),
                resources.getDimensionPixelSize(R.dimen.table_scroll_bottom)
            )
        }
    }
}
