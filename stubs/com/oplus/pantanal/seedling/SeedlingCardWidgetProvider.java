// Stand-in for the card SDK's card provider base. The card host talks to the app's provider
// through ContentProvider.call(method, arg, extras), with the card as JSON in the "cardInfo"
// extra. This base turns the host's lifecycle calls into the on... callbacks below (and keeps
// SeedlingTool's list of the host's cards); every other method name is left to the subclass,
// which overrides call() and hands the rest back here. The host reads nothing through the
// table methods, so those answer empty.
package com.oplus.pantanal.seedling;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.util.SeedlingTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SeedlingCardWidgetProvider extends ContentProvider {

    private static final String TAG = "SeedlingCardProvider";

    /** Extra holding the card as JSON. */
    public static final String EXTRA_CARD_INFO = "cardInfo";
    /** Extra holding a JSON array of cards, for METHOD_CARD_OBSERVE. */
    public static final String EXTRA_CARD_LIST = "cardList";
    /** Extras holding the new card size, for METHOD_SIZE_CHANGED. */
    public static final String EXTRA_WIDTH = "width";
    public static final String EXTRA_HEIGHT = "height";
    /** Extra holding the Bundle the host forwards, for METHOD_UPDATE_DATA. */
    public static final String EXTRA_DATA = "data";

    public static final String METHOD_CARD_CREATE = "onCardCreate";
    public static final String METHOD_CARD_OBSERVE = "onCardObserve";
    public static final String METHOD_DESTROY = "onDestroy";
    public static final String METHOD_HIDE = "onHide";
    public static final String METHOD_SHOW = "onShow";
    public static final String METHOD_SIZE_CHANGED = "onSizeChanged";
    public static final String METHOD_SUBSCRIBED = "onSubscribed";
    public static final String METHOD_UNSUBSCRIBED = "onUnSubscribed";
    public static final String METHOD_UPDATE_DATA = "onUpdateData";

    /** The card was put on the host. */
    public abstract void onCardCreate(Context context, SeedlingCard card);

    /** The set of cards the host can currently see changed. */
    public abstract void onCardObserve(Context context, List<SeedlingCard> cards);

    /** The card was removed from the host. */
    public abstract void onDestroy(Context context, SeedlingCard card);

    public abstract void onHide(Context context, SeedlingCard card);

    public abstract void onShow(Context context, SeedlingCard card);

    public abstract void onSizeChanged(Context context, SeedlingCard card, int width, int height);

    /** The host subscribed to frequent updates of the card. */
    public abstract void onSubscribed(Context context, SeedlingCard card);

    /** Data the host forwards from the card. */
    public abstract void onUpdateData(Context context, SeedlingCard card, Bundle data);

    public abstract void onUnSubscribed(Context context, SeedlingCard card);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context context = getContext();
        if (context == null || method == null) {
            return null;
        }
        if (METHOD_CARD_OBSERVE.equals(method)) {
            List<SeedlingCard> cards = parseCards(extras != null ? extras.getString(EXTRA_CARD_LIST) : null);
            for (SeedlingCard card : cards) {
                SeedlingTool.addCard(card);
            }
            onCardObserve(context, cards);
            return null;
        }
        if (!isLifecycleMethod(method)) {
            return null;
        }
        SeedlingCard card = parseCard(extras != null ? extras.getString(EXTRA_CARD_INFO) : null);
        if (card == null) {
            Log.w(TAG, method + " without a card");
            return null;
        }
        switch (method) {
            case METHOD_CARD_CREATE:
                SeedlingTool.addCard(card);
                onCardCreate(context, card);
                break;
            case METHOD_DESTROY:
                SeedlingTool.removeCard(card);
                onDestroy(context, card);
                break;
            case METHOD_HIDE:
                onHide(context, card);
                break;
            case METHOD_SHOW:
                SeedlingTool.addCard(card);
                onShow(context, card);
                break;
            case METHOD_SIZE_CHANGED:
                SeedlingTool.addCard(card);
                onSizeChanged(context, card, extras.getInt(EXTRA_WIDTH), extras.getInt(EXTRA_HEIGHT));
                break;
            case METHOD_SUBSCRIBED:
                SeedlingTool.addCard(card);
                onSubscribed(context, card);
                break;
            case METHOD_UNSUBSCRIBED:
                onUnSubscribed(context, card);
                break;
            case METHOD_UPDATE_DATA:
                Bundle data = extras.getBundle(EXTRA_DATA);
                onUpdateData(context, card, data != null ? data : new Bundle());
                break;
            default:
                break;
        }
        return null;
    }

    private static boolean isLifecycleMethod(String method) {
        switch (method) {
            case METHOD_CARD_CREATE:
            case METHOD_DESTROY:
            case METHOD_HIDE:
            case METHOD_SHOW:
            case METHOD_SIZE_CHANGED:
            case METHOD_SUBSCRIBED:
            case METHOD_UNSUBSCRIBED:
            case METHOD_UPDATE_DATA:
                return true;
            default:
                return false;
        }
    }

    private static SeedlingCard parseCard(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, SeedlingCard.class);
        } catch (JsonParseException e) {
            Log.w(TAG, "bad card " + json);
            return null;
        }
    }

    private static List<SeedlingCard> parseCards(String json) {
        List<SeedlingCard> cards = new ArrayList<>();
        if (json == null || json.isEmpty()) {
            return cards;
        }
        try {
            SeedlingCard[] array = new Gson().fromJson(json, SeedlingCard[].class);
            if (array != null) {
                for (SeedlingCard card : Arrays.asList(array)) {
                    if (card != null) {
                        cards.add(card);
                    }
                }
            }
        } catch (JsonParseException e) {
            Log.w(TAG, "bad card list " + json);
        }
        return cards;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
