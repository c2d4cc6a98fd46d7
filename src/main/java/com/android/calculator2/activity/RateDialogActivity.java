/*
 * Transparent activity that lets the user pick a currency for an exchange-rate card whose details
 * arrive as query parameters on the intent's data URI. onCreate checks that rate data was
 * downloaded, resolves the local currency from the SIM MCC, re-wires listeners on a restored
 * picker, then parses the card and opens a bottom-sheet currency picker. A picked currency fills
 * the card's source or destination slot, is saved per card ID in shared preferences and announced
 * through a content URI change, and the activity finishes. Dismissing the sheet also finishes the
 * activity.
 */
package com.android.calculator2.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.calculator2.data.bean.CardSendBean;
import com.coloros.calculator.R;
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;

import app.adapter.CurrencyAdapter;
import app.calculator.util.ActivityStack;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.CurrencyQuery;
import app.calculator.util.LogUtils;

import chooseunit.ChooseCurrencyFragment;
import chooseunit.MaxHeightPanelFragment;

public class RateDialogActivity extends AppCompatActivity {
    private static final String TAG = "RateDialogActivity";
    /**
     * Held as a field so both a newly built picker and one restored by the fragment manager report
     * to the same listener.
     */
    public CurrencyResultListener resultListener;
    public COUIBottomSheetDialogFragment bottomSheetFragment;
    public String mcc;
    public String currencyName;
    public String region;
    public Context context;
    /**
     * Stays null unless the data URI carries a non-empty mCardId; onDestroy clears it again.
     */
    public CardSendBean cardBean = null;

    public static class CurrencyResultListener implements ExchangeRateActivity.OnCurrencyItemClickListener {
        /**
         * Weak so the picker's callback does not keep a destroyed activity alive; a collected
         * activity makes clicks a no-op.
         */
        public WeakReference<RateDialogActivity> activityRef;

        public CurrencyResultListener(RateDialogActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onItemClick(int position, CurrencyAdapter.Currency2 currency, int type) {
            RateDialogActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (getCardBean(activity) != null && currency != null) {
                saveCurrencyChoice(activity, getCardBean(activity), currency.getCode());
            }
            // Finishes even when nothing was saved, for example with no card bean or a null
            // currency.
            activity.finish();
        }
    }

    public static CardSendBean getCardBean(RateDialogActivity activity) {
        return activity.cardBean;
    }

    public static void saveCurrencyChoice(Context context, CardSendBean bean, String code) {
        saveCardCurrency(context, bean, code);
    }

    private void dismissBottomSheet() {
        if (bottomSheetFragment != null) {
            // Only a sheet that is attached and visible is dismissed; the inner dialog is closed
            // before the fragment itself.
            if (bottomSheetFragment.isAdded() && !bottomSheetFragment.isHidden()) {
                if (bottomSheetFragment.getBottomSheetDialog() != null) {
                    bottomSheetFragment.getBottomSheetDialog().dismiss(false);
                }
                bottomSheetFragment.dismiss();
            }
        }
    }

    private void loadDefaultMcc(Context context) {
        SharedPreferences spf = context.getSharedPreferences("default_mcc_name", 0);
        // Used when no SIM slot gives a usable MCC; without a stored default the literal "460" is
        // used.
        mcc = spf.getString("default_mcc", "460");
    }

    private void initCurrencyInfo(Context context) {
        // Slot 0 is preferred, then slot 1; an empty value or "0" means the slot gives no MCC.
        String mcc1 = CalculatorUtils.getMccChange(0);
        String mcc2 = CalculatorUtils.getMccChange(1);

        LogUtils.debug(TAG, "mcc1 = " + mcc1 + "  mcc2 = " + mcc2);
        if (!TextUtils.isEmpty(mcc1) && !mcc1.equals("0")) {
            mcc = mcc1;
        } else if (!TextUtils.isEmpty(mcc2) && !mcc2.equals("0")) {
            mcc = mcc2;
        } else {
            loadDefaultMcc(context);
        }

        // The currency name is looked up only when not already set, from the MCC and the UI
        // language code held in region.
        if (TextUtils.isEmpty(currencyName)) {
            currencyName = CurrencyQuery.queryCurrency(mcc, this.context, region).getCurrencyName();
        }
    }

