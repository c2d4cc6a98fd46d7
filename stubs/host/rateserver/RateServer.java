/*
 * Stand-in for the rate server: the outside service the per-user setting
 * com.oplus.calculator.rate_address points the app at. It listens on a loopback port and answers
 * the app's five requests from its own data file, rate-server-data.json next to this class:
 *   1 POST /currency/rate     every cross rate of the listed currencies and the info version;
 *                             the row (src, dst) holds src units per dst unit
 *   2 POST /currency/info     currency info (one row per MCC) and translations
 *   3 POST /unit              unit rates and translations of each requested unit type whose
 *                             version here is newer than the version the app sent, and the
 *                             category translations
 *   4 GET  /currency/convert  the rates of the pair named by the src and dst headers, both ways
 *   5 GET  /                  the mortgage rates JSON
 * Requests 1 to 4 are answered with the project's protobuf messages, request 5 with JSON. Every
 * request must carry the headers pi, dv, ov, cosv, cvn and timestamp.
 */
package host.rateserver;

import com.android.calculator2.network.protocol.Category;
import com.android.calculator2.network.protocol.CategoryTranslation;
import com.android.calculator2.network.protocol.CurrencyInfo;
import com.android.calculator2.network.protocol.CurrencyInfoTranslationResponse;
import com.android.calculator2.network.protocol.CurrencyRate;
import com.android.calculator2.network.protocol.CurrencyRateResponse;
import com.android.calculator2.network.protocol.CurrencyTranslation;
import com.android.calculator2.network.protocol.Result;
import com.android.calculator2.network.protocol.ResultEnum;
import com.android.calculator2.network.protocol.Translation;
import com.android.calculator2.network.protocol.TranslationDetail;
import com.android.calculator2.network.protocol.Unit;
import com.android.calculator2.network.protocol.UnitRate;
import com.android.calculator2.network.protocol.UnitRequest;
import com.android.calculator2.network.protocol.UnitRequestDetail;
import com.android.calculator2.network.protocol.UnitResponse;
import com.android.calculator2.network.protocol.UnitType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RateServer {
    private static final String DATA_FILE = "rate-server-data.json";
    private static final String[] REQUIRED_HEADERS = {"pi", "dv", "ov", "cosv", "cvn", "timestamp"};

    private final Data data;
    private volatile boolean offline;
    private HttpServer server;
    private ExecutorService executor;

    /**
     * Loads rate-server-data.json from the class path next to this class, or else from the
     * source tree (stubs/host/rateserver) under the working directory.
     */
    public RateServer() throws IOException {
        this(openDataFile());
    }

    public RateServer(Reader dataReader) throws IOException {
        try (Reader reader = dataReader) {
            data = new Gson().fromJson(reader, Data.class);
        }
        offline = data.offline;
    }

    private static Reader openDataFile() throws IOException {
        InputStream in = RateServer.class.getResourceAsStream(DATA_FILE);
        if (in == null) {
            in = new FileInputStream(new File(System.getProperty("user.dir"),
                    "stubs/host/rateserver/" + DATA_FILE));
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    /**
     * Starts listening on 127.0.0.1; port 0 picks a free port.
     */
    public synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /**
     * The address to store in com.oplus.calculator.rate_address, e.g. "http://127.0.0.1:40123".
     */
    public synchronized String getBaseUrl() {
        if (server == null) {
            throw new IllegalStateException("rate server not started");
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * An offline server answers every request with the OFFLINE_SERVER result code.
     */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            int type = requestType(path);
            if (type == 0) {
                send(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            boolean get = type == 4 || type == 5;
            if (!method.equals(get ? "GET" : "POST")) {
                send(exchange, 405, "text/plain", (method + " not allowed on " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (String header : REQUIRED_HEADERS) {
                if (exchange.getRequestHeaders().getFirst(header) == null) {
                    send(exchange, 400, "text/plain", ("missing header " + header).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            switch (type) {
                case 1:
                    send(exchange, 200, "application/x-protobuf", CurrencyRateResponse.ADAPTER.encode(allRates()));
                    break;
                case 2:
                    send(exchange, 200, "application/x-protobuf",
                            CurrencyInfoTranslationResponse.ADAPTER.encode(currencyInfo()));
                    break;
                case 3:
                    UnitRequest request;
                    try {
                        request = UnitRequest.ADAPTER.decode(body);
                    } catch (IOException | IllegalStateException e) {
                        send(exchange, 400, "text/plain", ("bad UnitRequest: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    send(exchange, 200, "application/x-protobuf", UnitResponse.ADAPTER.encode(units(request)));
                    break;
                case 4:
                    send(exchange, 200, "application/x-protobuf", CurrencyRateResponse.ADAPTER.encode(
                            pairRates(exchange.getRequestHeaders().getFirst("src"),
                                    exchange.getRequestHeaders().getFirst("dst"))));
                    break;
                default:
                    send(exchange, 200, "application/json; charset=utf-8",
                            houseLoan().getBytes(StandardCharsets.UTF_8));
                    break;
            }
        } finally {
            exchange.close();
        }
    }

    private static int requestType(String path) {
        switch (path) {
            case "/currency/rate":
                return 1;
            case "/currency/info":
                return 2;
            case "/unit":
                return 3;
            case "/currency/convert":
                return 4;
            case "/":
            case "":
                return 5;
            default:
                return 0;
        }
    }

    private Result status() {
        return offline ? new Result(ResultEnum.OFFLINE_SERVER.getCode(), "server offline")
                : new Result(ResultEnum.OK.getCode(), "success");
    }

    private CurrencyRateResponse allRates() {
        List<CurrencyRate> rates = new ArrayList<>();
        if (!offline) {
            for (CurrencyData src : data.currencies) {
                for (CurrencyData dst : data.currencies) {
                    if (src != dst) {
                        rates.add(new CurrencyRate(src.code, dst.code, crossRate(src, dst)));
                    }
                }
            }
        }
        return new CurrencyRateResponse(status(), data.infoVersion, rates);
    }

    /**
     * Both directions of one pair, src to dst first.
     */
    private CurrencyRateResponse pairRates(String srcCode, String dstCode) {
        if (offline) {
            return new CurrencyRateResponse(status(), data.infoVersion, new ArrayList<>());
        }
        CurrencyData src = findCurrency(srcCode);
        CurrencyData dst = findCurrency(dstCode);
        if (src == null || dst == null) {
            return new CurrencyRateResponse(new Result(404, "unknown currency pair " + srcCode + "/" + dstCode),
                    data.infoVersion, new ArrayList<>());
        }
        List<CurrencyRate> rates = new ArrayList<>();
        rates.add(new CurrencyRate(src.code, dst.code, crossRate(src, dst)));
        rates.add(new CurrencyRate(dst.code, src.code, crossRate(dst, src)));
        return new CurrencyRateResponse(status(), data.infoVersion, rates);
    }

    private CurrencyData findCurrency(String code) {
        for (CurrencyData currency : data.currencies) {
            if (currency.code.equals(code)) {
                return currency;
            }
        }
        return null;
    }

    /**
     * The rate of the row (src, dst) as the app reads it: units of src for one unit of dst, so that
     * an amount in src divided by it gives the amount in dst. Computed from the two currencies'
     * rates against the base currency.
     */
    private static double crossRate(CurrencyData src, CurrencyData dst) {
        return new BigDecimal(src.perBase).divide(new BigDecimal(dst.perBase), MathContext.DECIMAL64).doubleValue();
    }

    /**
     * One info row per MCC; the translation is the local name followed by a space and the code.
     */
    private CurrencyInfoTranslationResponse currencyInfo() {
        List<CurrencyInfo> infos = new ArrayList<>();
        List<CurrencyTranslation> translations = new ArrayList<>();
        if (!offline) {
            for (CurrencyData currency : data.currencies) {
                for (String mcc : currency.mcc) {
                    infos.add(new CurrencyInfo(mcc, currency.code, currency.code.toLowerCase()));
                }
                for (Map.Entry<String, String> name : currency.names.entrySet()) {
                    translations.add(new CurrencyTranslation(currency.code, name.getKey(),
                            name.getValue() + " " + currency.code));
                }
            }
        }
        return new CurrencyInfoTranslationResponse(status(), null, infos, translations, null);
    }

    private UnitResponse units(UnitRequest request) {
        List<Unit> units = new ArrayList<>();
        if (!offline) {
            for (UnitRequestDetail detail : request.unitRequestDetail) {
                if (detail.unitType == null) {
                    continue;
                }
                UnitTable table = data.units.get(detail.unitType.name());
                int clientVersion = detail.version != null ? detail.version : -1;
                if (table != null && table.version > clientVersion) {
                    units.add(unit(detail.unitType, table));
                }
            }
        }
        List<CategoryTranslation> categoryTranslations = new ArrayList<>();
        for (CategoryData category : data.categories) {
            for (Map.Entry<String, String> name : category.names.entrySet()) {
                categoryTranslations.add(new CategoryTranslation(category.category, name.getKey(), name.getValue()));
            }
        }
        return new UnitResponse(status(), units, new Category(data.categoryVersion, categoryTranslations));
    }

    private static Unit unit(UnitType type, UnitTable table) {
        List<UnitRate> rates = new ArrayList<>();
        List<Translation> translations = new ArrayList<>();
        for (UnitData unit : table.units) {
            rates.add(new UnitRate(unit.name, Double.valueOf(unit.rate), unit.category));
            List<TranslationDetail> details = new ArrayList<>();
            for (Map.Entry<String, String> name : unit.names.entrySet()) {
                details.add(new TranslationDetail(name.getKey(), name.getValue()));
            }
            translations.add(new Translation(unit.name, details));
        }
        return new Unit(table.version, type, rates, translations);
    }

    private String houseLoan() {
        JsonObject response = new JsonObject();
        response.addProperty("requestId", UUID.randomUUID().toString());
        if (offline) {
            response.addProperty("code", ResultEnum.OFFLINE_SERVER.getCode());
            response.addProperty("msg", "server offline");
        } else {
            response.addProperty("code", ResultEnum.OK_200.getCode());
            response.addProperty("msg", "success");
            JsonObject loan = new JsonObject();
            JsonObject rates = new JsonObject();
            for (Map.Entry<String, String> rate : data.houseLoan.rates.entrySet()) {
                rates.addProperty(rate.getKey(), rate.getValue());
            }
            loan.add("houseLoanData", rates);
            loan.addProperty("lastUpdateTime", data.houseLoan.lastUpdateTime);
            loan.addProperty("lastVersion", data.houseLoan.lastVersion);
            response.add("data", loan);
        }
        return response.toString();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The data file's shape. */
    static final class Data {
        boolean offline;
        int infoVersion;
        List<CurrencyData> currencies;
        HouseLoanData houseLoan;
        int categoryVersion;
        List<CategoryData> categories;
        LinkedHashMap<String, UnitTable> units;
    }

    static final class CurrencyData {
        String code;
        /** Units of this currency for one unit of the base currency. */
        String perBase;
        List<String> mcc;
        LinkedHashMap<String, String> names;
    }

    static final class HouseLoanData {
        long lastUpdateTime;
        long lastVersion;
        LinkedHashMap<String, String> rates;
    }

    static final class CategoryData {
        int category;
        LinkedHashMap<String, String> names;
    }

    static final class UnitTable {
        int version;
        List<UnitData> units;
    }

    static final class UnitData {
        String name;
        /** Base units per unit, as text. */
        String rate;
        int category;
        LinkedHashMap<String, String> names;
    }
}
