/*
 * Runs a currency-converter card on the home screen, with one row per card in the
 * currency_card_info table, keyed by card id and card index. Lifecycle callbacks from
 * SeedlingCardWidgetProvider create, refresh or delete that row, and click commands arrive through
 * call as a method name plus the card serialized as JSON. A command goes from call to
 * getCardInfoDB, which reads the row and, through addDbToInfo, reloads local rates and recomputes
 * the side without focus. It then goes through callToCLick to an edit handler that changes the
 * CardInfo, and on to refreshUi(card, info), which writes the row back and has sendDataToCard turn
 * it into the JSON pushed to the card. Missing or stale rates trigger sendRequest, whose listener
 * calls onRatesLoaded to recompute and push again. Database handles are opened lazily by
 * initOpenHelper and dropped by destroyInfo, and the two companion fields isCallRunning and
 * isCallToRequest are shared by every instance.
 */
package com.android.calculator2.card

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.content.UriMatcher
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Bundle
import android.text.TextUtils
import com.android.calculator2.data.bean.CardInfo
import com.android.calculator2.data.bean.Currency
import com.android.calculator2.ui.widget.ColorDisplay
import com.coloros.calculator.R
import com.google.gson.Gson
import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import android.os.Handler
import android.os.Looper
import app.calculator.util.CalculatorUtils
import app.calculator.util.CardUtils
import app.calculator.util.CurrencyQuery
import app.calculator.util.DecimalSeparator
import app.calculator.util.LogUtils
import app.calculator.util.NetworkUtils
import app.calculator.util.StatisticsUtils
import app.calculator.util.StatisticsUtils2
import app.currency.CurrencyProviderHelper
import app.dataload.DataLoadEngine
import app.dataload.DataLoadListener
import app.dataload.DataRequest
import app.dataload.LoadError
import app.network.RequestConfig
import com.android.calculator2.data.provider.CurrencyConvertProvider
import com.android.calculator2.data.provider.CurrencyConvertProvider.CurrencyDbHelper
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject
import x3.CardDataSender
import z2.CardDbHelper
import z2.CardRecord

/**
 * Per-card values live in currency_card_info rows and are rebuilt into a fresh CardInfo on each
 * command or refresh; the instance fields hold the database handles, the language code, the rate
 * listener and the last subscribed card.
 */
class CalculatorCardWidgetProvider : SeedlingCardWidgetProvider() {
    /**
     * Holds the card passed to the most recent onSubscribed.
     */
    private var newCard: SeedlingCard? = null

    /**
     * Writable database of openCurrencyHelper, opened together with it in initOpenHelper and
     * cleared with it in destroyInfo.
     */
    private var mCurrencyDb: SQLiteDatabase? = null
    /**
     * Card table database; every access is written mDb?., so before initOpenHelper or after
     * destroyInfo queries yield null and inserts, updates and deletes do nothing.
     */
    private var mDb: SQLiteDatabase? = null
    /**
     * Non-null means mDb has been opened; initOpenHelper checks this so repeated calls keep the
     * same handle.
     */
    private var mOpenHelper: SQLiteOpenHelper? = null

    //数据库对象
    private var openCurrencyHelper: CurrencyDbHelper? = null
    /**
     * Language code passed to every CurrencyQuery lookup, so the currency name translations follow
     * it; onShow, onSubscribed and call reread it, and initOpenHelper only fills it when it is
     * still null.
     */
    private var mDefaultLanguageCode: String? = null

    /**
     * Created lazily by sendRequest and reused afterwards, so every later request reports to the
     * card it was built with; onDestroy clears it so the next sendRequest binds the card passed
     * then.
     */
    private var rateDataLoadListener: RateDataLoadListener? = null

    /**
     * 卡片被下发到桌面。
     */
    override fun onCardCreate(context: Context, card: SeedlingCard) {
        LogUtils.info(TAG, "onCardCreate=")
    }

    /**
     * 卡片可见，或者不可见时回调
     *
     * @param context 卡片对应的上下文信息
     * @param cards 可被观察到的卡片
     */
    override fun onCardObserve(context: Context, cards: MutableList<SeedlingCard>) {
        LogUtils.info(TAG, "onCardObserve")
    }

    /**
     * 卡片被移除（可能是调用了 bindSeedlingCard 接口；也可能是桌面上的，被用户移除）
     */
    override fun onDestroy(context: Context, card: SeedlingCard) {
        LogUtils.info(TAG, "onDestroy card=$card")
        // Drops the database handles and the language code; a later callback has to go through
        // initOpenHelper again before mDb is usable.
        destroyInfo()
        rateDataLoadListener = null
    }

    /**
     * 卡片不可见
     */
    override fun onHide(context: Context, card: SeedlingCard) {
        LogUtils.info(TAG, "onHide")
    }

    /**
     * 卡片可见
     */
    override fun onShow(context: Context, card: SeedlingCard) {
        LogUtils.info(TAG, "onShow")
        // A provider without a context cannot read resources or databases, so the whole refresh is
        // skipped and only logged.
        if (getContext() != null) {
            mDefaultLanguageCode = CalculatorUtils.getLanguageCode(context)
            // In first-login mode every card known to SeedlingTool is checked, not only this one,
            // so each gets a row and, through getCardInfoDBAll, a refresh showing the first-login
            // hint.
            if (CardUtils.isFirstLogin(context)) {
                getCardInfoDBAll(card)
                val map = SeedlingTool.getSeedlingCardMap()
                if (!map.isEmpty()) {
                    val list: MutableList<SeedlingCard> = ArrayList()
                    for (entry in map.entries) {
                        list.addAll(entry.value)
                    }
                    for (otherCard: SeedlingCard in list) {
                        // This card was already handled above; comparing by cardIndex keeps it
                        // from being processed twice.
                        if (otherCard.cardIndex != card.cardIndex) {
                            getCardInfoDBAll(otherCard)
                        }
                    }
                }
            } else {
                // The normal path: reread the row, push it, and request new rates when the last
                // refresh is older than two hours.
                refreshUi(card)
            }
        } else {
            LogUtils.info(TAG, "onShow  context = null")
        }
    }

    /**
     * 卡片尺寸变化，或者被首次调用了 bindSeedlingCard 方法
     */
    override fun onSizeChanged(context: Context, card: SeedlingCard, weight: Int, height: Int) {
        LogUtils.info(TAG, "onSizeChanged")
        // Only opens the databases, so that later callbacks find mDb ready.
        initOpenHelper()
    }

    /**
     * 卡片被订阅，支持高频更新
     */
    override fun onSubscribed(context: Context, card: SeedlingCard) {
        LogUtils.info(TAG, "onSubscribed card=$card")
        StatisticsUtils2.reportEventForm(context, "card_subscribed", 1)
        // Order matters: the language code and database handles must be set before getCardInfoDB,
        // which creates and pushes the row for a new card or reads the existing one with fresh
        // local rates.
        newCard = card
        mDefaultLanguageCode = CalculatorUtils.getLanguageCode(context)
        initOpenHelper()
        getCardInfoDB(card)
    }

    /**
     * 下发数据接收。桌面将数据转发给业务方。
     */
    override fun onUpdateData(context: Context, card: SeedlingCard, data: Bundle) {
        LogUtils.debug(
            TAG,
            "收到卡片下发给业务方数据: $card,data = $data"
        )
    }

    /**
     * 卡片取消订阅，支持高频更新
     */
    override fun onUnSubscribed(context: Context, card: SeedlingCard) {
        LogUtils.info(TAG, "onUnSubscribed")
        StatisticsUtils2.reportEventForm(context, "card_unsubscribed", 1)
        // deleteCardInfo writes through mDb?., so the helpers are opened first or the row would
        // silently stay.
        initOpenHelper()
        deleteCardInfo(card)
    }

