/*
 * Shows a searchable, letter-indexed list of currencies and reports the one the user taps.
 * onCreateView reads the newInstance arguments through initCreateConfig, wires the views, and ends
 * in initMenuInflater, which starts LoadCurrenciesTask; its onPostExecute fills mDisplayList and,
 * when the letter bar is supported, sorts it and builds alphaIndexer. mDisplayList backs the
 * adapter, mAllArrayList keeps the full set once filtering begins, and mSearchList holds the
 * current matches that interactWithFilter copies into mDisplayList. Search-bar state changes,
 * typing and letter-bar keys drive those lists and which views are shown, and ItemClickHandler
 * passes a tapped currency to the callback set by setCurrencyItemClickCallback.
 */
package chooseunit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.COUILinearLayoutManager;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.calculator2.CalculatorApplication;
import com.android.calculator2.activity.ExchangeRateActivity;
import com.android.calculator2.ui.manager.FastScrollLinearLayoutManager;
import com.coloros.calculator.R;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.emptyview.COUIEmptyStateView;
import com.garberex.appcompat.searchview.COUISearchBar;
import com.garberex.appcompat.toolbar.COUIActionMenuItemView;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.garberex.appcompat.touchsearchview.COUITouchSearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.adapter.CurrencyAdapter;
import app.adapter.LocalizedNames;

import app.calculator.util.DividerAnimator;
import app.calculator.util.StatisticsUtils2;
import app.calculator.util.LogUtils;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.DensityUtils;
import app.calculator.util.NumeralConverter;
import app.calculator.util.PinyinComparator;

import app.currency.CurrencyProviderHelper;

/**
 * Acts as both the letter-bar listener (onKey, onNameClick, onLongKey) and the search-bar state
 * listener (onStateChange). It registers for state changes in initConvertToolbar, and for
 * letter-bar keys in initTouchSearchViewListener only when mSupportTouchSearch is true.
 */
