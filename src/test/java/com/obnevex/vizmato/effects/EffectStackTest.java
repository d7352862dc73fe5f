/*
 * Robolectric tests that build FilterRenderer instances for many source ids and flavour ids, draw
 * frames through them, and read private state by reflection to check which effect and flavour
 * filter were built and how they animate. The helpers make the flavour map, a renderer with a
 * 640x480 viewport, and one draw call with fixed geometry. get walks superclasses to find a field,
 * and elapse pulls a timer's last tick back so the next draw sees time pass without sleeping.
 * Completion callbacks go into a shared counter, which the frame-sequence test resets for each
 * case.
 */
package com.obnevex.vizmato.effects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.obnevex.vizmato.core.FilterRenderer;
import com.obnevex.vizmato.core.RenderListener;
import com.obnevex.vizmato.effects.overlay.GlEffect;
import com.obnevex.vizmato.opengl.GlDrawable;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.ShapeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Stack A through FilterRenderer, as VideoPlayback drives it, on the host's no-op GL.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectStackTest {

    private static final GlDrawable QUAD = new GlDrawable(ShapeType.FULL_RECTANGLE);
    /**
     * Read column-major as GL does, this scales x by 2 and y by 3 and translates by (0.5, 0.25),
     * so the frame transform passed to draw is never the identity.
     */
    private static final float[] FRAME_MATRIX = {2, 0, 0, 0, 0, 3, 0, 0, 0, 0, 1, 0, 0.5f, 0.25f, 0, 1};

    /**
     * Counts RenderListener calls on this test instance; only the frame-sequence test checks it,
     * and it sets it to zero before each renderer.
     */
    private int completions;
    private final RenderListener listener = () -> completions++;

    private static HashMap<String, Object> flavour(int flavourId, Integer videoEffect) {
        HashMap<String, Object> cookie = new HashMap<>();
        cookie.put("FLAVOUR_ID", flavourId);
        // The video effect key is left out when null, so a test can exercise the renderer's
        // fallback for a missing id, which becomes 500 in the flavour test below.
        if (videoEffect != null) {
            cookie.put("FILTER_VIDEO_EFFECT", videoEffect);
        }
        return cookie;
    }

    private FilterRenderer renderer(int sourceId, int flavourId, int videoEffect) {
        FilterRenderer renderer = new FilterRenderer(sourceId, true, flavour(flavourId, videoEffect), listener);
        // The rect-clip and overlay tests measure display rects against this 640x480 full region.
        renderer.setViewport(640, 480);
        return renderer;
    }

    private static void drawFrame(FilterRenderer renderer) {
        // Every draw uses the identity MVP and the same quad, so any change in the effect's
        // matrices comes from the effect itself.
        renderer.draw(GlUtils.DEFAULT_MATRIX, QUAD.getVertexArray(), 0, QUAD.getVertexCount(), FRAME_MATRIX,
                QUAD.getTexCoordArray(), 7, QUAD.getTexCoordStride());
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object target, String name) throws Exception {
        // Walks up from the runtime class because a field such as effectId or program may be
        // declared in a superclass; a field that no class declares ends in NoSuchFieldException.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // Unlike get, this looks only at the target's own class and does not search superclasses.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static Effect effect(FilterRenderer r) throws Exception {
        return get(r, "currentEffect");
    }

    private static GlEffect flavourFilter(FilterRenderer r) throws Exception {
        return get(r, "videoFilter");
    }

    /** Moves a FrameTimer's last tick back, as if that much wall-clock time had passed. */
    private static void elapse(Object effect, String timerField, long millis) throws Exception {
        Object timer = get(effect, timerField);
        // lastTickMillis is looked up on the timer's own class, so every timer passed here must
        // declare it directly.
        Field last = timer.getClass().getDeclaredField("lastTickMillis");
        last.setAccessible(true);
        last.setLong(timer, last.getLong(timer) - millis);
    }

    @Test
    public void eachSourceIdBuildsItsEffectAndDrawsThroughEachFlavour() throws Exception {
        // 51 ids: 0 through 48, then 201 and 60; ids 49 and 50 of the array are overwritten by the
        // last two.
        int[] sources = new int[51];
        for (int i = 0; i <= 48; i++) sources[i] = i;
        sources[49] = 201;
        sources[50] = 60;
        for (int source : sources) {
            FilterRenderer r = renderer(source, 0, 500);
            Effect e = effect(r);
            // Each case builds the class passing its own id, except 5 (the edge kernel, id 4) and
            // 24 (the grid warp, id 19); ids without a case fall back to the pass-through (0).
            int expected = source == 5 ? 4 : source == 24 ? 19 : (source == 2 || source == 3 || source == 60) ? 0 : source;
            assertEquals("source " + source, expected, e.effectId);
            assertNotNull("program of source " + source, e.program);
            assertNotEquals(0, e.program.handle);
            drawFrame(r);
            drawFrame(r);
            // After two draws the renderer still asks for another frame for every source id.
            assertTrue("still rendering " + source, (Boolean) get(r, "needsRender"));
            // isPostDraw must agree with the effect's own draw phase.
            assertEquals(e.getDrawPhase() == DrawPhase.POST_DRAW, r.isPostDraw());
            r.release();
            // After release the duration reads -1.
            assertEquals(-1, r.getDuration());
        }
        // Each row holds the flavour id, the video effect id put in the map, and the id the
        // flavour filter must end with. For example {400, 504, 500} shows video effect 504 under
        // flavour 400 ending as 500, {408, 0, 518} shows flavour 408 building 518, and {409, 0,
        // 500} shows a fallback to 500.
        int[][] flavours = {{0, 0, 500}, {400, 502, 502}, {400, 503, 503}, {400, 504, 500}, {400, 506, 506},
                {400, 509, 509}, {400, 510, 510}, {400, 511, 511}, {400, 512, 512}, {400, 513, 513}, {400, 514, 514},
                {400, 515, 515}, {400, 516, 516}, {400, 517, 500}, {401, 0, 401}, {402, 0, 402}, {403, 0, 403},
                {404, 0, 404}, {405, 0, 405}, {406, 0, 406}, {407, 0, 407}, {408, 0, 518}, {409, 0, 500}};
        for (int[] f : flavours) {
            // Each flavour is tried over a plain source (0) and two others (20, 45), and both the
            // filter and the effect must have a program.
            for (int source : new int[]{0, 20, 45}) {
                FilterRenderer r = renderer(source, f[0], f[1]);
                GlEffect filter = flavourFilter(r);
                String what = "flavour " + f[0] + "/" + f[1] + " on " + source;
                assertEquals(what, f[2], (int) (Integer) get(filter, "effectId"));
                assertNotNull(what, get(filter, "program"));
                assertNotNull(what, effect(r).program);
                drawFrame(r);
                drawFrame(r);
                assertTrue(what, (Boolean) get(r, "needsRender"));
                assertEquals(f[0], r.getFlavourId());
                r.release();
            }
        }
    }

    @Test
    public void sourceTransformIsACopyUntilTheEffectMovesIt() throws Exception {
        FilterRenderer r = renderer(0, 0, 500);
        drawFrame(r);
        // Source 0 leaves the effect's MVP equal, value for value, to the identity passed to draw.
        assertArrayEquals(GlUtils.DEFAULT_MATRIX, effect(r).mvpMatrix, 0f);

        // The overlay transform turns 0.1 rad per draw and scales 1.35.
        r.setSourceId(25);
        Effect e = effect(r);
        for (int i = 0; i < 3; i++) drawFrame(r);
        // Three draws at 0.1 rad each add up to 0.3.
        assertEquals(0.3f, e.rotation, 1e-5f);
        assertNotEquals(GlUtils.DEFAULT_MATRIX[0], e.mvpMatrix[0], 1e-3f);
    }

    @Test
    public void overlaysZoomFromFarAwayAtMostThreeStepsAFrame() throws Exception {
        for (int source : new int[]{20, 21, 22, 23, 41, 42, 43, 47}) {
            FilterRenderer r = renderer(source, 0, 500);
            Effect e = effect(r);
            // Each overlay source starts at zoom2 = 100.
            assertEquals(100f, (Float) get(e, "zoom2"), 0f);
            drawFrame(r);
            elapse(e, "ticker", 1000);
            drawFrame(r);
            // With 1000 ms between the two draws, zoom2 has been divided by 1.7, 1.69 and 1.68,
            // giving about 20.72.
            assertEquals("source " + source, 100f / 1.7f / 1.69f / 1.68f, (Float) get(e, "zoom2"), 1e-3f);
            assertNotEquals(0, (int) (Integer) get(e, "overlayTexture"));
        }
    }

    private static Object[][] concat(Object[][] a, Object[][] b) {
        // copyOf leaves the tail as nulls, and arraycopy then fills it with b.
        Object[][] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void animatedEffectsStepOncePerTimerTick() throws Exception {
        // source, its timer ("" = steps on every draw), the animated value, its value after each
        // draw; the first draw ticks at once, each later one after its interval has passed.
        Object[][] rules = {
                {6, "ticker", "frameIndex", 1f, 2f, 0f, 1f},
                {11, "fadeTicker", "fadeLevel", 1f, 1.1f, 1.2f},
                {17, "ticker", "scaleX", 1f, 1.1f, 1.2f},
                {26, "ticker", "alpha", 0f, 0f, 1f, 1f, 0f},
                {28, "ticker", "cValueLevel", 1f, 0f, 1f},
                {29, "ticker", "scale", 1.6f, 1f, 1.6f},
                {32, "pulseTimer", "scale", 1.1f, 1.1f, 1.1f, 1.4f, 1.4f, 1.4f, 1f},
                {36, "", "opacity", 1f, 1f, 0f, 0f, 1f},
                {38, "blinkTicker", "blinkValue", 1f, 0f, 1f},
                {39, "ticker", "flipState", 1f, 0f, 1f}};
        // Flavours (ids from 400) step the same way.
        Object[][] flavourRules = {
                {405, "frameTimer", "frameIndex", 1f, 2f, 3f, 4f, 5f, 0f},
                {407, "phaseTimer", "phase", 1f, 2f, 3f, 4f, 0f}};
        for (Object[] rule : concat(rules, flavourRules)) {
            int id = (Integer) rule[0];
            // Ids below 400 are built as sources with flavour 0 and video effect 500; ids from 400
            // are built as flavours over source 0.
            FilterRenderer r = id < 400 ? renderer(id, 0, 500) : renderer(0, id, 0);
            Object e = id < 400 ? effect(r) : flavourFilter(r);
            for (int i = 3; i < rule.length; i++) {
                // Before each draw after the first, the named timer is pulled 5000 ms back so that
                // draw ticks. With "" the draws run back to back; for source 36, opacity still
                // goes 1, 1, 0, 0, 1.
                if (i > 3 && !rule[1].equals("")) elapse(e, (String) rule[1], 5000);
                drawFrame(r);
                // The field is read as a Number and compared as a float, so int and float fields
                // share one table.
                assertEquals("source " + rule[0] + " draw " + (i - 2), (Float) rule[i],
                        ((Number) get(e, (String) rule[2])).floatValue(), 1e-4f);
            }
        }
    }

    @Test
    public void frameSequencesLastTheirFramesAndReportTheEnd() throws Exception {
        // (frames - 1 + 4) / 20 fps, whole seconds, in microseconds.
        int[][] sequences = {{44, 5}, {45, 5}, {46, 3}, {48, 5}};
        for (int[] s : sequences) {
            // The counter is shared, so each sequence starts it again from zero.
            completions = 0;
            FilterRenderer r = renderer(s[0], 0, 500);
            // Whole seconds become microseconds here, for example 5 becomes 5000000.
            assertEquals(s[1] * 1000000L, r.getDuration());
            drawFrame(r);
            assertEquals(0, completions);
            elapse(effect(r), "ticker", 2000);
            drawFrame(r);
            assertEquals(0, completions);
            // 2 s at 20 fps is frame 40 (a slow host may add a frame or two).
            int frame = get(effect(r), "currentFrame");
            assertTrue("frame " + frame, frame >= 40 && frame < 45);
            // Ten more seconds pass the end of every listed sequence, so the next draw reports
            // exactly one completion.
            elapse(effect(r), "ticker", 10000);
            drawFrame(r);
            assertEquals("source " + s[0], 1, completions);
        }
    }

    @Test
    public void rectClipPadsOnlyTheSideOffTheCurrentRegion() throws Exception {
        FilterRenderer r = renderer(15, 0, 500);
        r.setRegion(0, -40, 640, 480);
        drawFrame(r);
        // The region starts 40 above the top, so only the 440 rows inside the 480-high view are
        // shown.
        assertEquals(440, r.getDisplayRect().height());
        // A later region off the left edge only is copied at its full height.
        r.setRegion(-30, 0, 640, 480);
        drawFrame(r);
        // 640 - 30 = 610 wide, while the height returns to 480 and does not keep the earlier
        // 40-row clip.
        assertEquals(610, r.getDisplayRect().width());
        assertEquals(480, r.getDisplayRect().height());
    }

    @Test
    public void changingFlavourOrSourceRebuildsOnlyThatPart() throws Exception {
        FilterRenderer r = renderer(20, 402, 0);
        Effect effect = effect(r);
        GlEffect filter = flavourFilter(r);

        // Setting the same flavour id again keeps the same filter object.
        r.setFlavour(flavour(402, null));
        assertSame(filter, flavourFilter(r));
        // A different flavour id replaces the filter but keeps the effect and its program.
        r.setFlavour(flavour(405, null));
        assertSame(effect, effect(r));
        assertNotEquals(filter, flavourFilter(r));
        assertNotNull(effect.program);

        // Flavour 400 rebuilds every time; a missing video effect id falls back to 500.
        filter = flavourFilter(r);
        r.setFlavour(flavour(400, 510));
        GlEffect custom = flavourFilter(r);
        assertEquals(510, (int) (Integer) get(custom, "effectId"));
        r.setFlavour(flavour(400, null));
        assertNotEquals(custom, flavourFilter(r));
        assertEquals(500, (int) (Integer) get(flavourFilter(r), "effectId"));
        assertSame(effect, effect(r));

        filter = flavourFilter(r);
        // setSourceId returns false for the current id and true for a new one.
        assertFalse(r.setSourceId(20));
        assertSame(effect, effect(r));
        assertTrue(r.setSourceId(38));
        assertNotEquals(effect, effect(r));
        assertSame(filter, flavourFilter(r));
        // The kept filter's stage now points at the new effect.
        assertSame(effect(r), get(filter, "stage"));
        // The replaced effect has released its program.
        assertNull(effect.program);
        drawFrame(r);
        assertTrue((Boolean) get(r, "needsRender"));
    }

    @Test
    public void overlayLayerDrawsTheTimelineEffect() throws Exception {
        FilterRenderer r = renderer(0, 0, 500);
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        com.obnevex.multimedia.timeline.Effect text = new com.obnevex.multimedia.timeline.Effect(picture, 10, 30, 1f);
        text.setActive(true);

        r.setOverlay(text);
        // An overlay set before any overlay type creates no layer.
        assertNull(get(r, "overlayEffect"));
        r.setOverlayType(1);
        TextureOverlayEffect layer = get(r, "overlayEffect");
        // Overlay type 1 builds a TextureOverlayEffect with id 201.
        assertEquals(201, layer.effectId);
        // The overlay is set again once the layer exists, so the layer takes the picture and gets
        // a texture id other than -1.
        r.setOverlay(text);
        assertSame(text, get(layer, "textureSource"));
        assertNotEquals(-1, (int) (Integer) get(layer, "textureId"));
        drawFrame(r);
        // The layer is never turned, and the region is restored after its own viewport.
        assertEquals(0f, layer.rotation, 0f);
        assertEquals(0, r.getDisplayRect().left);
        assertEquals(640, r.getDisplayRect().width());

        // Another source deactivates the first; suspending drops the overlay and blocks new ones.
        com.obnevex.multimedia.timeline.Effect other = new com.obnevex.multimedia.timeline.Effect(picture, 0, 0, 1f);
        r.setOverlay(other);
        assertFalse(text.isActive());
        r.setSuspended(true);
        assertNull(get(layer, "textureSource"));
        r.setOverlayType(1);
        // While suspended, asking for type 1 leaves the type at 200.
        assertEquals(200, (int) (Integer) get(r, "overlayType"));
    }
}
