/*
 * Sends card data to the host through SeedlingTool.updateData, either inline or later through
 * HandlerThreadManager. Both paths meet in send. Under a lock on sLastSentKeys, send compares the
 * push's numeric key with the last key sent to that card, drops older pushes, retries the update,
 * and records the key only after a success.
 */
package x3;

import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.update.SeedlingCardOptions;
import com.oplus.pantanal.seedling.util.SeedlingTool;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.calculator.util.HandlerThreadManager;
import app.calculator.util.LogUtils;

/**
 * Pushes a card's data to the card host. Each push is keyed by the time of the click it answers
 * (ms, as text). A push whose key is older than the last one already sent to the same card is
 * dropped, so the answer to an earlier click never overwrites the card after a later one.
 */
public final class CardDataSender {
    private static final String TAG = "CardDataSender";

    /**
     * Key of the last push sent to each card.
     */
    private static final Map<SeedlingCard, Long> sLastSentKeys = new HashMap<>();

    private CardDataSender() {
    }

    /**
     * One push: the card, the JSON for its page and the page options.
     */
    public static final class Request {
        public final String key;
        public final SeedlingCard card;
        public final JSONObject data;
        public final SeedlingCardOptions options;

        public Request(String key, SeedlingCard card, JSONObject data, SeedlingCardOptions options) {
            this.key = key;
            this.card = card;
            this.data = data;
            this.options = options;
        }
    }

    /**
     * Sends the request under key. With no delay it is sent at once on the caller's thread,
     * otherwise on the shared worker thread after delayMillis. The host is tried up to attempts
     * times (at least once) when it refuses the data.
     */
    public static void post(String key, long delayMillis, Request request, int attempts) {
        if (request == null || request.card == null) {
            LogUtils.error(TAG, "post without a card, key=" + key);
            return;
        }
        // A zero or negative delay runs inline, so the caller blocks through every retry.
        if (delayMillis <= 0L) {
            send(key, request, attempts);
        } else {
            HandlerThreadManager.getInstance().postDelayed(() -> send(key, request, attempts), delayMillis);
        }
    }

    private static void send(String key, Request request, int attempts) {
        long keyTime = parseKey(key);
        // The check and the record happen under one lock, so a delayed send and an inline one to
        // the same card cannot both pass the check and then write out of order.
        synchronized (sLastSentKeys) {
            Long lastKey = sLastSentKeys.get(request.card);
            // Only strictly older keys are dropped: with a last key of 1000, key 900 is dropped
            // and key 1000 is sent again. A non-numeric key, or a card with no entry yet, always
            // goes through.
            if (lastKey != null && keyTime != Long.MIN_VALUE && keyTime < lastKey) {
                LogUtils.info(TAG, "drop stale push key=" + key + " last=" + lastKey);
                return;
            }
            // An attempts value of 0 or below still gives one try.
            int tries = Math.max(1, attempts);
            for (int i = 0; i < tries; i++) {
                try {
                    SeedlingTool.updateData(request.card, request.data, request.options);
                    // A non-numeric key stores Long.MIN_VALUE; since no key is below it, the
                    // card's next push always passes the check.
                    sLastSentKeys.put(request.card, keyTime);
                    return;
                } catch (RuntimeException e) {
                    // A failure is only logged; when every try fails, the stored key stays as it
                    // was.
                    LogUtils.error(TAG, "updateData failed, try " + (i + 1) + "/" + tries + ": " + e);
                }
            }
        }
    }

    /**
     * A key that is not a number gives Long.MIN_VALUE; such a push is sent without the check.
     */
    private static long parseKey(String key) {
        try {
            return Long.parseLong(key);
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }
    }
}
