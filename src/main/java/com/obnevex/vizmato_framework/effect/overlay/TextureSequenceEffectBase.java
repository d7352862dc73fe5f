/*
 * Plays a list of textures as a flipbook over the frame in the POST_DRAW phase. Subclasses fill
 * the list from loadFrames through addTexture; load then sets lastFrame and a limiter created with
 * frameRate 20. Each draw advances frameNumber by the elapsed limiter intervals, loads that
 * frame's texture and deletes the previous one, so only one frame texture is held at a time. When
 * the list ends it restarts if looping is set; otherwise it calls callback.onRender.
 */
package com.obnevex.vizmato_framework.effect.overlay;

import com.obnevex.vizmato_framework.effect.FrameRateLimiter;
import com.obnevex.vizmato_framework.gl.GlUtils;
import com.obnevex.vizmato_framework.gl.RenderContext;
import com.obnevex.vizmato_framework.gl.WrapMode;
import com.obnevex.vizmato_framework.texture.GlTexture;
import com.obnevex.vizmato_framework.texture.TextureLoader;

import java.nio.FloatBuffer;
import java.util.ArrayList;

abstract class TextureSequenceEffectBase extends Effect {

    /**
     * Filled by computeMatrix and sent as uOverlayMVPMatrix; draw's parameter of the same name
     * hides it, which is why this.matrix is used.
     */
    protected final float[] matrix = new float[16];
    private final float[] mMatrix2 = new float[16];
    private final float[] mMatrix3 = new float[16];
    /**
     * Recreated in each load before loadFrames, so addTexture must not run before load.
     */
    protected ArrayList<GlTexture> textures;
    protected boolean looping;
    protected final int frameRate;
    private int cValueLocation;
    private int textureLocation;
    private int mvpLocaion;
    /**
     * -1 means no texture is loaded; unload resets it so that a second unload deletes nothing.
     */
    private int currentTex = -1;
    private FrameRateLimiter limiter;
    private int frameNumber;
    private int lastFrame;
    protected float scale = 1.0f;

    TextureSequenceEffectBase(RenderContext rc, int effectId) {
        super(rc, effectId, 18, DrawPhase.POST_DRAW);
        frameRate = 20;
    }

    protected void addTexture(GlTexture itemId) {
        this.textures.add(itemId);
    }

    protected abstract void loadFrames();

    protected void resetPlayback() {
        // For example, 12 textures give lastFrame 11.
        lastFrame = textures.size() - 1;
        frameNumber = 0;
        limiter = FrameRateLimiter.create(frameRate);
    }

    @Override
    public void load(boolean captureMode) {
        super.load(captureMode);
        textures = new ArrayList<>();
        fetchUniforms();
        loadFrames();
        resetPlayback();
    }

    @Override
    public void draw(float[] matrix, FloatBuffer triangleVertices, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texOffset, int texStride) {
        updateState();
        applyTransform(matrix);
        renderer.prepareDraw(program, mvpMatrix, triangleVertices, vertexStride, texMatrix, texBuffer, texOffset, texStride);
        renderer.setScale(scale);
        applyUniforms();
        renderer.drawPrimitives(program, geometry.drawMode, geometry.vertexCount);
    }

    @Override
    public void unload() {
        if (currentTex >= 0) {
            GlUtils.deleteTexture(currentTex);
            currentTex = -1;
        }
        super.unload();

    }

    @Override
    protected void updateState() {
        int numFrames = limiter.elapsedIntervals();
        // frameNumber == 0 makes the first draw load frame 0 with no elapsed interval; while it
        // stays 0, this branch runs on every draw.
        if (numFrames > 0 || frameNumber == 0) {
            // Several intervals can skip frames: at frame 10 with 3 intervals the number becomes
            // 13, past lastFrame 11.
            frameNumber += numFrames;
            // Passing lastFrame restarts at 0 when looping. Otherwise completion is reported and
            // the last loaded texture stays bound.
            if (frameNumber > lastFrame) {
                if (looping) {
                    frameNumber = 0;
                } else {
                    callback.onRender();
                    return;
                }
            }
            if (currentTex >= 0) {
                GlUtils.deleteTexture(currentTex);
            }
            currentTex = TextureLoader.loadTexture(TextureLoader.getContext(), textures.get(frameNumber));
        }
    }

    @Override
    protected void applyUniforms() {
        computeMatrix();
        GlUtils.setUniform1f(cValueLocation, 0.8f);

        GlUtils.bindTexture(1, textureLocation, currentTex, WrapMode.CLAMP_TO_EDGE);

        GlUtils.setUniformMatrix(mvpLocaion, 1, false, matrix, 0);
    }

    protected void computeMatrix() {
        // Overlay scale 1.5 and orientation define the matrix; subclasses can override this to
        // place the overlay differently.
        renderer.buildMatrix(1.5f, orientation, this.matrix);
    }

    @Override
    protected void fetchUniforms() {
        cValueLocation = GlUtils.getUniformLocation(program.programId, "cValue");
        textureLocation = GlUtils.getUniformLocation(program.programId, "sTexture0");
        mvpLocaion = GlUtils.getUniformLocation(program.programId, "uOverlayMVPMatrix");
    }

}
