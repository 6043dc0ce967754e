package com.velteno.liboffers.gui.renderer.opengl;

import com.velteno.liboffers.utils.OffersLog;

/**
 * The shader programs of the offers GUI, one manager for the process. Calls need the GL context
 * current.
 */
public class ShaderProgramManager {
    private static final String SPRITE_VERTEX_SHADER =
            "uniform mat4 modelViewProjectionMatrix;\n"
            + "attribute vec4 position;\n"
            + "attribute vec2 texCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = modelViewProjectionMatrix * position;\n"
            + "    vTexCoord = texCoord;\n"
            + "}\n";
    private static final String SPRITE_FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D texture;\n"
            + "uniform float alphaMult;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(texture, vTexCoord) * alphaMult;\n"
            + "}\n";

    private static ShaderProgramManager instance;

    private ShaderProgram spriteProgram;

    public static synchronized ShaderProgramManager getInstance() {
        if (instance == null) {
            instance = new ShaderProgramManager();
        }
        return instance;
    }

    /** Deletes the programs built and drops the manager. */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            if (instance.spriteProgram != null) {
                instance.spriteProgram.shutdown();
            }
            instance = null;
        }
    }

    /**
     * The program that draws a textured quad: attributes position and texCoord, uniforms for the
     * model-view-projection matrix, the texture unit and an alpha multiplier. Built on first use.
     */
    public synchronized ShaderProgram spriteProgram() {
        if (spriteProgram == null) {
            spriteProgram = new ShaderProgram(SPRITE_VERTEX_SHADER, SPRITE_FRAGMENT_SHADER);
            spriteProgram.addAttributeAtIndex(ShaderProgram.ATTRIBUTES.ATTRIB_POSITION.ordinal(), "position");
            spriteProgram.addAttributeAtIndex(ShaderProgram.ATTRIBUTES.ATTRIB_TEXCOORD.ordinal(), "texCoord");
            if (!spriteProgram.link()) {
                OffersLog.e("OffersShaderProgramManager", "Failed to link the sprite shader program");
            }
            spriteProgram.addUniformAtIndex(ShaderProgram.UNIFORMS.UNIFORM_MODELVIEWPROJECTION_MATRIX.ordinal(), "modelViewProjectionMatrix");
            spriteProgram.addUniformAtIndex(ShaderProgram.UNIFORMS.UNIFORM_TEXTURE.ordinal(), "texture");
            spriteProgram.addUniformAtIndex(ShaderProgram.UNIFORMS.UNIFORM_ALPHA_MULT.ordinal(), "alphaMult");
            spriteProgram.cleanUp();
        }
        return spriteProgram;
    }
}
