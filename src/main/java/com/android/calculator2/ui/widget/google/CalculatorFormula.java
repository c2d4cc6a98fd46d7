/*
 * A formula editing view that works out a text size range when it is built, from the window mode,
 * the font scale, tablet and flash-card-zoom settings and the window height. On each measure it
 * recomputes the width left after padding and steps the text size so the formula fits that width.
 * Context menu items go through onMenuItemClick to the clipboard helpers or to a
 * ContextMenuClickListener, which the host must set before copy or memory recall because those
 * paths call it directly. The clipboard listener is registered on attach and removed on detach,
 * and each clipboard change recomputes long-clickability. The view returns no input connection, so
 * no keyboard editor connects to it.
 */
package com.android.calculator2.ui.widget.google;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.android.calculator2.CalculatorApplication;
import com.coloros.calculator.R;

import app.calculator.display.CalculatorFragment;

import java.util.HashSet;
import java.util.Set;

import app.calculator.util.DensityUtils;
import app.calculator.util.FeatureFlags;
import app.calculator.util.LayoutUtils;
import app.calculator.util.LogUtils;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.PrefsCache;
import app.calculator.util.StatisticsUtils2;

import app.formula.input.FormulaEditText;

import ui.res.Styleable;

import app.math.StringUtils;

public class CalculatorFormula extends FormulaEditText implements MenuItem.OnMenuItemClickListener, ClipboardManager.OnPrimaryClipChangedListener {
  /**
   * Static and shared by every instance; getAllMenuIds hands out this same set when the context
   * menu is enabled.
   */
  public static final Set contextMenuIds = new HashSet();
  public final boolean contextMenuEnabled;
  public final boolean copyEnabled;
  public final boolean cursorEnabled;
  /**
   * Sizes in pixels, fixed at construction; fitTextSize searches between minTextSize and
   * maxTextSize in sizeStep increments.
   */
  public final float maxTextSize;
  public final float minTextSize;
  public final TextPaint measurePaint = new TextPaint();
  public final float sizeStep;
  /**
   * Stays -1 until the first onMeasure; while negative, fitTextSize keeps the current size.
   */
  public int availableWidth;
  public final ClipboardManager clipboardManager;
  public ContextMenuClickListener contextMenuClickListener;
  public CalculatorFragment.DisplayMemoryOperations memoryOperationsListener;
  /**
   * Nonzero (200 px) only in flash card zoom with aspect type 3 and a keyboard dimension below
   * 520; otherwise the minimum height comes from the line height.
   */
  public int fixedMinHeight;
  public TextSizeChangeListener textSizeChangeListener;

  static {
    contextMenuIds.add(android.R.id.selectAll);
    contextMenuIds.add(android.R.id.cut);
    contextMenuIds.add(android.R.id.copy);
    contextMenuIds.add(R.id.memory_recall);
    contextMenuIds.add(R.id.menu_paste);
  }

  public CalculatorFormula(Context context) {
    this(context, null);
  }