    /*卡片下发命令回调*/
    override fun call(method: String, bizId: String?, extras: Bundle?): Bundle? {
        LogUtils.info(TAG, "call=$method")
        // Without a context nothing can be looked up, so the command is passed straight to the
        // base class.
        if (getContext() == null) {
            LogUtils.info(TAG, "call  context = null")
            return super.call(method, bizId, extras)
        }
        // Set before any work so that a concurrent refreshUi(card) reads the row but skips writing
        // and pushing it while this command is still changing it; every exit below resets it.
        isCallRunning = true
        // A missing extras bundle or missing cardInfo key becomes "0", which the check below
        // treats like an empty value.
        val cardData: String = extras?.getString("cardInfo") ?: "0"
        if (cardData != "0" && cardData.isNotEmpty()) {
            // runCatching is inline, so the returns inside exit call itself; any exception thrown
            // by the handlers ends up in cardRes and is only logged, after which the flag is reset
            // and the base result returned.
            val cardRes: Result<Unit> = kotlin.runCatching {
                val seedCard: SeedlingCard = initCard(extras) ?: run {
                    isCallRunning = false
                    return super.call(method, bizId, extras)
                }
                //用于判断更新公式
                val needAgainRate: Boolean =
                    method != "OneCurrencyNumberClick" && method != "TwoCurrencyNumberClick"
                LogUtils.info(TAG, "call  oldCardInfo needAgainRate = $needAgainRate  method = $method")
                //获取用户设置的语言
                mDefaultLanguageCode = CalculatorUtils.getLanguageCode(getContext())
                //刷新按钮需要查询本地数据库
                val cardInfoDB: CardInfo = getCardInfoDB(seedCard, needAgainRate, false)
                LogUtils.info(TAG, "call  oldCardInfo = $cardInfoDB")
                //查表，如果没有相对应的卡片就创建
                if (cardInfoDB.cardId.isNullOrEmpty()) {
                    LogUtils.info(TAG, "call  create new CardInfo data to DB")
                    StatisticsUtils2.reportEventForm(getContext(), "card_data_missing", 1)
                    isCallRunning = false
                    return super.call(method, bizId, extras)
                }
                //获取入参信息,最近一次打开卡片的时间,最近一次请求汇率的时间
                val newCardInfo: CardInfo = parasExtras(extras, seedCard)
                val name: String? = cardInfoDB.getOneCurrencyName()
                val name2: String? = cardInfoDB.getTowCurrencyName()
                // Translations are looked up again from the stored currency names so the pushed
                // labels follow the current language code.
                val currencyOne: Currency =
                    CurrencyQuery.queryCurrencyByName(name, getContext(), mDefaultLanguageCode)
                val currencyTwo: Currency =
                    CurrencyQuery.queryCurrencyByName(name2, getContext(), mDefaultLanguageCode)
                cardInfoDB.setOneCurrencyNameTranslation(currencyOne.getCurrencyTranslation())
                cardInfoDB.setTowCurrencyNameTranslation(currencyTwo.getCurrencyTranslation())

                // With a previous click at 1,000 ms and now at 46,000 ms the gap is 45,000 ms,
                // over the 30 s limit, so the timeout event is reported; the new time then becomes
                // the card's rateCurrencyUpdateTime and the key given to CardDataSender.post.
                val cardUpdateTime: Long = System.currentTimeMillis()
                if (cardUpdateTime - cardInfoDB.getOldClick() > CLICK_TIME_MORE_THAN_30) {
                    StatisticsUtils2.reportEventForm(getContext(), "card_click_timeout", 1)
                }
                cardInfoDB.setOldClick(cardUpdateTime)
                LogUtils.info(TAG, "newCardInfo = $newCardInfo")
                // Runs before the click is dispatched, so a card without both rates gets a
                // throttled request or the no-network toast even though the click itself still
                // proceeds.
                noRateClick(cardInfoDB, seedCard)
                // Each handler reached from here ends in refreshUi(card, info), which stores and
                // pushes the edited CardInfo.
                callToCLick(method, seedCard, cardInfoDB)
            }
            if (cardRes.exceptionOrNull() != null) {
                LogUtils.info(TAG, "call onFailure")
            }
        } else {
            LogUtils.info(TAG, "call  cardData = null")
            StatisticsUtils2.reportEventForm(getContext(), "card_data_missing", 1)
        }
        // Reached on normal completion and after a caught exception alike, so the flag cannot stay
        // set past this command.
        isCallRunning = false
        return super.call(method, bizId, extras)
    }

    /**
     * 初始化数据库，使用
     */
    fun initOpenHelper() {
        // Each helper is built at most once per provider and its writable database is opened right
        // away; calling this again is cheap and keeps the existing handles.
        if (openCurrencyHelper == null) {
            openCurrencyHelper = CurrencyDbHelper(getContext())
            mCurrencyDb = openCurrencyHelper!!.writableDatabase
        }
        if (mOpenHelper == null) {
            mOpenHelper = CardDbHelper(getContext())
            mDb = mOpenHelper!!.writableDatabase
        }
        // Only a fallback: a code already set from the user's settings is kept.
        if (mDefaultLanguageCode == null) {
            mDefaultLanguageCode = CurrencyConvertProvider.getDefaultLanguageCode()
        }
    }

    /**
     * 数据库对象销毁
     */
    fun destroyInfo() {
        // Only the references are cleared; the next initOpenHelper call creates new helpers.
        if (openCurrencyHelper != null) {
            openCurrencyHelper = null
            mCurrencyDb = null
        }
        if (mOpenHelper != null) {
            mOpenHelper = null
            mDb = null
        }
        if (mDefaultLanguageCode != null) {
            mDefaultLanguageCode = null
        }
    }

    /**
     * Removes the row matching both the card id and the card index; number is the deleted row
     * count, or null when mDb is not open.
     */
    fun deleteCardInfo(card: SeedlingCard) {
        LogUtils.info(TAG, "deleteCardInfo")
        val number: Int? = mDb?.delete(
            "currency_card_info",
            SQL_UPDATE_STR,
            arrayOf(
                card.cardId.toString(),
                card.cardIndex.toString()
            )
        )
        val cardIndex: Int = card.cardIndex
        LogUtils.info(TAG, "number = $number    $cardIndex")
    }

    /**
     * 从数据库找到相关数据，没有则创建新卡片数据
     */
    fun getCardInfoDB(
        card: SeedlingCard,
        againRate: Boolean = true,
        refresh: Boolean = false
    ): CardInfo {
        LogUtils.info(TAG, "getCardInfoDB againRate=$againRate refresh=$refresh")
        initOpenHelper()
        // Returned as is when the row had to be created, so callers see an empty cardId and know
        // the card was only just set up.
        val cardInfo = CardInfo()
        var cursor: Cursor? = null
        try {
            cursor = mDb?.query(
                "currency_card_info",
                null,
                SQL_UPDATE_STR,
                arrayOf(
                    card.cardId.toString(),
                    card.cardIndex.toString()
                ),
                null,
                null,
                null
            )
            // A missing row leads to createNewCardBD, which builds default values, inserts them
            // and pushes them to the card, possibly with a rate request.
            if (cursor == null || cursor.count == 0) {
                cursor?.close()
                createNewCardBD(card, initCardInfo(card))
            } else {
                // First-login mode is flagged before addDbToInfo runs, and initError skips
                // first-login cards, so this hint survives even when the stored currency cannot be
                // resolved.
                if (CardUtils.isFirstLogin(getContext())) {
                    cardInfo.setFirst(true)
                    cardInfo.errorHint = getContext()?.resources?.getString(
                        R.string.card_first_login_hint
                    )
                }
                val cardUpdateTime: Long = System.currentTimeMillis()
                // The identity fields, the card JSON and the language come from the live card;
                // oldClick is now unless addDbToInfo can parse a stored click time.
                var newCardInfo: CardInfo = cardInfo.apply {
                    cardId = card.cardId.toString()
                    serviceId = card.serviceId.toString()
                    cardIndex = card.cardIndex.toString()
                    cardInfoData = Gson().toJson(card)
                    languageCode = mDefaultLanguageCode
                    oldClick = cardUpdateTime
                }
                // Each row is folded into the same CardInfo, so with duplicate rows for one key
                // the last row read decides the result.
                while (cursor.moveToNext()) {
                    LogUtils.info(TAG, "getCardInfoDB2 againRate=$againRate")
                    newCardInfo = addDbToInfo(cursor, newCardInfo, cardUpdateTime, againRate, refresh)
                }
                cursor.close()
                return newCardInfo
            }
        } catch (e: SQLException) {
            LogUtils.info(TAG, "SQLException = $e")
            return CardInfo()
        } finally {
            cursor?.close()
        }
        return cardInfo
    }

    /**
     * Ensures a row exists without opening the helpers itself; if mDb is still null the query
     * yields null and the card is treated as new.
     */
    fun getCardInfoDBAll(card: SeedlingCard) {
        LogUtils.info(TAG, "getCardInfoDBAll cardId=" + card.cardId)
        var cursor: Cursor? = null
        try {
            cursor = mDb?.query(
                "currency_card_info",
                null,
                SQL_UPDATE_STR,
                arrayOf(
                    card.cardId.toString(),
                    card.cardIndex.toString()
                ),
                null,
                null,
                null
            )
            // The log text names SQLException, but this branch is the empty-result case; it
            // creates, stores and pushes default data.
            if (cursor == null || cursor.count == 0) {
                LogUtils.info(TAG, "SQLException = " + cursor?.count)
                cursor?.close()
                createNewCardBD(card, initCardInfo(card))
            } else {
                // An existing row is only refreshed in first-login mode; refreshUi opens the
                // helpers through getCardInfoDB.
                if (CardUtils.isFirstLogin(getContext())) {
                    refreshUi(card)
                }
            }
        } catch (e: SQLException) {
            LogUtils.info(TAG, "SQLException = $e")
        } finally {
            cursor?.close()
        }
    }

    /**
     * Returns null without a context; otherwise the text from getRateUpdateTime, which may be
     * empty, is formatted into the tip string.
     */
    fun getUpdateTime(): String? {
        val tip: String? = getContext()?.resources?.getString(R.string.rate_update_tip_india_new)
        return tip?.let { String.format(it, getRateUpdateTime()) }
    }

