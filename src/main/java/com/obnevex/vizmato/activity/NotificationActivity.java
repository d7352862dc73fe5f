/*
 * Handles a tapped notification. It first cancels the notification, then decides what to do from
 * the payload, a stored preference and the application's activity counts. It either forwards the
 * payload to another screen or shows a toast. forwardIntent maps the notification type to a
 * PendingIntent built by PushNotificationParser and sends it. Each branch of onCreate ends by
 * finishing this activity, either directly or through showNonDestructiveScreenToast.
 */
package com.obnevex.vizmato.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.obnevex.vizmato.coachmark.CoachMarkKeys;
import com.obnevex.vizmato.notificationcentre.PushNotificationParser;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmatp.R;

/**
 * Opened from a notification: cancels it and forwards its payload
 * to the matching screen when the app state allows it.
 */

public class NotificationActivity extends Activity {

    public static final String KEY_NOTIFICATION_DATA = "key_notification_data";

    private static final String TAG = NotificationActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * Types are matched case-insensitively, and an unrecognized type sends nothing. A null type
     * makes equalsIgnoreCase throw; that exception is caught, as is a cancelled PendingIntent.
     */
    final void forwardIntent() {
        try {
            Bundle payLoad = getIntent().getBundleExtra(KEY_NOTIFICATION_DATA);
            String type = PushNotificationParser.getNotificationType(payLoad);
            if (type.equalsIgnoreCase("open_app_screen")) {
                PendingIntent pendingIntent = PushNotificationParser.getOpenAppIntent(this, payLoad);
                pendingIntent.send();
            } else if (type.equalsIgnoreCase("open_video_in_explore") ||
                    type.equalsIgnoreCase("open_video_tab_in_explore")) {
                PendingIntent pendingIntent = PushNotificationParser.getOpenExploreIntent(this, payLoad);
                pendingIntent.send();
            } else if (type.equalsIgnoreCase("open_recommended_video")) {
                PendingIntent pendingIntent = PushNotificationParser.getOpenRecommendedVideoIntent(this, payLoad);
                pendingIntent.send();
            }
        } catch (PendingIntent.CanceledException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * OK forwards the payload before finishing; Cancel and any other dismissal just finish.
     */
    private void showActivityKillAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SaveChangesDialog);
        builder.setTitle(R.string.notification_kill_alert_title);
        builder.setMessage(R.string.notification_kill_alert_message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                forwardIntent();
                dialog.dismiss();
                NotificationActivity.this.finish();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                NotificationActivity.this.finish();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                NotificationActivity.this.finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sets the application's launch source back to "regular" before finishing.
     */
    private void showNonDestructiveScreenToast() {
        Toast toast = Toast.makeText(this, R.string.notification_cant_open_alert, Toast.LENGTH_LONG);
        toast.show();
        DZDazzleApplication.setLaunchSource("regular");
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to id 10 when the extra is absent.
        int notificationId = getIntent().getExtras().getInt("key_notification_id", 10);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);

        // Branch order matters here. An absent preference counts as not allowed. If notifications
        // are not allowed and any activity is running, the toast wins even when no destructive
        // activity is open. For example, not allowed with one activity and zero destructive
        // activities gives the toast. Allowed with zero destructive activities forwards the
        // payload.
        if (!getIntent().getExtras().containsKey(KEY_NOTIFICATION_DATA)) {
            finish();
        } else if (!AppUtils.getPreferences(getApplicationContext())
                .getBoolean(CoachMarkKeys.NOTIFICATION_ALLOWED, false)
                && DZDazzleApplication.getActivityCount() > 0) {
            showNonDestructiveScreenToast();
            return;
        } else if (DZDazzleApplication.getDestructiveActivityCount() < 1) {
            forwardIntent();
            finish();
        } else {
            showNonDestructiveScreenToast();
        }
    }
}
