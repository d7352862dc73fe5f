/*
 * Splits RULES into rows of flavour id, source id, field name, low and high, and builds an
 * EffectPipeline at 1280x720 for each row. It draws 40 frames and reads the named field by
 * reflection after each one. Each value read must fall within low and high, with 1e-4 of slack.
 * The distinct values are gathered in a TreeSet: a fixed value must show exactly one, and a ranged
 * value more than one.
 */
package com.obnevex.vizmato_framework.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnevex.vizmato_framework.gl.DrawParams;
import com.obnevex.vizmato_framework.gl.GlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * The animation rules of the source effects and flavours: each value an effect animates stays in
 * its range while frames are drawn (about half a second at 80 fps) and moves; fixed values stay.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectAnimationTest {

    // flavour id, source id, field, low, high; low == high means a fixed value
    private static final String RULES = ""
            + "0 4 intensity 1.0 1.0; 0 6 phase 0.0 2.0; 0 10 jitterOffset -0.2 0.2; 0 11 cValue 1.0 6.0; "
            + "0 13 jitterOffset -0.1 0.1; 0 17 pulseLevel 1.0 7.0; 0 18 scale 1.35 1.35; "
            + "0 18 rotation -0.10472 0.10472; 0 18 translateX -0.2 0.2; 0 20 scale2 1.5 100.0; "
            + "0 25 rotation 0.0 10.0; 0 26 _alpha 0.0 1.0; 0 27 _alpha 0.2 0.7; 0 28 cValue 0.0 1.0; "
            + "0 29 scale 1.0 1.6; 0 30 flickerValue 0.0 0.8; 0 31 offset -1.5 1.2; 0 32 scale3 1.0 1.4; "
            + "0 33 randomStrength 0.02 0.5; 0 34 intensity 0.0 1.0; 0 36 alpha 0.0 1.0; "
            + "0 37 shuffleH 0.0 2.0; 0 38 blinkValue 0.0 1.0; 0 39 cValue 0.0 1.0; 0 40 sweepOffset -1.5 1.5; "
            + "401 0 noiseOpacity 0.0 0.5; 401 0 noiseTranslate -1.0 1.0; 403 0 noiseOpacity 0.0 0.5; "
            + "403 0 noiseOffsetH -1.0 1.0; 405 0 translateX 0.0 2.0; 406 0 angle 0.0 10.0; ";

    @Test
    public void animatedValuesMoveWithinTheirRanges() throws Exception {
        DrawParams quad = DrawParams.createDefault();
        // RULES ends in "; ", so split leaves an empty element last, which String.split drops;
        // every row then has exactly five parts.
        for (String row : RULES.split("; ")) {
            // For example "0 18 rotation -0.10472 0.10472" gives the field "rotation" with low
            // -0.10472 and high 0.10472.
            String[] rule = row.trim().split(" ");
            HashMap<String, Object> params = new HashMap<>();
            params.put("FLAVOUR_ID", Integer.parseInt(rule[0]));
            params.put("FILTER_VIDEO_EFFECT", 500);
            EffectPipeline pipeline = new EffectPipeline(Integer.parseInt(rule[1]), true, params, () -> { });
            pipeline.setSizes(1280, 720, 1280, 720);
            // For flavour 0 the value belongs to the source effect; for any other flavour it
            // belongs to the flavour chain built around that source.
            Object owner = field(pipeline, rule[0].equals("0") ? "effect" : "chain");
            double low = Double.parseDouble(rule[3]);
            double high = Double.parseDouble(rule[4]);
            TreeSet<Double> seen = new TreeSet<>();
            // Forty draws with a 12 ms sleep after each take at least 480 ms, so a value that
            // changes with time has room to move.
            for (int frame = 0; frame < 40; frame++) {
                pipeline.draw(GlUtils.DEFAULT_MATRIX, quad.vertices, 0, 4, GlUtils.DEFAULT_MATRIX, quad.texCoords, 7, 8);
                double value = ((Number) field(owner, rule[2])).doubleValue();
                String what = rule[0] + "/" + rule[1] + " " + rule[2] + " = " + value;
                // The slack covers rounding when a float field is widened to double and compared
                // with the decimal bound, such as 0.10472.
                assertTrue(what, value >= low - 1e-4 && value <= high + 1e-4);
                seen.add(value);
                Thread.sleep(12);
            }
            // Exact comparison is fine here, because low and high were parsed from the same kind
            // of text and are equal only for a fixed row.
            if (low == high) {
                assertEquals(rule[2] + " fixed", 1, seen.size());
            } else {
                assertTrue(rule[0] + "/" + rule[1] + " " + rule[2] + " animates", seen.size() > 1);
            }
            pipeline.release();
        }
    }

    /**
     * Looks for a declared field from the runtime class upward through each superclass, so a field
     * held by a base effect class is found as well. NoSuchFieldException is thrown only after
     * Object has been passed.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