    /**
     * Default values for a new card: USD as side one with 100 and focus on it, CNY as side two,
     * and both timestamps set to now so no network refresh is due at once.
     */
    private fun initCardInfo(card: SeedlingCard): CardInfo {
        val systemCurrentTime: Long = System.currentTimeMillis()
        val cardInfo = CardInfo().apply {
            cardId = card.cardId.toString()
            serviceId = card.serviceId.toString()
            cardIndex = card.cardIndex.toString()
            cardInfoData = Gson().toJson(card)
            languageCode = mDefaultLanguageCode
            updateTime = systemCurrentTime
            oldClick = systemCurrentTime
            // The String overload stores the focus position, while the Boolean overload sets the
            // flag read by isRateCurrencyOrder, where true means side one takes input.
            setRateCurrencyOrder(FOCUS_POSITION_ONE)
            setRateCurrencyOrder(true)
            oneCurrencyName = CURRENCY_NAME_USD
            towCurrencyName = CURRENCY_NAME_CNY
            oneCurrencyNumber = "100"
        }
        return cardInfo
    }

    /**
     * Parses the card JSON from the command extras with Gson; a missing value or a parse failure
     * reports missing data and returns null so call gives up.
     */
    private fun initCard(bundle: Bundle?): SeedlingCard? {
        //获取卡片数据
        val cardData: String = bundle?.getString("cardInfo") ?: "0"
        if (cardData == "0") {
            LogUtils.info(TAG, "call  cardData = null")
            StatisticsUtils2.reportEventForm(getContext(), "card_data_missing", 1)
            return null
        }
        val res: Result<SeedlingCard> = kotlin.runCatching {
            Gson().fromJson(
                cardData,
                SeedlingCard::class.java
            )
        }
        if (res.exceptionOrNull() != null) {
            LogUtils.info(TAG, "call  JsonSyntaxException")
            StatisticsUtils2.reportEventForm(getContext(), "card_data_missing", 1)
            return null
        }
        return res.getOrNull()
    }

    /**
     * Reads the row with rates reloaded and refresh set, so a quick refresh in clear state keeps
     * the shown numbers; a missing row is created and pushed inside getCardInfoDB.
     */
    private fun refreshUi(card: SeedlingCard) {
        LogUtils.info(TAG, "refreshUi  card=$card")
        val info: CardInfo = getCardInfoDB(card, true, true)
        if (!info.cardId.isNullOrEmpty()) {
            // While call is running it owns the card's row, so this refresh neither writes nor
            // pushes; the rate-age check below still runs.
            if (!isCallRunning) {
                val currencyOne: Currency = CurrencyQuery.queryCurrencyByName(
                    info.getOneCurrencyName(),
                    getContext(),
                    mDefaultLanguageCode
                )
                val currencyTwo: Currency = CurrencyQuery.queryCurrencyByName(
                    info.getTowCurrencyName(),
                    getContext(),
                    mDefaultLanguageCode
                )
                info.setOneCurrencyNameTranslation(currencyOne.getCurrencyTranslation())
                info.setTowCurrencyNameTranslation(currencyTwo.getCurrencyTranslation())
                LogUtils.info(TAG, "onShow refreshUi  info=$info")
                // The row is rewritten with the recomputed numbers and fresh translations before
                // the push, so the stored state and the card agree.
                val dbInfo: ContentValues = CardDbHelper.toContentValues(info)
                LogUtils.info(TAG, "onShow refreshUi  dbInfo=$dbInfo")
                //更新 currency_card_info 表
                mDb?.update(
                    "currency_card_info",
                    dbInfo,
                    SQL_UPDATE_STR,
                    arrayOf(info.cardId.toString(), info.cardIndex.toString())
                )
                sendDataToCard(info, card)
            }
            val cardUpdateTime: Long = System.currentTimeMillis()
            val cardInfoTime: Long = info.updateTime
            // First-login cards never trigger network requests here; otherwise, with updateTime 0
            // and now at 7,200,001 ms, the gap exceeds 7,200,000 ms and a request goes out.
            if (!info.isFirst() && cardUpdateTime - cardInfoTime > RATE_REFRESH_MORE_THAN_30) {
                //上次请求时间大于2小时，并非第一次使用请求网络
                val name1: String = info.getOneCurrencyName()
                val name2: String = info.getTowCurrencyName()
                sendRequest(name1, name2, card)
            }
        } else {
            StatisticsUtils2.reportEventForm(getContext(), "card_data_missing", 1)
            LogUtils.info(TAG, "refreshUi  create new cardInfo to DB")
        }
    }

    /**
     * Common sink for every edit handler: opens the helpers if needed, stores the edited CardInfo
     * in its row and pushes it to the card.
     */
    private fun refreshUi(card: SeedlingCard, info: CardInfo) {
        initOpenHelper()
        // Lookups run only when a translation is exactly the empty string; a null translation is
        // left as it is.
        if (info.getOneCurrencyNameTranslation() == "" || info.getTowCurrencyNameTranslation() == "") {
            val currencyOne: Currency = CurrencyQuery.queryCurrencyByName(
                info.getOneCurrencyName(),
                getContext(),
                mDefaultLanguageCode
            )
            val currencyTwo: Currency = CurrencyQuery.queryCurrencyByName(
                info.getTowCurrencyName(),
                getContext(),
                mDefaultLanguageCode
            )
            info.setOneCurrencyNameTranslation(currencyOne.getCurrencyTranslation())
            info.setTowCurrencyNameTranslation(currencyTwo.getCurrencyTranslation())
        }
        LogUtils.info(TAG, "refreshUi  info=$info")
        val dbInfo: ContentValues = CardDbHelper.toContentValues(info)
        LogUtils.info(TAG, "refreshUi  info=$dbInfo")
        // The row is found through info's own cardId and cardIndex, not the card's, so both must
        // already be filled in info.
        mDb?.update(
            "currency_card_info",
            dbInfo,
            SQL_UPDATE_STR,
            arrayOf(info.cardId.toString(), info.cardIndex.toString())
        )
        sendDataToCard(info, card)
    }

    /**
     * Puts the card into first-login mode with its hint, then stores and pushes it.
     */
    private fun addUserKnow(card: SeedlingCard, info: CardInfo) {
        info.setFirst(true)
        info.errorHint = getContext()?.resources?.getString(R.string.card_first_login_hint)
        refreshUi(card, info)
    }

    /**
     * Null when the number is empty or there is no rate (0), as its callers expect.
     */
    private fun calculateCurrencyRateUnit(number: String, rate: Double, unit: Double): String? {
        // Passes a unit of 1.0 and true to StatisticsUtils.convertRate; addDbToInfo and
        // initLocalDbToCardInfo recompute through here, while the edit handlers call convertRate
        // directly with the same arguments.
        return StatisticsUtils.convertRate(number, rate, unit, true)
    }

    /**
     * 数字加上分组符号，末尾的小数点保留
     */
    private fun insertFen(number: String): String {
        // The separator comes from DecimalSeparator, so this check follows the locale.
        val delimiter: String = DecimalSeparator.getDecimalSeparator()
        val grouped: String = ColorDisplay.formatWithGrouping(number)
        val length: Int = number.length
        // Re-appends the separator when the number ends with it and is longer than 4 characters:
        // with "." as separator, "12345." has length 6 and its separator at index 5, so the result
        // is the grouped text plus "."; "12." has length 3 and gets the grouped text only.
        if (number.contains(delimiter) && number.indexOf(delimiter) == length - 1 &&
            length > CURRENCY_NUMBER_ADD_POINT
        ) {
            return grouped + delimiter
        }
        return grouped
    }

