/*
 * Shows a single-choice list of number bases (binary, octal, decimal, hexadecimal) and marks the
 * unit passed in as already chosen. On a tap, it stores the choice in shared preferences and
 * reports it to a callback. newInstance packs a request code, source and destination names, the
 * unit list and a language code into arguments. onCreateView reads them back, falls back to a
 * built-in list when none arrives, relabels entries if the device language differs, and wires up
 * the adapter. Whether the source or destination name was supplied decides which preference keys
 * the click handler writes.
 */
package chooseunit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.COUILinearLayoutManager;
import androidx.recyclerview.widget.COUIRecyclerView;

import com.android.calculator2.activity.BaseConvertActivity;
import com.coloros.calculator.R;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;

import java.util.ArrayList;

import app.listener.OnItemClickListener;

import app.adapter.UnitAdapter;

import app.calculator.util.CalculatorUtils;
import app.calculator.util.LogUtils;

public class ChooseBasePanel extends Fragment {
    public UnitAdapter adapter;
    public Context context;
    public Handler handler;
    /**
     * Stays null until setListener is called; the delayed click callback checks for null and then
     * does nothing.
     */
    public BaseConvertActivity.ItemClickCallback listener = null;
    public SharedPreferences prefs;
    public int requestCode;
    public COUIRecyclerView recyclerView;
    public String selectedUnitName;
    public String srcUnitName;
    /**
     * True when the panel edits the source side; set in onCreateView from whichever name was
     * non-empty, and read by the click handler to choose preference keys.
     */
    public boolean srcSide = true;
    public String dstUnitName;
    public ArrayList<UnitAdapter.Unit2> units = new ArrayList<>();
    /**
     * Kept when no arguments arrive; compared with the device language to decide whether labels
     * must be rebuilt.
     */
    public String languageCode = "zh_CN";

    /**
     * Rewrites labels by list position only, so it relies on entries being ordered BIN, OCT, DEC,
     * HEX; unit keys and the other fields are left untouched.
     */
    private void refreshUnitNames() {
        for (int i = 0; i < this.units.size(); i++) {
            this.units.get(i).setUnitName(getBaseLabel(i));
        }
    }

    /**
     * Index 2 and any index other than 0, 1 or 3 fall through to the decimal label; for example,
     * index 3 gives the hexadecimal string followed by " HEX".
     */
    private String getBaseLabel(int i) {
        if (i == 0) {
            return this.context.getResources().getString(R.string.unit_base_two) + " BIN";
        }
        if (i == 1) {
            return this.context.getResources().getString(R.string.unit_base_eight) + " OCT";
        }
        if (i == 3) {
            return this.context.getResources().getString(R.string.unit_base_sixteen) + " HEX";
        }
        return this.context.getResources().getString(R.string.unit_base_ten) + " DEC";
    }

    /**
     * i is the request code handed back with the chosen unit; str and str2 are the source and
     * destination names, and the source one takes precedence when both are non-empty.
     */
    public static ChooseBasePanel newInstance(int i, String str, String str2, ArrayList<UnitAdapter.Unit2> arrayList, String str3) {
        ChooseBasePanel chooseBasePanel = new ChooseBasePanel();
        Bundle bundle = new Bundle();
        bundle.putInt("request_code", i);
        bundle.putString("extra_unit_name_src", str);
        bundle.putString("extra_unit_name_dst", str2);
        bundle.putParcelableArrayList("extra_unit_name_data", arrayList);
        bundle.putString("default_language_code", str3);
        chooseBasePanel.setArguments(bundle);
        return chooseBasePanel;
    }

    /**
     * Builds one selectable entry (view type 1, factor 1.0) per string in the array resource, with
     * keys taken from position; every index from 3 upward gets HEX, so a five-entry array would
     * yield two HEX entries.
     */
    public final ArrayList<UnitAdapter.Unit2> createDefaultUnits() {
        ArrayList<UnitAdapter.Unit2> arrayList = new ArrayList<>();
        String[] stringArray = getResources().getStringArray(R.array.base_function_item);
        for (int i = 0; i < stringArray.length; i++) {
            String baseKey = i == 0 ? "BIN" : i == 1 ? "OCT" : i == 2 ? "DEC" : "HEX";
            String str = stringArray[i] + " " + baseKey;
            UnitAdapter.Unit2 unit2 = new UnitAdapter.Unit2();
            unit2.setSelected(false);
            unit2.setUnitName(str);
            unit2.setViewType(1);
            unit2.setFactor(1.0d);
            unit2.setUnitKey(baseKey);
            arrayList.add(unit2);
        }
        return arrayList;
    }

