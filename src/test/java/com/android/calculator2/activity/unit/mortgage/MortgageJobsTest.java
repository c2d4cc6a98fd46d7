/*
 * Drives the mortgage converter and its repayment schedule screen end to end under Robolectric,
 * and checks the repayment arithmetic of the view model directly. Each scenario starts the
 * converter activity, types into its preference fields and picks menu entries through their
 * popups. It then presses Calculate, starts the schedule activity from the intent that Calculate
 * fired, and reads the figures it shows. The main looper runs paused, so every user step is
 * followed by idle or waitFor to let posted and background work land before a check. Rates come
 * from a local rate server that the @Before method starts after clearing the rates held for the
 * process.
 */
package com.android.calculator2.activity.unit.mortgage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import app.format.DataCleaner;
import app.loan.portfolio.AnnualRepaymentDetails;
import app.loan.portfolio.CalculateType;
import app.loan.portfolio.CalculationMethod;
import app.loan.portfolio.MonthlyRepaymentDetails;
import app.loan.portfolio.MortgageBusinessRequest;
import app.loan.portfolio.MortgagePortfolioRequest;
import app.loan.portfolio.MortgageResult;
import app.loan.portfolio.RateType;
import app.mortgage2.LoanCalculator;
import app.mortgage2.MortgageConvertViewModel;
import app.mortgage2.MortgageViewModelFactory;
import com.android.calculator2.activity.MoreFuncActivity;
import com.android.calculator2.receiver.mortgage.ClearDataReceiver;
import com.android.calculator2.ui.prefrence.mortgage.MortgageInputPreference;
import com.android.calculator2.ui.prefrence.mortgage.MortgageMenuPreference;
import com.coloros.calculator.R;
import com.garberex.appcompat.preference.COUIInputPreference;
import com.garberex.appcompat.tablayout.COUITabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import com.android.calculator2.activity.ConverterJobsTest;
import com.android.calculator2.data.provider.ConverterDataJobsTest;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.BooleanSupplier;

