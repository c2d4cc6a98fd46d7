/*
 * Tints the row of one preference for a moment after the list scrolls to it, using two steps
 * posted on the root view. applyDecoration finds the row's adapter position, sets
 * highlightRequested, and posts the first step. After HIGHLIGHT_DELAY_MS that step scrolls to the
 * row, stores it in highlightPosition and rebinds it, so onBindViewHolder lays a HighlightDrawable
 * over it. A second step, HIGHLIGHT_DURATION_MS later, clears highlightPosition and rebinds the
 * row so the tint comes off. The host reads highlightRequested through isHighlightRequested, so it
 * can be saved and handed back to the constructor.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Preference list adapter that highlights the row of one preference key, the one a settings
 * search result points at (the ":settings:fragment_args_key" extra): the list scrolls to the row
 * and the row is tinted for a moment. The highlight runs once; a fragment restored with
 * highlighted true does not run it again.
 */
public class HighlightAdapter extends PreferenceGroupAdapter {
    /** Lets the list finish its first layout before it scrolls. */
    private static final long HIGHLIGHT_DELAY_MS = 300L;
    /**
     * How long the tint stays before the second posted step takes it off.
     */
    private static final long HIGHLIGHT_DURATION_MS = 1500L;
    /**
     * The tint used when there is no context or the theme does not resolve colorControlHighlight.
     */
    private static final int DEFAULT_HIGHLIGHT_COLOR = 0x1F000000;

    private final String highlightKey;
    private final int highlightColor;
    /**
     * Set before any delay runs, so applyDecoration calls made during the delay do not schedule a
     * second highlight.
     */
    private boolean highlightRequested;
    /**
     * The row being tinted, or NO_POSITION for none. Only onBindViewHolder reads it, so a change
     * shows only after notifyItemChanged.
     */
    private int highlightPosition = RecyclerView.NO_POSITION;

    public HighlightAdapter(PreferenceGroup preferenceGroup, String highlightKey, boolean highlighted) {
        super(preferenceGroup);
        this.highlightKey = highlightKey;
        this.highlightRequested = highlighted;
        this.highlightColor = resolveHighlightColor(preferenceGroup.getContext());
    }

    private static int resolveHighlightColor(Context context) {
        TypedValue value = new TypedValue();
        // When the attribute resolves to a resource (resourceId is nonzero), the color is loaded
        // from that resource; otherwise data already holds the color value.
        if (context != null && context.getTheme().resolveAttribute(android.R.attr.colorControlHighlight, value, true)) {
            return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
        }
        return DEFAULT_HIGHLIGHT_COLOR;
    }

    public boolean isHighlightRequested() {
        return highlightRequested;
    }

    /**
     * Called whenever the list may have changed. Does nothing once the highlight was requested or
     * while the key's row is not in the list yet.
     */
    public void applyDecoration(View root, RecyclerView listView) {
        if (highlightRequested || root == null || listView == null || TextUtils.isEmpty(highlightKey)) {
            return;
        }
        // A negative position returns before highlightRequested is set, so a later call made after
        // the row appears can still start the highlight.
        final int position = getPreferenceAdapterPosition(highlightKey);
        if (position < 0) {
            return;
        }
        highlightRequested = true;
        root.postDelayed(() -> {
            // The list may have shrunk during the delay, so a position past the end is neither
            // scrolled to nor rebound.
            if (position >= getItemCount()) {
                return;
            }
            listView.smoothScrollToPosition(position);
            // Set before notifyItemChanged so that rebinding this row sees the position and adds
            // the tint.
            highlightPosition = position;
            notifyItemChanged(position);
            root.postDelayed(() -> {
                // Read and reset before the rebind, so the row binds as no longer highlighted and
                // its drawable is removed.
                int shown = highlightPosition;
                highlightPosition = RecyclerView.NO_POSITION;
                if (shown != RecyclerView.NO_POSITION && shown < getItemCount()) {
                    notifyItemChanged(shown);
                }
            }, HIGHLIGHT_DURATION_MS);
        }, HIGHLIGHT_DELAY_MS);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        View itemView = holder.itemView;
        // Example: with highlightPosition 4, row 4 gets a fresh tint each time it binds. Other
        // rows lose a foreground only when it is a HighlightDrawable, so foregrounds set elsewhere
        // stay.
        if (position == highlightPosition) {
            itemView.setForeground(new HighlightDrawable(highlightColor));
        } else if (itemView.getForeground() instanceof HighlightDrawable) {
            // A recycled row that carried the highlight.
            itemView.setForeground(null);
        }
    }

    /** The tint over the highlighted row; its own type tells it apart from other foregrounds. */
    private static final class HighlightDrawable extends ColorDrawable {
        HighlightDrawable(int color) {
            super(color);
        }
    }
}
