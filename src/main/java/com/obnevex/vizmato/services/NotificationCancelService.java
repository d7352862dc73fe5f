/*
 * Takes an intent carrying a notification id on the IntentService worker thread and cancels that
 * notification through the system NotificationManager.
 */
package com.obnevex.vizmato.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

/**
 * The decline action of a banner notification: cancels the notification whose id it is given.
 */
public class NotificationCancelService extends IntentService {

    public NotificationCancelService() {
        super("Notification cancel service");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Without the extra nothing is cancelled, so the default id 0 passed to getIntExtra is
        // never used.
        if (intent != null && intent.hasExtra("key_notification_id")) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(intent.getIntExtra("key_notification_id", 0));
        }
    }
}
