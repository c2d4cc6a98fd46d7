/*
 * Base row holder that tells COUIRecyclerView whether to draw a row's divider and which start and
 * end insets to use, both read from the dp_16 dimension.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.calculator2.CalculatorApplication;
import com.coloros.calculator.R;

public abstract class DividerViewHolder
        extends RecyclerView.ViewHolder
        implements COUIRecyclerView.DividerProvider
{
    /**
     * Resolved once, when the class is first loaded, through the application context, which must
     * already exist at that point.
     */
    public static final int dividerStartInset = CalculatorApplication.getContext()
            .getResources()
            .getDimensionPixelSize(R.dimen.dp_16);
    public static final int dividerEndInset = CalculatorApplication.getContext()
            .getResources()
            .getDimensionPixelSize(R.dimen.dp_16);
    /**
     * Holders are reused, so an adapter that changes this must set it again on every bind.
     */
    public boolean showDivider = true;

    public DividerViewHolder(View view)
    {
        super(view);
    }

    @Override
    public boolean drawDivider()
    {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    @Override
    public int getDividerEndInset()
    {
        return dividerEndInset;
    }

    @Override
    public int getDividerStartInset()
    {
        return dividerStartInset;
    }
}