    private void attachFragmentListeners() {
        // After the activity is recreated, the fragment manager restores the sheet under the
        // "bottom sheet" tag but not the listeners set on its fragments, so they are set again
        // here on the nested ChooseCurrencyFragment.
        final Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("bottom sheet");
        if (dialogFragment instanceof BottomSheetDialogFragment) {
            bottomSheetFragment = (COUIBottomSheetDialogFragment) dialogFragment;
            final Fragment panelFragment = bottomSheetFragment.getChildFragmentManager().findFragmentById(R.id.first_panel_container);
            if (panelFragment instanceof MaxHeightPanelFragment) {
                final Fragment chooseFragment = panelFragment.getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG");
                if (chooseFragment instanceof ChooseCurrencyFragment) {
                    ((ChooseCurrencyFragment) chooseFragment).setCurrencyItemClickCallback(resultListener);
                    ((ChooseCurrencyFragment) chooseFragment).setMenuItemClickListener(this::onMenuDismiss);
                }
            }
        }
    }

    private void parseCardIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String cardId = uri.getQueryParameter("mCardId");
            if (!TextUtils.isEmpty(cardId)) {
                cardBean = new CardSendBean();
                cardBean.setUri(uri);
                cardBean.setCardId(cardId);
                cardBean.setCardCurrencySRC(uri.getQueryParameter("mCardCurrencySRD"));
                cardBean.setCardCurrencyDST(uri.getQueryParameter("mCardCurrencyDST"));
                // Any order other than "0", including a missing parameter, is stored as "1"; for
                // example mCardCurrencyOrder=2 gives "1".
                if ("0".equals(uri.getQueryParameter("mCardCurrencyOrder"))) {
                    cardBean.setCardCurrencyOrder("0");
                } else {
                    cardBean.setCardCurrencyOrder("1");
                }
                LogUtils.debug(TAG, "data = " + cardBean.toString());
            }
        }

