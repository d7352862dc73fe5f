/*
 * Checks the dialog helpers and permission requests on a fresh activity for each test.
 * showConfirmDialog runs its first callback on the positive button and its second on the negative,
 * the network variant with -1 shows no negative button, handleLowMemory shows the low-memory
 * alert, and PermissionUtils.requestPermissions returns false and asks for the permission when it
 * is denied, or returns true without asking when it is granted.
 */
package com.obnevex.vizmato.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.obnevex.vizmatp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * One counter per callback; JUnit makes a new instance for each test method, so they start at
     * zero each time.
     */
    private int confirmed;
    private int cancelled;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private final ConfirmCallback onConfirm = new ConfirmCallback() {
        @Override
        public void onPositiveClicked() {
            confirmed++;
        }
    };

    /**
     * The cancel action is also a ConfirmCallback, so the negative button triggers its
     * onPositiveClicked.
     */
    private final ConfirmCallback onCancel = new ConfirmCallback() {
        @Override
        public void onPositiveClicked() {
            cancelled++;
        }
    };

    /**
     * Idles the main looper after the click so the posted dismissal and callback have run before
     * the assertions.
     */
    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmRunsItsCallbackOnOkAndTheOtherOnCancel() {
        AlertDialog dialog = DialogUtils.showConfirmDialog(activity, R.string.low_memory_title, onConfirm, onCancel);
        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, confirmed);
        assertEquals(0, cancelled);
        assertFalse(dialog.isShowing());

        // A second dialog: after the negative button, confirmed stays 1, which shows the negative
        // path never calls onConfirm.
        dialog = DialogUtils.showConfirmDialog(activity, R.string.low_memory_title, onConfirm, onCancel);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, confirmed);
        assertEquals(1, cancelled);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void networkDialogWithoutCancelButtonConfirmsOnOk() {
        // With -1 passed, the negative button exists but is not shown, and the positive button
        // runs onConfirm.
        AlertDialog dialog = DialogUtils.showConfirmDialog(activity, "No connection", "Check the network", -1, onConfirm);
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, confirmed);
    }

    @Test
    public void lowMemoryAlertShowsAndOkClosesIt() {
        LowMemoryHandler.handleLowMemory(activity);
        // handleLowMemory returns nothing, so the dialog is taken from the most recent one
        // Robolectric has recorded.
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.low_memory_message), message.getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void permissionRequestProceedsWhenGrantedAndAsksOtherwise() {
        String[] camera = {Manifest.permission.CAMERA};
        ShadowActivity shadow = shadowOf(activity);
        // With the permission denied, the call returns false and issues a request that carries
        // code 12.
        shadow.denyPermissions(Manifest.permission.CAMERA);
        assertFalse(PermissionUtils.requestPermissions(activity, camera, 12));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        shadow.grantPermissions(Manifest.permission.CAMERA);
        // Once granted, the call returns true and the last request still has code 12, which shows
        // no new request was made.
        assertTrue(PermissionUtils.requestPermissions(activity, camera, 13));
        assertEquals(12, shadow.getLastRequestedPermission().requestCode);
    }
}
