package com.cylatix.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM push and hands it to GcmNotificationIntentService, holding a wake lock until the
 * service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName servico = new ComponentName(context.getPackageName(), GcmNotificationIntentService.class.getName());
        startWakefulService(context, intent.setComponent(servico));
        setResultCode(Activity.RESULT_OK);
    }
}
