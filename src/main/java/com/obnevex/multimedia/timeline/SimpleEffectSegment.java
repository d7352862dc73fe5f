/*
 * EffectSegment subtype whose init passes every argument unchanged to the base init.
 */
package com.obnevex.multimedia.timeline;

public class SimpleEffectSegment extends  EffectSegment {


    @Override
    public void init(long clipStart, long clipEnd, boolean open, int effectType,
                     String effectValue) {
        super.init(clipStart, clipEnd, open, effectType, effectValue);
    }
}
