/*
 * Turns a numeric effect id into a new Effect, passing the GlContext through. Every call builds a
 * fresh object, and nothing is cached. Ids with no case log a warning and get a PassthroughFilter,
 * so the method never returns null. These include 2, 3, negatives, 49 to 200 and anything above
 * 201.
 */
package com.obnevex.vizmato.effects;

import android.util.Log;

import com.obnevex.vizmato.opengl.GlContext;

public class FilterFactory {
	private static final String TAG = FilterFactory.class.getSimpleName();

	/**
	 * The id here chooses the class only; the id each class hands to its superclass is set in its
	 * own constructor. For example, case 5 builds EdgeFilter, whose constructor passes 4.
	 */
	public static Effect createFilter(int effectId, GlContext glContext) {
		Effect filter;

		switch (effectId){
			case 0: filter = new PassthroughFilter(glContext); break;
			case 1: filter = new PassthroughFilter2(glContext); break;
			case 4: filter = new KernelFilter(glContext); break;
			case 5: filter = new EdgeFilter(glContext); break;
			case 6: filter = new TriStateFilter(glContext); break;
			case 7: filter = new CopyFilter(glContext); break;
			case 8: filter = new InvertFilter(glContext); break;
			case 9: filter = new GrayscaleFilter(glContext); break;
			case 10: filter = new JitterEffect(glContext); break;
			case 11:  filter = new FadeFilter(glContext); break;
			case 12: filter = new RandomFlickerFilter(glContext); break;
			case 13: filter = new ShakeEffect(glContext); break;
			case 14: filter = new BasicFilter(glContext); break;
			case 15: filter = new RectClipFilter(glContext); break;
			case 16: filter = new OrientationFilter(glContext); break;
			case 17: filter = new PulseFilter(glContext); break;
			case 18: filter = new JitterFilter(glContext); break;



			case 19: filter = new RotatingQuadEffect(glContext); break;
			case 20: filter = new BoomFilter(glContext); break;
			case 21: filter = new HeartEffect(glContext); break;
			case 22: filter = new SmileyFilter(glContext); break;
			case 23: filter = new KissEffect(glContext); break;
			case 24: filter = new GridEffect(glContext); break;
			case 25: filter = new OverlayTransformFilter(glContext); break;
			case 26:  filter = new HorrorEffect(glContext); break;
			case 27: filter = new GhostEffect(glContext); break;
			case 28: filter = new FlickerEffect(glContext); break;
			case 29: filter = new PulseEffect(glContext); break;
			case 30: filter = new RandomAlphaEffect(glContext); break;
			case 31: filter = new ShadowOverlayFilter(glContext); break;
			case 32: filter = new PulseScaleEffect(glContext); break;
			case 33: filter = new RandomBrightnessEffect(glContext); break;
			case 34: filter = new LeakEffect(glContext); break;
			case 35: filter = new BasicEffect(glContext); break;
			case 36: filter = new BlinkFilter2(glContext); break;
			case 37: filter = new ShapeMaskFilter(glContext); break;
			case 38: filter = new BlinkFilter(glContext); break;
			case 39: filter = new FlipEffect(glContext); break;
			case 40: filter = new FlareEffect(glContext); break;
			case 41: filter = new LoveYouEffect(glContext); break;
			case 42: filter = new BeMineFilter(glContext); break;


			case 43: filter = new PowFilter(glContext); break;

			case 44: filter = new VdayAnimEffect(glContext); break;
			case 45: filter = new HeartsEffect(glContext); break;
			case 46: filter = new ChristmasAnimEffect(glContext); break;
			case 47: filter = new WishEffect(glContext); break;
			case 48: filter = new GiftEffect(glContext); break;
			// 201 is the only id handled above 48.
			case 201: filter = new TextureOverlayEffect(glContext); break;

			// Falling back instead of throwing means an unknown id still yields a drawable effect,
			// with only the warning to record it.
			default:
				Log.w(TAG, "getFilterNameFromId: Invalid Instant action id " +
						effectId + ", setting to default");
				filter = new PassthroughFilter(glContext); break;
		}
		return filter;

	}
}
