/*
 * Runs on a worker thread. It reads the evaluator's highest history index and the count to show,
 * loads history from the first shown index, and fills mList with indices, newest first. A post to
 * the main thread then copies mList into the fragment's history list, refreshes the adapter and
 * asks the fragment's handler to restore the scroll. The fragment is held weakly, so if it is gone
 * at either step the task simply ends.
 */
package app.calculator.display;

import android.os.Handler;
import android.os.Looper;

import app.math.NumberFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads the history rows shown in the panel off the main thread: the entries after the count
 * recorded at the last clear, newest first. The rows then replace the fragment's history list on
 * the main thread and the saved scroll position is restored.
 */
public class HistoryLoadTask implements Runnable {
    /**
     * CalculatorFragment's MSG_UPDATE_ADAPTER, which restores the history scroll position.
     */
    private static final int MSG_UPDATE_ADAPTER = 3;

    private final WeakReference<CalculatorFragment> mFragmentRef;
    private final ArrayList mList;

    public HistoryLoadTask(CalculatorFragment fragment, ArrayList list) {
        mFragmentRef = new WeakReference<>(fragment);
        mList = list;
    }

    @Override
    public void run() {
        CalculatorFragment fragment = mFragmentRef.get();
        if (fragment == null || fragment.mEvaluator == null) {
            return;
        }
        NumberFormatter evaluator = fragment.mEvaluator;
        long maxIndex = evaluator.getMaxIndex();
        // Clamped to 0..maxIndex. Example: maxIndex 20 and a history count of 5 give firstShown 15
        // and the indices 20 down to 16.
        long count = Math.max(0L, Math.min(fragment.getHistoryCount(), maxIndex));
        long firstShown = maxIndex - count;
        evaluator.loadHistory(firstShown);
        for (long index = maxIndex; index > firstShown; index--) {
            mList.add(index);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            CalculatorFragment current = mFragmentRef.get();
            if (current == null) {
                return;
            }
            current.mHistoryList.clear();
            current.mHistoryList.addAll(mList);
            if (current.mHistoryAdapter != null) {
                current.mHistoryAdapter.notifyDataSetChanged();
            }
            current.mCalcHandler.sendEmptyMessage(MSG_UPDATE_ADAPTER);
        });
    }
}