  public CalculatorFormula(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CalculatorFormula(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.availableWidth = -1;
    this.fixedMinHeight = 0;
    this.clipboardManager = (ClipboardManager) CalculatorApplication.getContext().getSystemService("clipboard");
    TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.CalculatorFormula, defStyleAttr, 0);
    int displayMode = CalculatorUtils.getWindowModeType(getContext());
    // Caps the system font scale, so 1.5 becomes 1.35; later branches may cap it further to 1.15
    // or 1.0.
    float checkFontScale = Math.min(context.getResources().getConfiguration().fontScale, 1.35f);
    int[] screenSize = CalculatorUtils.getWindowSize(getContext());
    float zoomScale = 1.0f;
    float freeScale;
    // Scale factor derived from the current display mode
    if (displayMode != 0) {
      if (displayMode == 1) {
        // Window mode 1 uses 82% of the height scale, so a height scale of 1.0 gives 0.82.
        freeScale = LayoutUtils.getHeightScale(getContext()) * 0.82f;
      } else if (displayMode == 6 || displayMode == 7 || displayMode == 8) {
        int[] windowSize = LayoutUtils.resolveScreenSize(getContext(), false);
        if (!LayoutUtils.isSmallScreen(getContext(), windowSize)) {
          // Example: a 600 dp high window gives 600 / 480 = 1.25 on a normal screen, or 600 / 600
          // - 0.1 = 0.9 on a small one; the result is never below 0.4.
          freeScale = (DensityUtils.pxToDp(getContext(), windowSize[1]) * 1.0f) / 480.0f;
        } else {
          freeScale = ((DensityUtils.pxToDp(getContext(), windowSize[1]) * 1.0f) / 600.0f) - 0.1f;
        }
        if (freeScale < 0.4f) {
          freeScale = 0.4f;
        }
      } else {
        freeScale = 1.0f;
      }
    } else {
      // In mode 0 freeScale stays 1, and only the font scale is capped: to 1.15 on folded large
      // screens, or to 1.0 on compact-height screens.
      if (CalculatorUtils.isLargeScreenFolded(getContext())) {
        checkFontScale = Math.min(checkFontScale, 1.15f);
      } else if (CalculatorUtils.isScreenHeightCompact(context)) {
        checkFontScale = Math.min(checkFontScale, 1.0f);
      }
      freeScale = 1.0f;
    }
    this.fixedMinHeight = 0;
    boolean standardZoom;
    // In flash card zoom, aspect type 1 scales by the keypad width ratio, or by the height ratio
    // when fontScale exceeds 1.5. Type 3 clears standardZoom so the zoom dimens below are used.
    // Every zoom path caps the font scale at 1.15.
    if (PrefsCache.isFlashCardZoom(getContext())) {
      int keyboardStatus = PrefsCache.getAspectRatioType(getContext());
      if (keyboardStatus != 1) {
        if (keyboardStatus == 3) {
          double[] screenDimensions = CalculatorUtils.getKeyboardDimensions(getContext());
          // The 200 px minimum applies only when three dimensions come back.
          if (screenDimensions.length == 3 && screenDimensions[1] < 520.0d) {
            this.fixedMinHeight = 200;
          }
          zoomScale = 1.0f;
          standardZoom = false;
        } else {
          standardZoom = true;
        }
      } else {
        zoomScale = LayoutUtils.getKeypadWidthRatio(getContext());
        if (context.getResources().getConfiguration().fontScale > 1.5f) {
          zoomScale = LayoutUtils.getKeypadHeightRatio(getContext());
        }
        standardZoom = true;
      }
      checkFontScale = Math.min(checkFontScale, 1.15f);
    } else {
      standardZoom = true;
      zoomScale = 1.0f;
    }
    int screenHeightDp = DensityUtils.pxToDp(context, CalculatorUtils.getWindowHeight(context));
    boolean useStyledSizes = PrefsCache.isTabletDevice() && displayMode == 0;
    float baseMaxTextSize;
    float baseMinTextSize;
    // The standard dimens apply outside modes 6 to 8, unless zoom cleared standardZoom. Windows of
    // at least 712 dp, or tablets in mode 0, read styled attributes 2 and 4, which default to the
    // current text size. Shorter windows use the old dimens, and below 680 dp an unzoomed view
    // also drops to 0.8.
    if (displayMode != 6 && displayMode != 7 && displayMode != 8 && (!PrefsCache.isFlashCardZoom(getContext()) || standardZoom)) {
      if (screenHeightDp >= 712 || useStyledSizes) {
        baseMaxTextSize = typedArray.getDimension(2, getTextSize());
        baseMinTextSize = typedArray.getDimension(4, getTextSize());
      } else {
        if (screenHeightDp < 680 && zoomScale == 1.0f) {
          zoomScale = 0.8f;
        }
        baseMaxTextSize = getResources().getDimensionPixelSize(R.dimen.formula_old_max_text_size);
        baseMinTextSize = getResources().getDimensionPixelSize(R.dimen.formula_old_min_text_size);
      }
    } else {
      // Modes 6 to 8, and type 3 zoom, take the zoom dimens when zoom is on, else the old dimens.
      if (PrefsCache.isFlashCardZoom(getContext())) {
        baseMaxTextSize = getResources().getDimensionPixelSize(R.dimen.zoom_formula_old_max_text_size);
        baseMinTextSize = getResources().getDimensionPixelSize(R.dimen.zoom_formula_old_min_text_size);
      } else {
        baseMaxTextSize = getResources().getDimensionPixelSize(R.dimen.formula_old_max_text_size);
        baseMinTextSize = getResources().getDimensionPixelSize(R.dimen.formula_old_min_text_size);
      }
    }
    int[] fullWindowSize = LayoutUtils.resolveScreenSize(getContext(), true);
    int windowHeightDp = DensityUtils.pxToDp(getContext(), fullWindowSize[1]);
    float maxSizeScale;
    float minSizeScale;
    // Chooses separate multipliers for the max and min sizes. Compact layouts and short mode 3 or
    // 4 windows (at most 686 dp) use fixed ratios, and the latter also caps the font scale at 1.0.
    // Phones use 0.26/0.25 up to 200 dp and 0.35 up to 260 dp; otherwise both multipliers are
    // freeScale.
    if (CalculatorUtils.isCompactLayout(getContext())) {
      maxSizeScale = 0.6666667f;
      minSizeScale = 0.45833334f;
    } else if ((displayMode != 4 && displayMode != 3) || DensityUtils.pxToDp(getContext(), screenSize[1]) > 686) {
      if (!PrefsCache.isTabletDevice()) {
        if (windowHeightDp <= 200) {
          maxSizeScale = 0.26086956f;
          minSizeScale = 0.25f;
        } else {
          if (windowHeightDp <= 260) {
            maxSizeScale = 0.35f;
          } else {
            // freeScale also enters totalScale, so here it counts twice: 1.25 scales the sizes by
            // 1.5625.
            maxSizeScale = freeScale;
          }
          minSizeScale = maxSizeScale;
        }
      } else {
        maxSizeScale = freeScale;
        minSizeScale = maxSizeScale;
      }
    } else {
      checkFontScale = Math.min(checkFontScale, 1.0f);
      maxSizeScale = 0.7777778f;
      minSizeScale = 0.84210527f;
    }
    // Example: zoom 1, font 1, free 1, multipliers 1 and base sizes 60 and 30 px give max 60 and
    // min 30. With no styled step, sizeStep is (60 - 30) / 3 = 10, multiplied again by totalScale.
    float totalScale = zoomScale * checkFontScale * freeScale;
    this.maxTextSize = maxSizeScale * totalScale * baseMaxTextSize;
    this.minTextSize = minSizeScale * totalScale * baseMinTextSize;
    this.sizeStep = totalScale * typedArray.getDimension(5, (this.maxTextSize - this.minTextSize) / 3.0f);
    this.copyEnabled = typedArray.getBoolean(1, true);
    this.cursorEnabled = typedArray.getBoolean(0, true);
    this.contextMenuEnabled = typedArray.getBoolean(3, true);
    typedArray.recycle();
    // Without a cursor the view also stops taking focus from touch.
    if (!this.cursorEnabled) {
      setCursorVisible(false);
      setFocusableInTouchMode(false);
    }
  }

