/*
 * Runs the app's server requests on a two-thread pool and writes the decoded results into local
 * storage. Callers build a DataRequest and submit it to the singleton; RequestTask fetches the
 * bytes through DataSource, picks a handler by request type, saves through UpdateDataUtils and
 * reports to the request's listener on the pool thread. The SharedPreferences file
 * "convert_version_record" holds the stored versions and timestamps. checkExchangeRate and
 * checkUnitConvert read it to decide whether to send a request, and the handlers update it after
 * successful saves. A successful rate response can queue a follow-up currency info request that
 * shares the same listener.
 */
package app.dataload;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.calculator2.CalculatorApplication;
import com.android.calculator2.data.mortgage.model.network.HouseLoanResp;
import com.android.calculator2.network.protocol.CurrencyInfoTranslationResponse;
import com.android.calculator2.network.protocol.CurrencyRateResponse;
import com.android.calculator2.network.protocol.Result;
import com.android.calculator2.network.protocol.ResultEnum;
import com.android.calculator2.network.protocol.UnitRequest;
import com.android.calculator2.network.protocol.UnitRequestDetail;
import com.android.calculator2.network.protocol.UnitResponse;
import com.android.calculator2.network.protocol.UnitType;
import com.coloros.calculator.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.EOFException;
import java.io.IOException;
import java.net.ProtocolException;
import java.nio.charset.CharacterCodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.currency.CurrencyProviderHelper;
import app.network.DataSource;
import app.network.RequestConfig;
import app.calculator.util.LogUtils;

/**
 * sends data requests to the server
 */
public class DataLoadEngine {
    /**
     * Fetched once, when the singleton is created.
     */
    public DataSource repository;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built engine.
     */
    public volatile static DataLoadEngine instance;
    /**
     * Set by checkExchangeRate with compareAndSet so only one periodic rate refresh is queued at a
     * time. The refresh's listener clears it on success, error or offline.
     */
    public static volatile AtomicBoolean updating = new AtomicBoolean(false);
    /**
     * Fixed pool of two threads: at most two requests run at once and the rest queue. submit
     * replaces the pool if it is null or shut down.
     */
    public ExecutorService executor;

    public DataLoadEngine() {
        repository = DataSource.getInstance();
        executor = Executors.newFixedThreadPool(2);
    }

    /**
     * The unlocked check keeps later calls cheap. The second check, under the class lock, stops
     * two threads that both saw null from creating two engines.
     */
    public static DataLoadEngine getInstance() {
        if (instance == null) {
            synchronized (DataLoadEngine.class) {
                if (instance == null) {
                    instance = new DataLoadEngine();
                }
            }
        }
        return instance;
    }
    public static DataSource getRepository(DataLoadEngine engine) {
        return engine.repository;
    }
    public static AtomicBoolean getUpdatingFlag() {
        return updating;
    }
    /**
     * inner request process task
     */
    public class RequestTask implements Runnable {
        public DataRequest request;

