/*
 * Turns a numeric effect id into a new effect object bound to the given render context. Every call
 * builds a fresh instance through a single switch, so nothing is cached or reused between calls,
 * and the id alone decides the class.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.gl.RenderContext;

public class EffectFactory {

    private final static String TAG = EffectFactory.class.getSimpleName();

    /**
     * The case value equals the first id the class passes to Effect, for example 17 for
     * PulseEffect2; case 24 holds MeshOverlay, the second class with id 19. Keep them matched
     * when adding a case.
     */
    public static Effect create(int effectId, RenderContext rc) {
        switch (effectId) {
            case 0:
                // Id 0 builds the same class as the default branch.
                return new TransformedEffect(rc);

            case 1:
                // Only id 1 maps to PassThroughEffect2; id 8 maps to the separate
                // PassThroughEffect class.
                return new PassThroughEffect2(rc);

            // Cases 4 and 5 give classes that pass the same ids, edge kernel and intensity 1.0, so
            // they render alike.
            case 4:
                return new ConvolutionEffect(rc);

            case 5:
                return new EdgeDetectEffect(rc);

            case 6:
                // CycleEffect draws in the POST_DRAW phase, unlike the ConvolutionEffect pair just
                // above it.
                return new CycleEffect(rc);

            case 7:
                return new IdlePassEffect(rc);

            case 8:
                return new PassThroughEffect(rc);

            case 9:
                return new GrayscaleEffect(rc);

            case 10:
                return new JitterOverlay(rc);

            case 11:
                return new PulseEffect(rc);

            case 12:
                return new RandomFlickerEffect(rc);

            case 13:
                return new JitterEffect2(rc);

            case 14:
                return new BasicEffect(rc);

            case 15:
                return new ViewportEffect(rc);

            case 16:
                return new OrientationEffect(rc);

            case 17:
                return new PulseEffect2(rc);

            case 18:
                return new JitterEffect(rc);

            case 19:
                return new MeshWarpEffect(rc);

            case 20:
                // BoomEffect here and MineEffect at 42 both extend OverlayEffectBase and differ
                // only in the texture they load.
                return new BoomEffect(rc);

            case 21:
                return new HeartOverlay(rc);

            case 22:
                return new SmileyEffect(rc);

            case 23:
                return new KissOverlay(rc);

            case 24:
                return new MeshOverlay(rc);

            case 25:
                return new DualOverlayEffect(rc);

            case 26:
                return new BlinkToggleOverlay(rc);

            case 27:
                return new RandomFlashOverlay(rc);

            case 28:
                return new FadeToggleOverlay(rc);

            case 29:
                return new PulseZoomOverlay(rc);

            case 30:
                return new FlickerEffect(rc);

            case 31:
                return new SlideOverlayEffect(rc);

            case 32:
                return new ScalePulse(rc);

            case 33:
                return new RandomShimmerFilter(rc);

            case 34:
                return new RandomOverlayEffect(rc);

            case 35:
                return new RawEffect(rc);

            case 36:
                return new BlinkEffect2(rc);

            case 37:
                return new TileShuffleEffect(rc);

            case 38:
                return new BlinkEffect(rc);

            case 39:
                return new ToggleOrientationOverlay(rc);

            case 40:
                // SweepEffect also draws in the POST_DRAW phase and brings its own geometry.
                return new SweepEffect(rc);

            case 41:
                return new OverlayTextureEffect(rc);

            case 42:
                return new MineEffect(rc);

            case 43:
                return new PowEffect(rc);

            case 44:
                return new ImageSequence(rc);

            case 45:
                return new HeartsOverlay(rc);

            case 46:
                return new ChristmasAnimEffect(rc);

            case 47:
                return new WishOverlay(rc);

            case 48:
                return new GiftOverlay(rc);

            case 201:
                // 201 stands apart from the run 0 to 48, so ids 49 to 200 fall through to the
                // default.
                return new TextureLayer(rc);

            default:
                // Any id without a case, including 2, 3 and negative values, gets
                // TransformedEffect rather than an exception or null, so callers never receive
                // null from here.
                return new TransformedEffect(rc);
        }
    }

}