  @Override
  public boolean onCreateMenu(Menu menu) {
    boolean paste = clipboardHasText();
    boolean memoryRecall = canRecallMemory();
    MenuItem pasteItem = menu.findItem(R.id.menu_paste);
    MenuItem recallItem = menu.findItem(R.id.memory_recall);
    pasteItem.setEnabled(paste);
    recallItem.setEnabled(memoryRecall);
    return true;
  }

  @Override
  public boolean prepareActionMenu(MenuInflater menuInflater, Menu menu) {
    // Inflation must come first, because onCreateMenu looks up the paste and recall items and
    // calls setEnabled on them.
    menuInflater.inflate(R.menu.menu_formula, menu);
    return onCreateMenu(menu);
  }

  public void setFormulaText(CharSequence formulaText) {
    // The spoken description is set only in domestic state, from the text with its minus signs
    // processed.
    if (FeatureFlags.getDomesticState()) {
      setContentDescription(CalculatorUtils.processMinusSigns(formulaText.toString(), getContext()));
    }
    setText(formulaText, BufferType.EDITABLE);
  }

  @Override
  public Set<Integer> getAllMenuIds() {
    if (contextMenuEnabled) {
      return contextMenuIds;
    }
    // When the context menu is disabled a new empty set is returned, so no IDs are offered.
    return new HashSet<>();
  }

  public float getMinimumTextSize() {
    return minTextSize;
  }

