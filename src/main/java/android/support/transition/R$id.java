/*
 * Holds fixed integer ID constants, each a compile-time static final int.
 */
package android.support.transition;

public final class R$id {
    public static final int transition_current_scene = 2131623948;
    public static final int transition_scene_layoutid_cache = 2131623949;
}