        // The picker opens only for a parsed card whose currency number is empty.
        if (cardBean != null && TextUtils.isEmpty(cardBean.getCardCurrencyNum())) {
            showCurrencyPicker(0);
        }
    }

    @Override
    public void finish() {
        // The close animation is set after super.finish(), so it applies to this exit transition.
        super.finish();
        // 启用Activity切换动画
        overridePendingTransition(R.anim.coui_close_slide_enter_dialog, R.anim.coui_close_slide_exit_dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        boolean isLargeScreenFolded = CalculatorUtils.isLargeScreenFolded(this);
        boolean isFoldedWithOrientation = CalculatorUtils.isFoldedWithOrientation(this, isLargeScreenFolded);
        if (isFoldedWithOrientation) {
            setTheme(R.style.TransparentThemeS_zoom);
        } else {
            setTheme(R.style.TransparentThemeS);
        }

        // 应用主题样式
        COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        resultListener = new CurrencyResultListener(this);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        final SharedPreferences versionPref = getSharedPreferences("convert_version_record", 0);
        long rateTime = versionPref.getLong("rate_update_time2", 0);
        int versionCode = versionPref.getInt("currency_info_translation_version", -1);
        // A rate_update_time2 of 0 or a version below 0 means rate data is missing; finish() only
        // schedules closing, so the setup below still runs.
        if (versionCode > -1 && rateTime != 0) {
        } else {
            CalculatorUtils.makeStyledToast(this, getString(R.string.gain_data_failed)).show();
            finish();
        }
        ActivityStack.getInstance().push(this);
        region = CalculatorUtils.getLanguageCode(context);
        initCurrencyInfo(context);
        attachFragmentListeners();
        parseCardIntent(intent);
    }

    @Override
    public void onDestroy() {
        // The sheet is closed before the base class tears the activity down.
        dismissBottomSheet();
        super.onDestroy();
        cardBean = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public final boolean onMenuDismiss(MenuItem item) {
        if (bottomSheetFragment != null) {
            bottomSheetFragment.dismiss();
        }
        // Returning true marks the menu click as handled.
        return true;
    }

    public final boolean onMenuCardSelected(MenuItem item) {
        // The card is dropped and the activity closed only when both a sheet and a card exist; the
        // click is consumed either way.
        if (bottomSheetFragment != null && cardBean != null) {
            cardBean = null;
            finish();
        }
        return true;
    }

    public static void saveCardCurrency(Context context, CardSendBean bean, String curCurrency) {
        // Nothing is saved without a card ID, when the card already has a currency number, or for
        // an empty code.
        if (bean == null || TextUtils.isEmpty(bean.getCardId()) || !TextUtils.isEmpty(bean.getCardCurrencyNum())) {
            return;
        }
        if (curCurrency.isEmpty()) {
            return;
        }

        // Order "0" puts the choice in the source slot, any other order in the destination slot;
        // the other slot keeps its value.
        if ("0".equals(bean.getCardCurrencyOrder())) {
            bean.setCardCurrencySRC(curCurrency);
        } else {
            bean.setCardCurrencyDST(curCurrency);
        }

        SharedPreferences sharedPref = context.getSharedPreferences("default_mcc_name", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Both slots are written under the card ID, in the same file that holds default_mcc; for
        // example card "7" with order "1" and code "USD" stores "7_dst" = "USD" and "7_src" = its
        // current source.
        editor.putString(bean.getCardId() + "_src", bean.getCardCurrencySRC());
        editor.putString(bean.getCardId() + "_dst", bean.getCardCurrencyDST());
        // commit() writes synchronously, so the values are stored before observers of the content
        // URI are notified.
        editor.commit();
        try {
            Uri uri = Uri.parse("content://com.android.calculator2.currency/card_query_currency_click_event");
            context.getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            LogUtils.error(TAG, "sendDataChangeNotify " + e.toString());
        }
    }

    private void showCurrencyPicker(int flag) {
        final String curDst = cardBean.getCardCurrencyDST();
        final String curSrc = cardBean.getCardCurrencySRC();
        final String currencyName = this.currencyName;
        // The picker receives the flag, the local currency name and the card's current source and
        // destination codes.
        final ChooseCurrencyFragment chooseFragment = ChooseCurrencyFragment.
                newInstance(flag, true, currencyName, curSrc, curDst, false);
        chooseFragment.setCurrencyItemClickCallback(resultListener);
        chooseFragment.setMenuItemClickListener(this::onMenuCardSelected);
        final MaxHeightPanelFragment panelFragment = MaxHeightPanelFragment.
                newInstance(ViewGroup.LayoutParams.MATCH_PARENT);
        panelFragment.setFragment(chooseFragment);

        // Any earlier sheet is closed first so only one sheet is shown under the "bottom sheet"
        // tag that attachFragmentListeners looks up.
        if (bottomSheetFragment != null) {
            if (bottomSheetFragment.getBottomSheetDialog() != null) {
                bottomSheetFragment.getBottomSheetDialog().dismiss(false);
            }
            bottomSheetFragment.dismiss();
        }

        bottomSheetFragment = new COUIBottomSheetDialogFragment();
        bottomSheetFragment.setMainPanelFragment(panelFragment);
        bottomSheetFragment.show(getSupportFragmentManager(), "bottom sheet");
        // 禁止拖动
        bottomSheetFragment.setDraggable(false);
        // Closing the sheet by any path finishes the activity.
        bottomSheetFragment.setOnDismissListener(new COUIBottomSheetDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
    }
}
