/*
 * KernelFilter built with effect id 4, shader 3 and colour adjustment 1.0, the same arguments
 * KernelFilter's one-argument constructor uses.
 */
package com.obnevex.vizmato.effects;

import com.obnevex.vizmato.opengl.GlContext;

class EdgeFilter extends KernelFilter {

	EdgeFilter(GlContext glContext){
		super(glContext, 4, 3, 1.0f);
	}
}