public class ChooseCurrencyFragment extends Fragment implements COUITouchSearchView.TouchSearchActionListener,
        COUISearchBar.OnStateChangeListener {
    /**
     * onActivityCreated reads saved state through these constants, while onSaveInstanceState and
     * onCreateView spell the same keys as literal strings, so both spellings must stay identical
     * or the search will not be restored.
     */
    private static final String BUNDLE_CURRENCY_EDIT_SEARCH_KEY = "currency_edit_search_key";
    private static final String BUNDLE_CURRENCY_EDIT_STATE = "currency_edit_state";
    /**
     * Maps a section letter to the first index in mDisplayList that carries it; createAlphaIndex
     * rebuilds it after each load and locateInCurrencyList reads it.
     */
    public HashMap<String, Integer> alphaIndexer;
    public COUIRecyclerView currencyListView;
    public EditText currencySearchView;
    public COUIToolbar currencyToolbar;
    public Context mContext;
    public Activity mHostActivity;
    public CoordinatorLayout mCoordinatorLayout;
    public String mCurrencyMatchKey;
    /**
     * Compared with each loaded code in onPostExecute; the matching row gets its flag shown.
     */
    public String mCurrencyNameDstByMcc;
    public String mCurrencyNameSrc;
    public String mCurrencyNameDst;
    public String mDstCurrencyName;
    /**
     * Code to mark as selected, chosen in initCreateConfig: the source extra when it is non-empty,
     * else the destination extra.
     */
    public String mExtraCurrencyName;
    public ExchangeRateActivity.OnCurrencyItemClickListener mExchangeRateListener;
    public boolean mIsChooseSrcCurrency;
    public boolean mIsComeFromAssistant;
    /**
     * Last state reported through onStateChange, 0 or 1; onSaveInstanceState saves the search only
     * while it is 1.
     */
    public int mSearchState;
    /**
     * Set from saved state; when true, onPostExecute reopens search mode once the list has loaded.
     */
    public boolean mIsRestoreSearchState;
    /**
     * Lets the empty-view animation play only on the first switch into the empty state; set back
     * to true whenever matches are shown again.
     */
    public boolean mIsVisibleSkipAnim;
    /**
     * Search text kept so a reopened search bar or a recreated fragment can rerun the same filter;
     * reset to empty on state 0 and set to null in onDestroyView, which TextUtils.isEmpty treats
     * as empty.
     */
    public String mSearchKey;
    public View mSearchResultTop;
    public COUISearchBar mSearchView;
    public String mSrcCurrencyName;
    public COUITouchSearchView mTouchSearchView;
    /**
     * True from a down event on the letter bar until the matching up or cancel;
     * closeTouchSearchView leaves the bar open while it is true.
     */
    public boolean mTouchSearchViewDown;
    public SystemDialogReceiver mTransReceiver;
    public COUIEmptyStateView mEmptyStateView;
    public View mEmptyViewTopDivider;
    public CurrencyAdapter mCurrencyAdapter;
    /**
     * The adapter is built over this same list, so every change to it is followed by
     * notifyDataSetChanged rather than a new adapter.
     */
    public ArrayList<CurrencyAdapter.Currency2> mDisplayList;
    public View mFastScrollAppBarLayout;
    public MenuItem.OnMenuItemClickListener mMenuItemClickListener;
    /**
     * Full set of loaded currencies, copied from mDisplayList only while it is empty, so it holds
     * the list as it stood when filtering first began; every later filter and
     * switchToSearchViewLayout read from it.
     */
    public ArrayList<CurrencyAdapter.Currency2> mAllArrayList;
    /**
     * Current matches, or all of mAllArrayList when the text is empty; interactWithFilter copies
     * it into mDisplayList.
     */
    public ArrayList<CurrencyAdapter.Currency2> mSearchList;
    public int mRequestCode;
    /**
     * Result of needShowTouchSearchView in onCreateView; gates the letter bar, section letters,
     * sorting and the alpha index.
     */
    public boolean mSupportTouchSearch;
    /**
     * Typing first forces the bar into state 1 if it is in state 0, then either restores the full
     * list or filters it. mSearchKey is written after the list changes, so it always names the
     * filter now on screen.
     */
    public TextWatcher mSearchViewTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtils.debug("ChooseCurrencyPanel", "  onQueryTextChange newText " + s.toString());
            if (mSearchView.getSearchState() == 0) {
                LogUtils.debug("ChooseCurrencyPanel", "changeStateWithAnimation to STATE_EDIT");
                mSearchView.changeStateWithAnimation(1);
            }
            // Empty text shows every currency rather than no matches, so interactWithFilter gets
            // false and keeps the list visible.
            if (TextUtils.isEmpty(s.toString())) {
                mSearchList.clear();
                mSearchList.addAll(mAllArrayList);
                interactWithFilter(false);
                mSearchKey = "";
                return;
            }
            searchCurrencies(s.toString());
            mSearchKey = s.toString();
        }

        public void afterTextChanged(Editable s) {
        }
    };
    public CurrencyAdapter mOpenAdapter;
    public View mDivider;


    /**
     * Packs the choice into the arguments Bundle that initCreateConfig reads back. The match key
     * and the source and destination names are stored as null, so for a fragment built here
     * ItemClickHandler finds both names empty and skips its preference write.
     */
    public static ChooseCurrencyFragment newInstance(int requestCode, boolean chooseSrcCurrency, String currencyNameDstByMcc,
                                                     String extraCurrencyNameSrc, String extraCurrencyNameDst, boolean comeFromAssistant) {
        ChooseCurrencyFragment fragment = new ChooseCurrencyFragment();
        Bundle arg = new Bundle();
        arg.putInt("request_code", requestCode);
        arg.putBoolean("chooseSrcCurrency", chooseSrcCurrency);
        arg.putString("currencyMatchKey", null);
        arg.putString("srcCurrencyName", null);
        arg.putString("dstCurrencyName", null);
        arg.putString("currency_name_dst_by_mcc", currencyNameDstByMcc);
        arg.putString("extra_currency_name_src", extraCurrencyNameSrc);
        arg.putString("extra_currency_name_dst", extraCurrencyNameDst);
        arg.putBoolean("currency_come_from_assistant_screen", comeFromAssistant);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * The lists start empty and are filled by LoadCurrenciesTask; mIsVisibleSkipAnim starts true
     * so the first empty result plays its animation.
     */
    public ChooseCurrencyFragment() {
        this.mDisplayList = new ArrayList<>();
        this.mAllArrayList = new ArrayList<>();
        this.mSearchList = new ArrayList<>();
        this.mTransReceiver = null;
        this.mSearchKey = "";
        this.mIsRestoreSearchState = false;
        this.mSearchState = 0;
        this.mIsVisibleSkipAnim = true;
    }

    /**
     * Switches to the result layout: copies mSearchList into the adapter list, hides the toolbar
     * and letter bar, and shows the result header. With show true (no matches) the list is hidden
     * and the empty view shown; otherwise the list comes back and the empty view is hidden.
     */
    public final void interactWithFilter(boolean show) {
        // Takes the full-list snapshot here as well, so a filter entered through onStateChange
        // still has a source to return to.
        if (mAllArrayList.size() == 0) {
            mAllArrayList.addAll(mDisplayList);
        }

        DividerAnimator.INSTANCE.hideDivider(mContext == null ? CalculatorApplication.getContext() : mContext, currencyListView, mEmptyViewTopDivider);


        // Must follow the snapshot above; clearing first would leave nothing to copy into
        // mAllArrayList.
        mDisplayList.clear();
        mDisplayList.addAll(mSearchList);
        mCurrencyAdapter.notifyDataSetChanged();


        mTouchSearchView.setVisibility(View.GONE);
        currencyToolbar.setVisibility(View.GONE);

        mSearchResultTop.setVisibility(View.VISIBLE);

        mEmptyViewTopDivider.setVisibility(View.INVISIBLE);

        if (show) {
            currencyListView.setVisibility(View.GONE);
            mEmptyStateView.setVisibility(View.VISIBLE);
            if (mIsVisibleSkipAnim) {
                mEmptyStateView.playAnimation();
                mIsVisibleSkipAnim = false;
            }
        } else {
            mIsVisibleSkipAnim = true;
            currencyListView.setVisibility(View.VISIBLE);
            mEmptyStateView.setVisibility(View.GONE);
            // mOpenAdapter is refreshed too when it has been set.
            RecyclerView.Adapter openAdapter = mOpenAdapter;
            if (openAdapter != null) {
                openAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Case-insensitive substring match on each currency's display name, collecting matches from
     * mAllArrayList into mSearchList. Example: key "Do" becomes "do"; the name "US Dollar" lowers
     * to "us dollar", which contains it, so that currency is kept. An empty key or an empty source
     * leaves the lists and views untouched, and currencies with an empty name never match.
     */
    public final void searchCurrencies(String searchKey) {
        if (!mDisplayList.isEmpty() && mAllArrayList != null && mAllArrayList.isEmpty()) {
            mAllArrayList.addAll(mDisplayList);
        }
        if (!TextUtils.isEmpty(searchKey) && mAllArrayList != null && mAllArrayList.size() > 0) {
            mSearchList.clear();
            String lowerSearchKey = searchKey.toLowerCase();
            Iterator<CurrencyAdapter.Currency2> iterator = mAllArrayList.iterator();

            while (iterator.hasNext()) {
                CurrencyAdapter.Currency2 currency = iterator.next();
                String name = currency.getName();
                if (!TextUtils.isEmpty(name)) {
                    String curCurrencyName = name.toLowerCase();
                    if (curCurrencyName.contains(lowerSearchKey)) {
                        mSearchList.add(currency);
                    }
                }
            }

            // An empty result passes true so the empty view replaces a blank list.
            interactWithFilter(mSearchList.isEmpty());
        }
    }


    /**
     * Reads the same pair that onCreateView already read, with identical keys, so the order of the
     * two does not change the outcome.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mSearchKey = savedInstanceState.getString(BUNDLE_CURRENCY_EDIT_SEARCH_KEY, "");
            mIsRestoreSearchState = savedInstanceState.getBoolean(BUNDLE_CURRENCY_EDIT_STATE, false);
        }

    }

    /**
     * Builds the screen in a fixed order: mContext first, because initConvertToolbar reads
     * resources through it, then the arguments, the list and the letter bar, and last
     * initMenuInflater, which needs the empty view and starts the load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = this.getActivity();
        mHostActivity = getActivity();
        int screenHeightDp = getResources().getConfiguration().screenHeightDp;

        View root = inflater.inflate(R.layout.activity_choose_currency, container, false);
        // On a folded large screen taller than 840 dp the alternate layout replaces the one just
        // inflated; both must contain every view id looked up below.
        if (CalculatorUtils.isLargeScreenFolded(mContext) && screenHeightDp > 840) {
            root = inflater.inflate(R.layout.activity_choose_currency_table, container, false);
        }
        LogUtils.debug("ChooseCurrencyPanel", "onCreateView");
        this.initConvertToolbar(root);//init toolbar
        this.initCreateConfig();

        this.alphaIndexer = new HashMap<>();
        this.currencyListView = root.findViewById(R.id.choose_currency_list_view);
        this.mTouchSearchView = root.findViewById(R.id.spell_bar);
        this.mDivider = root.findViewById(R.id.divider_line);
        this.mEmptyViewTopDivider = root.findViewById(R.id.divider);
        this.initTouchSearchViewKeys(mTouchSearchView);

        this.mCoordinatorLayout = root.findViewById(R.id.choose_currency_list_relative_layout);

        this.currencyListView.setClipChildren(false);
        this.currencyListView.setClipToPadding(false);
        COUIDarkModeUtil.setForceDarkAllow(this.currencyListView, false);
        this.currencyListView.addItemDecoration(new COUIRecyclerView.ListDividerDecoration(this.mContext));

        // initMenuInflater later replaces this with FastScrollLinearLayoutManager, and
        // locateInCurrencyList casts to that type, so it depends on the replacement having
        // happened.
        COUILinearLayoutManager lm = new COUILinearLayoutManager(getContext(), 1, false);
        this.currencyListView.setLayoutManager(lm);
        ViewCompat.setNestedScrollingEnabled(this.currencyListView, true);
        this.addListLayoutChangeListener();

        // When unsupported, the letter bar is hidden and gets no listener, so onKey is never
        // called.
        if ((this.mSupportTouchSearch = this.needShowTouchSearchView())) {
            this.updateTouchSearchView();
            this.initTouchSearchViewListener();
        } else {
            this.mTouchSearchView.setVisibility(View.GONE);
        }

        if (savedInstanceState != null) {
            this.mSearchKey = savedInstanceState.getString("currency_edit_search_key", "");
            this.mIsRestoreSearchState = savedInstanceState.getBoolean("currency_edit_state", false);
        }

        this.initMenuInflater(root);
        return root;
    }

    /**
     * Copies the arguments into fields; without arguments the fields keep their defaults and only
     * an error is logged. The receiver is registered only for the assistant entry, which is the
     * same condition onDestroyView checks before unregistering it.
     */
    public final void initCreateConfig() {
        Bundle arg = this.getArguments();
        if (arg != null) {
            this.mRequestCode = arg.getInt("request_code", 0);
            this.mIsChooseSrcCurrency = arg.getBoolean("chooseSrcCurrency", true);
            this.mCurrencyMatchKey = arg.getString("currencyMatchKey");
            this.mSrcCurrencyName = arg.getString("srcCurrencyName");
            this.mDstCurrencyName = arg.getString("dstCurrencyName");
            this.mCurrencyNameDstByMcc = arg.getString("currency_name_dst_by_mcc");
            this.mCurrencyNameSrc = arg.getString("extra_currency_name_src");
            this.mCurrencyNameDst = arg.getString("extra_currency_name_dst");
            this.mIsComeFromAssistant = arg.getBoolean("currency_come_from_assistant_screen", false);
        } else {
            LogUtils.error("ChooseCurrencyPanel", "getArguments() == null");
        }

        // Example: source "USD" and destination "EUR" select "USD"; an empty source selects "EUR".
        if (!TextUtils.isEmpty(this.mCurrencyNameSrc)) {
            this.mExtraCurrencyName = this.mCurrencyNameSrc;
        } else {
            this.mExtraCurrencyName = this.mCurrencyNameDst;
        }

        if (this.mIsComeFromAssistant) {
            this.registerHomeKeyReceiver();
        }

    }

    /**
     * Sets up the toolbar menu and the search bar. The cancel item forwards to
     * mMenuItemClickListener when one is set and reports the click as handled either way.
     */
    public final void initConvertToolbar(View convertView) {
        this.currencyToolbar = convertView.findViewById(R.id.toolbar);
        this.currencyToolbar.setTitle(R.string.choose_currency);
        this.currencyToolbar.setIsTitleCenterStyle(true);
        this.currencyToolbar.inflateMenu(R.menu.convert_pannel);
        this.currencyToolbar.getMenu().findItem(R.id.cancel).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (mMenuItemClickListener != null) {
                    mMenuItemClickListener.onMenuItemClick(menuItem);
                }
                return true;
            }
        });

        // Only the first menu child gets the 16dp horizontal padding, and only when it is an
        // action item view.
        View v = this.currencyToolbar.getMenuView().getChildAt(0);
        this.currencyToolbar.getMenuView().getChildAt(1).setImportantForAccessibility(2);
        if (v instanceof COUIActionMenuItemView) {
            COUIActionMenuItemView cv = (COUIActionMenuItemView) v;
            int padding = (int) this.mContext.getResources().getDimension(R.dimen.dimens_16dp);
            cv.setPadding(padding, 0, padding, 0);
        }


        this.mSearchResultTop = convertView.findViewById(R.id.search_result_top);
        this.mSearchView = convertView.findViewById(R.id.searchView);
        // Registering here makes bar state changes arrive in onStateChange.
        this.mSearchView.addOnStateChangeListener(this);
        this.mSearchView.getSearchEditText().setHint(this.getResources().getString(R.string.search_currency_hint));
        //disable background
        this.mSearchView.setBackground(null);
        this.currencySearchView = this.mSearchView.getSearchEditText();
        LogUtils.debug("ChooseCurrencyPanel", "initFindView mSearchViewAnimate = " + this.mSearchView.getSearchState());

        // Tapping the bar opens it from state 0 to 1; the functional button closes it from 1 to 0.
        // Each does nothing in the other state.
        this.mSearchView.setOnClickListener(v1 -> onSearchViewClick(v1));
        this.mSearchView.getFunctionalButton().setOnClickListener(v12 -> onCancelViewClick(v12));
        this.mSearchView.getFunctionalButton().setContentDescription(this.getResources().getString(R.string.cancel_button));
        this.currencySearchView.addTextChangedListener(this.mSearchViewTextWatcher);
    }

    /**
     * Each layout change of the list reruns initTouchSearchViewLayout, so the letter bar follows
     * size changes such as rotation.
     */
    public final void addListLayoutChangeListener() {
        this.currencyListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                initTouchSearchViewLayout();
            }
        });
    }

    /**
     * Closes the letter bar only when it is supported, visible and not being touched; the list's
     * touch listener calls this, and the down flag keeps a finger on the bar from closing it.
     */
    public final void closeTouchSearchView() {
        LogUtils.debug("ChooseCurrencyPanel", "closeTouchSearchView " + this.mTouchSearchView.getVisibility() + " " + this.mTouchSearchViewDown);
        if (this.mSupportTouchSearch && this.mTouchSearchView.getVisibility() == View.VISIBLE && !this.mTouchSearchViewDown) {
            this.mTouchSearchView.closing();
        }
    }

    // Centres the touch search bar in the space below the divider line
    public final void initTouchSearchViewLayout() {
        // Example: coordinator bottom 2000 and divider bottom 200 leave 1800 px; if the bar limits
        // itself to 1200, topMargin is (1800 - 1200) / 2 + 200 = 500. The change is posted so it
        // applies after the current layout pass instead of during it.
        int height = this.mCoordinatorLayout.getBottom() - this.mDivider.getBottom();
        int limitHeight = this.mTouchSearchView.makeTouchSearchLimitHeight(height);
        int topMargin = (this.mCoordinatorLayout.getBottom() - this.mDivider.getBottom() - limitHeight) / 2 + this.mDivider.getBottom();
        this.mCoordinatorLayout.post(new Runnable() {
            @Override
            public void run() {
                applyTouchSearchLayout(topMargin, limitHeight);
            }
        });
    }

    /**
     * Every key from the resource array is marked as having a value, so any key can be selected; a
     * letter that no currency carries finds no entry in alphaIndexer and locateInCurrencyList then
     * does not scroll.
     */
    private void initTouchSearchViewKeys(COUITouchSearchView touchSearchView) {
        String[] indexIndicationKeys = getResources().getStringArray(R.array.normal_touchsearch_keys);
        ArrayList<COUITouchSearchView.IndexIndicationKey> keys = new ArrayList<>();
        int length = indexIndicationKeys.length;

        for (int i = 0; i < length; ++i) {
            String key = indexIndicationKeys[i];
            COUITouchSearchView.IndexIndicationKey indexIndicationKey = new COUITouchSearchView.IndexIndicationKey();
            indexIndicationKey.keyText = key;
            indexIndicationKey.hasValue = true;
            keys.add(indexIndicationKey);
        }

        touchSearchView.setKeys(keys, "");
        touchSearchView.setFirstKeyIsCharacter(true);
        touchSearchView.setKeyCollectDrawable(null);
    }

    /**
     * In state 0 the letter bar is re-evaluated for the new screen height; in state 1 the search
     * bar is shown in the toolbar again; any other state is left alone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mSearchView != null) {
            int state = mSearchView.getSearchState();
            LogUtils.debug("ChooseCurrencyPanel", "onConfigurationChanged   state =" + state);
            if (state == 0) {
                this.updateTouchSearchView();
            } else if (state == 1) {
                this.mSearchView.showInToolBar();
            }
        }
    }

    /**
     * Supports the letter bar only for the locale strings "zh_CN" and "zh_CN_#Hans" or any string
     * starting with "en_". Example: "en_US" passes, while "en" alone and "zh_TW" fail.
     */
    public final boolean needShowTouchSearchView() {
        String locale = Locale.getDefault().toString();
        LogUtils.debug("ChooseCurrencyPanel", "showTouchSearchView locale =" + locale);
        return TextUtils.equals(locale, "zh_CN") || TextUtils.equals(locale, "zh_CN_#Hans") || this.isEnLocale(locale);
    }

    public final boolean isEnLocale(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return false;
        } else {
            return locale.startsWith("en_");
        }
    }

    /**
     * On a down event the parent is told not to intercept, so a drag along the bar is not taken as
     * a list scroll, and the down flag is set; up or cancel reverse both. Returning false leaves
     * the event to the bar itself.
     */
    public final void initTouchSearchViewListener() {
        this.mTouchSearchView.setTouchSearchActionListener(this);
        this.mTouchSearchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchSearchViewDown = true;
                        setParentDisallowIntercept(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setParentDisallowIntercept(false);
                        mTouchSearchViewDown = false;
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Name and long-press callbacks are empty; only onKey scrolls the list.
     */
    @Override
    public void onNameClick(CharSequence letters) {
    }

    @Override
    public void onLongKey(CharSequence letters) {
    }

    @Override
    public void onKey(CharSequence letters) {
        this.locateInCurrencyList(letters);
    }

    /**
     * Creates the adapter over mDisplayList, swaps in the fast-scroll layout manager, and starts
     * the load last, after the empty view is found, because the filtering code uses that view.
     */
    public final void initMenuInflater(View v) {
        this.mCurrencyAdapter = new CurrencyAdapter(this.mHostActivity, this.mDisplayList);
        this.currencyListView.setLayoutManager(new FastScrollLinearLayoutManager(this.mContext));
        this.currencyListView.setAdapter(this.mCurrencyAdapter);
        this.mCurrencyAdapter.setItemClickListener(new ItemClickHandler(this.mCurrencyAdapter));
        // Any touch on the list closes the letter bar; returning false keeps normal list
        // scrolling.
        this.currencyListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                ChooseCurrencyFragment.this.closeTouchSearchView();
                return false;
            }
        });

        this.mEmptyStateView = v.findViewById(R.id.emptyContainer);
        this.mFastScrollAppBarLayout = v.findViewById(R.id.abl);
        this.loadCurrencies();
    }

    /**
     * doInBackground runs off the main thread and onPostExecute on it, so only onPostExecute
     * touches the lists and views.
     */
    public final void loadCurrencies() {
        new LoadCurrenciesTask().execute(new Void[0]);
    }

    public final void onSearchViewClick(View v) {
        LogUtils.debug("ChooseCurrencyPanel", "initFindView1");
        if (this.mSearchView.getSearchState() == 0) {
            this.mSearchView.changeStateWithAnimation(1);
        }
    }

    public final void onCancelViewClick(View v) {
        LogUtils.debug("ChooseCurrencyPanel", "initFindView2");
        if (this.mSearchView.getSearchState() == 1) {
            this.mSearchView.changeStateWithAnimation(0);
        }
    }

    /**
     * Listens on the host activity for the close-system-dialogs action; mTransReceiver keeps the
     * instance that onDestroyView unregisters.
     */
    public final void registerHomeKeyReceiver() {
        mTransReceiver = new SystemDialogReceiver();
        IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // 4: receiver is not exported
        mHostActivity.registerReceiver(mTransReceiver, intentFilter, 4);
    }


    /**
     * Receives the tapped currency along with the request code; ItemClickHandler skips the call
     * while this is null.
     */
    public void setCurrencyItemClickCallback(ExchangeRateActivity.OnCurrencyItemClickListener callback) {
        this.mExchangeRateListener = callback;
    }

    public void setMenuItemClickListener(MenuItem.OnMenuItemClickListener menuItemClickListener) {
        this.mMenuItemClickListener = menuItemClickListener;
    }


    /**
     * Saves only in search mode: the edit flag always, the text only when non-empty. Restoring
     * with no saved text reopens search showing the whole list.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.mSearchState == 1) {
            if (!TextUtils.isEmpty(this.mSearchKey)) {
                outState.putString("currency_edit_search_key", this.mSearchKey);
            }
            outState.putBoolean("currency_edit_state", true);
        }

    }

    /**
     * Unregisters under the same condition used to register; if that throws, the error is logged
     * and mTransReceiver stays set.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.mIsComeFromAssistant && this.mTransReceiver != null) {
            try {
                this.mHostActivity.unregisterReceiver(this.mTransReceiver);
                this.mTransReceiver = null;
            } catch (Exception e) {
                LogUtils.error("ChooseCurrencyPanel", "Exception:" + e.getMessage());
            }
        }
        this.mSearchKey = null;
    }


    /**
     * State 0 resets the key and text and returns to the full-list layout, with
     * switchToSearchViewLayout applied last. State 1 reruns the saved key, or with no key shows
     * every currency as the result set.
     */
    @Override
    public void onStateChange(int oldState, int newState) {
        if (newState == 0) {
            this.mSearchKey = "";
            this.currencySearchView.setText("");
            this.switchToSearchViewLayout();
            this.mSearchState = 0;
        } else if (newState == 1) {
            if (!TextUtils.isEmpty(this.mSearchKey)) {
                this.searchCurrencies(this.mSearchKey);
            } else {
                this.mSearchList.clear();
                // mDisplayList still holds the full list at this point, since results replace it
                // only inside interactWithFilter.
                this.mSearchList.addAll(this.mDisplayList);
                this.interactWithFilter(false);
            }
            this.mSearchState = 1;
        }

    }

    /**
     * Undoes interactWithFilter: restores the full list from mAllArrayList, shows the toolbar and,
     * through updateTouchSearchView, the letter bar, and hides the result header and the top
     * divider.
     */
    public final void switchToSearchViewLayout() {
        Context context = this.mContext == null ? CalculatorApplication.getContext() : this.mContext;
        DividerAnimator.INSTANCE.showDivider(context, this.currencyListView, this.mEmptyViewTopDivider);

        this.mDisplayList.clear();
        this.mDisplayList.addAll(this.mAllArrayList);
        this.mCurrencyAdapter.notifyDataSetChanged();
        this.updateTouchSearchView();
        this.currencyToolbar.setVisibility(View.VISIBLE);


        this.mSearchResultTop.setVisibility(View.GONE);
        this.mEmptyViewTopDivider.setVisibility(View.GONE);
    }

    /**
     * Measures the whole display height in dp and hides the letter bar below 400 dp; otherwise
     * sets its end margin from resources and shows it. Does nothing when the bar is unsupported.
     * The cast holds because mContext comes from getActivity.
     */
    public final void updateTouchSearchView() {
        if (this.mTouchSearchView != null && this.mSupportTouchSearch) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) this.mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeightDp = DensityUtils.pxToDp(this.mContext, metrics.heightPixels);
            LogUtils.debug("ChooseCurrencyPanel", "updateTouchSearchView height =" + screenHeightDp);
            if (screenHeightDp < 400) {
                this.mTouchSearchView.setVisibility(View.GONE);
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.mTouchSearchView.getLayoutParams();
                layoutParams.setMarginEnd(this.getResources().getDimensionPixelSize(R.dimen.touch_search_view_margin_end));
                this.mTouchSearchView.setLayoutParams(layoutParams);
                this.mTouchSearchView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * A detached bar has no parent, and the request is then skipped.
     */
    private void setParentDisallowIntercept(boolean disallowIntercept) {
        ViewParent parent = this.mTouchSearchView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }

    }

    /**
     * Turns a letter-bar key into a list position and scrolls that row to the top. "*" goes to 0;
     * "#" looks up "#" in alphaIndexer and falls back to the last item; any other key uses its
     * first character lower-cased, so "B" looks up "b". A position of -1 or at or past the
     * adapter's count scrolls nothing.
     */
    public final void locateInCurrencyList(CharSequence letters) {
        if (letters != null && letters.length() != 0) {
            int position;
            if (letters.equals("*")) {
                position = 0;
            } else if (letters.equals("#")) {
                String key = String.valueOf(Character.toLowerCase(letters.charAt(0)));
                Integer postition = this.alphaIndexer.get(key);
                if (postition != null) {
                    position = postition.intValue();
                } else if (this.mDisplayList != null) {
                    position = this.mDisplayList.size() - 1;
                } else {
                    position = -1;
                }
            } else {
                String key = String.valueOf(Character.toLowerCase(letters.charAt(0)));
                Integer postition = this.alphaIndexer.get(key);
                if (postition != null) {
                    position = postition.intValue();
                } else {
                    position = -1;
                }
            }

            if (this.mCurrencyAdapter != null && position > -1 && position < this.mCurrencyAdapter.getItemCount()) {
                ((FastScrollLinearLayoutManager) this.currencyListView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            }
        }
    }

    // Maps each section letter to the first position that carries it
    public final void createAlphaIndex(List<CurrencyAdapter.Currency2> list) {
        // Example: section letters a, a, b at positions 0, 1, 2 give a to 0 and b to 2, since only
        // the first occurrence is stored. The positions are valid only for the list order passed
        // in.
        if (this.alphaIndexer == null) {
            this.alphaIndexer = new HashMap<>();
        } else {
            this.alphaIndexer.clear();
        }
        for (int i = 0; i < list.size(); i++) {
            CurrencyAdapter.Currency2 currency = list.get(i);
            String key = String.valueOf(currency.sectionLetter);
            if (!this.alphaIndexer.containsKey(key)) {
                this.alphaIndexer.put(key, i);
            }
        }
    }

    /**
     * Reads currency translations for the current language in the background, then on the main
     * thread rebuilds mDisplayList from the rows, marks the flagged and selected codes, sorts and
     * indexes when the letter bar is supported, and restores search mode if requested.
     */
    public class LoadCurrenciesTask extends AsyncTask<Void, Void, List<LocalizedNames>> {
        public LoadCurrenciesTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public List<LocalizedNames> doInBackground(Void... params) {
            List<LocalizedNames> temp = new ArrayList<>();
            // A query failure is logged and the rows read so far are returned; the cursor is
            // closed in every case.
            String language = CalculatorUtils.getLanguageCode(getHostContext(ChooseCurrencyFragment.this));
            Cursor cursor = null;
            try {
                cursor = CurrencyProviderHelper.queryCurrencyTranslations(ChooseCurrencyFragment.this.mContext, language);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        LocalizedNames countryName = new LocalizedNames();
                        // currency_name is stored as fullName, translation as shortNameLocal,
                        // currency_icon_name as shortName and mcc_code as fullNameLocal;
                        // onPostExecute reads these back as code, name, symbol and flag name. A
                        // missing column leaves that value unset.
                        int columnIndex = cursor.getColumnIndex("currency_name");
                        if (columnIndex >= 0) {
                            String languageCode = cursor.getString(columnIndex);
                            countryName.setFullName(languageCode);
                        }

                        columnIndex = cursor.getColumnIndex("translation");
                        if (columnIndex >= 0) {
                            String currencyName = cursor.getString(columnIndex);
                            countryName.setShortNameLocal(currencyName);
                        }

                        columnIndex = cursor.getColumnIndex("currency_icon_name");
                        if (columnIndex >= 0) {
                            String mccCode = cursor.getString(columnIndex);
                            countryName.setShortName(mccCode);
                        }

                        columnIndex = cursor.getColumnIndex("mcc_code");
                        if (columnIndex >= 0) {
                            String mccCode = cursor.getString(columnIndex);
                            countryName.setFullNameLocal(mccCode);
                        }

                        temp.add(countryName);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                LogUtils.error("ChooseCurrencyPanel", "Exception:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

            return temp;
        }

        @Override
        public void onPostExecute(List<LocalizedNames> result) {
            // An empty result leaves the list untouched and hides the letter bar, since there is
            // nothing to index.
            if (result != null && result.size() != 0) {
                mDisplayList.clear();
                for (LocalizedNames localizedNames : result) {
                    if (localizedNames == null) {
                        continue;
                    }

                    CurrencyAdapter.Currency2 currency = new CurrencyAdapter.Currency2();
                    String key = localizedNames.getFullName();
                    currency.setCode(key);
                    // Example: with mCurrencyNameDstByMcc "JPY" only the row whose code is "JPY"
                    // shows its flag; selection is matched the same way against
                    // mExtraCurrencyName.
                    if (TextUtils.equals(ChooseCurrencyFragment.this.mCurrencyNameDstByMcc, key)) {
                        currency.setFlagVisible(true);
                    } else {
                        currency.setFlagVisible(false);
                    }

                    if (TextUtils.equals(ChooseCurrencyFragment.this.mExtraCurrencyName, key)) {
                        currency.setSelected(true);
                    } else {
                        currency.setSelected(false);
                    }

                    currency.setSymbol(localizedNames.getShortName());
                    currency.setName(localizedNames.getShortNameLocal());
                    currency.setFlagName(localizedNames.getFullNameLocal());
                    // The section letter is the lower-cased first character of the converted name
                    // and stays unset when the conversion is empty; it is computed under the same
                    // condition as the sort and index below.
                    if (ChooseCurrencyFragment.this.mSupportTouchSearch) {
                        String allCapitals = NumeralConverter.convertText(currency.getName());
                        if (!TextUtils.isEmpty(allCapitals) && allCapitals.length() > 0) {
                            char chr = allCapitals.charAt(0);
                            currency.sectionLetter = Character.toLowerCase(chr);
                        }
                    }

                    ChooseCurrencyFragment.this.mDisplayList.add(currency);
                }

                if (ChooseCurrencyFragment.this.mSupportTouchSearch) {
                    // Sorting must come before createAlphaIndex, because the index stores
                    // positions in the sorted list.
                    Collections.sort(ChooseCurrencyFragment.this.mDisplayList, new PinyinComparator());
                    ChooseCurrencyFragment.this.createAlphaIndex(ChooseCurrencyFragment.this.mDisplayList);
                }

                if (!TextUtils.isEmpty(ChooseCurrencyFragment.this.mExtraCurrencyName)) {
                    ChooseCurrencyFragment.this.mCurrencyAdapter.setSelectedCode(ChooseCurrencyFragment.this.mExtraCurrencyName);
                }

                ChooseCurrencyFragment.this.mCurrencyAdapter.notifyDataSetChanged();
                // Search mode is restored only once the data exists: onStateChange is called
                // directly so the saved key filters now, then the bar animates to state 1.
                if (ChooseCurrencyFragment.this.mIsRestoreSearchState && ChooseCurrencyFragment.this.mSearchView.getSearchState() == 0) {
                    ChooseCurrencyFragment.this.onStateChange(0, 1);
                    ChooseCurrencyFragment.this.mSearchView.changeStateWithAnimation(1);
                }
            } else {
                if (mSupportTouchSearch) {
                    mTouchSearchView.setVisibility(View.GONE);
                }

            }
            super.onPostExecute(result);
        }
    }

    /**
     * On a tap it closes the letter bar when supported, marks the row selected, stores the
     * currency pair when both names are known, and passes the currency to the callback with the
     * request code.
     */
    public class ItemClickHandler implements CurrencyAdapter.OnCurrencyClickListener {
        public CurrencyAdapter adapter;

        public ItemClickHandler(CurrencyAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (isTouchSearchEnabled(ChooseCurrencyFragment.this)) {
                getTouchSearchView(ChooseCurrencyFragment.this).closing();
            }

            this.adapter.setSelectedPosition(position);
            CurrencyAdapter.Currency2 currency = this.adapter.getItem(position);

            // The tapped code replaces the side being chosen while the other side keeps its
            // current name; after saving, a change is announced on the select_country content URI
            // and an input statistic is reported.
            if (!TextUtils.isEmpty(getSrcCurrencyName(ChooseCurrencyFragment.this)) && !TextUtils.isEmpty(getDstCurrencyName(ChooseCurrencyFragment.this)) && currency != null) {
                SharedPreferences sp = getHostActivity(ChooseCurrencyFragment.this).getSharedPreferences("exchange_rate_sp", 0);
                SharedPreferences.Editor editor = sp.edit();
                if (isChooseSrcCurrency(ChooseCurrencyFragment.this)) {
                    editor.putString("assistant_screen_src_currency_key", currency.getCode());
                    editor.putString("assistant_screen_dst_currency_key", getDstCurrencyName(ChooseCurrencyFragment.this));
                } else {
                    editor.putString("assistant_screen_src_currency_key", getSrcCurrencyName(ChooseCurrencyFragment.this));
                    editor.putString("assistant_screen_dst_currency_key", currency.getCode());
                }

                editor.putString("currencyMatchKey", getCurrencyMatchKey(ChooseCurrencyFragment.this));
                editor.apply();
                getHostActivity(ChooseCurrencyFragment.this).getContentResolver().notifyChange((new Uri.Builder()).scheme("content").authority("com.android.calculator2.currency").path("select_country").build(), null);
                StatisticsUtils2.reportCurrencyInput(getHostContext(ChooseCurrencyFragment.this), 4);
            }

            if (getExchangeRateListener(ChooseCurrencyFragment.this) != null && currency != null) {
                getExchangeRateListener(ChooseCurrencyFragment.this).onItemClick(getRequestCode(ChooseCurrencyFragment.this), currency, 1);
            }

        }
    }

    /**
     * Static accessors that read or write one field, or call one method, of the given fragment;
     * ItemClickHandler, for example, reads the names, the request code and the listener through
     * them.
     */
    public static Context getHostContext(ChooseCurrencyFragment fragment) {
        return fragment.mContext;
    }

    public static ArrayList<CurrencyAdapter.Currency2> getDisplayList(ChooseCurrencyFragment fragment) {
        return fragment.mDisplayList;
    }

    public static CurrencyAdapter getCurrencyAdapter(ChooseCurrencyFragment fragment) {
        return fragment.mCurrencyAdapter;
    }

    public static String getCurrencyNameDstByMcc(ChooseCurrencyFragment fragment) {
        return fragment.mCurrencyNameDstByMcc;
    }

    public static String getExtraCurrencyName(ChooseCurrencyFragment fragment) {
        return fragment.mExtraCurrencyName;
    }

    public static boolean isRestoreSearchState(ChooseCurrencyFragment fragment) {
        return fragment.mIsRestoreSearchState;
    }

    public static boolean isTouchSearchEnabled(ChooseCurrencyFragment fragment) {
        return fragment.mSupportTouchSearch;
    }

    public static boolean isChooseSrcCurrency(ChooseCurrencyFragment fragment) {
        return fragment.mIsChooseSrcCurrency;
    }

    public static String getDstCurrencyName(ChooseCurrencyFragment fragment) {
        return fragment.mDstCurrencyName;
    }

    public static String getSrcCurrencyName(ChooseCurrencyFragment fragment) {
        return fragment.mSrcCurrencyName;
    }

    public static String getCurrencyMatchKey(ChooseCurrencyFragment fragment) {
        return fragment.mCurrencyMatchKey;
    }

    public static Activity getHostActivity(ChooseCurrencyFragment fragment) {
        return fragment.mHostActivity;
    }

    public static boolean isComeFromAssistant(ChooseCurrencyFragment fragment) {
        return fragment.mIsComeFromAssistant;
    }

    public static COUISearchBar getSearchBar(ChooseCurrencyFragment fragment) {
        return fragment.mSearchView;
    }

    public static ExchangeRateActivity.OnCurrencyItemClickListener getExchangeRateListener(ChooseCurrencyFragment fragment) {
        return fragment.mExchangeRateListener;
    }

    public static MenuItem.OnMenuItemClickListener getMenuItemClickListener(ChooseCurrencyFragment fragment) {
        return fragment.mMenuItemClickListener;
    }

    public static ArrayList<CurrencyAdapter.Currency2> getSearchList(ChooseCurrencyFragment fragment) {
        return fragment.mSearchList;
    }

    public static int getRequestCode(ChooseCurrencyFragment fragment) {
        return fragment.mRequestCode;
    }

    public static ArrayList<CurrencyAdapter.Currency2> getAllArrayList(ChooseCurrencyFragment fragment) {
        return fragment.mAllArrayList;
    }

    public static COUITouchSearchView getTouchSearchView(ChooseCurrencyFragment fragment) {
        return fragment.mTouchSearchView;
    }

    /**
     * Writes the field directly, without touching the search field or the lists.
     */
    public static void setSearchKey(ChooseCurrencyFragment fragment, String key) {
        fragment.mSearchKey = key;
    }

    public static void setTouchDown(ChooseCurrencyFragment fragment, boolean down) {
        fragment.mTouchSearchViewDown = down;
    }

    public static void closeTouchSearch(ChooseCurrencyFragment fragment) {
        fragment.closeTouchSearchView();
    }

    public static void buildLetterIndexFrom(ChooseCurrencyFragment fragment, List<CurrencyAdapter.Currency2> list) {
        fragment.createAlphaIndex(list);
    }

    public static void updateTouchSearchLayoutFrom(ChooseCurrencyFragment fragment) {
        fragment.initTouchSearchViewLayout();
    }

    public static void setParentDisallowInterceptFrom(ChooseCurrencyFragment fragment, boolean disallowIntercept) {
        fragment.setParentDisallowIntercept(disallowIntercept);
    }

    public static void applyTouchSearchLayoutFrom(ChooseCurrencyFragment fragment, int topMargin, int height) {
        fragment.applyTouchSearchLayout(topMargin, height);
    }

    public static void interactWithFilterFrom(ChooseCurrencyFragment fragment, boolean show) {
        fragment.interactWithFilter(show);
    }

    public static void searchCurrenciesFrom(ChooseCurrencyFragment fragment, String key) {
        fragment.searchCurrencies(key);
    }

    /**
     * Applies the size computed in initTouchSearchViewLayout. The list's own scroll bar is enabled
     * only when the letter bar gets zero height, so the two do not show together; requestLayout is
     * needed because the params object is changed in place.
     */
    public final void applyTouchSearchLayout(int topMargin, int height) {
        this.currencyListView.setVerticalScrollBarEnabled(height == 0);
        ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.mTouchSearchView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.topMargin = topMargin;
        this.mTouchSearchView.requestLayout();
    }

    /**
     * For the close-system-dialogs action on an assistant-started fragment it only logs; any other
     * action is ignored.
     */
    public class SystemDialogReceiver extends BroadcastReceiver {
        public SystemDialogReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "android.intent.action.CLOSE_SYSTEM_DIALOGS") && ChooseCurrencyFragment.isComeFromAssistant(ChooseCurrencyFragment.this)) {
                LogUtils.info("ChooseCurrencyPanel", "onReceive finish");
            }
        }
    }


}
