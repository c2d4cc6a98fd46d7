// Stand-in for the card host's card request service, which another app (the assistant screen)
// runs and the app binds with the action "coloros.intent.action.assistantscreen.server.cardreq".
// Requests come over a Messenger: arg1 is the service type (0: card subscription), arg2 the
// method (0: can this card type be added, 1: which card types are on the host), data holds
// "type". Each request is answered to msg.replyTo with the same what and a Bundle holding
// "code" (0 success, -1 not supported) and "result". The host starts with no cards on it and
// accepts every card type, so "can it be added" answers 1 and the card list is empty.
package com.coloros.assistantscreen;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public class CardReqService extends Service {

    private static final String TAG = "CardReqService";

    public static final int SERVICE_CARDS_SUBSCRIBE = 0;
    public static final int METHOD_SUPPORT_SUBSCRIBE = 0;
    public static final int METHOD_SUBSCRIBED_CARDS = 1;

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NOT_SUPPORT = -1;

    /** Card types on the host. */
    private final ArrayList<Integer> subscribedCards = new ArrayList<>();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleRequest));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private boolean handleRequest(Message msg) {
        Bundle reply = new Bundle();
        if (msg.arg1 == SERVICE_CARDS_SUBSCRIBE && msg.arg2 == METHOD_SUPPORT_SUBSCRIBE) {
            int type = msg.getData().getInt("type", -1);
            reply.putInt("code", CODE_SUCCESS);
            reply.putInt("result", subscribedCards.contains(type) ? 0 : 1);
        } else if (msg.arg1 == SERVICE_CARDS_SUBSCRIBE && msg.arg2 == METHOD_SUBSCRIBED_CARDS) {
            reply.putInt("code", CODE_SUCCESS);
            reply.putIntegerArrayList("result", new ArrayList<>(subscribedCards));
        } else {
            reply.putInt("code", CODE_NOT_SUPPORT);
        }
        if (msg.replyTo == null) {
            return true;
        }
        Message answer = Message.obtain(null, msg.what);
        answer.setData(reply);
        try {
            msg.replyTo.send(answer);
        } catch (RemoteException e) {
            Log.w(TAG, "caller gone: " + e);
        }
        return true;
    }
}
