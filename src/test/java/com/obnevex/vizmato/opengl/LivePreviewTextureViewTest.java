package com.obnevex.vizmato.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.widget.FrameLayout;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.core.FilterRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LivePreviewTextureViewTest {

    private static Object field(LivePreviewTextureView view, String name) throws Exception {
        Field f = LivePreviewTextureView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view);
    }

    @Test
    public void cameraFramesAreDrawnWithTheActiveFlavour() throws Exception {
        LivePreviewTextureView view = new LivePreviewTextureView(RuntimeEnvironment.getApplication(), null);
        view.setLayoutParams(new FrameLayout.LayoutParams(10, 10));
        view.setPreviewSize(4, 2);
        view.onSurfaceTextureAvailable(new SurfaceTexture(1), 320, 240);
        Handler gl = (Handler) field(view, "glHandler");
        shadowOf(gl.getLooper()).idle();
        FilterRenderer renderer = (FilterRenderer) field(view, "renderer");
        assertEquals(0, renderer.getFlavourId());

        HashMap<String, Object> before = DZDazzleApplication.getmActiveFlavourInfo();
        HashMap<String, Object> flavour = new HashMap<>();
        flavour.put("FLAVOUR_ID", 403);
        flavour.put("FILTER_VIDEO_EFFECT", 0);
        DZDazzleApplication.setmActiveFlavourInfo(flavour);
        view.onPreviewFrame(new byte[4 * 2 * 3 / 2], null);
        shadowOf(gl.getLooper()).idle();
        assertEquals(403, renderer.getFlavourId());
        assertNotEquals(-1, (int) (Integer) field(view, "frameTexture"));

        // A grid item with the camera's aspect: 100 wide, 4:2 gives 50 high.
        view.onGridSize(100, 80, true, true);
        assertEquals(50, view.getLayoutParams().height);

        view.pause();
        gl.getLooper().getThread().join(5000); // releasing ends the GL thread
        assertNull(field(view, "renderer"));
        DZDazzleApplication.setmActiveFlavourInfo(before);
    }
}
