// Stand-in for the UI kit's COUIPreferenceFragment: AndroidX's preference fragment with a toolbar
// and a divider line above the list.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.preference.PreferenceFragmentCompat;

import com.coloros.calculator.R;
import com.garberex.appcompat.toolbar.COUIToolbar;

public class COUIPreferenceFragment extends PreferenceFragmentCompat {

    /** Subclasses add their preferences themselves (e.g. with addPreferencesFromResource). */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /**
     * The list the preferences are shown in. Declared here with loose nullability, so subclasses
     * may take the inflater and parent as nullable or not.
     */
    @Override
    public RecyclerView onCreateRecyclerView(@javax.annotation.Nullable LayoutInflater inflater,
                                             @javax.annotation.Nullable ViewGroup parent,
                                             @Nullable Bundle savedInstanceState) {
        return super.onCreateRecyclerView(inflater, parent, savedInstanceState);
    }

    /** The list under a toolbar (id toolbar) and a divider (id divider_line). */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View list = super.onCreateView(inflater, container, savedInstanceState);
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        COUIToolbar toolbar = new COUIToolbar(context);
        toolbar.setId(R.id.toolbar);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setId(R.id.divider_line);
        divider.setBackgroundColor(0x1F000000);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, Math.round(context.getResources().getDisplayMetrics().density / 3))));

        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }
}
