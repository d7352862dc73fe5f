/*
 * Maps numeric IDs to effect instances. createFlavour() switches on flavourId, and only flavour
 * 400 consults filterId through createCustomFilter(). On either level, each unknown ID is logged
 * as an error and replaced by a PassThroughFilter, so both methods always return a new, non-null
 * effect.
 */
package com.obnevex.vizmato.effects.overlay;

import android.util.Log;

import com.obnevex.vizmato.opengl.GlContext;

public class FilterFactory {
    private static final String TAG = FilterFactory.class.getSimpleName();

    /**
     * filterId is ignored unless flavourId is 400. For example, (400, 511) yields an EpicFilter,
     * while (403, 511) yields an EightMmFilter.
     */
    public static GlEffect createFlavour(final int flavourId, final int filterId, final GlContext context) {
        GlEffect filter;

        switch (flavourId) {
            // Flavour 0 and any unlisted flavour both produce a PassThroughFilter; only the
            // default branch also logs the ID.
            case 0:
                filter = new PassThroughFilter(context);
                break;
            case 400:
                filter = createCustomFilter(filterId, context);
                break;
            case 401:
                filter = new MetalChaplinEffect(context);
                break;
            case 402:
                filter = new HauntedFilter(context);
                break;
            case 403:
                filter = new EightMmFilter(context);
                break;
            case 404:
                filter = new FunnyTalksFilter(context);
                break;
            case 405:
                filter = new HipHopFilter(context);
                break;
            case 406:
                filter = new SciFiOverlayEffect(context);
                break;
            case 407:
                filter = new LightLeakFilter(context);
                break;
            case 408:
                filter = new SnowfallEffect(context);
                break;
            // This fallback keeps callers from receiving null for an unknown flavour.
            default: {
                Log.e(TAG, "getFlavourNameFromId: invalid flavourId: " + flavourId);
                filter = new PassThroughFilter(context);
                break;
            }
        }

        return filter;
    }

    /**
     * Serves only the custom flavour. Unlisted filter IDs, such as 504 or 505, fall back to
     * PassThroughFilter after an error log.
     */
    private static GlEffect createCustomFilter(final int filterId, final GlContext context) {

        GlEffect filter;

        switch (filterId) {
            case 502:
                filter = new HauntedEffect(context);
                break;
            case 503:
                filter = new NostalgiaFilter(context);
                break;
            case 506:
                filter = new SepiaFilter(context);
                break;
            case 509:
                filter = new NoirFilter(context);
                break;
            case 510:
                filter = new BlockbusterEffect(context);
                break;
            case 511:
                filter = new EpicFilter(context);
                break;
            case 512:
                filter = new OldSchoolFilter(context);
                break;
            case 513:
                filter = new Retro70sEffect(context);
                break;
            case 514:
                filter = new CineEffect(context);
                break;
            case 515:
                filter = new SepiaEffect(context);
                break;
            case 516:
                filter = new EightmmEffect(context);
                break;
            default: {
                Log.e(TAG, "getFilterNameFromId: invalid filterID: " + filterId +
                    " for custom flavour ");
                filter = new PassThroughFilter(context);
                break;
            }
        }
        return filter;
    }


}
