/*
 * Maps an integer effect id to a new GlFilter bound to the given RenderContext. Most ids map
 * directly to one filter class. Id 400 defers to a second switch keyed on overlayOpacityInt, which
 * chooses one of eleven overlay or tint filters. An unmatched value in either switch yields a
 * PassthroughFilter, so the caller always gets a newly created, non-null filter.
 */
package com.obnevex.vizmato_framework.effect2;

import com.obnevex.vizmato_framework.gl.RenderContext;

public class EffectFactory {
    private static final String TAG = EffectFactory.class.getSimpleName();

    /**
     * overlayOpacityInt is read only when effect is 400 and is ignored for every other id. For
     * example, createEffect(400, 511, ctx) returns an EpicEffect, and createEffect(400, 500, ctx)
     * returns a PassthroughFilter.
     */
    public static GlFilter createEffect(int effect, int overlayOpacityInt, RenderContext renderContext) {
        switch (effect) {
            case 0:
                return new PassthroughFilter(renderContext);

            case 401:
                return new MetalChaplinFilter(renderContext);

            case 400:
                return createOverlayEffect(overlayOpacityInt, renderContext);

            case 402:
                return new HauntedEffect(renderContext);

            case 403:
                return new EightMmEffect(renderContext);

            case 404:
                return new FunnyTalksEffect(renderContext);

            case 405:
                return new HipHopEffect(renderContext);

            case 406:
                return new ScifiOverlayEffect(renderContext);

            case 407:
                return new LightLeakFilter(renderContext);

            case 408:
                return new ChristmasSnowfallFilter(renderContext);

        }
        // Any id without a case, such as 409 or a negative value, lands here and gets the same
        // filter class as id 0.
        return new PassthroughFilter(renderContext);
    }

    /**
     * The parameter is matched as an id (502 to 516, with gaps), not used as an opacity amount.
     * Values outside the listed cases fall to the default.
     */
    private static GlFilter createOverlayEffect(int overlayOpacityInt, RenderContext renderContext) {
        switch (overlayOpacityInt) {
            case 502:
                return new Haunted1Effect(renderContext);
            case 503:
                return new NostalgiaFilter(renderContext);
            case 506:
                return new SepiaFilter(renderContext);
            case 509:
                return new NoirFilter(renderContext);
            case 510:
                return new BlockbusterOverlayFilter(renderContext);
            case 511:
                return new EpicEffect(renderContext);
            case 512:
                return new OldSchoolFilter(renderContext);
            case 513:
                return new Tmap70sEffect(renderContext);
            case 514:
                return new CineFilter(renderContext);
            case 515:
                return new SepiaOverlayFilter(renderContext);
            case 516:
                return new Overlay516Filter(renderContext);
            default:
                return new PassthroughFilter(renderContext);
        }
    }
}