  /**
   * Copies the selected range, as extracted by StringUtils.extractText, under the given label. The
   * listener's copy URI is attached when it is non-null. Needs contextMenuClickListener set.
   */
  public final void copyToClipboard(String str) {
    Editable text = getEditableText();
    String extractText;
    if (text != null) {
      extractText = StringUtils.extractText(text, getSelectionStart(), getSelectionEnd(), false);
    } else {
      extractText = "";
    }
    Uri copyUri = this.contextMenuClickListener.getCopyUri();
    ClipData.Item item;
    if (copyUri == null) {
      item = new ClipData.Item(extractText);
    } else {
      item = new ClipData.Item(extractText, null, copyUri);
    }
    clipboardManager.setPrimaryClip(new ClipData(str, new String[]{"text/plain"}, item));
  }

  public final boolean copySelection() {
    // Returns false without a selection, so no toast or event is produced.
    if (!hasSelection()) {
      return false;
    }
    copyToClipboard("calculator copy");
    CalculatorUtils.makeStyledToast(getContext(), getContext().getString(R.string.copy_toast_text)).show();
    StatisticsUtils2.reportEventForm(getContext(), "input_operating_copy", 1);
    return true;
  }

  /**
   * Needs both a selection and a listener; this method only copies, and removing the text is left
   * to onCut.
   */
  public final void cutSelection() {
    if (hasSelection() && contextMenuClickListener != null) {
      copyToClipboard("calculator cut");
      CalculatorUtils.makeStyledToast(getContext(), getContext().getString(R.string.cut_toast_text)).show();
      StatisticsUtils2.reportEventForm(getContext(), "input_operating_cut", 1);
      ContextMenuClickListener contextMenuClickListener = this.contextMenuClickListener;
      if (contextMenuClickListener != null) {
        contextMenuClickListener.onCut();
      }
    }
  }

  // Grows the size from the minimum in steps while the text still fits the available width.
  public float fitTextSize(CharSequence charSequence) {
    // Before the first measure, or when the range is empty or inverted, the current size is kept.
    if (this.availableWidth < 0 || this.maxTextSize <= this.minTextSize) {
      return getTextSize();
    }
    // A copy of the paint is measured so the displayed paint keeps its size during the search.
    this.measurePaint.set(getPaint());
    float f = this.minTextSize;
    while (true) {
      float f2 = this.maxTextSize;
      if (f < f2) {
        // Example: min 30, max 60, step 10, and text that fits at 50 but not 60: 40 fits, 50 fits,
        // 60 fails, so 50 is returned. The last step is clamped to max, and min is returned even
        // if the text overflows.
        this.measurePaint.setTextSize(Math.min(this.sizeStep + f, f2));
        if (Layout.getDesiredWidth(charSequence, this.measurePaint) <= this.availableWidth) {
          f = this.measurePaint.getTextSize();
        } else {
          return f;
        }
      } else {
        return f;
      }
    }
  }

  public final boolean canRecallMemory() {
    CalculatorFragment.DisplayMemoryOperations displayMemoryOperations = this.memoryOperationsListener;
    // False when no memory listener is set.
    return displayMemoryOperations != null && displayMemoryOperations.hasMemoryValues();
  }

  public final boolean clipboardHasText() {
    // Only the first clip item is checked; a failed text coercion is logged and counts as no text.
    ClipData primaryClip = this.clipboardManager.getPrimaryClip();
    if (primaryClip == null || primaryClip.getItemCount() == 0) {
      return false;
    }
    CharSequence charSequence = null;
    try {
      charSequence = primaryClip.getItemAt(0).coerceToText(getContext());
    } catch (Exception e) {
      Log.i("Calculator", "Error reading clipboard:", e);
    }
    return !TextUtils.isEmpty(charSequence);
  }