        public RequestTask(DataRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            // Without a listener the task stops before any network call.
            DataLoadListener dataLoadListener = request.getListener();
            if (dataLoadListener == null) {
                LogUtils.error("DataLoadEngine", "RequestTask. run return, dataLoadListener is null");
                return;
            }
            byte[] result = null;
            int requestType = request.getRequestType();
            RawResponse rawResponse;
            // request types 4 and 5 are sent without a body, all others with one
            if (requestType == 4 || requestType == 5) {
                rawResponse = getRepository(DataLoadEngine.this).get(request.getHeaders(), request.getEndpoint());
            } else {
                rawResponse = getRepository(DataLoadEngine.this).post(request.getHeaders(), request.getEndpoint(), request.getBody());
            }
            if (rawResponse != null) {
                result = rawResponse.getBytes();
            }
            // A missing response and a response with null bytes are both reported as error 1000.
            // The same code is used below when the decoded status is missing; 1001 marks decode
            // failures and 1002 failed saves.
            if (rawResponse == null || result == null) {
                LogUtils.error("DataLoadEngine", "RequestTask server no response error requestType = " + requestType);
                dataLoadListener.onError(requestType, new LoadError(1000, CalculatorApplication.getContext().getString(R.string.server_data_error)));
                return;
            }
            // Only the unit decode and the rate and currency info handlers throw IOException. The
            // house loan handler catches its own parse errors. Request types outside 1 to 5 fall
            // through with no listener callback.
            try {
                // 1 and 4: exchange rates, 2: currency info, 5: house loan, 3: units
                if (requestType == 1 || requestType == 4) {
                    handleRateResponse(requestType, dataLoadListener, result);
                } else if (requestType == 2) {
                    handleCurrencyInfoResponse(requestType, dataLoadListener, result, request);
                } else if (requestType == 5) {
                    handleHouseLoanResponse(requestType, dataLoadListener, result);
                } else if (requestType == 3) {
                    UnitResponse response = UnitResponse.ADAPTER.decode(result);
                    Result resultStatus = response.resultStatus;
                    if (resultStatus == null) {
                        LogUtils.error("DataLoadEngine", "RequestTask server no unit result error");
                        dataLoadListener.onError(requestType, new LoadError(1000, CalculatorApplication.getContext().getString(R.string.server_data_error)));
                        return;
                    }
                    // On an OK status the units are saved, then success or 1002 is reported.
                    // initDefaultRates runs in both cases. Any other status passes the server's
                    // own code and message to onError.
                    if (resultStatus.code == ResultEnum.OK.getCode()) {
                        boolean saveUnitResult = UpdateDataUtils.saveUnitResponse(CalculatorApplication.getContext(), response);
                        if (saveUnitResult) {
                            dataLoadListener.onSuccess(requestType);
                        } else {
                            LogUtils.error("DataLoadEngine", "RequestTask save unit info db error");
                            dataLoadListener.onError(requestType, new LoadError(1002, CalculatorApplication.getContext().getString(R.string.server_data_error)));
                        }
                        UpdateDataUtils.initDefaultRates(CalculatorApplication.getContext());
                    } else {
                        LogUtils.error("DataLoadEngine", "RequestTask server unit info result code error");
                        dataLoadListener.onError(requestType, new LoadError(resultStatus.code, resultStatus.message));
                    }
                }
            } catch (IOException e) {
                LogUtils.error("DataLoadEngine", "RequestTask, decode IOException = " + e);
                dataLoadListener.onError(requestType, new LoadError(1001, CalculatorApplication.getContext().getString(R.string.server_data_error)));
            }
        }
    }