    /**
     * Turns a CardInfo into the JSON the card renders; direct picks between an immediate update
     * and CardDataSender in refreshCardData.
     */
    fun sendDataToCard(
        cardInfo: CardInfo,
        card: SeedlingCard,
        direct: Boolean = false
    ) {
        LogUtils.info(TAG, "sendDataToCard  cardInfo = $cardInfo")
        // A null number becomes an empty string, which goes through grouping and sizing like any
        // other value.
        val oneCurrency: String = cardInfo.getOneCurrencyNumber() ?: ""
        val towCurrency: String = cardInfo.getTowCurrencyNumber() ?: ""
        val json = JSONObject()
        val cardData: String = Gson().toJson(card)
        insertFen(oneCurrency)
        val currencyFenOne: String = insertFen(oneCurrency)
        val currencyFenTow: String = insertFen(towCurrency)
        json.put("cardInfo", cardData)
        json.put("rateCurrencyNameOne", cardInfo.getOneCurrencyName() ?: "")
        json.put("rateCurrencyNumberOne", currencyFenOne)
        json.put("rateCurrencyNameTow", cardInfo.getTowCurrencyName() ?: "")
        json.put("rateCurrencyNumberTow", currencyFenTow)
        // Sizes are chosen from the grouped text, so grouping separators count toward the length
        // thresholds.
        setNumberSize(json, "rateCurrencyNumberTextSizeOne", currencyFenOne)
        setNumberSize(json, "rateCurrencyNumberTextSizeTow", currencyFenTow)
        var oneCurrencyNameTranslation: String = cardInfo.getOneCurrencyNameTranslation() ?: ""
        var towCurrencyNameTranslation: String = cardInfo.getTowCurrencyNameTranslation() ?: ""
        val oneString: CharSequence? = cardInfo.getOneCurrencyNameTranslation()
        // Drops the last 3 characters when the first space sits 4 from the end: "Dollar USD" has
        // length 10 and its space at index 6, 10 − 6 = 4, so it becomes "Dollar " with the space
        // kept; "US Dollar USD" has its first space at index 2, giving 11, so it stays whole.
        if (oneString != null &&
            oneString.length != 0 &&
            cardInfo.getOneCurrencyNameTranslation()!!.length > CURRENCY_NAME_TRANSLATION_LENGTH &&
            cardInfo.getOneCurrencyNameTranslation()!!.contains(" ") &&
            cardInfo.getOneCurrencyNameTranslation()!!.length - cardInfo.getOneCurrencyNameTranslation()!!
                .indexOf(" ") == CURRENCY_NAME_TRANSLATION_CUT_LENGTH
        ) {
            oneCurrencyNameTranslation = cardInfo.getOneCurrencyNameTranslation()!!.substring(
                0,
                cardInfo.getOneCurrencyNameTranslation()!!.length - CURRENCY_NAME_TRANSLATION_LENGTH
            )
        }
        // Same rule as above, applied to the second currency's translation.
        val tempString: CharSequence? = cardInfo.getTowCurrencyNameTranslation()
        if (tempString != null &&
            tempString.length != 0 &&
            cardInfo.getTowCurrencyNameTranslation()!!.length > CURRENCY_NAME_TRANSLATION_LENGTH &&
            cardInfo.getTowCurrencyNameTranslation()!!.contains(" ") &&
            cardInfo.getTowCurrencyNameTranslation()!!.length - cardInfo.getTowCurrencyNameTranslation()!!
                .indexOf(" ") == CURRENCY_NAME_TRANSLATION_CUT_LENGTH
        ) {
            towCurrencyNameTranslation = cardInfo.getTowCurrencyNameTranslation()!!.substring(
                0,
                cardInfo.getTowCurrencyNameTranslation()!!.length - CURRENCY_NAME_TRANSLATION_LENGTH
            )
        }
        json.put("rateCurrencyNameTranslationOne", oneCurrencyNameTranslation)
        json.put("rateCurrencyNameTranslationTow", towCurrencyNameTranslation)
        // The click time, not the rate time, is sent as the update time; call sets it to now
        // before dispatching.
        json.put("rateCurrencyUpdateTime", cardInfo.getOldClick().toString())
        json.put("rateCurrencyOrder", cardInfo.isRateCurrencyOrder())
        json.put("isShow", false)
        json.put("isNotNetwork", cardInfo.isNotNetwork())
        json.put("isFirst", cardInfo.isFirst())
        json.put("errorHint", cardInfo.errorHint ?: "")
        json.put("errorType", cardInfo.getErrorType())
        // errorType true is set for network problems by createNewCardBD and initError, so the
        // button shows the settings text; otherwise it shows the card_return_http text.
        if (cardInfo.getErrorType()) {
            json.put("errorButton", getContext()?.resources?.getString(R.string.setting))
        } else {
            json.put("errorButton", getContext()?.resources?.getString(R.string.card_return_http))
        }
        refreshCardData(cardInfo, card, json, direct)
    }

    @Throws(JSONException::class)
    fun setNumberSize(jsonObject: JSONObject, name: String, str: String) {
        if (str.length <= STR_LENGTH_8) {
            jsonObject.put(name, "current_number_text_size20")
        } else if (str.length <= STR_LENGTH_11) {
            jsonObject.put(name, "current_number_text_size16")
        } else if (str.length <= STR_LENGTH_14) {
            jsonObject.put(name, "current_number_text_size14")
        } else {
            jsonObject.put(name, "current_number_text_size12")
        }
    }

    /*清屏状态下刷新卡片且距上次点击不足500毫秒时，不重新计算数字*/
    private fun isRefreshCardButNotRate(
        isClearNumber: Boolean,
        oldClickTime: String,
        isCardIsRefreshing: Boolean
    ): Boolean {
        LogUtils.info(
            TAG, "isRefreshCardButNotRate clearNumber = " + isClearNumber +
                    "  oldClick = " + oldClickTime + "  refresh=" + isCardIsRefreshing
        )
        // A stored click time that is not a number counts as a slow click, so the guard never
        // holds back a recomputation in that case.
        val isQuickClick: Boolean = try {
            val currentTime: Long = System.currentTimeMillis()
            // With the last click at 1,000 ms and now at 1,300 ms the interval is 300 ms, below
            // 500, so the click counts as quick.
            val timeInterval: Long = currentTime - oldClickTime.toLong()
            (timeInterval < CLICK_TIME_MORE_THAN_1)
        } catch (e: NumberFormatException) {
            LogUtils.info(TAG, "isRefreshCardButNotRate NumberFormatException")
            false
        }
        // False only when all three hold, clear state, refresh and quick click; addDbToInfo then
        // keeps the stored numbers and skips the recomputation.
        return !(isClearNumber && isCardIsRefreshing && isQuickClick)
    }

    /**
     * Submits a rate request to DataLoadEngine; its success ends in onRatesLoaded for the
     * listener's card.
     */
    private fun sendRequest(name1: String, name2: String, card: SeedlingCard) {
        if (rateDataLoadListener == null) {
            rateDataLoadListener = RateDataLoadListener(this, card)
        }
        val request: DataRequest
        // Without both currency names a request of type 1 goes to the exchange-rate URL with no
        // headers; otherwise type 4 goes to the real-time endpoint with the pair in the src and
        // dst headers.
        if (TextUtils.isEmpty(name1) || TextUtils.isEmpty(name2)) {
            request = DataRequest(
                getContext(), 1
                , RequestConfig.getInstance().getExchangeRateUrl()
                , rateDataLoadListener
            )
        } else {
            LogUtils.info(TAG, "sendRequest src = $name1 , DST = $name2")
            request = DataRequest(
                getContext(), 4
                , RequestConfig.getInstance().getRealTimeRateEndpoint()
                , rateDataLoadListener
            )
            request.getHeaders()["src"] = name1
            request.getHeaders()["dst"] = name2
        }
        // Repeated calls are not merged here; throttling only happens in noRateClick.
        DataLoadEngine.getInstance().submit(request)
    }

    /**
     * 获取汇率更新的时间
     */
    private fun getRateUpdateTime(): String? {
        // Without a context the preferences are null and the method returns null; the checks below
        // treat the numeric time as the main source.
        val preferences: SharedPreferences? = getContext()?.getSharedPreferences(
            "convert_version_record",
            Context.MODE_PRIVATE
        )
        val rateUpdateTime: String? = preferences?.getString(
            "rate_update_time", RATE_DATE_DEFAULT_OLD
        )
        val date: Long? = preferences?.getLong("rate_update_time2", RATE_DATE_DEFAULT)
        // A rate_update_time2 of 0 means no numeric time was stored, so the older string value is
        // used, or empty when it is still the placeholder default.
        if (date != null && date == RATE_DATE_DEFAULT) {
            return if (TextUtils.equals(rateUpdateTime, RATE_DATE_DEFAULT_OLD)) {
                ""
            } else {
                rateUpdateTime
            }
        } else if (preferences != null && preferences.getInt(
                "currency_info_translation_version", -1
            ) == -1
        ) {
            return ""
        }
        return if (date != null) {
            CalculatorUtils.formatDate(date, getContext())
        } else null
    }

    private fun callToCLick(
        name: String,
        seedCard: SeedlingCard,
        oldCardInfo: CardInfo
    ) {
        LogUtils.info(TAG, "callToCLick  oldCardInfo = $oldCardInfo")
        // A name that matches none of these branches does nothing, and the row is left as
        // getCardInfoDB returned it.
        when (name) {
            "Digit0" ->
                addChar(seedCard, oldCardInfo, "0")

            "Digit1" ->
                addChar(seedCard, oldCardInfo, "1")

            "Digit2" ->
                addChar(seedCard, oldCardInfo, "2")

            "Digit3" ->
                addChar(seedCard, oldCardInfo, "3")

            "Digit4" ->
                addChar(seedCard, oldCardInfo, "4")

            "Digit5" ->
                addChar(seedCard, oldCardInfo, "5")

            "Digit6" ->
                addChar(seedCard, oldCardInfo, "6")

            "Digit7" ->
                addChar(seedCard, oldCardInfo, "7")

            "Digit8" ->
                addChar(seedCard, oldCardInfo, "8")

            "Digit9" ->
                addChar(seedCard, oldCardInfo, "9")

            "Digit00" ->
                addChar(seedCard, oldCardInfo, "00")

            "ExchangeCurrencyClick" -> changeCurrencyButtonClick(seedCard, oldCardInfo)
            "DigitClear" -> deleteAllChar(seedCard, oldCardInfo)
            "DigitDelete" -> deleteOneChar(seedCard, oldCardInfo)
            "DigitPoint" -> {
                // The decimal separator comes from DecimalSeparator, so it follows the locale rather than
                // being a fixed '.'.
                val point: String = DecimalSeparator.getDecimalSeparator()
                addChar(seedCard, oldCardInfo, point)
            }

            "OneCurrencyNumberClick" -> changeCurrencyFocus(seedCard, oldCardInfo, true)
            "TwoCurrencyNumberClick" -> changeCurrencyFocus(seedCard, oldCardInfo, false)
            "EmtypButtonClick" -> {
                // A tap on the empty-state button asks for rates at once, bypassing the 5 s
                // throttle in noRateClick.
                val name1 = oldCardInfo.getOneCurrencyName()
                val name2 = oldCardInfo.getTowCurrencyName()
                sendRequest(name1, name2, seedCard)
            }
        }
    }

