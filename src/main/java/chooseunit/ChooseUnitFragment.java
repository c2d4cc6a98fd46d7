/*
 * Shows a list of conversion units grouped into up to three categories, lets the user pick one,
 * and reports the pick back to the host. onCreateView reads the arguments written by newInstance,
 * clears the four category lists and starts LoadUnitsTask. The task's background step fills those
 * lists and the three header titles from provider cursors, and its UI step turns them into one
 * flat list through getAdapterItems and installs a UnitAdapter. The click listener then indexes
 * into that same flat list, saves the chosen unit key in SharedPreferences and calls the callback
 * after a short delay.
 */
package chooseunit;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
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

import app.adapter.UnitAdapter;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.LogUtils;
import app.currency.UnitProviderHelper;
import app.listener.OnItemClickListener;

import com.android.calculator2.activity.unit.UnitConvertBaseActivity;
import com.coloros.calculator.R;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Its fields are public and shared between the fragment, the static nested task and the inner
 * click listener; the static accessors at the end of the class are how the task reaches them.
 */
public class ChooseUnitFragment extends Fragment {
    /**
     * Flat list built by getAdapterItems with header and unit rows mixed; click positions from the
     * adapter index straight into it, so it must be the same list the adapter was given.
     */
    public ArrayList<UnitAdapter.Unit2> units2;
    /**
     * Units of category -1, placed before any header; filled only by the background load and
     * cleared in onCreateView before each load.
     */
    public ArrayList<UnitAdapter.Unit2> uncategorizedUnits = new ArrayList<>();
    public ArrayList<UnitAdapter.Unit2> category1Units = new ArrayList<>();
    public ArrayList<UnitAdapter.Unit2> category2Units = new ArrayList<>();
    public ArrayList<UnitAdapter.Unit2> category3Units = new ArrayList<>();
    public COUIRecyclerView unitList;
    public UnitAdapter adapter2;
    public Handler handler;
    public String titleFirst;
    public String titleSecond;
    public String titleThird;
    public SharedPreferences prefs;
    public String selectedUnitName;
    public String srcUnitName;
    public String dstUnitName;
    /**
     * True when the list was opened for the source unit, which decides whether a click is saved
     * under the source or destination preference key.
     */
    public boolean isSource = true;
    /**
     * Stays null until setCallback is called; clicks still save the preference but notify nobody
     * while it is null.
     */
    public UnitConvertBaseActivity.OnUnitSelectListener callback = null;
    public String rateTableName;
    public String translationTableName;
    public int requestCode;
    public LoadUnitsTask loadTask;

    /**
     * Being a static nested class holding only a WeakReference, the task does not keep the
     * fragment reachable, so both doInBackground and onPostExecute re-resolve it and stop if it or
     * its context is gone.
     */
    public static class LoadUnitsTask extends AsyncTask<Void, Integer, String[]> {
        public WeakReference<ChooseUnitFragment> activityRef;

