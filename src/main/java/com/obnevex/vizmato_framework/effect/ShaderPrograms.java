/*
 * Single, lazily created instance that initialises ShaderSource once and turns shader source
 * pairs, picked by numeric shader id, into program objects. getProgram uses the base vertex and
 * fragment sources, and getSimpleProgram uses the extended ones. Both can swap the
 * samplerExternalOES type for sampler2D in the fragment source. Each call builds a new program
 * object.
 */
package com.obnevex.vizmato_framework.effect;

import com.obnevex.multimedia.glrenderer.ShaderSource;
import com.obnevex.vizmato_framework.gl.ShaderProgram;
import com.obnevex.vizmato_framework.gl.ShaderProgram2;

public class ShaderPrograms {
    private static final String TAG = ShaderPrograms.class.getSimpleName();

    private static ShaderPrograms instance;

    private ShaderPrograms() {
        ShaderSource.init();
    }

    /**
     * The instance is created on the first call, so ShaderSource.init runs before any source
     * lookup below.
     */
    public static ShaderPrograms getInstance() {
        if (instance == null)
            instance = new ShaderPrograms();
        return instance;
    }


    private ShaderProgram buildProgram(int shader, boolean preDraw, boolean external) {
        String vert;
        String frag;

        vert = ShaderSource.getExternalShader(shader);
        frag = ShaderSource.getShader(shader);

        // The sampler swap happens only for a post-draw pass with external set; pre-draw programs
        // keep the fragment source as ShaderSource returns it.
        if (!preDraw) {
            if (external) {
                frag = frag.replace("samplerExternalOES", "sampler2D");
            }
        }
        return new ShaderProgram(vert, frag);
    }

    private ShaderProgram2 buildSimpleProgram(int shader, boolean external) {
        String vert;
        String frag;

        vert = ShaderSource.getExtendedExternalShader(shader);
        frag = ShaderSource.getExtendedShader(shader);

        if (external) {
            frag = frag.replace("samplerExternalOES", "sampler2D");
        }

        return new ShaderProgram2(vert, frag);
    }

    public ShaderProgram getProgram(int shader, boolean preDraw, boolean external) {
        return buildProgram(shader, preDraw, external);
    }

    public ShaderProgram2 getSimpleProgram(int shader, boolean external) {
        return buildSimpleProgram(shader, external);
    }

}
