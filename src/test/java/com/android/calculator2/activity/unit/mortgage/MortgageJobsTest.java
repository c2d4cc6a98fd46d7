package com.android.calculator2.activity.unit.mortgage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.calculator.R;
import com.garberex.appcompat.preference.COUIInputPreference;
import com.garberex.appcompat.tablayout.COUITabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs M1-M6: the mortgage screens as More functions, the pager tabs and the Calculate button join them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w393dp-h851dp-xxhdpi")
public class MortgageJobsTest {

    /** M1: 100 (x10k) over 30 years at the base rate 4.9% with equal installments. */
    @Test
    public void m1CommercialLoanOpensSchedule() {
        MortgageConvertActivity convert = startConvert();
        selectTab(convert, 0);
        PreferenceFragmentCompat page = page(convert, 0);
        type(page, "input_total_business_loans", "100");
        pick(page, "menu_interest_rate_standard", 1);
        System.out.println(texts(page.getListView()));
        Intent schedule = calculate(convert);
        assertEquals(0, schedule.getIntExtra("loanType", -1));
        MortgageChecklistActivity checklist = openChecklist(schedule);
        System.out.println(texts(checklist.getWindow().getDecorView()));
    }

    // --- helpers: the screens as the app joins them ---

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static MortgageConvertActivity startConvert() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MortgageConvertActivity.class);
        MortgageConvertActivity activity =
                Robolectric.buildActivity(MortgageConvertActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void selectTab(MortgageConvertActivity activity, int position) {
        COUITabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(position).select();
        idle();
    }

    private static PreferenceFragmentCompat page(MortgageConvertActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed() && fragment instanceof PreferenceFragmentCompat
                    && fragment.getClass().getSimpleName().equals(PAGES[position])) {
                return (PreferenceFragmentCompat) fragment;
            }
        }
        throw new AssertionError("page " + position + " not shown");
    }

    private static final String[] PAGES = {
            "MortgageBusinessFragment", "MortgageProvidentFundFragment", "MortgagePortfolioFragment"};

    private static void type(PreferenceFragmentCompat page, String key, String digits) {
        COUIInputPreference preference = page.findPreference(key);
        EditText editText = preference.getEditText();
        editText.requestFocus();
        editText.setText(digits);
        idle();
    }

    /** Opens a menu row's popup the way a tap does and picks an entry. */
    private static void pick(PreferenceFragmentCompat page, String key, int position) {
        Preference preference = page.findPreference(key);
        RecyclerView list = page.getListView();
        int row = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(preference);
        list.scrollToPosition(row);
        idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = find(popup.getContentView(), ListView.class);
        entries.performItemClick(entries.getChildAt(position), position, position);
        idle();
    }

    /** Runs the main looper until the app's background work has posted what the check needs. */
    private static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Intent calculate(MortgageConvertActivity activity) {
        View button = activity.findViewById(R.id.coui_btn);
        assertTrue("Calculate enabled", button.isEnabled());
        button.performClick();
        idle();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull("schedule opened", next);
        assertEquals(MortgageChecklistActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static MortgageChecklistActivity openChecklist(Intent intent) {
        MortgageChecklistActivity activity =
                Robolectric.buildActivity(MortgageChecklistActivity.class, intent).setup().get();
        waitFor("schedule summary", () -> {
            TextView monthly = activity.findViewById(R.id.tv_monthly_repayment_required);
            return monthly != null && monthly.getText().length() > 0;
        });
        return activity;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