    /**
     * query rate response(include version check logic)
     * @param requestType requestType
     * @param dataLoadListener dataLoadListener
     * @param result result from server
     * @throws EOFException e
     * @throws ProtocolException e
     * @throws CharacterCodingException e
     */
    public void handleRateResponse(int requestType, DataLoadListener dataLoadListener, byte[] result) throws IOException {
        // A decode failure propagates to RequestTask.run and is reported there as 1001.
        CurrencyRateResponse response = CurrencyRateResponse.ADAPTER.decode(result);
        Result resultStatus = response.resultStatus;
        if (resultStatus == null) {
            LogUtils.error("DataLoadEngine", "RequestTask server no rate result error");
            dataLoadListener.onError(requestType, new LoadError(1000, CalculatorApplication.getContext().getString(R.string.server_data_error)));
            return;
        }
        // Offline responses save nothing and call only onServerOffline.
        if (resultStatus.code == ResultEnum.OFFLINE_SERVER.getCode()) {
            LogUtils.error("DataLoadEngine", "RequestTask server data off line");
            dataLoadListener.onServerOffline();
        } else if (resultStatus.code == ResultEnum.OK.getCode()) {
            //如果服务器的版本号更高，则需要更新货币数据
            Context context = CalculatorApplication.getContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences("convert_version_record", Context.MODE_PRIVATE);
            int currencyInfoTranslationVersion = sharedPreferences.getInt("currency_info_translation_version", -1);
            // A missing server version becomes -1. That equals the default stored version, so on
            // its own it does not trigger a currency info request; the two emptiness checks still
            // can.
            Integer infoVersion = null;
            if (response.infoVersion == null) {
                infoVersion = -1;
            } else {
                infoVersion = response.infoVersion;
            }
            // Example: stored version 3 and server version 5 queue a type 2 request tagged with
            // version 5. Its handler stores 5 only after its own save succeeds.
            if (currencyInfoTranslationVersion < infoVersion || CurrencyProviderHelper.isCurrencyInfoEmpty(CalculatorApplication.getContext()) ||
                    CurrencyProviderHelper.isCurrencyTranslationEmpty(CalculatorApplication.getContext())) {
                // The listener hears onStart2(2) before the follow-up is queued. The follow-up
                // reuses this listener, so its result arrives with tag 2.
                dataLoadListener.onStart2(2);
                DataRequest dataRequest = new DataRequest(CalculatorApplication.getContext(), 2, RequestConfig.getInstance().getCurrencyInfoUrl(), dataLoadListener);
                dataRequest.setInfoVersion(infoVersion);
                // The follow-up may run on the other pool thread while the rest of this method
                // continues, so its callbacks can come before or after this request's onSuccess.
                submit(dataRequest);
                LogUtils.debug("DataLoadEngine", "RequestTask request currency info");
            }
            // Type 4 is saved as a rate-one request and does not record exchange_rate_update_time.
            // Type 1 records both timestamps.
            boolean isRateOneRequest = false;
            if (requestType == 4) {
                isRateOneRequest = true;
            }
            boolean saveRateResult = UpdateDataUtils.saveCurrencyRateResponse(CalculatorApplication.getContext(), response, isRateOneRequest);
            if (saveRateResult) {
                // Only type 1 refreshes the 24-hour timer read by checkExchangeRate.
                if (!isRateOneRequest) {
                    saveTime(CalculatorApplication.getContext(), "exchange_rate_update_time");
                }
                LogUtils.debug("DataLoadEngine", "isRateOneRequest " + isRateOneRequest);
                //强制更新成功也记录更新时间
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putLong("rate_update_time2", System.currentTimeMillis());
                edit.apply();
                dataLoadListener.onSuccess(requestType);
            } else {
                LogUtils.error("DataLoadEngine", "RequestTask save rate db error " + requestType);
                dataLoadListener.onError(requestType, new LoadError(1002, CalculatorApplication.getContext().getString(R.string.server_data_error)));
            }
        } else {
            LogUtils.error("DataLoadEngine", "RequestTask server rate result code error");
            dataLoadListener.onError(requestType, new LoadError(resultStatus.code, resultStatus.message));
        }
    }


