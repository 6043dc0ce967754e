package com.velteno.liboffers.gui.renderer.opengl;

/**
 * ShaderProgram sizes its location array by NUM_UNIFORMS and indexes it by ordinal, so add new
 * entries before NUM_UNIFORMS.
 */
public enum ShaderProgram$UNIFORMS {
    UNIFORM_MODELVIEWPROJECTION_MATRIX,
    UNIFORM_MODELVIEW_MATRIX,
    UNIFORM_TEXTURE,
    UNIFORM_ALPHA_MULT,
    NUM_UNIFORMS
}