        public LoadUnitsTask(ChooseUnitFragment chooseUnitFragment) {
            activityRef = new WeakReference<>(chooseUnitFragment);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Always returns null; its real output is the side effect of filling the fragment's title
         * fields and category lists, which onPostExecute then reads.
         */
        protected String[] doInBackground(Void... voids) {
            String titleFirst;
            ChooseUnitFragment chooseUnitsFrag = activityRef.get();
            if ((chooseUnitsFrag == null)
                    || (chooseUnitsFrag.getContext() == null)) {
                return null;
            }

            Context context = chooseUnitsFrag.getContext();
            Cursor unitTranslationFirstCursor = null;
            Cursor unitTranslationCursorSecond = null;
            Cursor unitTranslationCursorThird = null;
            Cursor unitTranslationCursor = null;

            // The same language code is passed to all four queries so the header titles and the
            // unit names come back in one language.
            String locale = CalculatorUtils.getLanguageCode(context);

            try {
                // Category ids 1, 2 and 3 are queried separately from the category translation
                // table, one per header; only the first row of each result is used.
                unitTranslationFirstCursor =
                        UnitProviderHelper.queryUnitTranslationsByCategory(
                                context,
                                "category_translation",
                                1,
                                locale);

                unitTranslationCursorSecond =
                        UnitProviderHelper.queryUnitTranslationsByCategory(
                                context,
                                "category_translation",
                                2,
                                locale);

                unitTranslationCursorThird =
                        UnitProviderHelper.queryUnitTranslationsByCategory(
                                context,
                                "category_translation",
                                3,
                                locale);

                // Table names come from the fragment's arguments; if the fragment had no arguments
                // both are null and the helper receives null names.
                unitTranslationCursor =
                        UnitProviderHelper.queryUnitsWithTranslation(
                                context,
                                ChooseUnitFragment.getRateTableName(chooseUnitsFrag),
                                ChooseUnitFragment.getTranslationTableName(chooseUnitsFrag),
                                locale);

                if (unitTranslationFirstCursor != null && unitTranslationFirstCursor.moveToFirst()) {
                    int translationColumnIndex =
                            unitTranslationFirstCursor.getColumnIndex("translation");
                    // A missing translation column leaves the title untouched, so the header later
                    // shows whatever the field held before, null on a first load.
                    if (translationColumnIndex >= 0) {
                        titleFirst = unitTranslationFirstCursor.getString(translationColumnIndex);
                        ChooseUnitFragment.setTitleFirst(chooseUnitsFrag, titleFirst);
                    }
                }

                if (unitTranslationCursorSecond != null
                        && unitTranslationCursorSecond.moveToFirst()) {
                    int translationColumnIndex =
                            unitTranslationCursorSecond.getColumnIndex("translation");
                    if (translationColumnIndex >= 0) {
                        String natureTranslation =
                                unitTranslationCursorSecond.getString(translationColumnIndex);
                        ChooseUnitFragment.setTitleSecond(chooseUnitsFrag, natureTranslation);
                    }
                }

                if (unitTranslationCursorThird != null && unitTranslationCursorThird.moveToFirst()) {
                    int translationColumnIndex =
                            unitTranslationCursorThird.getColumnIndex("translation");
                    if (translationColumnIndex >= 0) {
                        String liquidTranslation =
                                unitTranslationCursorThird.getString(translationColumnIndex);
                        ChooseUnitFragment.setTitleThird(chooseUnitsFrag, liquidTranslation);
                    }
                }

                // Each row is handed to addUnitFromCursor in cursor order, which is also the order
                // units appear under their header.
                if (unitTranslationCursor != null && unitTranslationCursor.moveToFirst()) {
                    do {
                        // addUnitFromCursor returns the same fragment it was given, so this
                        // assignment never changes which fragment is filled.
                        chooseUnitsFrag =
                                addUnitFromCursor(unitTranslationCursor, chooseUnitsFrag);
                    } while (unitTranslationCursor.moveToNext());
                }
            } catch (Exception e1) {
                LogUtils.info("ChooseUnitPanel", "doInBackground unitTranslationCursor query error");
            } finally {
                // The finally block closes all four cursors whether the load succeeded, threw, or
                // a query returned null.
                closeCursor(unitTranslationFirstCursor);
                closeCursor(unitTranslationCursorSecond);
                closeCursor(unitTranslationCursorThird);
                closeCursor(unitTranslationCursor);
            }
            return null;
        }

        private void closeCursor(Cursor cursor) {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Sorts a unit row into its list by category; -1 marks units shown without a header.
        private ChooseUnitFragment addUnitFromCursor(Cursor cursor, ChooseUnitFragment chooseUnitsFrag) {
            // A missing column falls back to an empty string, category 0 or rate 0; a row with
            // category 0 matches no case below and is dropped, as is any row with category 4 or
            // above.
            int unitNameIndex = cursor.getColumnIndex("unit_name");
            String unitName = unitNameIndex >= 0 ? cursor.getString(unitNameIndex) : "";

            int translationIndex = cursor.getColumnIndex("translation");
            String translation = translationIndex >= 0 ? cursor.getString(translationIndex) : "";

            int categoryIndex = cursor.getColumnIndex("category");
            int category = categoryIndex >= 0 ? cursor.getInt(categoryIndex) : 0;

            int rateIndex = cursor.getColumnIndex("unit_rate");
            double rate = rateIndex >= 0 ? cursor.getDouble(rateIndex) : 0;

            switch (category) {
                case -1:
                    UnitAdapter.Unit2 unit = new UnitAdapter.Unit2();
                    unit.setUnitKey(unitName);
                    unit.setUnitName(translation);
                    unit.setFactor(rate);
                    ChooseUnitFragment.getUncategorizedUnits(chooseUnitsFrag).add(unit);
                    break;
                case 1:
                    UnitAdapter.Unit2 unit1st = new UnitAdapter.Unit2();
                    unit1st.setUnitKey(unitName);
                    unit1st.setUnitName(translation);
                    unit1st.setFactor(rate);
                    ChooseUnitFragment.getCategory1Units(chooseUnitsFrag).add(unit1st);
                    break;
                case 2:
                    UnitAdapter.Unit2 unit2nd = new UnitAdapter.Unit2();
                    unit2nd.setUnitKey(unitName);
                    unit2nd.setUnitName(translation);
                    unit2nd.setFactor(rate);
                    ChooseUnitFragment.getCategory2Units(chooseUnitsFrag).add(unit2nd);
                    break;
                case 3:
                    UnitAdapter.Unit2 unit3rd = new UnitAdapter.Unit2();
                    unit3rd.setUnitKey(unitName);
                    unit3rd.setUnitName(translation);
                    unit3rd.setFactor(rate);
                    ChooseUnitFragment.getCategory3Units(chooseUnitsFrag).add(unit3rd);
                    break;
            }
            return chooseUnitsFrag;
        }

        /**
         * Runs on the main thread after the background load; when the task was cancelled from
         * onDestroyView, AsyncTask skips this method, so it does not touch a destroyed view.
         */
        protected void onPostExecute(String[] result) {
            ChooseUnitFragment chooseUnitsFrag = activityRef.get();
            if ((chooseUnitsFrag == null)
                    || (chooseUnitsFrag.getContext() == null)) {
                super.onPostExecute(result);
                return;
            }

            Context context = chooseUnitsFrag.getContext();
            // The flat list replaces units2 on every load, so positions from the previous list no
            // longer apply.
            ChooseUnitFragment.setUnits(chooseUnitsFrag, chooseUnitsFrag.getAdapterItems());
            // With no rows at all no new adapter is made, and the RecyclerView below receives
            // whatever adapter2 already holds, null on a first load.
            if (ChooseUnitFragment.getUnits(chooseUnitsFrag).size() > 0) {
                ChooseUnitFragment.setAdapter2(chooseUnitsFrag, new UnitAdapter(context));
                // Group headers are turned on only when at least one uncategorized unit exists;
                // with categories alone they are turned off.
                if (ChooseUnitFragment.getUncategorizedUnits(chooseUnitsFrag).size() > 0) {
                    ChooseUnitFragment.getAdapter(chooseUnitsFrag).setShowGroupHeaders(true);
                } else {
                    ChooseUnitFragment.getAdapter(chooseUnitsFrag).setShowGroupHeaders(false);
                }
                ChooseUnitFragment.getAdapter(chooseUnitsFrag)
                        .setUnits(ChooseUnitFragment.getUnits(chooseUnitsFrag));
            }
            ChooseUnitFragment.getUnitList(chooseUnitsFrag).setAdapter(ChooseUnitFragment.getAdapter(chooseUnitsFrag));
            if (ChooseUnitFragment.getAdapter(chooseUnitsFrag) != null) {
                // selectByName runs only for a non-empty name; getAdapterItems has already set the
                // selected flag on category rows, and this call passes the same name to the
                // adapter.
                if (!TextUtils.isEmpty(ChooseUnitFragment.getSelectedUnitName(chooseUnitsFrag))) {
                    ChooseUnitFragment.getAdapter(chooseUnitsFrag)
                            .selectByName(ChooseUnitFragment.getSelectedUnitName(chooseUnitsFrag));
                }
                // The click listener is attached last, after the adapter has its list, so a click
                // always indexes into the current units2.
                ChooseUnitFragment.getAdapter(chooseUnitsFrag)
                        .setClickListener(chooseUnitsFrag.new ItemClickListener());
            }
            super.onPostExecute(result);
        }
    }

    // Builds the flat list: uncategorized units first, then each category as a header row
    // (view type 0) followed by its units (view type 1).
    private ArrayList<UnitAdapter.Unit2> getAdapterItems() {
        // Example: two uncategorized units, three in category 1, none in category 2 and one in
        // category 3 give 2 + (1 + 3) + (1 + 1) = 8 rows, of which two are headers.
        ArrayList<UnitAdapter.Unit2> units = new ArrayList<>();
        if (uncategorizedUnits.size() > 0) {
            for (int i = 0; i < uncategorizedUnits.size(); i++) {
                // Each row is a new Unit2 copying key, name and factor, so later flag changes made
                // by the adapter do not reach the category lists.
                UnitAdapter.Unit2 unit = new UnitAdapter.Unit2();
                unit.setUnitKey(uncategorizedUnits.get(i).getUnitKey());
                unit.setUnitName(uncategorizedUnits.get(i).getUnitName());
                unit.setFactor(uncategorizedUnits.get(i).getFactor());
                unit.setViewType(1);
                // Uncategorized rows are never marked selected here, even when their key equals
                // selectedUnitName.
                unit.setSelected(false);
                units.add(unit);
            }
        }
        String unitKey;
        if (category1Units.size() > 0) {
            // A header row carries only the category title and view type 0; it has no unit key or
            // factor, which is why clicks on it are ignored.
            UnitAdapter.Unit2 category1Item = new UnitAdapter.Unit2();
            category1Item.setUnitName(titleFirst);
            category1Item.setViewType(0);
            units.add(category1Item);
            for (int i = 0; i < category1Units.size(); i++) {
                UnitAdapter.Unit2 unit = new UnitAdapter.Unit2();
                unitKey = category1Units.get(i).getUnitKey();
                // TextUtils.equals treats two nulls as equal and null against a string as unequal,
                // so a null selectedUnitName selects nothing unless a key is also null.
                if (TextUtils.equals(unitKey, selectedUnitName)) {
                    unit.setSelected(true);
                } else {
                    unit.setSelected(false);
                }
                unit.setUnitKey(unitKey);
                unit.setUnitName(category1Units.get(i).getUnitName());
                unit.setFactor(category1Units.get(i).getFactor());
                unit.setViewType(1);
                units.add(unit);
            }
        }
        if (category2Units.size() > 0) {
            UnitAdapter.Unit2 flowItem = new UnitAdapter.Unit2();
            flowItem.setUnitName(titleSecond);
            flowItem.setViewType(0);
            units.add(flowItem);
            for (int i = 0; i < category2Units.size(); i++) {
                UnitAdapter.Unit2 unit = new UnitAdapter.Unit2();
                unitKey = category2Units.get(i).getUnitKey();
                if (TextUtils.equals(unitKey, selectedUnitName)) {
                    unit.setSelected(true);
                } else {
                    unit.setSelected(false);
                }
                unit.setUnitKey(unitKey);
                unit.setUnitName(category2Units.get(i).getUnitName());
                unit.setFactor(category2Units.get(i).getFactor());
                unit.setViewType(1);
                units.add(unit);
            }
        }
        if (category3Units.size() > 0) {
            units = appendCategory3Section(units);
        }
        return units;
    }

    /**
     * Appends the category 3 header and its units to the given list in place and returns that same
     * list; the caller must check category3Units is non-empty, since an empty category would still
     * get a header here.
     */
    public final ArrayList<UnitAdapter.Unit2> appendCategory3Section(
            ArrayList<UnitAdapter.Unit2> units) {
        UnitAdapter.Unit2 category3Item = new UnitAdapter.Unit2();
        category3Item.setUnitName(titleThird);
        category3Item.setViewType(0);
        units.add(category3Item);
        for (int i = 0; i < category3Units.size(); i++) {
            UnitAdapter.Unit2 unit = new UnitAdapter.Unit2();
            String unitKey = category3Units.get(i).getUnitKey();
            if (TextUtils.equals(unitKey, selectedUnitName)) {
                unit.setSelected(true);
            } else {
                unit.setSelected(false);
            }
            unit.setUnitKey(unitKey);
            unit.setUnitName(category3Units.get(i).getUnitName());
            unit.setFactor(category3Units.get(i).getFactor());
            unit.setViewType(1);
            units.add(unit);
        }
        return units;
    }

    /**
     * Must be called by the host before the user clicks; the listener reads the field at the
     * moment the delayed runnable runs.
     */
    public void setCallback(UnitConvertBaseActivity.OnUnitSelectListener listener) {
        callback = listener;
    }

    /**
     * The five argument keys written here are the ones onCreateView reads back, so a key renamed
     * in one place must be renamed in the other.
     */
    public static ChooseUnitFragment newInstance(int requestCode, String rateTableName,
            String translationTableName, String srcUnitName, String dstUnitName) {
        ChooseUnitFragment fragment = new ChooseUnitFragment();
        Bundle args = new Bundle();
        args.putInt("request_code", requestCode);
        args.putString("unit_rate_table_name", rateTableName);
        args.putString("unit_translation_table_name", translationTableName);
        args.putString("extra_unit_name_src", srcUnitName);
        args.putString("extra_unit_name_dst", dstUnitName);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.activity_choose_unit, container, false);

        LogUtils.debug("ChooseUnitPanel", "onCreateView");
        CalculatorUtils.applyDefaultDensity(getActivity());
        // The Handler is created on the main thread here and later used to delay the selection
        // callback.
        handler = new Handler();
        Bundle bundle = getArguments();
        // Without arguments every field keeps its default, so the load queries null table names
        // and nothing is preselected.
        if (bundle != null) {
            requestCode = bundle.getInt("request_code", 0);
            rateTableName = bundle.getString("unit_rate_table_name");
            translationTableName = bundle.getString("unit_translation_table_name");
            srcUnitName = bundle.getString("extra_unit_name_src");
            dstUnitName = bundle.getString("extra_unit_name_dst");
        } else {
            LogUtils.error("ChooseUnitPanel", "getArguments() == null");
        }
        // Mode 0 is Context.MODE_PRIVATE; the same file name must be used wherever the chosen unit
        // keys are read back.
        prefs = getContext().getSharedPreferences("unit_convert_sp", 0);
        // The source name wins when both are given; when neither is given selectedUnitName and
        // isSource keep their previous values.
        if (!TextUtils.isEmpty(srcUnitName)) {
            selectedUnitName = srcUnitName;
            isSource = true;
        } else if (!TextUtils.isEmpty(dstUnitName)) {
            selectedUnitName = dstUnitName;
            isSource = false;
        }
        unitList = page.findViewById(R.id.unit_list_view);
        // Force dark is turned off for the list, so the system does not invert its colours in dark
        // mode.
        COUIDarkModeUtil.setForceDarkAllow(unitList, false) ;

        unitList.addItemDecoration(new COUIRecyclerView.ListDividerDecoration(requireContext()));
        unitList.setLayoutManager(new COUILinearLayoutManager(getContext(),
                COUILinearLayoutManager.VERTICAL, false));

        ViewCompat.setNestedScrollingEnabled(unitList, true);

        // The lists are cleared before each load because the task only appends; recreating the
        // view without this would show every unit twice.
        uncategorizedUnits.clear();
        category1Units.clear();
        category2Units.clear();
        category3Units.clear();
        // The task is kept in a field so onDestroyView can cancel it; starting it last ensures
        // unitList already exists when onPostExecute sets the adapter.
        loadTask = new LoadUnitsTask(this);
        loadTask.execute();

        return page;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            // cancel(true) also interrupts the background thread; the field is nulled so a later
            // view starts a fresh task.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public class ItemClickListener implements OnItemClickListener {
        public ItemClickListener() {}

        public void onItemClick(View view, int position) {
            // Header rows have view type 0 and are ignored; only unit rows, type 1, go on to be
            // selected and saved.
            int viewType = units2.get(position).getViewType();
            if (1 != viewType) {
                return;
            }

            // The row is marked in the adapter at once, while the callback below waits, so the
            // user sees the highlight before the host reacts.
            adapter2.selectPosition(position);

            // The chosen key goes under the source or destination preference key according to
            // isSource; apply() writes to disk in the background without blocking the click.
            SharedPreferences.Editor editor = prefs.edit();
            if (isSource) {
                editor.putString("unit_name_src_key", ChooseUnitFragment.this.units2.get(position).getUnitKey());
            } else {
                editor.putString("unit_name_dst_key", ChooseUnitFragment.this.units2.get(position).getUnitKey());
            }
            editor.apply();

            if (1 == viewType) {
                // After 300 ms the callback receives the request code from the arguments, the
                // chosen unit read from units2 at that moment, and the fixed value 1.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onUnitSelected(requestCode, units2.get(position), 1);
                        }
                    }
                }, 300L);
            }
        }
    }

    /**
     * These static accessors let the static LoadUnitsTask read and write the fragment's fields
     * through the instance it got from its weak reference.
     */
    public static ArrayList<UnitAdapter.Unit2> getUncategorizedUnits(ChooseUnitFragment chooseUnitsFrag) {
      return chooseUnitsFrag.uncategorizedUnits;
    }
    public static boolean isSource(ChooseUnitFragment chooseUnitsFrag) {
      return chooseUnitsFrag.isSource;
    }
    public static ArrayList<UnitAdapter.Unit2> getUnits(ChooseUnitFragment chooseUnitsFrag) {
      return chooseUnitsFrag.units2;
    }
    public static ArrayList<UnitAdapter.Unit2> getCategory1Units(ChooseUnitFragment chooseUnitsFrag) {
      return chooseUnitsFrag.category1Units;
    }
    public static String getRateTableName(ChooseUnitFragment chooseUnitsFrag) {
      return chooseUnitsFrag.rateTableName;
    }
    public static int getRequestCode(ChooseUnitFragment chooseUnitsFrag) {
      return chooseUnitsFrag.requestCode;
    }
    public static String getTranslationTableName(ChooseUnitFragment chooseUnitsFrag) {
      return chooseUnitsFrag.translationTableName;
    }
    public static SharedPreferences getPrefs(ChooseUnitFragment chooseUnitsFrag) {
      return chooseUnitsFrag.prefs;
    }
    public static UnitConvertBaseActivity.OnUnitSelectListener getCallback(ChooseUnitFragment chooseUnitsFrag) {
      return chooseUnitsFrag.callback;
    }
    public static UnitAdapter getAdapter(ChooseUnitFragment chooseUnitsFrag) {
      return chooseUnitsFrag.adapter2;
    }
    public static String getSelectedUnitName(ChooseUnitFragment chooseUnitsFrag) {
      return chooseUnitsFrag.selectedUnitName;
    }
    public static COUIRecyclerView getUnitList(ChooseUnitFragment chooseUnitsFrag) {
      return chooseUnitsFrag.unitList;
    }
    public static void setTitleSecond(ChooseUnitFragment chooseUnitsFrag, String titleSecond) {
      chooseUnitsFrag.titleSecond = titleSecond;
    }
    public static void setTitleThird(ChooseUnitFragment chooseUnitsFrag, String titleThird) {
      chooseUnitsFrag.titleThird = titleThird;
    }
    public static void setTitleFirst(ChooseUnitFragment chooseUnitsFrag, String titleFirst) {
      chooseUnitsFrag.titleFirst = titleFirst;
    }
    public static ArrayList<UnitAdapter.Unit2> getCategory2Units(ChooseUnitFragment chooseUnitsFrag) {
      return chooseUnitsFrag.category2Units;
    }
    public static ArrayList<UnitAdapter.Unit2> getCategory3Units(ChooseUnitFragment chooseUnitsFrag) {
      return chooseUnitsFrag.category3Units;
    }
    public static void setUnits(ChooseUnitFragment chooseUnitsFrag, ArrayList<UnitAdapter.Unit2> units) {
      chooseUnitsFrag.units2 = units;
    }
    public static void setAdapter2(ChooseUnitFragment chooseUnitsFrag, UnitAdapter adapter) {
      chooseUnitsFrag.adapter2 = adapter;
    }
    public static Handler getHandler(ChooseUnitFragment chooseUnitsFrag) {
      return chooseUnitsFrag.handler;
    }
}
