/*
 * Base for overlay effects that draw a default quad with their own shader program around a wrapped
 * stage Effect. setStage must come before prepare, which reads the stage's draw phase, builds and
 * links the program and returns false on a GlException. release deletes the program, and prepare
 * calls it first, so preparing again replaces the old program rather than keeping it.
 */
package com.obnevex.vizmato.effects.overlay;

import com.obnevex.vizmato.core.Orientation;
import com.obnevex.vizmato.core.ShaderManager;
import com.obnevex.vizmato.effects.DrawPhase;
import com.obnevex.vizmato.effects.Effect;
import com.obnevex.vizmato.opengl.GlContext;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.MeshData;
import com.obnevex.vizmato.opengl.ProgramHandle;

import java.nio.FloatBuffer;

public abstract class GlEffect {
	private static final String TAG = GlEffect.class.getSimpleName();
	protected final int effectId;
	protected final GlContext renderer;
	protected ProgramHandle program;
	protected MeshData quad;
	int rotation;
	protected Orientation angle;
	/**
	 * True when prepared in the pre-draw phase; subclass draw methods treat false as a first call
	 * and set it true after rendering the stage into the framebuffer.
	 */
	protected boolean isPreDraw;
	protected Effect stage;
	/**
	 * -1 means none; subclasses bind it around stage drawing only when it is above -1.
	 */
	int auxTexture = -1;
	
	public GlEffect(int effectId, GlContext renderer) {
		this.effectId = effectId;
		this.renderer = renderer;
		this.quad = MeshData.createDefault();
		angle = Orientation.ANGLE_0;
	}
	
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	
	public void setAuxTexture(int resId, int width, int height) {
		auxTexture = resId;
	}
	
	public void setStage(Effect effect) {
		stage = effect;
	}
	
	public void setAngle(Orientation angle) {
		this.angle = angle;
	}
	
	public abstract void draw(float[] matrix, FloatBuffer data, int offset, int stride, float[] textureMatrix, FloatBuffer texData, int texOffset, int texStride, boolean isReverse);
	
	public boolean prepare() {
		release();

		isPreDraw = stage.getDrawPhase() == DrawPhase.PRE_DRAW;
		program = ShaderManager.getInstance().createSimpleProgram(effectId, stage.getDrawPhase() == DrawPhase.PRE_DRAW);
		try {
			stage.loadProgram(true);
			program = GlContext.linkProgram(program);
		} catch (GlException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	public void release() {
		if( program != null ) {
			GlContext.deleteProgram(program.handle, program.vertexShader, program.fragmentShader);
			program = null;
		}
	}
}
