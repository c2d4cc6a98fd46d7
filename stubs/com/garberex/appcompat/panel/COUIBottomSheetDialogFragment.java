// Stand-in for the UI kit's COUIBottomSheetDialogFragment: Material's bottom sheet dialog fragment
// that shows one panel fragment.
package com.garberex.appcompat.panel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.coloros.calculator.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class COUIBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /** Told when the sheet is dismissed for good (not when it is rebuilt with its activity). */
    public interface OnDismissListener {
        void onDismiss();
    }

    private COUIPanelFragment mainPanelFragment;
    private boolean showInMaxHeight;
    private boolean draggable = true;
    private OnDismissListener onDismissListener;

    /** The panel shown in the sheet; set before show(). */
    public void setMainPanelFragment(COUIPanelFragment panel) {
        mainPanelFragment = panel;
    }

    /** true makes the sheet its maximum height; either way it opens fully expanded. */
    public void setIsShowInMaxHeight(boolean maxHeight) {
        showInMaxHeight = maxHeight;
    }

    /** false stops the user from dragging the sheet. */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
        COUIBottomSheetDialog dialog = getBottomSheetDialog();
        if (dialog != null) {
            dialog.getBehavior().setDraggable(draggable);
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    public COUIBottomSheetDialog getBottomSheetDialog() {
        Dialog dialog = getDialog();
        return dialog instanceof COUIBottomSheetDialog ? (COUIBottomSheetDialog) dialog : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new COUIBottomSheetDialog(requireContext(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout panelContainer = new FrameLayout(inflater.getContext());
        panelContainer.setId(R.id.first_panel_container);
        panelContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                showInMaxHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        return panelContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the fragment manager brings the panel back by itself.
        if (mainPanelFragment != null
                && getChildFragmentManager().findFragmentById(R.id.first_panel_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.first_panel_container, mainPanelFragment)
                    .commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        COUIBottomSheetDialog dialog = getBottomSheetDialog();
        if (dialog == null) {
            return;
        }
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        behavior.setDraggable(draggable);
        if (showInMaxHeight) {
            View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (sheet != null) {
                ViewGroup.LayoutParams params = sheet.getLayoutParams();
                params.height = dialog.getDialogMaxHeight();
                sheet.setLayoutParams(params);
            }
        }
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        boolean recreating = activity != null && activity.isChangingConfigurations();
        if (onDismissListener != null && !recreating) {
            onDismissListener.onDismiss();
        }
    }
}
