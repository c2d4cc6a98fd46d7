/*
 * Responds to every broadcast it receives, whatever the intent holds, by calling DataCleaner.clear
 * with the receiving context.
 */
package com.android.calculator2.receiver.mortgage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.format.DataCleaner;

public class ClearDataReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context paramContext, Intent paramIntent) {
    DataCleaner.clear(paramContext);
  }
}
