/*
 * Binds history entries of the shared NumberFormatter to RecyclerView rows that are built in code.
 * Each row is a HistoryItem holding a vertical column: a 16 sp formula TextView above a 24 sp
 * result TextView. onBindViewHolder turns the row position into an entry index through indexAt,
 * reads that entry's expression and stored result text from the evaluator, and picks colours from
 * the three display flags. The setters only store the evaluator, listener and flags and refresh
 * nothing, so rows already bound keep their old look until they are bound again. Without an
 * evaluator every row binds empty and ignores taps.
 */
package app.math;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.calculator2.ui.listitem.HistoryItem;
import com.coloros.calculator.R;

import java.util.ArrayList;

/**
 * Rows of the history panel, newest first: the expression and, below it, its result. Row p shows
 * history entry getMaxIndex() - p unless the list holds that entry's index itself; the list may
 * hold null for rows added since it was loaded. Tapping a row makes the entry the evaluator's last
 * saved one and hands its expression text to the listener.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    public interface Listener {
        void onHistoryItemClick(CharSequence text);
    }

    private final Context mContext;
    /**
     * Raw list owned by the caller. Only its size, and whether an element is a Long, matter here;
     * any other element, null included, falls back to indexing by position.
     */
    private final ArrayList mDataSet;
    private NumberFormatter mEvaluator;
    private Listener mListener;
    /**
     * The main display shows a result, which is the newest history row.
     */
    private boolean mResultState = false;
    /**
     * Only expressions are listed, without their results.
     */
    private boolean mHideResult = false;
    /**
     * Row 0 takes the swapped colours only when this is false and mResultState is true. It starts
     * true, so no row is highlighted until the caller sets it to false.
     */
    private boolean mFormulaEmpty = true;

    public HistoryAdapter(Context context, ArrayList dataSet) {
        mContext = context;
        mDataSet = dataSet;
    }

    public void setEvaluator(NumberFormatter evaluator) {
        mEvaluator = evaluator;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setResultState(boolean resultState) {
        mResultState = resultState;
    }

    public void setHideResult(boolean hideResult) {
        mHideResult = hideResult;
    }

    public void setFormulaEmpty(boolean formulaEmpty) {
        mFormulaEmpty = formulaEmpty;
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Example: with getMaxIndex() 7 and a non-Long element at position 2, the row shows entry 5; a
     * Long element 3 shows entry 3 at any position. Without an evaluator this gives 0, and the
     * evaluator has no history entry at 0, so such rows bind empty.
     */
    private long indexAt(int position) {
        Object item = mDataSet.get(position);
        if (item instanceof Long) {
            return (Long) item;
        }
        return mEvaluator == null ? 0L : mEvaluator.getMaxIndex() - position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        HistoryItem row = new HistoryItem(mContext);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 12 dp converted to pixels for the screen density, then used as the padding on all four
        // sides of the column.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                mContext.getResources().getDisplayMetrics());
        LinearLayout column = new LinearLayout(mContext);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.END);
        column.setPadding(padding, padding, padding, padding);
        TextView formula = new TextView(mContext);
        formula.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        formula.setGravity(Gravity.END);
        TextView result = new TextView(mContext);
        result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        result.setGravity(Gravity.END);
        column.addView(formula, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(result, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The holder keeps both TextViews, so binding never has to look them up in the row.
        return new ViewHolder(row, formula, result);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        long index = indexAt(position);
        // index and expr are captured by the click listener below, so a tap acts on the entry this
        // row showed when it was bound, even if the list has shifted since.
        CalculatorExpression expr = mEvaluator == null ? null : mEvaluator.getHistoryExpr(index);
        CharSequence formulaText = expr == null ? "" : expr.toSpannableStringBuilder(mContext);
        String result = mEvaluator == null ? null : mEvaluator.getHistoryResult(index);
        holder.formula.setText(formulaText);
        // The result line is hidden when the entry stored no result text, for example when its
        // evaluation ended in an error, and also whenever results are hidden.
        if (result == null || mHideResult) {
            holder.result.setVisibility(View.GONE);
        } else {
            holder.result.setVisibility(View.VISIBLE);
            // The stored result is ASCII. translateResult swaps in the minus sign and the locale's
            // separators before "= " is put in front.
            holder.result.setText(new SpannableStringBuilder("= ").append(KeyCodeMapper.translateResult(result)));
        }
        // The newest row is the result on the main display: it takes the result colours.
        boolean shown = position == 0 && mResultState && !mFormulaEmpty;
        // For row 0 in result state with a non-empty formula, the formula gets the result colour
        // and the result line gets the formula colour. Every other row uses the plain pairing.
        // Both colours are set on every bind because recycled holders would otherwise keep the
        // colours of another row.
        int formulaColor = ContextCompat.getColor(mContext, shown ? R.color.display_result_text_color
                : R.color.display_formula_text_color);
        int resultColor = ContextCompat.getColor(mContext, shown ? R.color.display_formula_text_color
                : R.color.display_result_text_color);
        holder.formula.setTextColor(formulaColor);
        holder.result.setTextColor(resultColor);
        holder.itemView.setOnClickListener(view -> {
            // A row without an expression ignores taps. setSavedIndex runs before the listener, so
            // when the listener gets the text the evaluator already reports this entry as the last
            // saved one.
            if (mEvaluator == null || mListener == null || expr == null) {
                return;
            }
            mEvaluator.setSavedIndex(index);
            mListener.onHistoryItemClick(formulaText);
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView formula;
        final TextView result;

        ViewHolder(View itemView, TextView formula, TextView result) {
            super(itemView);
            this.formula = formula;
            this.result = result;
        }
    }
}
