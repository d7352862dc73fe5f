/*
 * Sends pushes as broadcasts with the c2dm RECEIVE action and checks what GcmReceiver does with
 * them: the notifications it posts, the screens their taps open through NotificationActivity, the
 * banner with its two actions, and the update pushes that start StartupService instead of
 * notifying. setUp drains the services the application started at launch, so a later
 * getNextStartedService returns only what a push started. Notifications are found by id in the
 * NotificationManager, and the multi-push test expects the ids to count up from 10, one per push.
 */
package com.obnevex.vizmato.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.obnevex.vizmato.StandIns;
import com.obnevex.vizmato.activity.DZMainActivity;
import com.obnevex.vizmato.activity.DZMyVideosActivity;
import com.obnevex.vizmato.activity.DZStoreActivity;
import com.obnevex.vizmato.activity.DZVideoEditingActivity;
import com.obnevex.vizmato.activity.ExploreActivity;
import com.obnevex.vizmato.activity.LibraryActivity;
import com.obnevex.vizmato.activity.NotificationActivity;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.services.NotificationCancelService;
import com.obnevex.vizmato.services.StartupService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Pushes delivered as the c2dm RECEIVE broadcast, through GcmReceiver to the notification and its tap. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * The application whose broadcasts, started services and started activities the tests read
     * back.
     */
    private Application app;
    /**
     * Its shadow's size() counts the notifications currently posted.
     */
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        // StandIns.start runs before anything reads the application.
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the start-up sync the application started
        while (shadowOf(app).getNextStartedService() != null) ;
    }

    /** Delivers a push with the given extras (key, value, key, value...). */
    private void push(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Extras come in key/value pairs, and an odd count makes extras[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(intent);
        // Running the main looper lets the receiver handle the broadcast before push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification shown(int id) {
        // Returns the first active notification with that id, or null once it is gone.
        for (android.service.notification.StatusBarNotification n : manager.getActiveNotifications()) {
            if (n.getId() == id) return n.getNotification();
        }
        return null;
    }

    @Test
    public void tapOpensTheScreenThePushNames() throws Exception {
        // Each push names its target either by screen_name or by a notification_type with that
        // type's own extras.
        String[][] pushes = {
                {"screen_name", "home"},
                {"screen_name", "store"},
                {"screen_name", "record"},
                {"screen_name", "edit"},
                {"screen_name", "my_videos"},
                {"notification_type", "open_video_in_explore", "tab_name", "trending", "video_identifier", "v42"},
                {"notification_type", "open_recommended_video", "recommended_video_url", "http://cdn.example/videos/002.mp4"},
        };
        // Indexed like pushes, so entry i is the activity that push i must open; record maps to
        // DZVideoEditingActivity and edit to LibraryActivity.
        Class<?>[] screens = {DZMainActivity.class, DZStoreActivity.class, DZVideoEditingActivity.class,
                LibraryActivity.class, DZMyVideosActivity.class, ExploreActivity.class, LibraryActivity.class};
        for (int i = 0; i < pushes.length; i++) {
            // copyOf pads the array with four nulls, which the arraycopy fills with title and
            // message, so the home push grows from 2 to 6 entries.
            String[] extras = java.util.Arrays.copyOf(pushes[i], pushes[i].length + 4);
            System.arraycopy(new String[]{"notification_title", "Title " + i, "mp_message", "Message " + i}, 0, extras, pushes[i].length, 4);
            push(extras);
        }
        // One notification per push, and no push replaced an earlier one.
        assertEquals(pushes.length, shadowOf(manager).size());

        // tapped after all have arrived: each keeps its own payload
        for (int i = 0; i < pushes.length; i++) {
            // Push i is expected under id 10 + i.
            Notification notification = shown(10 + i);
            assertEquals("Title " + i, notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Message " + i, notification.extras.getString(Notification.EXTRA_TEXT));
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            // Creating NotificationActivity with the saved tap intent acts as the tap: it removes
            // the notification and starts the named screen.
            Robolectric.buildActivity(NotificationActivity.class, tap).create();

            assertNull(shown(10 + i));
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (screens[i] == ExploreActivity.class) {
                // The trending tab arrives as tab id 1, and the video identifier is passed through
                // unchanged.
                assertEquals(1, opened.getIntExtra("key_tab_id", 0));
                assertEquals("v42", opened.getStringExtra("key_media_id"));
            } else if (i == pushes.length - 1) {
                // the library opens the recommended video in the device's player
                LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, opened).setup().get();
                // Once set up with the opened intent, the library itself starts a view intent for
                // the video.
                Intent view = shadowOf(library).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals("video/*", view.getType());
                // The data is the pushed URL after AppUtils.serverUrl has been applied to it.
                assertEquals(AppUtils.serverUrl("http://cdn.example/videos/002.mp4"), view.getDataString());
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannerPushShowsBigPictureWithAcceptAndDecline() throws Exception {
        push("notification_title", "New looks", "mp_message", "Try them", "accept_message", "Watch",
                "decline_message", "Later", "background_image", "http://cdn.example/notifications/banner.png");
        // The banner notification is not yet posted when push returns, so the test polls until it
        // is.
        StandIns.waitFor(() -> shadowOf(manager).size() > 0);

        // The only push in this test, so it is expected under id 10.
        Notification notification = shown(10);
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertNotNull(picture);
        assertEquals(64, picture.getWidth());
        assertEquals(32, picture.getHeight());
        // Decline comes first and accept second, and each title has a leading space.
        assertEquals(" Later", notification.actions[0].title.toString());
        assertEquals(" Watch", notification.actions[1].title.toString());
        // Accept opens NotificationActivity, the same as a tap.
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(notification.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());

        // Firing decline starts NotificationCancelService instead of cancelling the notification
        // directly.
        notification.actions[0].actionIntent.send();
        Intent decline = shadowOf(app).getNextStartedService();
        assertEquals(NotificationCancelService.class.getName(), decline.getComponent().getClassName());
        // Runs the service's work on the test thread, after which nothing is posted.
        Robolectric.buildIntentService(NotificationCancelService.class, decline).create().handleIntent();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void pushWithoutTitleOrContentShowsNothing() {
        // An empty title suppresses the notification.
        push("notification_title", "", "mp_message", "Message", "screen_name", "store");
        // A missing mp_message suppresses it as well.
        push("notification_title", "Title", "screen_name", "store");
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void updatePushesStartTheStartupService() {
        // store_update posts nothing and starts StartupService with the server update flag.
        push("notification_type", "store_update");
        Intent store = shadowOf(app).getNextStartedService();
        assertEquals(StartupService.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getBooleanExtra("key_init_server_update", false));

        // The genre extra is a JSON array string, which reaches the service as a String array.
        push("notification_type", "viztunes_update", "genre", "[\"Happy\",\"World\"]");
        Intent music = shadowOf(app).getNextStartedService();
        assertEquals(StartupService.class.getName(), music.getComponent().getClassName());
        assertTrue(music.getBooleanExtra("key_init_music_update", false));
        assertArrayEquals(new String[]{"Happy", "World"}, music.getStringArrayExtra("key_init_genre_list_update"));
        assertEquals(0, shadowOf(manager).size());
    }
}
