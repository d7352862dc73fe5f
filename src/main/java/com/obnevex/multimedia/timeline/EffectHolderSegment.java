package com.obnevex.multimedia.timeline;

/**
 * A segment carrying an overlay Effect instead of an effect value. The Effect is not kept when
 * the timeline is serialized; getEffectList skips the null it leaves.
 */
public class EffectHolderSegment extends EffectSegment {

    private transient Effect effect;

    /**
     * The String value of the base class stays null.
     */
    public void init(long clipStart, long clipEnd, boolean open, int effectType, Effect effect) {
        super.init(clipStart, clipEnd, open, effectType, null);
        this.effect = effect;
    }

    public Effect getEffect() {
        return effect;
    }
}
