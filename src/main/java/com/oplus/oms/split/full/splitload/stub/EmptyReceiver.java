/*
 * Accepts any broadcast delivered to it and does nothing with it, since onReceive has an empty
 * body.
 */
package com.oplus.oms.split.full.splitload.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmptyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
