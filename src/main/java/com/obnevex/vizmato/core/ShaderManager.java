/*
 * Builds GL shader programs from ShaderSource text for a shader id, through a lazily created
 * single instance whose constructor runs ShaderSource.init(). Full programs pair the external
 * vertex shader with the plain fragment shader. Simple programs and the static accessors use the
 * extended variants. Each path can swap the fragment shader's samplerExternalOES for sampler2D, so
 * that it samples an ordinary 2D texture.
 */
package com.obnevex.vizmato.core;

import com.obnevex.multimedia.glrenderer.ShaderSource;
import com.obnevex.vizmato.opengl.GlProgram;
import com.obnevex.vizmato.opengl.SimpleGlProgram;

public class ShaderManager {

    private static ShaderManager instance;
    private static final String TAG = ShaderManager.class.getSimpleName();

    private ShaderManager() {
        ShaderSource.init();
    }

    /**
     * Created on the first call, so ShaderSource.init() runs before any program is built through
     * the instance.
     */
    public static ShaderManager getInstance() {
        if (instance == null) {
            instance = new ShaderManager();
        }

        return instance;
    }

    public static String getVertexSource(int shaderId) {
        return ShaderSource.getExtendedExternalShader(shaderId);
    }

    private GlProgram buildProgram(int shaderId, boolean isPreDraw, boolean isExternal) {
        String vertexShaderSrc = ShaderSource.getExternalShader(shaderId);
        String fragmentShaderSrc = ShaderSource.getShader(shaderId);
        // The swap happens only for post-draw effects on an external context; pre-draw effects
        // keep samplerExternalOES.
        if(!isPreDraw && isExternal) {
            fragmentShaderSrc = fragmentShaderSrc.replace("samplerExternalOES", "sampler2D");
        }

        return new GlProgram(vertexShaderSrc, fragmentShaderSrc);
    }

    public static String getFragmentSource(int shaderId, boolean isExternal) {
        String shaderSrc = ShaderSource.getExtendedShader(shaderId);
        // Here and in buildSimpleProgram the swap depends on isExternal alone, unlike
        // buildProgram.
        if(isExternal) {
            shaderSrc = shaderSrc.replace("samplerExternalOES", "sampler2D");
        }

        return shaderSrc;
    }

    private SimpleGlProgram buildSimpleProgram(int shaderId, boolean isExternal) {
        String vertexShaderSrc = ShaderSource.getExtendedExternalShader(shaderId);
        String fragmentShaderSrc = ShaderSource.getExtendedShader(shaderId);
        if(isExternal) {
            fragmentShaderSrc = fragmentShaderSrc.replace("samplerExternalOES", "sampler2D");
        }

        return new SimpleGlProgram(vertexShaderSrc, fragmentShaderSrc);
    }

    public SimpleGlProgram createSimpleProgram(int shaderId, boolean isExternal) {
        return buildSimpleProgram(shaderId, isExternal);
    }

    public GlProgram createProgram(int shaderId, boolean isPreDraw, boolean isExternal) {
        return buildProgram(shaderId, isPreDraw, isExternal);
    }
}
