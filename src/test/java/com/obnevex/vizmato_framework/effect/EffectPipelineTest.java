/*
 * Builds EffectPipeline instances from a source id and a flavour map, sizes them, draws frames
 * with a default quad, and inspects private state such as effect, chain, ready and texture ids by
 * reflection. The tests cover building and drawing the listed sources and flavours and the
 * overlays that bind a texture. They also cover the output texture of a capturing flavour, what
 * changeFilter and reconfigure rebuild, and the overlay layer. The last checks are completion
 * reported through the RenderCallback and, through a GLES20 shadow, that release deletes each
 * texture made.
 */
package com.obnevex.vizmato_framework.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.obnevex.multimedia.timeline.Effect;
import com.obnevex.vizmato_framework.effect.overlay.TextureLayer;
import com.obnevex.vizmato_framework.effect2.GlFilter;
import com.obnevex.vizmato_framework.gl.DrawParams;
import com.obnevex.vizmato_framework.gl.GlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** EffectPipeline as a host drives it: build, draw frames, change the source and flavour. */
@RunWith(RobolectricTestRunner.class)
public class EffectPipelineTest {

    /**
     * The source ids that the build test and the release test loop over: 0 through 48, and 201.
     */
    private static final int[] SOURCE_IDS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47,
            48, 201};
    /**
     * One default quad supplies the vertices and texture coordinates for every draw.
     */
    private final DrawParams quad = DrawParams.createDefault();
    /**
     * JUnit makes a new instance for each test, so this count starts at 0 in each test and counts
     * only that test's callbacks.
     */
    private int completions;
    private final RenderCallback callback = () -> completions++;

    /**
     * FLAVOUR_ID is always set, but FILTER_VIDEO_EFFECT only when it is not null, so reconfigure
     * can also be given a map without that key.
     */
    private static HashMap<String, Object> flavour(int flavourId, Integer videoEffect) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("FLAVOUR_ID", flavourId);
        if (videoEffect != null) {
            params.put("FILTER_VIDEO_EFFECT", videoEffect);
        }
        return params;
    }

    /**
     * Every pipeline here is built with true and the shared counting callback. setSizes is called
     * before any draw, with 640x360 and 1280x720.
     */
    private EffectPipeline pipeline(int sourceId, HashMap<String, Object> params) {
        EffectPipeline pipeline = new EffectPipeline(sourceId, true, params, callback);
        pipeline.setSizes(640, 360, 1280, 720);
        return pipeline;
    }

    /**
     * The 12 ms sleep after each draw lets time-driven effects see wall-clock time pass between
     * frames. The draw arguments are the same on every frame.
     */
    private void drawFrames(EffectPipeline pipeline, int frames) throws InterruptedException {
        for (int i = 0; i < frames; i++) {
            pipeline.draw(GlUtils.DEFAULT_MATRIX, quad.vertices, 0, 4, GlUtils.DEFAULT_MATRIX, quad.texCoords, 7, 8);
            Thread.sleep(12);
        }
    }

    /**
     * Climbs the superclass chain until a class declares the field. Once getSuperclass returns
     * null, it rethrows the last NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) throw e;
            }
        }
    }

    /**
     * The cast unboxes the value, so a null or non-Integer field fails here with an exception.
     */
    private static int intField(Object owner, String name) throws Exception {
        return (Integer) field(owner, name);
    }

    @Test
    public void everySourceIdBuildsItsEffectAndDrawsFrames() throws Exception {
        // Each source is drawn three times and must then be ready. Its effect's effectId must
        // match the expected mapping, and getFilterId must return the id that was asked for.
        for (int id : SOURCE_IDS) {
            EffectPipeline pipeline = pipeline(id, flavour(0, 500));
            drawFrames(pipeline, 3);
            Object effect = field(pipeline, "effect");
            assertTrue("ready after drawing " + id, (Boolean) field(pipeline, "ready"));
            int effectId = intField(effect, "effectId");
            // the factory gives each id the class that reports it; 5 and 24 are the second classes of
            // ids 4 and 19, and unknown ids fall back to effect 0
            int expected = id == 5 ? 4 : id == 24 ? 19 : (id == 2 || id == 3) ? 0 : id;
            assertEquals("effect for source " + id, expected, effectId);
            // getFilterId returns the requested id, not the built effect's id; for source 24 it
            // returns 24 even though effectId is 19.
            assertEquals(id, pipeline.getFilterId());
            pipeline.release();
        }
    }

    @Test
    public void theSixOverlaysThatBindATextureLoadIt() throws Exception {
        // Each pair is a source id and the name of its texture field. No frame is drawn, so the
        // texture must already have a positive GL name after construction and setSizes.
        String[][] overlays = {{"26", "_texture"}, {"27", "_texture"}, {"31", "overlayTexture"},
                {"34", "textureId"}, {"37", "textureId"}, {"40", "textureId"}};
        for (String[] o : overlays) {
            EffectPipeline pipeline = pipeline(Integer.parseInt(o[0]), flavour(0, 500));
            assertTrue("texture of effect " + o[0], intField(field(pipeline, "effect"), o[1]) > 0);
        }
    }

    @Test
    public void everyFlavourIdBuildsItsFilterAndDrawsFrames() throws Exception {
        // Each row is a flavour id, a video effect id and the expected simple class name of the
        // chain. With flavour 400 the chain depends on the video effect, for example 506 gives
        // SepiaFilter and 500 gives PassthroughFilter, while the unknown flavour 999 also gives
        // PassthroughFilter.
        Object[][] flavours = {{0, 500, "PassthroughFilter"}, {401, 500, "MetalChaplinFilter"},
                {402, 500, "HauntedEffect"}, {403, 500, "EightMmEffect"}, {404, 500, "FunnyTalksEffect"},
                {405, 500, "HipHopEffect"}, {406, 500, "ScifiOverlayEffect"}, {407, 500, "LightLeakFilter"},
                {408, 500, "ChristmasSnowfallFilter"}, {400, 500, "PassthroughFilter"}, {400, 502, "Haunted1Effect"},
                {400, 503, "NostalgiaFilter"}, {400, 506, "SepiaFilter"}, {400, 509, "NoirFilter"},
                {400, 510, "BlockbusterOverlayFilter"}, {400, 511, "EpicEffect"}, {400, 512, "OldSchoolFilter"},
                {400, 513, "Tmap70sEffect"}, {400, 514, "CineFilter"}, {400, 515, "SepiaOverlayFilter"},
                {400, 516, "Overlay516Filter"}, {999, 500, "PassthroughFilter"}};
        for (Object[] f : flavours) {
            // a post-draw source (20) takes the capture-only first frame, a pre-draw one (0) does not
            for (int source : new int[]{0, 20}) {
                EffectPipeline pipeline = pipeline(source, flavour((Integer) f[0], (Integer) f[1]));
                drawFrames(pipeline, 3);
                GlFilter chain = (GlFilter) field(pipeline, "chain");
                assertEquals("flavour " + f[0] + "/" + f[1], f[2], chain.getClass().getSimpleName());
                assertTrue((Boolean) field(pipeline, "ready"));
                // The initialized flag is checked only on chains other than PassthroughFilter,
                // after three frames.
                if (!"PassthroughFilter".equals(f[2])) {
                    assertTrue("past the first frame", (Boolean) field(chain, "initialized"));
                }
                // The getters return the ids from the params map, checked for both source 0 and
                // source 20.
                assertEquals(f[0], pipeline.getFlavourId());
                assertEquals(f[1], pipeline.getVideoEffectId());
            }
        }
    }

    @Test
    public void aCapturingFlavourLeavesItsFrameAsTheOutputTexture() throws Exception {
        // With the post-draw source 20 and flavour 401, getTexture returns -1 before any draw and
        // a positive texture name after a single frame.
        EffectPipeline pipeline = pipeline(20, flavour(401, 500));
        assertEquals(-1, pipeline.getTexture());
        drawFrames(pipeline, 1);
        assertTrue(pipeline.getTexture() > 0);
    }

    @Test
    public void changeFilterRebuildsOnlyANewSource() throws Exception {
        EffectPipeline pipeline = pipeline(20, flavour(401, 500));
        Object effect = field(pipeline, "effect");
        Object chain = field(pipeline, "chain");
        // Asking for the current source id returns false and keeps the same effect object.
        assertFalse(pipeline.changeFilter(20));
        assertSame(effect, field(pipeline, "effect"));

        // A new id returns true and builds that source's effect, here MineEffect for 42. The
        // existing chain is kept and now holds the new effect as its source, and source 42 reports
        // post-draw.
        assertTrue(pipeline.changeFilter(42));
        Object changed = field(pipeline, "effect");
        assertEquals("MineEffect", changed.getClass().getSimpleName());
        assertSame("the flavour stays and takes the new source", chain, field(pipeline, "chain"));
        assertSame(changed, field(chain, "source"));
        assertTrue(pipeline.isPostDraw());
        drawFrames(pipeline, 2);
        assertTrue((Boolean) field(pipeline, "ready"));
    }

    @Test
    public void reconfigureRebuildsTheFlavourWhenItChangesOrIsTheOverlayFlavour() throws Exception {
        EffectPipeline pipeline = pipeline(7, flavour(402, 500));
        Object effect = field(pipeline, "effect");
        Object chain = field(pipeline, "chain");
        // Same flavour 402 with another video effect: the chain is kept and the new video effect
        // id is not taken, so getVideoEffectId still returns 500.
        pipeline.reconfigure(flavour(402, 503));
        assertSame("same flavour: nothing rebuilt", chain, field(pipeline, "chain"));
        assertEquals(500, pipeline.getVideoEffectId());

        // Moving to flavour 400 with 511 builds EpicEffect around the same source effect object.
        pipeline.reconfigure(flavour(400, 511));
        Object epic = field(pipeline, "chain");
        assertEquals("EpicEffect", epic.getClass().getSimpleName());
        assertSame("the source is kept", effect, field(epic, "source"));

        // Flavour 400 again, now with no video effect key, builds a new PassthroughFilter, after
        // which getVideoEffectId returns 500.
        pipeline.reconfigure(flavour(400, null));
        assertNotSame("400 always rebuilds", epic, field(pipeline, "chain"));
        assertEquals("PassthroughFilter", field(pipeline, "chain").getClass().getSimpleName());
        assertEquals(500, pipeline.getVideoEffectId());
        drawFrames(pipeline, 2);
        assertTrue((Boolean) field(pipeline, "ready"));
    }

    @Test
    public void theOverlayLayerTakesATimelineEffect() throws Exception {
        EffectPipeline pipeline = pipeline(0, flavour(0, 500));
        // The sticker is a 40x20 bitmap, given 10, 30 and 0.5f.
        Effect sticker = new Effect(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 10, 30, 0.5f);
        pipeline.setOverlay(sticker);
        // With the overlay type still at its starting value, setOverlay builds no layer.
        assertEquals("no layer while the type is 200", null, field(pipeline, "overlayEffect"));

        // setOverlayType(1) creates a TextureLayer and leaves overlay null, so the sticker set
        // earlier was not kept and has to be set again.
        pipeline.setOverlayType(1);
        TextureLayer layer = (TextureLayer) field(pipeline, "overlayEffect");
        assertEquals(null, field(pipeline, "overlay"));
        pipeline.setOverlay(sticker);
        assertSame(sticker, field(layer, "source"));
        // A positive bitmapTexture shows the sticker's bitmap was uploaded to a GL texture when it
        // was set.
        assertTrue(intField(layer, "bitmapTexture") > 0);
        // The sticker's width becomes 1280 even though its bitmap is 40 pixels wide.
        assertEquals("sized to the layer's bounds", 1280f, sticker.getWidth(), 0f);

        // an active (changed) source is pushed again once, and its flag cleared
        int texture = intField(layer, "bitmapTexture");
        sticker.setActive(true);
        pipeline.setOverlay(sticker);
        assertFalse(sticker.isActive());
        // A different texture name shows that the bitmap was uploaded into a new texture.
        assertNotEquals(texture, intField(layer, "bitmapTexture"));
        drawFrames(pipeline, 2);
        assertTrue((Boolean) field(pipeline, "ready"));
    }

    @Test
    public void aFinishedSequenceReportsThroughTheCallback() throws Exception {
        // Source 46 keeps frameNumber in the superclass of its effect class, hence getSuperclass
        // before getDeclaredField.
        EffectPipeline pipeline = pipeline(46, flavour(0, 500));
        Object effect = field(pipeline, "effect");
        Field frame = effect.getClass().getSuperclass().getDeclaredField("frameNumber");
        frame.setAccessible(true);
        // Ten draws with 12 ms sleeps take at least 120 ms, about 2 frames at 20 a second: the
        // sequence advances without reaching its end.
        drawFrames(pipeline, 10);
        int played = frame.getInt(effect);
        assertTrue("frames advance at 20 a second", played >= 1 && played < 70);
        assertEquals(0, completions);
        // Setting frameNumber to 70 moves the sequence close to its end, so the following 6 draws
        // run it out and the callback fires at least once.
        frame.setInt(effect, 70);
        drawFrames(pipeline, 6);
        assertTrue(completions > 0);
    }

    /** Robolectric's GL, noting each texture made and deleted. */
    @Implements(GLES20.class)
    public static class TextureLog extends ShadowGLES20 {
        /**
         * These are static because the shadowed GLES20 methods are static; the test clears both
         * sets before each source.
         */
        static final Set<Integer> made = new HashSet<>();
        static final Set<Integer> deleted = new HashSet<>();

        @Implementation
        protected static void glGenTextures(int n, int[] textures, int offset) {
            // Robolectric's own implementation still hands out the texture names; they are
            // recorded only after that.
            ShadowGLES20.glGenTextures(n, textures, offset);
            for (int i = 0; i < n; i++) made.add(textures[offset + i]);
        }

        @Implementation
        protected static void glDeleteTextures(int n, int[] textures, int offset) {
            // A deletion is recorded here and not passed on to Robolectric.
            for (int i = 0; i < n; i++) deleted.add(textures[offset + i]);
        }
    }

    @Test
    @Config(shadows = TextureLog.class)
    public void everySourceDeletesTheTexturesItMadeOnRelease() throws Exception {
        // Gathers each source whose made textures are not all in the deleted set; a leak in
        // sources 7 and 9 would read " 7 9" in the failure.
        StringBuilder leaking = new StringBuilder();
        for (int id : SOURCE_IDS) {
            TextureLog.made.clear();
            TextureLog.deleted.clear();
            EffectPipeline pipeline = pipeline(id, flavour(0, 500));
            drawFrames(pipeline, 3);
            pipeline.release();
            if (!TextureLog.deleted.containsAll(TextureLog.made)) leaking.append(' ').append(id);
        }
        assertEquals("sources that keep a texture", "", leaking.toString());
    }
}
