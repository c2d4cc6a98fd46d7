package refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.coloros.calculator.R;

import ui.refresh.RefreshHeaderLayout;

/**
 * Pull-down header above the currency screen's rate content: a spinner, hidden until a refresh
 * shows it, that sits in the space the screen reserves above its content
 * (COUI_header_default_height plus the top padding). While the header is dragged off its resting
 * place, or is showing its spinner, the screen treats the content as busy (long-press copy is
 * ignored).
 */
public class PullRefreshView extends RefreshHeaderLayout {
    private final ProgressBar progressView;
    private ViewGroup hostView;

    public PullRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressView = new ProgressBar(context);
        progressView.setVisibility(GONE);
        addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A pull counts once it reaches the full header height.
        setDragDistanceThreshold(getLoadingViewHeight());
    }

    /**
     * The view the header belongs to; the header is added as its first child if it has no parent
     * yet.
     */
    @Override
    public void setParent(ViewGroup parent) {
        hostView = parent;
        if (getParent() == null && parent != null) {
            parent.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getLoadingViewHeight()));
        }
    }

    @Override
    public int getLoadingViewHeight() {
        return getResources().getDimensionPixelSize(R.dimen.COUI_header_default_height)
                + getResources().getDimensionPixelSize(R.dimen.COUI_pull_refresh_head_top_padding);
    }

    /**
     * True while the header is out of its resting place or its spinner is on screen.
     */
    public boolean isMovingOrRefreshing() {
        boolean moving = getDoCanTranslation() && getTranslationY() != 0f;
        boolean refreshing = hostView != null && progressView.isShown();
        return moving || refreshing;
    }
}
