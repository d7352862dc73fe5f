/*
 * Posts two notifications, runs NotificationCancelService on a decline intent naming one of them,
 * and checks that only that one is cancelled.
 */
package com.obnevex.vizmato.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obnevex.vizmatp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The decline action of a banner notification (the intent GcmReceiver.buildCancelIntent wraps). */
@RunWith(RobolectricTestRunner.class)
public class NotificationCancelServiceTest {

    @Test
    public void declineCancelsOnlyItsNotification() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications, 11 and 12, so that cancelling everything would leave zero instead of
        // one.
        for (int id : new int[]{11, 12}) {
            manager.notify(id, new Notification.Builder(app).setSmallIcon(R.drawable.notif_icon).setContentTitle("t").build());
        }

        // key_notification_id carries the id to cancel, here 11.
        Intent decline = new Intent(app, NotificationCancelService.class).putExtra("key_notification_id", 11);
        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(NotificationCancelService.class, decline).create().handleIntent();

        assertEquals(1, shadowOf(manager).size());
        // The one left is 12.
        assertEquals(12, manager.getActiveNotifications()[0].getId());
    }
}
