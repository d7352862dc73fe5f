/*
 * Drives LivePreviewTextureView through one camera frame and checks that the renderer draws it
 * with the flavour set in DZDazzleApplication. It then checks grid sizing and that pause releases
 * the renderer. The renderer's fields are read by reflection, and its work runs on its own GL
 * handler thread, so the test drains that looper before asserting.
 */
package com.obnevex.vizmato.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.widget.FrameLayout;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.encoder.VideoPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LivePreviewTextureViewTest {

    @Test
    public void cameraFramesAreDrawnWithTheActiveFlavour() throws Exception {
        LivePreviewTextureView view = new LivePreviewTextureView(RuntimeEnvironment.getApplication(), null);
        view.setLayoutParams(new FrameLayout.LayoutParams(10, 10));
        // A 4 by 2 preview: both the frame buffer size and the later grid height follow from it.
        view.setPreviewSize(4, 2);
        view.onSurfaceTextureAvailable(new SurfaceTexture(1), 320, 240);
        Object renderer = ReflectionHelpers.getField(view, "renderer");
        Handler gl = ReflectionHelpers.getField(renderer, "glHandler");

        HashMap<String, Object> before = DZDazzleApplication.getmActiveFlavourInfo();
        HashMap<String, Object> flavour = new HashMap<>();
        flavour.put("FLAVOUR_ID", 403);
        flavour.put("FILTER_VIDEO_EFFECT", 0);
        DZDazzleApplication.setmActiveFlavourInfo(flavour);
        // A YUV 4:2:0 frame takes width*height*3/2 bytes, which is 4*2*3/2 = 12 here.
        view.onPreviewFrame(new byte[4 * 2 * 3 / 2], null);
        // The frame is handed to the GL thread, and idling its looper runs the upload and draw
        // before the asserts.
        shadowOf(gl.getLooper()).idle();
        // The playback's state equals the FLAVOUR_ID set above, 403.
        assertEquals(403, ((VideoPlayback) ReflectionHelpers.getField(renderer, "playback")).getState());
        // -1 means no texture, and after a drawn frame the renderer holds one.
        assertNotEquals(-1, (int) (Integer) ReflectionHelpers.getField(renderer, "frameTexture"));

        // A grid item with the camera's aspect: 100 wide, 4:2 gives 50 high.
        view.onGridSize(100, 80, true, true);
        assertEquals(50, view.getLayoutParams().height);

        view.pause();
        // The GL thread's looper ends on release, so joining it (at most 5 s) waits until playback
        // has been cleared.
        gl.getLooper().getThread().join(5000); // releasing ends the GL thread
        assertNull(ReflectionHelpers.getField(renderer, "playback"));
        // Puts back the global flavour saved at the start; this line is not reached if an assert
        // above fails.
        DZDazzleApplication.setmActiveFlavourInfo(before);
    }
}
