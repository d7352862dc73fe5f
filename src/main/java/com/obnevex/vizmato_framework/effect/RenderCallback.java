/*
 * Single-method callback that EffectPipeline hands to each effect it creates.
 */
package com.obnevex.vizmato_framework.effect;

public interface RenderCallback {
    void onRender();
}