  public void updateLongClickable() {
    // Long press is offered only when there is something to paste or recall; the same rule runs on
    // clipboard changes.
    setLongClickable(clipboardHasText() || canRecallMemory());
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Paired with the removal in onDetachedFromWindow, so clipboard callbacks reach only an
    // attached view.
    this.clipboardManager.addPrimaryClipChangedListener(this);
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
    LogUtils.debug("CalculatorFormula", "EditorInfo InputType: " + editorInfo.inputType);
    // Null means no input method connects; input comes from the calculator keys.
    return null;
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    this.clipboardManager.removePrimaryClipChangedListener(this);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Before the first layout, the max size is applied silently and the minimum height is taken
    // from that size's line height, so later shrinking does not lower the view. Then the text is
    // fitted if a width is already known.
    if (!isLaidOut()) {
      float f = this.maxTextSize;
      setTextSizeInternal(0, f, false);
      int minHeight = this.fixedMinHeight;
      if (minHeight > 0) {
        setMinimumHeight(minHeight);
      } else {
        setMinimumHeight(getLineHeight() + getCompoundPaddingBottom() + getCompoundPaddingTop());
      }
      CharSequence text = getText();
      if (!TextUtils.isEmpty(text) && this.availableWidth >= 0) {
        f = Math.min(this.maxTextSize, fitTextSize(text));
      }
      setTextSizeInternal(0, f, false);
    }
    int size = View.MeasureSpec.getSize(widthMeasureSpec);
    // The view claims the full width it is offered as its minimum width.
    if (getMinimumWidth() != size) {
      setMinimumWidth(size);
    }
    // The width is recomputed on every measure, and the listener is notified only when the fitted
    // size differs.
    this.availableWidth = (View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()) - getPaddingRight();
    float fitTextSize = fitTextSize(getText());
    if (getTextSize() != fitTextSize) {
      setTextSizeInternal(0, fitTextSize, true);
    }
    // The parent measure runs after fitting, so it uses the fitted size.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {
    int itemId = menuItem.getItemId();
    // Memory recall calls the listener without a null check. Paste passes false to paste().
    if (itemId != R.id.memory_recall) {
      if (itemId != R.id.menu_paste) {
        switch (itemId) {
          case android.R.id.cut:
            cutSelection();
            return true;
          case android.R.id.copy:
            return copySelection();
          case android.R.id.selectAll:
            // Select all is only counted here and returns false, so this method does not handle
            // it.
            StatisticsUtils2.reportEventForm(getContext(), "input_operating_select", 1);
            return false;
          default:
            return false;
        }
      }
      paste(false);
      StatisticsUtils2.reportEventForm(getContext(), "input_operating_paste", 1);
      return true;
    }
    this.contextMenuClickListener.onMemoryRecall();
    return true;
  }

  @Override
  public void onPrimaryClipChanged() {
    setLongClickable(clipboardHasText() || canRecallMemory());
  }

  public void paste(boolean z) {
    // Does nothing if the clipboard is empty or no listener is set; the flag is forwarded
    // unchanged.
    ClipData primaryClip = this.clipboardManager.getPrimaryClip();
    if (primaryClip != null) {
      ContextMenuClickListener contextMenuClickListener = this.contextMenuClickListener;
      if (contextMenuClickListener != null) {
        contextMenuClickListener.onPaste(primaryClip, z);
      }
    }
  }

  public final void setTextSizeInternal(int i, float f, boolean z) {
    // The old size is read first so the listener receives the previous size. It fires only when
    // notification is requested and the resulting pixel size actually changed.
    float textSize = getTextSize();
    super.setTextSize(i, f);
    if (z && this.textSizeChangeListener != null && getTextSize() != textSize) {
      this.textSizeChangeListener.onTextSizeChanged(this, textSize);
    }
  }

  public void setOnContextMenuClickListener(ContextMenuClickListener contextMenuClickListener) {
    this.contextMenuClickListener = contextMenuClickListener;
  }

  public void setOnDisplayMemoryOperationsListener(CalculatorFragment.DisplayMemoryOperations displayMemoryOperations) {
    this.memoryOperationsListener = displayMemoryOperations;
  }

  public void setOnTextSizeChangeListener(TextSizeChangeListener textSizeChangeListener2) {
    this.textSizeChangeListener = textSizeChangeListener2;
  }

  @Override
  public void setTextSize(int i, float f) {
    setTextSizeInternal(i, f, true);
  }

  public void setUserInteractionEnabled(boolean z) {
    // Turns all five interaction flags on or off together.
    setFocusable(z);
    setClickable(z);
    setCursorVisible(z);
    setLongClickable(z);
    setFocusableInTouchMode(z);
  }

  /**
   * Host callbacks for the context menu; the result of onPaste is not used in this view.
   */
  public interface ContextMenuClickListener {
    Uri getCopyUri();

    void onCut();

    void onMemoryRecall();

    boolean onPaste(ClipData clipData, boolean z);
  }

  public interface TextSizeChangeListener {
    /**
     * Receives the text size from before the change.
     */
    void onTextSizeChanged(TextView textView, float f);
  }
}