    /**
     * 首次打开卡片界面时的默认显示逻辑:
     * 一:判断网络，决定显示离线数据还是显示首页第一条数据
     */
    private fun createNewCardBD(card: SeedlingCard, cardInfo: CardInfo) {
        // Builds the starting content for a card without a row, inserts it when the row is still
        // absent, pushes it and, when online and not in first-login mode, asks for USD to CNY
        // rates.
        LogUtils.info(TAG, "createNewCardBD")
        // initLocalDbToCardInfo changes and returns the same object, so cardInfoNow and cardInfo
        // always refer to one CardInfo.
        var cardInfoNow = cardInfo
        var responseOk = false
        //首次登陆显示提示词信息
        if (CardUtils.isFirstLogin(getContext())) {
            cardInfo.setFirst(true)
            cardInfo.errorHint = getContext()?.resources?.getString(
                R.string.card_first_login_hint
            )
        } else {
            // Online, local data is filled in when the USD to CNY rate is positive, or when the
            // rate is missing but the currency resolves; the network request at the end is made in
            // both cases.
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                responseOk = true
                cardInfo.setRateCurrencyOrder(true)
                val rate: Double = CurrencyProviderHelper.queryCurrencyRate(
                    getContext()
                    , CURRENCY_NAME_USD
                    , CURRENCY_NAME_CNY
                )
                val currency: Currency = CurrencyQuery.queryCurrency(
                    MCC_USA,
                    getContext(),
                    mDefaultLanguageCode
                )
                // Written as !(rate > 0.0), so a NaN rate also falls into the missing-rate branch.
                if (!(rate > 0.0)) {
                    if (!currency.currencyName.isNullOrEmpty()) {
                        cardInfoNow = initLocalDbToCardInfo(cardInfo, currency)
                    }
                } else {
                    //使用本地是数据库
                    cardInfoNow = initLocalDbToCardInfo(cardInfo, currency)
                }
            } else {
                val rate: Double = CurrencyProviderHelper.queryCurrencyRate(
                    getContext()
                    , CURRENCY_NAME_USD
                    , CURRENCY_NAME_CNY
                )
                val currency: Currency = CurrencyQuery.queryCurrency(
                    MCC_USA,
                    getContext(),
                    mDefaultLanguageCode
                )
                // Offline without both a rate and a resolved currency nothing can be shown, so the
                // card gets the network hint and errorType true, which selects the settings
                // button.
                if (rate > 0.0 && !currency.currencyName.isNullOrEmpty()) {
                    cardInfoNow = initLocalDbToCardInfo(cardInfo, currency)
                } else {
                    cardInfo.setNotNetwork(true)
                    cardInfo.errorHint = getContext()?.resources?.getString(
                        R.string.card_network_hint
                    )
                    cardInfo.setErrorType(true)
                }
            }
        }
        // Checked again right before inserting, so only one row is written even if a row appeared
        // since the caller's query; the push below happens either way.
        if (queryTableSameCardIndex(card)) {
            LogUtils.info(
                TAG, "createNewCardBD cardInfo = " + cardInfoNow
            )
            //表中没有该卡片时插入卡片数据
            mDb?.insert("currency_card_info", "", CardDbHelper.toContentValues(cardInfoNow))
        }
        //发送数据到前端绑定
        sendDataToCard(cardInfoNow, card)
        // The request comes after the push, so the card first shows local or error data and is
        // updated again when the rates arrive.
        if (responseOk) {
            //网络可用时请求汇率
            sendRequest(CURRENCY_NAME_USD, CURRENCY_NAME_CNY, card)
        }
    }

    /**
     * A card with both directional rates positive needs nothing; otherwise this requests rates
     * when online, at most once per 5 s across all cards, or shows the no-network toast.
     */
    private fun noRateClick(info: CardInfo, seedCard: SeedlingCard) {
        if (info.getRateOneToTow() > 0.0 && info.getRateTowToOne() > 0.0) {
            return
        }
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            val currentTime: Long = System.currentTimeMillis()
            // With the last request at 10,000 ms and now at 13,000 ms the gap is 3,000 ms, not
            // over 5,000, so nothing is sent and no toast appears.
            val timeInterval: Long = currentTime - isCallToRequest
            if (timeInterval > CLICK_TIME_MORE_THAN_5) {
                isCallToRequest = currentTime
                val name1 = info.getOneCurrencyName()
                val name2 = info.getTowCurrencyName()
                sendRequest(name1, name2, seedCard)
            }
        } else {
            toastNetWork()
        }
    }

    /**
     * Folds one row into cardInfo: resolves both currencies, optionally reloads local rates,
     * recomputes the side without focus, normalizes the focus and copies everything over.
     */
    fun addDbToInfo(
        cursor: Cursor,
        cardInfo: CardInfo,
        cardUpdateTime: Long,
        againRate: Boolean = true,
        isRefresh: Boolean = false
    ): CardInfo {
        val cardData: CardRecord = initAddDbToInfo(cursor)
        val currencyOne: Currency = CurrencyQuery.queryCurrencyByName(
            cardData.getOneCurrencyName(),
            getContext(),
            mDefaultLanguageCode
        )
        // An unresolvable first currency stops here: cardInfo keeps no names, numbers or rates
        // from the row and only gets the error state from initError.
        if (currencyOne.currencyName.isNullOrEmpty()) {
            //无效数据处理
            initError(cardInfo)
            return cardInfo
        }
        // Only "1" sets the flag; any other stored value leaves it as it was, so a flag set
        // earlier on the same CardInfo is kept.
        if (cardData.getClearNumber() == CLEAR_NUMBER_YES) {
            cardInfo.setIsClearNumber(true)
        }
        //判断点击刷新按钮触发更新卡片数据时,不让它同时参与计算和赋值
        val isCardIsRefreshing: Boolean = cardInfo.isIsClearNumber()
        val oldClickTime: String = cardData.getOldClick()
        val isRefreshCardButNotRate: Boolean =
            isRefreshCardButNotRate(isCardIsRefreshing, oldClickTime, isRefresh)
        /*查询货币数据*/
        val currencyTow: Currency = CurrencyQuery.queryCurrencyByName(
            cardData.getTowCurrencyName(),
            getContext(),
            mDefaultLanguageCode
        )
        // Both directions are reloaded from the local provider and each replaces the stored rate;
        // with againRate false the stored rates are kept.
        if (againRate) {
            /*正常情况下，刷新汇率数据*/
            cardData.setRateOneToTow(
                CurrencyProviderHelper.queryCurrencyRate(getContext(), currencyOne.currencyName, currencyTow.currencyName)
            )
            cardData.setRateTowToOne(
                CurrencyProviderHelper.queryCurrencyRate(getContext(), currencyTow.currencyName, currencyOne.currencyName)
            )
        }
        // Only "TOW" makes side two the driver; "ONE", an unknown value and an empty value all end
        // up as focus ONE with side two recomputed from side one.
        if (cardData.getFocusPosition().isNotEmpty()) {
            if (cardData.getFocusPosition() == FOCUS_POSITION_TOW) {
                if (againRate && isRefreshCardButNotRate) {
                    // 根据 货币二的数字 更新 货币一的数字
                    val oneCurrencyNumber: String = cardData.getTowCurrencyNumber()
                    val towCurrencyNumber: String? = calculateCurrencyRateUnit(
                        oneCurrencyNumber,
                        cardData.getRateTowToOne(), 1.0
                    )
                    cardData.setOneCurrencyNumber(towCurrencyNumber)
                }
                cardData.setFocusPosition(FOCUS_POSITION_TOW)
                cardInfo.setRateCurrencyOrder(false)
            } else {
                // 根据 货币一的数字 更新 货币二的数字
                if (againRate && isRefreshCardButNotRate) {
                    val oneCurrencyNumber: String = cardData.getOneCurrencyNumber()
                    val towCurrencyNumber: String? = calculateCurrencyRateUnit(
                        oneCurrencyNumber,
                        cardData.getRateOneToTow(), 1.0
                    )
                    cardData.setTowCurrencyNumber(towCurrencyNumber)
                }
                cardData.setFocusPosition(FOCUS_POSITION_ONE)
                cardInfo.setRateCurrencyOrder(true)
            }
        } else {
            // 根据 货币一的数字 更新 货币二的数字
            if (againRate && isRefreshCardButNotRate) {
                val oneCurrencyNumber: String = cardData.getOneCurrencyNumber()
                val towCurrencyNumber: String? =
                    calculateCurrencyRateUnit(
                        oneCurrencyNumber,
                        cardData.getRateOneToTow(), 1.0
                    )
                cardData.setTowCurrencyNumber(towCurrencyNumber)
            }
            cardData.setFocusPosition(FOCUS_POSITION_ONE)
            cardInfo.setRateCurrencyOrder(true)
        }
        // Writes the normalized focus position, which is either "ONE" or "TOW" after the branches
        // above.
        cardInfo.setRateCurrencyOrder(cardData.getFocusPosition())
        cardInfo.oneCurrencyName = cardData.getOneCurrencyName()
        cardInfo.towCurrencyName = cardData.getTowCurrencyName()
        cardInfo.oneCurrencyNameTranslation = currencyOne.getCurrencyTranslation()
        cardInfo.towCurrencyNameTranslation = currencyTow.getCurrencyTranslation()
        cardInfo.rateOneToTow = cardData.getRateOneToTow()
        cardInfo.rateTowToOne = cardData.getRateTowToOne()
        cardInfo.oneCurrencyNumber = cardData.getOneCurrencyNumber()
        cardInfo.towCurrencyNumber = cardData.getTowCurrencyNumber()
        // Stored times that are not numbers reset the click time to the caller's time and
        // updateTime to 0, which makes refreshUi(card) ask for new rates at once.
        try {
            cardInfo.oldClick = cardData.getOldClick().toLong()
            cardInfo.updateTime = cardData.getOldRefresh().toLong()
        } catch (numberFormatException: NumberFormatException) {
            cardInfo.oldClick = cardUpdateTime
            cardInfo.updateTime = 0L
        }
        return cardInfo
    }

    /*表中没有该卡片时返回true*/
    fun queryTableSameCardIndex(card: SeedlingCard): Boolean {
        var cursor: Cursor? = null
        return try {
            cursor = mDb?.query(
                "currency_card_info",
                null,
                SQL_UPDATE_STR,
                arrayOf(
                    card.cardId.toString(),
                    card.cardIndex.toString()
                ),
                null,
                null,
                null
            )
            cursor == null || cursor.count <= 0
        } catch (e: SQLException) {
            LogUtils.debug(TAG, "SQLException=$e")
            true
        } finally {
            cursor?.close()
        }
    }

    /**
     * Moves input focus to side one or two without recomputing any number.
     */
    private fun changeCurrencyFocus(
        seedCard: SeedlingCard,
        oldCardInfo: CardInfo,
        isOne: Boolean
    ) {
        // A tap on the side that already has focus changes nothing and pushes nothing.
        if (oldCardInfo.isRateCurrencyOrder() == isOne) {
            return
        }
        oldCardInfo.setRateCurrencyOrder(isOne)
        // Setting the clear flag makes the next digit in addChar reset both numbers to "0" first,
        // so typing starts fresh on the newly focused side.
        oldCardInfo.setIsClearNumber(true)
        if (isOne) {
            oldCardInfo.setRateCurrencyOrder(FOCUS_POSITION_ONE)
        } else {
            oldCardInfo.setRateCurrencyOrder(FOCUS_POSITION_TOW)
        }
        refreshUi(seedCard, oldCardInfo)
    }

    /**
     * Removes the last character of the focused number and recomputes the other side from the
     * shorter value.
     */
    private fun deleteOneChar(seedCard: SeedlingCard, oldCardInfo: CardInfo) {
        // An empty or "0" focused number has nothing to delete, so neither a write nor a push
        // happens.
        if (oldCardInfo.isRateCurrencyOrder()) {
            if (oldCardInfo.getOneCurrencyNumber().isNullOrEmpty() ||
                oldCardInfo.getOneCurrencyNumber() == "0"
            ) {
                return
            }
            // A single remaining character clears both sides to "0" rather than leaving an empty
            // field.
            if (oldCardInfo.getOneCurrencyNumber().length == 1) {
                oldCardInfo.setOneCurrencyNumber("0")
                oldCardInfo.setTowCurrencyNumber("0")
            } else {
                // For example "125" becomes "12" and "0." becomes "0", and the other side is then
                // recomputed with the focused side's rate.
                var cardNumber: String = oldCardInfo.getOneCurrencyNumber()
                cardNumber = cardNumber.substring(0, oldCardInfo.getOneCurrencyNumber().length - 1)
                oldCardInfo.setOneCurrencyNumber(cardNumber)
                val calculateString: String? =
                    StatisticsUtils.convertRate(
                        oldCardInfo.getOneCurrencyNumber(),
                        oldCardInfo.getRateOneToTow(), 1.0, true)
                oldCardInfo.setTowCurrencyNumber(calculateString)
            }
        } else {
            if (oldCardInfo.getTowCurrencyNumber().isNullOrEmpty() ||
                oldCardInfo.getTowCurrencyNumber() == "0"
            ) {
                return
            }
            if (oldCardInfo.getTowCurrencyNumber().length == 1) {
                oldCardInfo.setOneCurrencyNumber("0")
                oldCardInfo.setTowCurrencyNumber("0")
            } else {
                var cardNumber: String = oldCardInfo.getTowCurrencyNumber()
                cardNumber = cardNumber.substring(0, oldCardInfo.getTowCurrencyNumber().length - 1)
                oldCardInfo.setTowCurrencyNumber(cardNumber)
                val calculateString: String? =
                    StatisticsUtils.convertRate(
                        oldCardInfo.getTowCurrencyNumber(),
                        oldCardInfo.getRateTowToOne(), 1.0, true)
                oldCardInfo.setOneCurrencyNumber(calculateString)
            }
        }
        refreshUi(seedCard, oldCardInfo)
    }

    /**
     * Sets both numbers to "0" unless the focused one is already empty or "0"; the clear flag is
     * left unchanged.
     */
    private fun deleteAllChar(seedCard: SeedlingCard, oldCardInfo: CardInfo) {
        LogUtils.info(TAG, "deleteAllChar")
        if (oldCardInfo.isRateCurrencyOrder()) {
            if (oldCardInfo.getOneCurrencyNumber().isNullOrEmpty() ||
                oldCardInfo.getOneCurrencyNumber() == "0"
            ) {
                return
            }
        }
        if (!oldCardInfo.isRateCurrencyOrder()) {
            if (oldCardInfo.getTowCurrencyNumber().isNullOrEmpty() ||
                oldCardInfo.getTowCurrencyNumber() == "0"
            ) {
                return
            }
        }
        oldCardInfo.setOneCurrencyNumber("0")
        oldCardInfo.setTowCurrencyNumber("0")
        refreshUi(seedCard, oldCardInfo)
    }

    /**
     * Appends a key to the focused number, which can be a digit, "00" or the locale decimal
     * separator, and recomputes the other side with the matching rate.
     */
    private fun addChar(
        seedCard: SeedlingCard,
        oldCardInfo: CardInfo,
        addNumber: String
    ) {
        val delimiter: String = DecimalSeparator.getDecimalSeparator()
        // Set after a focus change, so the first key after it starts from "0" on both sides
        // instead of extending the old value.
        if (oldCardInfo.isIsClearNumber()) {
            oldCardInfo.setOneCurrencyNumber("0")
            oldCardInfo.setTowCurrencyNumber("0")
            oldCardInfo.setIsClearNumber(false)
        }
        if (oldCardInfo.isRateCurrencyOrder()) {
            // A number that is only the separator or already contains one rejects further
            // separators, so at most one separator is ever added.
            if (oldCardInfo.getOneCurrencyNumber().contentEquals(delimiter)) {
                return
            }
            if (oldCardInfo.getOneCurrencyNumber().contains(delimiter) && delimiter == addNumber) {
                return
            }
            //价格框默认0，用户输入数字后需去掉第一个0，显示用户希望数字
            val isCheckMaxBit: Boolean =
                oldCardInfo.getOneCurrencyNumber().isNullOrEmpty()
            // The limit counts characters after ColorDisplay.stripSeparators: at 15 or more the
            // key is rejected and a toast is posted on the main looper so it shows on the UI
            // thread.
            if (!isCheckMaxBit && ColorDisplay.stripSeparators(
                    oldCardInfo.getOneCurrencyNumber()
                ).length >= CURRENCY_NUMBER_MAX_LENGTH
            ) {
                Handler(Looper.getMainLooper()).post {
                    CalculatorUtils.makeStyledToast(
                        getContext(),
                        getContext()?.resources?.getString(R.string.max_bit_input)
                    ).show()
                }
                return
            }
            // Appends unless the number is "0" or "ERROR!", which are replaced instead: "0" with
            // "5" gives "5", with "00" stays "0", and with the separator gives "0" plus the
            // separator; "12" with "00" gives "1200".
            if (!isCheckMaxBit && oldCardInfo.getOneCurrencyNumber() != "0" && oldCardInfo
                    .getOneCurrencyNumber() != "ERROR!"
            ) {
                oldCardInfo.setOneCurrencyNumber(oldCardInfo.getOneCurrencyNumber() + addNumber)
            } else if (addNumber == "00") {
                oldCardInfo.setOneCurrencyNumber("0")
            } else if (addNumber == delimiter) {
                oldCardInfo.setOneCurrencyNumber("0" + addNumber)
            } else {
                oldCardInfo.setOneCurrencyNumber(addNumber)
            }
            // The other side is recomputed on every key press, from the full new text of the
            // focused side.
            val calculateString: String? =
                StatisticsUtils.convertRate(
                    oldCardInfo.getOneCurrencyNumber(),
                    oldCardInfo.getRateOneToTow(), 1.0, true)
            oldCardInfo.setTowCurrencyNumber(calculateString)
        } else {
            // Mirror of the branch above for side two, which uses the rate from side two to side
            // one.
            if (oldCardInfo.getTowCurrencyNumber().contentEquals(delimiter)) {
                return
            }
            if (oldCardInfo.getTowCurrencyNumber().contains(delimiter) && delimiter == addNumber) {
                return
            }
            val isCheckMaxBit: Boolean =
                oldCardInfo.getTowCurrencyNumber().isNullOrEmpty()
            if (!isCheckMaxBit && ColorDisplay.stripSeparators(
                    oldCardInfo.getTowCurrencyNumber()
                ).length >= CURRENCY_NUMBER_MAX_LENGTH
            ) {
                Handler(Looper.getMainLooper()).post {
                    CalculatorUtils.makeStyledToast(getContext(), getContext()?.resources?.getString(
                        R.string.max_bit_input)
                    ).show()
                }
                return
            }
            if (!isCheckMaxBit && oldCardInfo.getTowCurrencyNumber() != "0" && oldCardInfo
                    .getTowCurrencyNumber() != "ERROR!"
            ) {
                oldCardInfo.setTowCurrencyNumber(oldCardInfo.getTowCurrencyNumber() + addNumber)
            } else if (addNumber == "00") {
                oldCardInfo.setTowCurrencyNumber("0")
            } else if (addNumber == DecimalSeparator.getDecimalSeparator()) {
                oldCardInfo.setTowCurrencyNumber("0" + addNumber)
            } else {
                oldCardInfo.setTowCurrencyNumber(addNumber)
            }
            val calculateString: String? =
                StatisticsUtils.convertRate(
                    oldCardInfo.getTowCurrencyNumber(),
                    oldCardInfo.getRateTowToOne(), 1.0, true)
            oldCardInfo.setOneCurrencyNumber(calculateString)
        }
        refreshUi(seedCard, oldCardInfo)
    }

    /**
     * 主动触发进行切换点击
     */
    private fun changeCurrencyButtonClick(
        seedCard: SeedlingCard,
        oldCardInfo: CardInfo
    ) {
        LogUtils.info(
            TAG,
            "changeCurrencyButtonClick   $oldCardInfo.isRateCurrencyOrder"
        )
        // Swaps names, rates and translations but keeps both numbers and the focus, then
        // recomputes the side without focus from the focused number with the swapped rate; a
        // focused number that is empty or "0" sets both sides to "0".
        val oneCurrencyName: String? = oldCardInfo.getOneCurrencyName()
        val rateOneToTow: Double = oldCardInfo.getRateOneToTow()
        val oneCurrencyNameTranslation: String? = oldCardInfo.getOneCurrencyNameTranslation()
        oldCardInfo.setOneCurrencyName(oldCardInfo.getTowCurrencyName())
        oldCardInfo.setTowCurrencyName(oneCurrencyName)
        oldCardInfo.setRateOneToTow(oldCardInfo.getRateTowToOne())
        oldCardInfo.setRateTowToOne(rateOneToTow)
        oldCardInfo.setOneCurrencyNameTranslation(oldCardInfo.getTowCurrencyNameTranslation())
        oldCardInfo.setTowCurrencyNameTranslation(oneCurrencyNameTranslation)
        LogUtils.info(TAG, "changeCurrencyButtonClick  info=$oldCardInfo")
        if (oldCardInfo.isRateCurrencyOrder()) {
            if (oldCardInfo.getOneCurrencyNumber().isNullOrEmpty() ||
                oldCardInfo.getOneCurrencyNumber() == "0"
            ) {
                oldCardInfo.setOneCurrencyNumber("0")
                oldCardInfo.setTowCurrencyNumber("0")
            } else {
                val calculateString: String? = StatisticsUtils.convertRate(
                    oldCardInfo.getOneCurrencyNumber(),
                    oldCardInfo.getRateOneToTow(), 1.0, true)
                oldCardInfo.setTowCurrencyNumber(calculateString)
            }
        } else {
            if (oldCardInfo.getTowCurrencyNumber().isNullOrEmpty() ||
                oldCardInfo.getTowCurrencyNumber() == "0"
            ) {
                oldCardInfo.setOneCurrencyNumber("0")
                oldCardInfo.setTowCurrencyNumber("0")
            } else {
                val calculateString: String? =
                    StatisticsUtils.convertRate(
                    oldCardInfo.getTowCurrencyNumber(),
                    oldCardInfo.getRateTowToOne(), 1.0, true)
                oldCardInfo.setOneCurrencyNumber(calculateString)
            }
        }
        refreshUi(seedCard, oldCardInfo)
    }

    /**
     * 从游标读取一条卡片记录
     */
    private fun initAddDbToInfo(cursor: Cursor): CardRecord {
        // Reads one row into a CardRecord; each column is read only when the cursor has it, so a
        // missing column leaves that record field at its default.
        val currencyDate = CardRecord()
        var index: Int = cursor.getColumnIndex("currency_name_one")
        if (index >= 0) {
            currencyDate.setOneCurrencyName(cursor.getString(index))
        }
        index = cursor.getColumnIndex("currency_name_tow")
        if (index >= 0) {
            currencyDate.setTowCurrencyName(cursor.getString(index))
        }
        index = cursor.getColumnIndex("currency_name_one_number")
        if (index >= 0) {
            currencyDate.setOneCurrencyNumber(cursor.getString(index))
        }
        index = cursor.getColumnIndex("currency_name_tow_number")
        if (index >= 0) {
            currencyDate.setTowCurrencyNumber(cursor.getString(index))
        }
        index = cursor.getColumnIndex("focus_content")
        if (index >= 0) {
            // A null focus becomes empty, which addDbToInfo treats as focus on side one.
            val focusPosition: String = cursor.getString(index) ?: ""
            currencyDate.setFocusPosition(focusPosition)
        }
        index = cursor.getColumnIndex("click_time")
        if (index >= 0) {
            // Null times become "0", so they still parse as numbers in addDbToInfo instead of
            // falling back to the current time.
            val oldClick: String = cursor.getString(index) ?: "0"
            currencyDate.setOldClick(oldClick)
        }
        index = cursor.getColumnIndex("refresh_time")
        if (index >= 0) {
            val oldRefresh: String = cursor.getString(index) ?: "0"
            currencyDate.setOldRefresh(oldRefresh)
        }
        index = cursor.getColumnIndex("clear_number")
        if (index >= 0) {
            val clearNumber: String = cursor.getString(index) ?: ""
            currencyDate.setClearNumber(clearNumber)
        }
        index = cursor.getColumnIndex("rate_one_to_two")
        if (index >= 0) {
            currencyDate.setRateOneToTow(cursor.getDouble(index))
        }
        index = cursor.getColumnIndex("rate_two_to_one")
        if (index >= 0) {
            currencyDate.setRateTowToOne(cursor.getDouble(index))
        }
        return currencyDate
    }

    /**
     * Builds a CardInfo from the command extras; any missing string becomes a single space.
     */
    fun parasExtras(ext: Bundle?, card: SeedlingCard): CardInfo {
        val info = CardInfo().apply {
            cardId = card.cardId.toString()
            serviceId = card.serviceId.toString()
            cardIndex = card.cardIndex.toString()
            oneCurrencyName = ext?.getString("rateCurrencyNameOne") ?: " "
            towCurrencyName = ext?.getString("rateCurrencyNameTow") ?: " "
            // Only the exact text "true" gives focus to side one; a missing value reads as
            // "false".
            setRateCurrencyOrder(
                "true" == ext?.getString("rateCurrencyOrder", "false")
            )
            oneCurrencyNumber = ext?.getString("rateCurrencyNumberOne") ?: " "
            towCurrencyNumber = ext?.getString("rateCurrencyNumberTow") ?: " "
            oneCurrencyNameTranslation = ext?.getString("rateCurrencyNameTranslationOne") ?: " "
            towCurrencyNameTranslation =  ext?.getString("rateCurrencyNameTranslationTow") ?: " "
        }
        return info
    }

    /**
     * Leaves first-login cards alone so their hint stays; others are marked not-network whatever
     * the connectivity, with the hint and errorType chosen from it.
     */
    fun initError(cardInfo: CardInfo) {
        if (!cardInfo.isFirst()) {
            //网络未连接
            cardInfo.setNotNetwork(true)
            val isNetworkAvailable = NetworkUtils.isNetworkAvailable(getContext())
            // Online, the failure is blamed on the currency data and errorType false selects the
            // retry button; offline, errorType true selects the settings button.
            if (isNetworkAvailable) {
                cardInfo.errorHint = getContext()?.resources?.getString(
                    R.string.card_currency_error
                )
                cardInfo.setErrorType(false)
            } else {
                cardInfo.errorHint = getContext()?.resources?.getString(
                    R.string.card_network_hint
                )
                cardInfo.setErrorType(true)
            }
        }
        LogUtils.info(TAG, "initError cardInfo = $cardInfo")
    }

    private fun toastNetWork() {
        // Posted to the main looper so the toast is shown on the UI thread from whichever thread
        // the command runs on.
        Handler(Looper.getMainLooper()).post {
            CalculatorUtils.makeStyledToast(
                getContext(),
                getContext()?.resources?.getString(R.string.no_network_connect)
            ).show()
        }
    }

    private fun refreshCardData(
        info: CardInfo,
        card: SeedlingCard,
        businessData: JSONObject,
        direct: Boolean
    ) {
        LogUtils.info(
            TAG, "refreshCardData  businessData = $businessData"
        )
        val oldClick: String = info.getOldClick().toString()
        val options: SeedlingCardOptions = SeedlingCardOptions(DEFAULT_INDEX_PAGE_ID)
        val request: CardDataSender.Request =
            CardDataSender.Request(oldClick, card, businessData, options)
        // direct pushes through SeedlingTool immediately; otherwise the request goes to
        // CardDataSender.post keyed by the click time as text.
        if (direct) {
            SeedlingTool.updateData(card, businessData, SeedlingCardOptions(DEFAULT_INDEX_PAGE_ID))
        } else {
            CardDataSender.post(
                info.getOldClick().toString(),
                0L, request, 1
            )
        }
    }

    /**
     * 使用本地汇率初始化卡片数据
     */
    fun initLocalDbToCardInfo(cardData: CardInfo, oneCurrency: Currency): CardInfo {
        // Fills the card from local data: the given currency as side one, the currency looked up
        // for MCC_CNY as side two, both directional rates, 100 on side one and side two computed
        // from it.
        val currencyTow: Currency = CurrencyQuery.queryCurrencyByMcc(
            MCC_CNY,
            getContext(),
            mDefaultLanguageCode
        )
        val rateOne: Double = CurrencyProviderHelper.queryCurrencyRate(
            getContext(),
            oneCurrency.currencyName, currencyTow.currencyName
        )
        val rateTow: Double = CurrencyProviderHelper.queryCurrencyRate(
            getContext(),
            currencyTow.currencyName, oneCurrency.currencyName
        )
        cardData.setOneCurrencyName(oneCurrency.currencyName)
        cardData.setTowCurrencyName(currencyTow.currencyName)
        cardData.setOneCurrencyNameTranslation(oneCurrency.getCurrencyTranslation())
        cardData.setTowCurrencyNameTranslation(currencyTow.getCurrencyTranslation())
        cardData.setRateOneToTow(rateOne)
        cardData.setRateTowToOne(rateTow)
        // The focus fields are not touched here; the caller's values, focus on side one for a new
        // card, still apply.
        cardData.setOneCurrencyNumber("100")
        val resultOne: String = cardData.getOneCurrencyNumber()
        val resultTow: String? = calculateCurrencyRateUnit(
            resultOne,
            rateOne, 1.0
        )
        cardData.setTowCurrencyNumber(resultTow)
        return cardData
    }

    /**
     * Called on the request thread after a rate request succeeded. A card that still has its row
     * is read again, which takes the new rates and recomputes the side without focus, stamped as
     * refreshed now (so refreshUi waits another 2 h) and pushed. A card without a row, one in
     * first-login mode or one whose currency cannot be resolved is left alone.
     */
    private fun onRatesLoaded(card: SeedlingCard) {
        // The provider may have been detached by the time the request finishes, so nothing is read
        // without a context.
        if (getContext() == null) {
            return
        }
        initOpenHelper()
        // Checking for the row first keeps getCardInfoDB from creating one for a card removed
        // while the request was pending.
        if (queryTableSameCardIndex(card)) {
            return
        }
        // Default arguments reload the rates, which now include the downloaded ones, and recompute
        // the side without focus.
        val info: CardInfo = getCardInfoDB(card)
        // isNotNetwork is set by initError when the stored currency cannot be resolved, so such a
        // card is not pushed again here.
        if (info.cardId.isNullOrEmpty() || info.isFirst() || info.isNotNetwork()) {
            return
        }
        // Stamped before the write so the row records this refresh as the latest one.
        info.updateTime = System.currentTimeMillis()
        refreshUi(card, info)
    }

    /**
     * Relays the outcome of a rate request; only a success acts, by recomputing and pushing the
     * card it was built with.
     */
    class RateDataLoadListener(
        provider: CalculatorCardWidgetProvider,
        card: SeedlingCard
    ) : DataLoadListener {
        /**
         * Holds the provider weakly, so a request that is still pending does not keep it
         * reachable; once it is collected, a success is dropped.
         */
        private val providerRef: WeakReference<CalculatorCardWidgetProvider> = WeakReference(provider)
        private val card: SeedlingCard = card

        override fun onError(requestType: Int, error: LoadError) {
            LogUtils.info(
                TAG,
                "onError requestType=" + requestType + " error=" + error + " "
            )
        }

        override fun onSuccess(requestType: Int) {
            LogUtils.info(TAG, "onLoaded requestType=" + requestType + " ")
            val provider: CalculatorCardWidgetProvider? = providerRef.get()
            // The new rates are in the currency tables now, so the card is recomputed and pushed.
            provider?.onRatesLoaded(card)
        }

        override fun onServerOffline() {
            LogUtils.info(TAG, "onDataOffLine")
        }

        /**
         * Only logged; nothing on the card changes when a request starts waiting.
         */
        override fun onStart2(requestType: Int) {
            LogUtils.info(TAG, "onWait")
        }
    }

    /**
     * Constants and shared state for every instance of the provider.
     */
    companion object {
        private const val TAG: String = "CalculatorCardWidgetProvider"

        //数字卡片的语种国家
        private const val MCC_USA: String = "310"
        /**
         * Passed to CurrencyQuery to pick the default currencies: MCC_USA for side one in
         * createNewCardBD and MCC_CNY for side two in initLocalDbToCardInfo.
         */
        private const val MCC_CNY: String = "460"
        const val CURRENCY_NAME_USD: String = "USD"
        const val CURRENCY_NAME_CNY: String = "CNY"
        /**
         * Upper length bounds for the text size keys in setNumberSize; the limits are inclusive.
         */
        private const val STR_LENGTH_8: Int = 8
        private const val STR_LENGTH_11: Int = 11
        private const val STR_LENGTH_14: Int = 14

        private const val DEFAULT_INDEX_PAGE_ID: String = "pages/index"

        private const val CURRENCY_CARD_INFO: Int = 0x01
        /**
         * sendDataToCard trims this many characters from a translation whose first space is
         * CURRENCY_NAME_TRANSLATION_CUT_LENGTH from its end.
         */
        private const val CURRENCY_NAME_TRANSLATION_LENGTH: Int = 3
        private const val CURRENCY_NAME_TRANSLATION_CUT_LENGTH: Int = 4
        /**
         * insertFen re-appends a trailing separator only to numbers longer than this.
         */
        private const val CURRENCY_NUMBER_ADD_POINT: Int = 4
        /**
         * addChar rejects further keys once the separator-free focused number reaches this length.
         */
        private const val CURRENCY_NUMBER_MAX_LENGTH: Int = 15
        /**
         * Value of the clear_number column that sets the clear flag in addDbToInfo.
         */
        private const val CLEAR_NUMBER_YES: String = "1"
        private const val CLEAR_NUMBER_NO: String = "0"
        const val SHOW_TOAST: Int = 1

        /**
         * Maps the currency_card_info path under the com.android.calculator2.card authority to
         * CURRENCY_CARD_INFO; an unmatched path gives -1.
         */
        private val uriMatcher: UriMatcher = UriMatcher(-1).apply {
            addURI("com.android.calculator2.card", "currency_card_info", CURRENCY_CARD_INFO)
        }

        /**
         * Static and volatile, so every instance sees it; true while call handles a command, which
         * makes refreshUi(card) skip its write and push.
         */
        @Volatile
        private var isCallRunning: Boolean = false

        /**
         * Time of the last request sent by noRateClick, shared by all cards so the 5 s throttle
         * holds across them.
         */
        @Volatile
        private var isCallToRequest: Long = 0

        // -- 聚焦货币参数 --
        const val FOCUS_POSITION_ONE: String = "ONE"
        /**
         * Stored in the focus column; addDbToInfo treats any value other than this one as focus on
         * side one.
         */
        const val FOCUS_POSITION_TOW: String = "TOW"
        /**
         * Selection used by every query, update and delete on currency_card_info; arguments are
         * always bound as card id first and card index second.
         */
        private const val SQL_UPDATE_STR = "card_id=? and card_index=?"
        private const val RATE_DATE_DEFAULT: Long = 0L
        /**
         * Minimum gap between rate requests in noRateClick.
         */
        private const val CLICK_TIME_MORE_THAN_5: Int = 5 * 1000
        /**
         * Click gaps above this count as a click timeout in call.
         */
        private const val CLICK_TIME_MORE_THAN_30: Int = 30 * 1000
        /**
         * Clicks closer than this count as quick in isRefreshCardButNotRate.
         */
        private const val CLICK_TIME_MORE_THAN_1: Int = 500
        /**
         * Two hours in milliseconds; refreshUi(card) requests new rates once the stored refresh
         * time is older than this.
         */
        private const val RATE_REFRESH_MORE_THAN_30: Int = 2 * 60 * 60 * 1000
        /**
         * Default for rate_update_time; getRateUpdateTime shows nothing while the stored string
         * still equals it.
         */
        private const val RATE_DATE_DEFAULT_OLD: String = "xxxx-xx-xx"
    }
}
