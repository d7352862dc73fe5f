package com.obnevex.vizmato_framework.gl;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface over a Surface (the encoder's input), drawn by an EglCore's context.
 */
public class WindowSurface {

    private EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface surface;
    private final boolean releaseSurface;

    /**
     * @param releaseSurface release the Surface too when this is released
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        createEglSurface();
    }

    private void createEglSurface() {
        int[] attributes = {EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreateWindowSurface(eglCore.display, eglCore.config, surface, attributes, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new GlException("unable to create window surface");
        }
    }

    /** Makes a new EGL surface over the same Surface on another core. */
    public void recreate(EglCore newCore) {
        if (surface == null) {
            throw new GlException("no Surface to recreate on");
        }
        eglCore = newCore;
        createEglSurface();
    }

    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(eglCore.display, eglSurface, eglSurface, eglCore.getContext())) {
            throw new GlException("eglMakeCurrent failed");
        }
    }

    public void setPresentationTime(long nanos) {
        EGLExt.eglPresentationTimeANDROID(eglCore.display, eglSurface, nanos);
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(eglCore.display, eglSurface);
    }

    /** Destroys the EGL surface only; the Surface stays for recreate. */
    public void releaseEglSurface() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglCore.display, eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
    }

    public void release() {
        releaseEglSurface();
        if (surface != null && releaseSurface) {
            surface.release();
        }
        surface = null;
    }
}