/** Jobs M1-M6: the mortgage screens as More functions, the pager tabs and the Calculate button join them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w393dp-h851dp-xxhdpi")
public class MortgageJobsTest {

    /** M1: 100 (x10k) over 30 years at the benchmark rate 4.9%, equal installments. */
    @Test
    public void m1CommercialLoan() {
        // commercialSchedule fills tab 0 and returns the intent Calculate fired; the schedule
        // opens on its first page, the equal-installment summary.
        MortgageChecklistActivity checklist = openChecklist(commercialSchedule());
        View summary = page(checklist, 0).getView();
        // 1,000,000 at 4.9%/12 a month (r ≈ 0.0040833) over 360 months gives 5,307.27 a month by
        // the annuity formula.
        assertEquals("5,307.27", text(summary, R.id.tv_monthly_repayment_required));
        // Total interest in units of 10k: 5,307.27 × 360 − 1,000,000 ≈ 910,617, shown as 91.06.
        assertEquals("91.06", text(summary, R.id.tv_content_2));
        assertEquals("100", text(summary, R.id.tv_content_3));
    }

    /** M2: a provident-fund loan at the built-in first-home rate. */
    @Test
    public void m2ProvidentFundLoan() {
        MortgageConvertActivity convert = startConvert();
        // The provident page is looked up only after its tab is selected, because page() accepts
        // only a resumed fragment.
        selectTab(convert, 1);
        PreferenceFragmentCompat page = page(convert, 1);
        type(page, "input_total_loans", "100");
        // No server answer has been awaited yet, so the 2.85% offered here is the built-in figure.
        assertTrue(texts(page.getListView()).contains("First-home rate (2.85%)"));
        Intent schedule = calculate(convert);
        // loanType on the intent carries the tab: 0 commercial, 1 provident, 2 portfolio, as these
        // tests assert.
        assertEquals(1, schedule.getIntExtra("loanType", -1));
        MortgageChecklistActivity checklist = openChecklist(schedule);
        View summary = page(checklist, 0).getView();
        assertEquals("4,135.57", text(summary, R.id.tv_monthly_repayment_required));
        // 4,135.57 × 360 − 1,000,000 ≈ 488,805, shown as 48.88 in units of 10k.
        assertEquals("48.88", text(summary, R.id.tv_content_2));
    }

    /** M3: a portfolio loan of 100 (x10k) with 40 of it from the provident fund. */
    @Test
    public void m3PortfolioLoan() {
        MortgageConvertActivity convert = startConvert();
        selectTab(convert, 2);
        PreferenceFragmentCompat page = page(convert, 2);
        type(page, "input_total_loans", "100");
        // With a total of 100, typing 40 for the provident part leaves 60 for the commercial part,
        // as rulesPortfolioPartsFillTheTotal checks.
        type(page, "input_total_provident_fund_loans", "40");
        Intent schedule = calculate(convert);
        assertEquals(2, schedule.getIntExtra("loanType", -1));
        MortgageChecklistActivity checklist = openChecklist(schedule);
        View summary = page(checklist, 0).getView();
        // 600,000 at the built-in 3.6% LPR plus 400,000 at 2.85%, both over 30 years.
        assertEquals("4,382.10", text(summary, R.id.tv_monthly_repayment_required));
        assertEquals("100", text(summary, R.id.tv_content_3));

        // The term untouched, the provident rate menu lists the 30-year rates, and second home is
        // the 3.325% Calculate uses: 400,000 at 3.325% instead.
        MortgageMenuPreference rates = page.findPreference("menu_provident_fund_loan_interest_rate");
        // getEntries lists the menu labels in popup order, so index 1 below picks the second-home
        // entry.
        assertEquals("[First-home rate (2.85%), Second-home rate (3.325%)]", Arrays.toString(rates.getEntries()));
        pick(page, "menu_provident_fund_loan_interest_rate", 1);
        assertEquals("Second-home rate (3.325%)", rates.getSymbol());
        // A fresh Calculate and schedule are needed, since the earlier checklist holds the result
        // for the first rate.
        summary = page(openChecklist(calculate(convert)), 0).getView();
        // 600,000 at 3.6% is 2,727.87 a month and 400,000 at 3.325% about 1,757.33, summing to
        // 4,485.20.
        assertEquals("4,485.20", text(summary, R.id.tv_monthly_repayment_required));

        // Server rates that arrive after the form was built (M5) are listed and the one shown is
        // used: 600,000 at the server's 3.5% LPR plus 400,000 at 3.075%.
        ConverterJobsTest.setWifi(true);
        // The load runs on the live activity's view model, so menus that already exist must pick
        // up the answer rather than be rebuilt.
        convert.getViewModel().loadHouseLoanData(convert);
        // The answer comes from background work, so the check waits on the shown symbol instead of
        // a fixed delay.
        waitFor("server rates", () -> "Second-home rate (3.075%)".equals(rates.getSymbol()));
        assertEquals("[First-home rate (2.6%), Second-home rate (3.075%)]", Arrays.toString(rates.getEntries()));
        summary = page(openChecklist(calculate(convert)), 0).getView();
        // 600,000 at 3.5% is 2,694.27 a month; the remaining 1,702.64 is the 400,000 at 3.075%.
        assertEquals("4,396.91", text(summary, R.id.tv_monthly_repayment_required));
    }

    /** M4: the schedule's equal-principal tab, and a year row opening its month table. */
    @Test
    public void m4ScheduleOpensYearMonths() {
        MortgageChecklistActivity checklist = openChecklist(commercialSchedule());
        // The checklist has its own tab bar under the same id as the converter's; tab 1 is the
        // equal-principal page.
        COUITabLayout tabs = checklist.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        // idle lets the pager attach and resume the second page before page() looks for it.
        idle();
        Fragment second = page(checklist, 1);
        RecyclerView rows = second.getView().findViewById(R.id.rv_content);
        // Equal principal: 1,000,000 / 360 = 2,777.78 principal plus 4,083.33 interest on the
        // whole loan gives the first month's 6,861.11.
        assertEquals("6,861.11", text(second.getView(), R.id.tv_monthly_repayment_required));
        // The summary, then one row for each of 2026 ... 2056.
        assertEquals(32, rows.getAdapter().getItemCount());
        // Position 0 is the summary and 1 is 2026, so 2 is the 2027 row; its view holder exists
        // only because that row is laid out.
        View year = rows.findViewHolderForAdapterPosition(2).itemView;
        View months = year.findViewById(R.id.tab_child);
        // The month table starts collapsed; only the click below opens it.
        assertNotEquals(View.VISIBLE, months.getVisibility());
        year.performClick();
        // The rows are filled after the click, so opening is waited for instead of idled for a
        // fixed time.
        waitFor("month table", () -> months.getVisibility() == View.VISIBLE);
        // texts() walks only visible views, so the month labels appear only once the table is
        // open.
        List<String> shown = texts(year);
        assertEquals("Repayment in 2027", shown.get(0));
        // The next check reads the text that follows the "Remaining principal" heading in tree
        // order; 6,849.77 is 2,777.78 plus (1,000,000 − 2,777.78) × 4.9%/12 ≈ 4,071.99.
        assertTrue(shown.containsAll(List.of("Jan", "Jun", "Dec")));
        // January 2027: the 2nd equal-principal month, 2,777.78 principal.
        assertEquals("6,849.77", shown.get(shown.indexOf("Remaining principal") + 1));
    }

    /**
     * M5: online, the LPR on the commercial tab (3.5%, the built-in table says 3.6%) and the
     * provident rate come from the rate server; offline the cached answer still gives it; after ClearDataReceiver the
     * cache is gone and offline falls back to the built-in rate and the no-network notice.
     */
    @Test
    public void m5RatesFromServerCachedAndCleared() {
        // Online first, so the answer is fetched and kept in the process cache that the offline
        // start reuses.
        ConverterJobsTest.setWifi(true);
        MortgageConvertActivity online = startConvert();
        // 3.5% differs from the built-in 3.6%, so a match proves the server answer was applied to
        // the commercial tab's rate row.
        waitFor("server LPR shown", () -> rateShown(online).equals("3.5%"));
        selectTab(online, 1);
        // The provident tab, built before the answer came, takes the server's 2.60% too.
        assertTrue(texts(page(online, 1).getListView()).contains("First-home rate (2.6%)"));
        // So does the portfolio tab's provident part, for its starting term, and Calculate uses it.
        selectTab(online, 2);
        PreferenceFragmentCompat portfolio = page(online, 2);
        // Both entries carry server figures, 2.6% and 3.075%, not the built-in 2.85% and 3.325%.
        assertEquals("[First-home rate (2.6%), Second-home rate (3.075%)]", Arrays.toString(
                ((MortgageMenuPreference) portfolio.findPreference("menu_provident_fund_loan_interest_rate")).getEntries()));
        type(portfolio, "input_total_loans", "100");
        // A provident part equal to the total leaves no commercial part, so the whole 1,000,000
        // uses the fund rate.
        type(portfolio, "input_total_provident_fund_loans", "100");
        // 1,000,000 at 2.6% over 30 years.
        assertEquals("4,003.40", text(page(openChecklist(calculate(online)), 0).getView(), R.id.tv_monthly_repayment_required));

        // Offline from here on; a new activity can only get the server rate from what the online
        // run cached.
        ConverterJobsTest.setWifi(false);
        MortgageConvertActivity offline = startConvert();
        assertEquals("3.5%", rateShown(offline));
        // The no-network notice stays hidden while a cached answer exists.
        assertFalse(texts(offline.getWindow().getDecorView()).contains("No network connection"));

        // The explicit class name delivers the broadcast straight to ClearDataReceiver; idle then
        // lets it run before the next start.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent().setClassName(
                RuntimeEnvironment.getApplication(), ClearDataReceiver.class.getName()));
        idle();
        MortgageConvertActivity cleared = startConvert();
        // With the cache cleared and Wi-Fi still off, the built-in 3.6% is shown and the notice
        // appears.
        assertEquals("3.6%", rateShown(cleared));
        assertTrue(texts(cleared.getWindow().getDecorView()).contains("No network connection"));
    }

    /**
     * M5: with the server's base rate over five years at 5.15% (the built-in table says 4.9%), the
     * benchmark rate shown on the commercial and portfolio tabs is the 5.15% Calculate uses.
     */
    @Test
    public void m5ServerBaseRateShownAsComputed() throws Exception {
        // The shared server is the one @Before started; its port is kept so the app's configured
        // address keeps reaching a server.
        host.rateserver.RateServer shared = ConverterDataJobsTest.startRateServer(RuntimeEnvironment.getApplication());
        int port = android.net.Uri.parse(shared.getBaseUrl()).getPort();
        // The data file path is resolved against the working directory the tests run in.
        String data = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                "stubs/host/rateserver/rate-server-data.json")), java.nio.charset.StandardCharsets.UTF_8);
        // Only this one field's value is changed; if the text to replace were absent the data
        // would stay unchanged and the 5.15% check would fail.
        host.rateserver.RateServer changed = new host.rateserver.RateServer(new java.io.StringReader(
                data.replace("\"bus_O5Y_LOAN_RATE\": \"4.90\"", "\"bus_O5Y_LOAN_RATE\": \"5.15\"")));
        // The shared server is stopped first so the port is free for the changed one.
        shared.stop();
        changed.start(port);
        try {
            ConverterJobsTest.setWifi(true);
            MortgageConvertActivity convert = startConvert();
            // Waiting for the LPR shows the changed server's answer has arrived before the menu is
            // used.
            waitFor("server LPR shown", () -> rateShown(convert).equals("3.5%"));
            PreferenceFragmentCompat page = page(convert, 0);
            type(page, "input_total_business_loans", "100");
            // Entry 1 of the standard menu switches the rate row to the benchmark rate.
            pick(page, "menu_interest_rate_standard", 1);
            assertEquals("Benchmark rate (5.15%)", rateShown(convert));
            View summary = page(openChecklist(calculate(convert)), 0).getView();
            // 1,000,000 at 5.15% over 360 months is 5,460.26 a month, so Calculate used the server
            // rate, not 4.9%.
            assertEquals("5,460.26", text(summary, R.id.tv_monthly_repayment_required));

            selectTab(convert, 2);
            PreferenceFragmentCompat portfolio = page(convert, 2);
            // The portfolio form has its own standard menu for the commercial part, and its rate
            // row uses a different key.
            pick(portfolio, "business_menu_interest_rate_standard", 1);
            assertEquals("Benchmark rate (5.15%)", ((MortgageMenuPreference) portfolio
                    .findPreference("menu_business_loan_interest_rate")).getSymbol().toString());
        } finally {
            // Restoring the shared server on the same port in finally keeps later tests on the
            // unchanged data even when a check fails.
            changed.stop();
            shared.start(port);
        }
    }

    /**
     * Reads what the commercial tab's rate row displays; it resolves tab 0 through page(), so that
     * tab must be the resumed one when called.
     */
    private static String rateShown(MortgageConvertActivity activity) {
        Preference rate = page(activity, 0).findPreference("menu_loan_interest_rate");
        // getSymbol gives a CharSequence; toString makes the assertions compare plain text.
        return ((MortgageMenuPreference) rate).getSymbol().toString();
    }

    /**
     * M6: More functions offers Mortgage on a tall screen in a listed language (with a rate
     * region) and its item opens the converter; in English, or on a screen lower than 550dp, the
     * item is not offered.
     */
    @Test
    public void m6ReachedFromMoreFunctionsWhereAllowed() {
        // Applies the device density the data tests use before the activity starts.
        ConverterDataJobsTest.setDeviceDensity(RuntimeEnvironment.getApplication());
        MoreFuncActivity more = startMore();
        View item = findText(more.getWindow().getDecorView(), "Mortgage");
        assertNotNull("mortgage offered", item);
        // The item's label is a TextView; the click goes to the nearest ancestor that has a
        // listener.
        clickItem(item);
        // The shadow records the started intent instead of launching it, so only the target class
        // is checked.
        Intent next = Shadows.shadowOf(more).getNextStartedActivity();
        assertEquals(MortgageConvertActivity.class.getName(), next.getComponent().getClassName());

        // The default locale is saved and restored in finally, so a failure cannot leave later
        // steps and tests in English.
        Locale zh = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            // The activity is started after the switch, so it is built under en-US and must offer
            // no Mortgage item.
            assertNull(findText(startMore().getWindow().getDecorView(), "Mortgage"));
        } finally {
            Locale.setDefault(zh);
        }

        // The "+" form keeps the other qualifiers and replaces only the height, giving 500dp,
        // below the 550dp limit named above.
        RuntimeEnvironment.setQualifiers("+h500dp");
        MoreFuncActivity low = startMore();
        // Length must still be found, so a missing Mortgage means the item was withheld, not that
        // the grid failed to show.
        assertNotNull(findText(low.getWindow().getDecorView(), "Length"));
        assertNull(findText(low.getWindow().getDecorView(), "Mortgage"));
    }

    /**
     * Equal installments keep one payment that pays the loan off; equal principal pays P/n each
     * month plus interest on what is left, so it falls by P/n x r a month and costs less in all;
     * the schedule has one row per calendar year the term touches and n months in all.
     */
    @Test
    public void rulesRepaymentMethodsAndYears() {
        // p is 100 ×10k = 1,000,000; r is the monthly rate, 4.9% / 12 ≈ 0.0040833.
        double p = 1_000_000, r = 4.9 / 100 / 12;
        // A one-year term starting in January keeps all twelve months in 2027.
        MortgageBusinessRequest request = businessRequest(100.0, 1, 4.9, LocalDate.of(2027, 1, 15));
        // The result is read from the LiveData the view model publishes; calculate() waits for one
        // of the requested type.
        MortgageResult equalInstallments = calculate(vm -> vm.calculateBusinessLoan(request,
                CalculateType.EQUAL_PRINCIPAL_AND_INTEREST, metrics()), MortgageConvertViewModel::getBusinessResult,
                CalculateType.EQUAL_PRINCIPAL_AND_INTEREST);
        // Annuity over 12 months: 1,000,000 × r × (1+r)^12 / ((1+r)^12 − 1) ≈ 85,560 a month.
        double monthly = p * r * Math.pow(1 + r, 12) / (Math.pow(1 + r, 12) - 1);
        assertEquals(monthly, equalInstallments.getMonthlyRepayment(), 0.01);
        // Interest is twelve payments less the loan: about 26,720, or 2.67 in units of 10k.
        assertEquals((monthly * 12 - p) / 10000, equalInstallments.getTotalInterest(), 0.005);
        // Twelve months from January stay in one calendar year, so there is one year row.
        assertEquals(1, equalInstallments.getInterestRateStandard().size());
        assertEquals(12, months(equalInstallments));

        MortgageResult equalPrincipal = calculate(vm -> vm.calculateBusinessLoan(request,
                CalculateType.EQUAL_AMOUNT_OF_PRINCIPAL, metrics()), MortgageConvertViewModel::getBusinessResult,
                CalculateType.EQUAL_AMOUNT_OF_PRINCIPAL);
        // First equal-principal month: 83,333.33 principal plus 4,083.33 interest on the full
        // loan, 87,416.67.
        assertEquals(p / 12 + p * r, equalPrincipal.getMonthlyRepayment(), 0.01);
        // Interest falls linearly, so the total is p × r × (12 + 11 + … + 1) / 12 = p × r × 13/2 ≈
        // 26,541.67, or 2.65 in units of 10k, less than equal installments.
        assertEquals(p * r * 13 / 2 / 10000, equalPrincipal.getTotalInterest(), 0.005);
        // Rows 1 and 2 are January and February; each month pays 83,333.33 × r ≈ 340.28 less
        // interest than the month before.
        List<MonthlyRepaymentDetails> rows = equalPrincipal.getInterestRateStandard().get(0).getMonthlyRepaymentDetails();
        // Row 0 is the table's leading row; months follow.
        assertEquals(p / 12 * r, rows.get(1).getTotalLoanRepayment() - rows.get(2).getTotalLoanRepayment(), 0.005);
        // Row 12 is the twelfth month: one principal slice plus interest on that slice, 83,333.33
        // × (1 + r) ≈ 83,673.61.
        MonthlyRepaymentDetails last = rows.get(12);
        assertEquals(p / 12 * (1 + r), last.getTotalLoanRepayment(), 0.01);
        // Nothing remains after the last payment, within a cent.
        assertEquals(0, last.getRemainderOfPeriod(), 0.01);

        // 30 years from December: 31 calendar years, 360 months.
        MortgageResult thirty = calculate(vm -> vm.calculateBusinessLoan(
                businessRequest(100.0, 30, 4.9, LocalDate.of(2026, 12, 15)),
                CalculateType.EQUAL_PRINCIPAL_AND_INTEREST, metrics()), MortgageConvertViewModel::getBusinessResult,
                CalculateType.EQUAL_PRINCIPAL_AND_INTEREST);
        // A first payment in December 2026 puts one month in 2026 and eleven in 2056, so 360
        // months span 31 year rows.
        assertEquals(31, thirty.getInterestRateStandard().size());
        assertEquals(2026, (int) thirty.getInterestRateStandard().get(0).getCurrentYear());
        assertEquals(2056, (int) thirty.getInterestRateStandard().get(30).getCurrentYear());
        // months() skips rows without a month, so the leading rows do not inflate the count.
        assertEquals(360, months(thirty));
    }

    /**
     * A portfolio loan pays both parts each month while both run; once the shorter business
     * part is paid off only the provident part is left; the total loan is the sum of the parts.
     */
    @Test
    public void rulesPortfolioSumsItsParts() {
        // Amounts are in units of 10k, as on the form: 60 + 40 make the 100 lump sum.
        MortgagePortfolioRequest request = new MortgagePortfolioRequest();
        request.setCalculationMethod(CalculationMethod.TOTAL_LOAN_AMOUNT);
        request.setLumpSum(100.0);
        request.setFirstRepaymentDate(LocalDate.of(2027, 1, 15));
        request.setBusinessLoanAmount(60.0);
        request.setBusinessNumberOfLoanYears(20);
        // The two parts take separate terms and rates: the business part runs 240 months, the
        // provident part 360.
        request.setBusinessInterestRateStandard(RateType.BASE_INTEREST_RATE);
        request.setBusinessLoanInterestRate(4.9);
        request.setProvidentLoanAmount(40.0);
        request.setProvidentNumberOfLoanYears(30);
        request.setProvidentLoanInterestRate(2.85);
        MortgageResult result = calculate(vm -> vm.calculateCombinedLoan(request,
                CalculateType.EQUAL_PRINCIPAL_AND_INTEREST, metrics()), MortgageConvertViewModel::getCombinedResult,
                CalculateType.EQUAL_PRINCIPAL_AND_INTEREST);
        // annuity gives about 3,926.66 for 600,000 at 4.9% over 20 years and 1,654.23 for 400,000
        // at 2.85% over 30.
        double business = annuity(600_000, 4.9, 20), fund = annuity(400_000, 2.85, 30);
        assertEquals(business + fund, result.getMonthlyRepayment(), 0.01);
        assertEquals(100.0, result.getTotalLoanAmount(), 1e-9);
        // Each part's interest is its payments less its principal; the sum is scaled to units of
        // 10k.
        assertEquals(((business * 240 - 600_000) + (fund * 360 - 400_000)) / 10000, result.getTotalInterest(), 0.005);
        // 2047 is past the business term: twelve fund payments only.
        AnnualRepaymentDetails late = result.getInterestRateStandard().get(20);
        // Index 20 is the 21st year row; from January 2027 that is 2047, after the business part's
        // last payment in December 2046.
        assertEquals(2047, (int) late.getCurrentYear());
        // Only the fund part's 1,654.23 × 12 ≈ 19,850.76 is paid that year.
        assertEquals(fund * 12, late.getTotalRepayments(), 0.05);
        // A January start over 30 years fills exactly 30 calendar years, 2027 to 2056.
        assertEquals(30, result.getInterestRateStandard().size());
    }

    /**
     * By house price the loan is price x ratio (in tenths, 7 by default), a ratio above 10 is held
     * at 10, and the schedule is computed on the loan, not the price.
     */
    @Test
    public void rulesHousePriceTimesRatio() {
        // The converter opens on tab 0, so no tab selection is needed here.
        MortgageConvertActivity convert = startConvert();
        PreferenceFragmentCompat page = page(convert, 0);
        // Entry 1 of the calculation-method menu is by house price, so the first input then holds
        // the price.
        pick(page, "menu_calculation_mortgage_method", 1);
        type(page, "input_total_business_loans", "200");
        // 200 × 7 / 10 = 140 with the default ratio 7.
        assertEquals("140 ×10k", shownAfter(page, "Loan amount"));
        type(page, "editText_loan_ratio", "11");
        // 11 is above the cap, so the field shows 10 and the loan becomes the whole price, 200.
        assertEquals("10", shownAfter(page, "Loan ratio"));
        assertEquals("200 ×10k", shownAfter(page, "Loan amount"));
        type(page, "editText_loan_ratio", "5");
        // 200 × 5 / 10 = 100.
        assertEquals("100 ×10k", shownAfter(page, "Loan amount"));
        MortgageChecklistActivity checklist = openChecklist(calculate(convert));
        View summary = page(checklist, 0).getView();
        // The schedule shows the loan, 100, not the price of 200.
        assertEquals("100", text(summary, R.id.tv_content_3));
        // 1,000,000 at the built-in 3.6% LPR over 30 years.
        assertEquals("4,546.45", text(summary, R.id.tv_monthly_repayment_required));
    }

    /**
     * On the portfolio form the two parts fill the total: a provident part above the total leaves
     * no commercial part and Calculate off; typing one part sets the other to the rest; an empty
     * provident part leaves the whole loan commercial, which may still be calculated.
     */
    @Test
    public void rulesPortfolioPartsFillTheTotal() {
        MortgageConvertActivity convert = startConvert();
        selectTab(convert, 2);
        PreferenceFragmentCompat page = page(convert, 2);
        View calculate = convert.findViewById(R.id.coui_btn);
        type(page, "input_total_loans", "100");
        // 120 is above the total of 100, so nothing is left for the commercial part.
        type(page, "input_total_provident_fund_loans", "120");
        // With the commercial field empty, texts() skips it, so the text after its title is the
        // next row's title.
        assertEquals("Commercial loan term", shownAfter(page, "Commercial loan (×10k)"));
        assertFalse(calculate.isEnabled());
        type(page, "input_total_business_loans", "30");
        // 100 − 30 = 70 goes to the provident part.
        assertEquals("70", shownAfter(page, "Provident fund loan (×10k)"));
        assertTrue(calculate.isEnabled());
        // Typing 0 frees the whole total for the commercial part.
        type(page, "input_total_provident_fund_loans", "0");
        assertEquals("100", shownAfter(page, "Commercial loan (×10k)"));
        assertTrue(calculate.isEnabled());
    }

    /**
     * Returns the text that follows the given title among the visible, non-empty texts of the
     * list; only rows the list has laid out take part.
     */
    private static String shownAfter(PreferenceFragmentCompat page, String title) {
        List<String> shown = texts(page.getListView());
        return shown.get(shown.indexOf(title) + 1);
    }

    // --- helpers: the screens as the app joins them ---

    private static void idle() {
        // The main looper is paused; idleFor advances its clock by 500 ms and runs every task due
        // in that time, delayed ones included.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Equal-installment monthly payment: principal × r × (1+r)^n / ((1+r)^n − 1), with r the
     * yearly percent over 1200 and n = years × 12; a zero rate gives 0/0, so callers pass positive
     * rates.
     */
    private static double annuity(double principal, double yearRate, int years) {
        double r = yearRate / 100 / 12;
        int n = years * 12;
        return principal * r * Math.pow(1 + r, n) / (Math.pow(1 + r, n) - 1);
    }

    /**
     * Builds a commercial request by total loan amount at the benchmark rate; the amount is in
     * units of 10k and the rate a yearly percent, as the form takes them.
     */
    private static MortgageBusinessRequest businessRequest(double amount, int years, double rate, LocalDate first) {
        MortgageBusinessRequest request = new MortgageBusinessRequest();
        request.setCalculationMethod(CalculationMethod.TOTAL_LOAN_AMOUNT);
        request.setInterestRateStandard(RateType.BASE_INTEREST_RATE);
        request.setLumpSum(amount);
        request.setNumberOfLoanYears(years);
        request.setLoanInterestRate(rate);
        request.setFirstRepaymentDate(first);
        return request;
    }

    /**
     * The display metrics are passed to the view model's calculate methods alongside the request.
     */
    private static DisplayMetrics metrics() {
        return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
    }

    /** The schedule's view model as the checklist builds it; waits for the published result. */
    private static MortgageResult calculate(Consumer<MortgageConvertViewModel> start,
            Function<MortgageConvertViewModel, LiveData<MortgageResult>> published, CalculateType type) {
        // Built the way the checklist builds it, through the factory with a fresh LoanCalculator,
        // so each call has its own view model state.
        MortgageConvertViewModel viewModel = new MortgageViewModelFactory(new LoanCalculator())
                .create(MortgageConvertViewModel.class);
        AtomicReference<MortgageResult> result = new AtomicReference<>();
        // The observer is attached before the calculation starts, so a value published at once is
        // not missed.
        published.apply(viewModel).observeForever(value -> {
            // Null values and results of another calculation type are passed over; only a result
            // of the requested type ends the wait.
            if (value != null && value.getCalculateType() == type) {
                result.set(value);
            }
        });
        start.accept(viewModel);
        // The calculation may finish on another thread; waitFor pumps the main looper so the
        // posted value reaches the observer.
        waitFor("result", () -> result.get() != null);
        return result.get();
    }

    /**
     * Counts month rows across all year rows; rows whose month is null, such as each table's
     * leading row, are skipped.
     */
    private static int months(MortgageResult result) {
        int months = 0;
        for (AnnualRepaymentDetails year : result.getInterestRateStandard()) {
            for (MonthlyRepaymentDetails month : year.getMonthlyRepaymentDetails()) {
                if (month.getMonth() != null) {
                    months++;
                }
            }
        }
        return months;
    }

    /**
     * setup() takes the activity through create, start and resume, and idle then runs what those
     * steps posted.
     */
    private static MoreFuncActivity startMore() {
        MoreFuncActivity activity = Robolectric.buildActivity(MoreFuncActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreFuncActivity.class)).setup().get();
        idle();
        return activity;
    }

    /** Clicks the grid cell that holds the item's name. */
    private static void clickItem(View name) {
        // Climbs from the label through its parents until a view with a click listener; the grid
        // cell must be such an ancestor.
        View cell = name;
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        // idle runs the work the click posted before the caller reads the started intent.
        cell.performClick();
        idle();
    }

    /**
     * Depth-first search for the first visible TextView with exactly this text; a hidden view
     * hides its whole subtree, so a withheld item counts as absent.
     */
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the CharSequence itself, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rate server stand-in on loopback, and the app's rate address setting pointing at it. */
    @Before
    public void pointAtRateServer() throws Exception {
        // The rates in use live in DataCleaner for the process; each test starts without any.
        DataCleaner.clear(RuntimeEnvironment.getApplication());
        // Runs before every test, so each scenario reaches a server holding the unchanged data.
        ConverterDataJobsTest.startRateServer(RuntimeEnvironment.getApplication());
    }

    /** Tab 0 by total loan 100 (x10k), 30 years, benchmark rate picked from the standard menu. */
    private static Intent commercialSchedule() {
        // A fresh converter each time, so the values typed here do not carry over between
        // scenarios.
        MortgageConvertActivity convert = startConvert();
        selectTab(convert, 0);
        PreferenceFragmentCompat page = page(convert, 0);
        type(page, "input_total_business_loans", "100");
        // Entry 1 of the standard menu is the benchmark rate, which gives M1 its 4.9%.
        pick(page, "menu_interest_rate_standard", 1);
        Intent schedule = calculate(convert);
        // The commercial tab must report loanType 0.
        assertEquals(0, schedule.getIntExtra("loanType", -1));
        return schedule;
    }

    /**
     * Starts the converter through create, start and resume, then idles so posted page setup and
     * rate loading run before the form is read.
     */
    private static MortgageConvertActivity startConvert() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MortgageConvertActivity.class);
        MortgageConvertActivity activity =
                Robolectric.buildActivity(MortgageConvertActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void selectTab(MortgageConvertActivity activity, int position) {
        COUITabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Selecting the tab swaps the pager page; idle lets the new fragment reach resumed before
        // page() looks for it.
        tabs.getTabAt(position).select();
        idle();
    }

    /**
     * Maps a converter tab position to its fragment class name through PAGES; position must be 0,
     * 1 or 2.
     */
    private static PreferenceFragmentCompat page(MortgageConvertActivity activity, int position) {
        return (PreferenceFragmentCompat) page(activity, PAGES[position]);
    }

    /**
     * Position 0 is the first checklist page; any other value means the second.
     */
    private static Fragment page(MortgageChecklistActivity activity, int position) {
        return page(activity, position == 0 ? "FirstChecklistFragment" : "SecondChecklistFragment");
    }

    /**
     * Returns the resumed fragment whose simple class name matches; fragments that are added but
     * not resumed are ignored, and no match fails the test with the page name.
     */
    private static Fragment page(FragmentActivity activity, String name) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed() && fragment.getClass().getSimpleName().equals(name)) {
                return fragment;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    /**
     * Indexed by converter tab: commercial, provident fund, portfolio.
     */
    private static final String[] PAGES = {
            "MortgageBusinessFragment", "MortgageProvidentFundFragment", "MortgagePortfolioFragment"};

    /**
     * Sets a field's text: a MortgageInputPreference gives its field through getInputEditText, and
     * any other keyed input is taken as a COUIInputPreference.
     */
    private static void type(PreferenceFragmentCompat page, String key, String digits) {
        Preference preference = page.findPreference(key);
        EditText editText = preference instanceof MortgageInputPreference
                ? ((MortgageInputPreference) preference).getInputEditText()
                : ((COUIInputPreference) preference).getEditText();
        // Focus is taken first, as a tap would, before the text replaces what the field held.
        editText.requestFocus();
        editText.setText(digits);
        // idle lets listeners that rewrite other fields or the Calculate button run before the
        // next step.
        idle();
    }

    /** Opens a menu row's popup the way a tap does and picks an entry. */
    private static void pick(PreferenceFragmentCompat page, String key, int position) {
        Preference preference = page.findPreference(key);
        RecyclerView list = page.getListView();
        // The row's adapter position comes from the preference adapter, so it can be scrolled into
        // view even if it starts off screen.
        int row = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(preference);
        list.scrollToPosition(row);
        // The view holder exists only once the scrolled row has been laid out, which idle lets
        // happen.
        idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        // The tap opens a popup, and the shadow application hands back the latest one shown.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = find(popup.getContentView(), ListView.class);
        // getChildAt takes a child index, so position must name a row the popup list has laid out
        // from the top; the same number serves as position and id.
        entries.performItemClick(entries.getChildAt(position), position, position);
        idle();
    }

    /** Runs the main looper until the app's background work has posted what the check needs. */
    private static void waitFor(String what, BooleanSupplier done) {
        // Ten-second deadline from now; past it the test fails naming what was awaited.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each pass runs all tasks ready on the main looper, then sleeps 20 ms so background
            // threads can post more.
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
        // A disabled button would ignore the click, so the precondition is asserted first with a
        // clear message.
        assertTrue("Calculate enabled", button.isEnabled());
        button.performClick();
        idle();
        // getNextStartedActivity returns and consumes the recorded start, or null if the click
        // started nothing.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull("schedule opened", next);
        assertEquals(MortgageChecklistActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static MortgageChecklistActivity openChecklist(Intent intent) {
        MortgageChecklistActivity activity =
                Robolectric.buildActivity(MortgageChecklistActivity.class, intent).setup().get();
        // The summary is filled in after the calculation finishes, so the wait is for non-empty
        // monthly text rather than a fixed idle.
        waitFor("schedule summary", () -> {
            TextView monthly = activity.findViewById(R.id.tv_monthly_repayment_required);
            return monthly != null && monthly.getText().length() > 0;
        });
        return activity;
    }

    private static String text(View root, int id) {
        // The id must exist under root and name a TextView; the text is copied to a String for
        // comparison.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first view of the given class, root included; unlike findText it
     * also looks inside hidden views.
     */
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

    /**
     * Lists every non-empty text of visible views in depth-first child order; shownAfter and the
     * index-based checks rely on that order.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view drops its whole subtree, so collapsed tables leave no text behind.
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
