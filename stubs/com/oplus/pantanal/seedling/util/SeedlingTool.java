// Stand-in for the card SDK's tool for talking to the card host. The host here is in-process:
// the cards it has told the provider about are kept by service id, and the last data pushed to
// each card is kept in memory, where a test reads it as the host would (getLastData).
package com.oplus.pantanal.seedling.util;

import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.update.SeedlingCardOptions;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SeedlingTool {

    /** Data pushed to one card, with the options it came with. */
    public static final class CardData {
        public final JSONObject data;
        public final SeedlingCardOptions options;

        CardData(JSONObject data, SeedlingCardOptions options) {
            this.data = data;
            this.options = options;
        }
    }

    private static final Map<String, List<SeedlingCard>> cards = new LinkedHashMap<>();
    private static final Map<SeedlingCard, CardData> lastData = new HashMap<>();

    /** The cards the host knows, by service id. A copy; changing it changes nothing here. */
    public static synchronized Map<String, List<SeedlingCard>> getSeedlingCardMap() {
        Map<String, List<SeedlingCard>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<SeedlingCard>> entry : cards.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    /** Pushes data to a card on the host; the host keeps the latest. */
    public static synchronized void updateData(SeedlingCard card, JSONObject data, SeedlingCardOptions options) {
        if (card == null) {
            return;
        }
        lastData.put(card, new CardData(data, options));
    }

    /** The last data pushed to the card, or null. */
    public static synchronized CardData getLastData(SeedlingCard card) {
        return lastData.get(card);
    }

    /** The host has this card (called by the provider base when the host reports a card). */
    public static synchronized void addCard(SeedlingCard card) {
        List<SeedlingCard> list = cards.get(card.getServiceId());
        if (list == null) {
            list = new ArrayList<>();
            cards.put(card.getServiceId(), list);
        }
        if (!list.contains(card)) {
            list.add(card);
        }
    }

    /** The card was removed from the host. */
    public static synchronized void removeCard(SeedlingCard card) {
        List<SeedlingCard> list = cards.get(card.getServiceId());
        if (list != null) {
            list.remove(card);
            if (list.isEmpty()) {
                cards.remove(card.getServiceId());
            }
        }
        lastData.remove(card);
    }
}
