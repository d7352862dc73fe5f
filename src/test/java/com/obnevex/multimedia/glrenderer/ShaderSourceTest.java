/*
 * Checks that ShaderSource, after init, returns a shader for id 22 and an extended external shader
 * for id 503.
 */
package com.obnevex.multimedia.glrenderer;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShaderSourceTest {

    @Test
    public void loadsAndAnswersBothTables() {
        ShaderSource.init();
        assertNotNull(ShaderSource.getShader(22));
        assertNotNull(ShaderSource.getExtendedExternalShader(503));
    }
}