    public void setListener(BaseConvertActivity.ItemClickCallback itemClickCallback) {
        this.listener = itemClickCallback;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.activity_choose_unit, viewGroup, false);
        LogUtils.debug("ChooseBasePanel", "onCreateView");
        CalculatorUtils.applyDefaultDensity(getActivity());
        this.handler = new Handler();
        this.context = getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.requestCode = arguments.getInt("request_code", 0);
            this.srcUnitName = arguments.getString("extra_unit_name_src", "");
            this.dstUnitName = arguments.getString("extra_unit_name_dst", "");
            // A missing or empty list is replaced by the defaults built from resources.
            this.units = arguments.getParcelableArrayList("extra_unit_name_data");
            if (this.units == null || this.units.isEmpty()) {
                this.units = createDefaultUnits();
            }
            // If the key is absent this becomes null, which the equals check below never matches,
            // so labels get rebuilt.
            this.languageCode = arguments.getString("default_language_code");
        }
        // When arguments are null, units is still the empty initial list and languageCode keeps
        // its initial value.
        if (!CalculatorUtils.getLanguageCode(this.context).equals(this.languageCode)) {
            refreshUnitNames();
        }
        this.prefs = this.context.getSharedPreferences("unit_convert_sp", 0);
        // A non-empty source name wins; when both names are empty, selectedUnitName stays null,
        // srcSide keeps its default of true, and nothing is preselected.
        if (!TextUtils.isEmpty(this.srcUnitName)) {
            this.selectedUnitName = this.srcUnitName;
            this.srcSide = true;
        } else if (!TextUtils.isEmpty(this.dstUnitName)) {
            this.selectedUnitName = this.dstUnitName;
            this.srcSide = false;
        }
        this.recyclerView = (COUIRecyclerView) inflate.findViewById(R.id.unit_list_view);
        COUIDarkModeUtil.setForceDarkAllow(this.recyclerView, false);
        this.recyclerView.addItemDecoration(new COUIRecyclerView.ListDividerDecoration(requireContext()));
        this.recyclerView.setLayoutManager(new COUILinearLayoutManager(getContext(), 1, false));
        ViewCompat.setNestedScrollingEnabled(this.recyclerView, true);
        this.adapter = new UnitAdapter(this.context);
        this.adapter.setShowGroupHeaders(false);
        this.adapter.setUnits(this.units);
        this.recyclerView.setAdapter(this.adapter);
        if (this.adapter != null) {
            // Preselects the entry whose name matches, which only works because setUnits has
            // already run.
            if (!TextUtils.isEmpty(this.selectedUnitName)) {
                this.adapter.selectByName(this.selectedUnitName);
            }
            this.adapter.setClickListener(new ItemClickListener());
        }
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
    }

    public class ItemClickListener implements OnItemClickListener {
        public ItemClickListener() {
        }

        @Override // app.listener.OnItemClickListener
        public void onItemClick(View view, final int i) {
            // Position i indexes this fragment's units list, the same list the adapter was given
            // in onCreateView.
            final UnitAdapter.Unit2 unit2 = ChooseBasePanel.this.units.get(i);
            // Only entries with view type 1 are selectable; taps on other rows change nothing.
            if (1 != unit2.getViewType()) {
                return;
            }
            ChooseBasePanel.this.adapter.selectPosition(i);
            SharedPreferences.Editor edit = ChooseBasePanel.this.prefs.edit();
            if (ChooseBasePanel.this.srcSide) {
                edit.putString("base_name_src_key", unit2.getUnitName());
                edit.putString("unit_name_src_code", unit2.getUnitKey());
            } else {
                edit.putString("base_name_dst_key", unit2.getUnitName());
                edit.putString("unit_name_dst_code", unit2.getUnitKey());
            }
            // apply writes asynchronously, so the values may not yet be on disk when the callback
            // fires.
            edit.apply();
            // Notify the callback shortly after the selection is shown
            ChooseBasePanel.this.handler.postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // After the 300 ms delay, passes requestCode, the unit at position i and the
                    // constant 1; with no listener set, a tap only updates the selection and
                    // preferences.
                    if (ChooseBasePanel.this.listener != null) {
                        ChooseBasePanel.this.listener.onItemClick(ChooseBasePanel.this.requestCode, ChooseBasePanel.this.units.get(i), 1);
                    }
                }
            }, 300L);
        }
    }
}