    /**
     * query currency info response
     * @param requestType requestType
     * @param dataLoadListener dataLoadListener
     * @param result result bytes from server
     * @param request request inner info
     * @throws EOFException exception
     * @throws ProtocolException exception
     * @throws CharacterCodingException exception
     */
    public void handleCurrencyInfoResponse(int requestType, DataLoadListener dataLoadListener, byte[] result, DataRequest request) throws IOException {
        // The result is checked for null as well as the status, and both cases report 1000.
        CurrencyInfoTranslationResponse response = CurrencyInfoTranslationResponse.ADAPTER.decode(result);
        if (null == response || null == response.resultStatus) {
            LogUtils.error("DataLoadEngine", "RequestTask server no currency info result error");
            dataLoadListener.onError(requestType, new LoadError(1000, CalculatorApplication.getContext().getString(R.string.server_data_error)));
            return;
        }
        Result resultStatus = response.resultStatus;
        int resultCode = resultStatus.code;
        if (resultCode == ResultEnum.OK.getCode()) {
            boolean saveResult = UpdateDataUtils.saveCurrencyInfoTranslation(CalculatorApplication.getContext(), response);
            if (saveResult) {
                // onSuccess is called before the version is written, so a listener reading the
                // stored version at that moment may still see the old one.
                dataLoadListener.onSuccess(requestType);
                //更新货币信息版本号
                SharedPreferences sharedPreferences = CalculatorApplication.getContext().getSharedPreferences("convert_version_record", Context.MODE_PRIVATE);
                int currencyInfoTranslationVersion = sharedPreferences.getInt("currency_info_translation_version", -1);
                // Set by handleRateResponse. A type 2 request built without setInfoVersion carries
                // the int default of 0.
                int infoVersion = request.getInfoVersion();
                // The version only moves up. For example, stored 5 and request 3 leave 5 in place.
                if (currencyInfoTranslationVersion < infoVersion) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("currency_info_translation_version", infoVersion);
                    editor.apply();
                }
            } else {
                LogUtils.error("DataLoadEngine", "RequestTask save currency info db error");
                dataLoadListener.onError(requestType, new LoadError(1002, CalculatorApplication.getContext().getString(R.string.server_data_error)));
            }
        } else {
            LogUtils.error("DataLoadEngine", "RequestTask server currency info result code error");
            dataLoadListener.onError(requestType, new LoadError(resultStatus.code, resultStatus.message));
        }
    }

    /**
     * Each call wraps the request in a new RequestTask. A null or shut-down pool is replaced by a
     * fresh two-thread pool first.
     */
    public void submit(DataRequest request) {
        if (null == executor || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(2);
        }
        executor.execute(new RequestTask(request));
    }

    public void handleHouseLoanResponse(int requestType, DataLoadListener dataLoadListener, byte[] result) {
        Gson gson = new Gson();
        HouseLoanResp response;
        try {
            // new String(byte[]) decodes with the platform default charset before Gson parses the
            // JSON.
            response = gson.fromJson(new String(result), HouseLoanResp.class);
        } catch (JsonParseException e) {
            LogUtils.error("DataLoadEngine", "RequestTask, house loan parse exception = " + e);
            dataLoadListener.onError(requestType, new LoadError(1001, CalculatorApplication.getContext().getString(R.string.server_data_error)));
            return;
        }
        // A null parse result is reported as 1000, like a missing response.
        if (response == null) {
            LogUtils.error("DataLoadEngine", "RequestTask server no house loan data error");
            dataLoadListener.onError(requestType, new LoadError(1000, CalculatorApplication.getContext().getString(R.string.server_data_error)));
            return;
        }
        int mCode = response.getMCode();
        if (mCode == ResultEnum.OFFLINE_SERVER.getCode()) {
            LogUtils.error("DataLoadEngine", "RequestTask server data off line");
            dataLoadListener.onServerOffline();
        } else if (mCode == ResultEnum.OK_200.getCode()) {
            dataLoadListener.onData(result);
        } else {
            LogUtils.error("DataLoadEngine", "RequestTask server rate result code error");
            dataLoadListener.onError(requestType, new LoadError(response.getMCode(), response.getMMsg()));
        }
    }

    /**
     * 需要单位刷新的场景有：
     * 1、存在之前没刷新过的情况，也就是unit_new_refresh为true
     * 2、每过15天就要刷新一下单位
     */
    public static void checkUnitConvert(Context context) {
        // 15 days is 15 * 24 * 60 * 60 * 1000 = 1,296,000,000 ms.
        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferences sp = context.getSharedPreferences("convert_version_record", Context.MODE_PRIVATE);
        // A missing timestamp reads as 0, so the elapsed-time test is also true on first run.
        long lastUnitUpdateTime = sp.getLong("unit_update_time", 0L);
        //一次单位刷新之后就不用再刷新了
        boolean initUnitUpdate = sp.getBoolean("unit_new_refresh", true);
        if (currentTimeMillis - lastUnitUpdateTime > 15 * 24 * 60 * 60 * 1000L || initUnitUpdate) {
            // The flag is cleared before the request is sent, so a failed first request is not
            // retried through this flag. Later refreshes depend only on the 15-day rule.
            if (initUnitUpdate) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("unit_new_refresh", false);
                edit.apply();
            }
            LogUtils.debug("DataLoadEngine", "checkUnitConveradt update unit convert " + initUnitUpdate);
            UnitRequest.Builder builder = new UnitRequest.Builder();
            // All eight unit types are sent with their stored version, or -1 when none is
            // recorded.
            UnitRequestDetail lengthDetail = new UnitRequestDetail(UnitType.LENGTH, sp.getInt("length_version", -1));
            UnitRequestDetail areaDetail = new UnitRequestDetail(UnitType.AREA, sp.getInt("area_version", -1));
            UnitRequestDetail volumeDetail = new UnitRequestDetail(UnitType.VOLUME, sp.getInt("volume_version", -1));
            UnitRequestDetail speedDetail = new UnitRequestDetail(UnitType.SPEED, sp.getInt("speed_version", -1));
            UnitRequestDetail weightDetail = new UnitRequestDetail(UnitType.WEIGHT, sp.getInt("weight_version", -1));
            UnitRequestDetail powerDetail = new UnitRequestDetail(UnitType.POWER, sp.getInt("power_version", -1));
            UnitRequestDetail pressureDetail = new UnitRequestDetail(UnitType.PRESSURE, sp.getInt("pressure_version", -1));
            UnitRequestDetail temperatureDetail = new UnitRequestDetail(UnitType.TEMPERATURE, sp.getInt("temperature_version", -1));
            builder.unitRequestDetail.add(lengthDetail);
            builder.unitRequestDetail.add(areaDetail);
            builder.unitRequestDetail.add(volumeDetail);
            builder.unitRequestDetail.add(speedDetail);
            builder.unitRequestDetail.add(weightDetail);
            builder.unitRequestDetail.add(powerDetail);
            builder.unitRequestDetail.add(pressureDetail);
            builder.unitRequestDetail.add(temperatureDetail);
            // Encoded with the protocol adapter and POSTed as type 3, since only types 4 and 5 use
            // get.
            byte[] request = UnitRequest.ADAPTER.encode(builder.build());
            // On success RequestTask calls initDefaultRates itself, so this error-only listener
            // means default rates are initialized whichever callback is reached.
            DataRequest dataRequest = new DataRequest(context, 3, RequestConfig.getInstance().getUnitUrl(), request, new DataLoadListenerAdapter() {
                @Override
                public void onError(int tag, LoadError error) {
                    UpdateDataUtils.initDefaultRates(CalculatorApplication.getContext());
                }
            });
            getInstance().submit(dataRequest);
        }
    }


    /**
     * 需要刷新的场景有：
     * 1、从未记录过汇率刷新时间
     * 2、或者距上次刷新已超过24小时
     */
    public static void checkExchangeRate(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferences sp = context.getSharedPreferences("convert_version_record", Context.MODE_PRIVATE);
        // exchange_rate_update_time is written only by type 1 saves. rate_update_time2 is written
        // by both type 1 and type 4 saves.
        long lastMustRateUpdateTime = sp.getLong("exchange_rate_update_time", 0L);
        long lastRateUpdateTime = sp.getLong("rate_update_time2", 0L);
        boolean needUpdate = false;
        // Never refreshed yet, so update. If only type 4 saves have happened, rate_update_time2 is
        // set but exchange_rate_update_time is still 0, and neither branch requests a refresh.
        if (lastRateUpdateTime == 0L) {
            needUpdate = true;
        } else if (lastMustRateUpdateTime != 0L) {
            long deltaMS = currentTimeMillis - lastMustRateUpdateTime;
            // 24 hours is 86,400,000 ms.
            if (deltaMS > 24 * 60 * 60 * 1000L) {
                needUpdate = true;
            }
        }
        // needUpdate is checked first, so the flag is only claimed when a refresh is due.
        // compareAndSet lets just one caller through until a callback clears the flag.
        if (needUpdate && updating.compareAndSet(false, true)) {
            LogUtils.debug("DataLoadEngine", "updateExchangeRate");
            // A rate response may queue a currency info request on this same listener. Its
            // callbacks also clear the flag.
            DataRequest dataRequest = new DataRequest(context, 1, RequestConfig.getInstance().getExchangeRateUrl(), new DataLoadListener() {
                @Override
                public void onSuccess(int tag) {
                    getUpdatingFlag().set(false);
                }
                @Override
                public void onError(int tag, LoadError error) {
                    getUpdatingFlag().set(false);
                }
                @Override
                public void onServerOffline() {
                    getUpdatingFlag().set(false);
                }
                @Override
                public void onStart2(int tag) {

                }
            });
            getInstance().submit(dataRequest);
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void saveTime(Context context, String timeKey) {
        SharedPreferences sp = context.getSharedPreferences("convert_version_record", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        LogUtils.debug("DataLoadEngine", "saveTime timeKey " + timeKey);
        edit.putLong(timeKey, System.currentTimeMillis());
        edit.apply();
    }

    /**
     * Writes the timestamp that checkUnitConvert compares against its 15-day limit.
     */
    public static void saveUnitUpdateTime(Context context) {
        saveTime(context, "unit_update_time");
    }
}
