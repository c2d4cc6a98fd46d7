// Stand-in for the UI kit's COUIPanelFragment: the page shown in a bottom sheet, a drag handle, a
// toolbar, a content container for a child fragment and a bottom bar, built in code.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.coloros.calculator.R;
import com.garberex.appcompat.toolbar.COUIToolbar;

public class COUIPanelFragment extends Fragment {

    private COUIDraggableVerticalLinearLayout draggableLinearLayout;
    private COUIToolbar toolbar;
    private FrameLayout contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        draggableLinearLayout = new COUIDraggableVerticalLinearLayout(context);

        toolbar = new COUIToolbar(context);
        draggableLinearLayout.addView(toolbar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView = new FrameLayout(context);
        // A fixed id, so a child fragment restored after recreation finds its container again.
        contentView.setId(R.id.coui_panel_content_layout);
        draggableLinearLayout.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        FrameLayout bottomBar = new FrameLayout(context);
        bottomBar.setId(R.id.bottom_bar);
        bottomBar.setVisibility(View.GONE);
        draggableLinearLayout.addView(bottomBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return draggableLinearLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /** Called once the panel's views exist; subclasses fill the toolbar and content here. */
    public void initView(View panelView) {
    }

    public COUIToolbar getToolbar() {
        return toolbar;
    }

    /** The id of the container that holds the panel's content fragment. */
    public int getContentResId() {
        return R.id.coui_panel_content_layout;
    }

    public View getContentView() {
        return contentView;
    }

    public COUIDraggableVerticalLinearLayout getDraggableLinearLayout() {
        return draggableLinearLayout;
    }
}
