package com.velteno.liboffers.gui.renderer.opengl;

/**
 * NUM_ATTRIBUTES is a count, not an attribute: its ordinal equals the number of entries before it.
 */
public enum ShaderProgram$ATTRIBUTES {
    ATTRIB_POSITION,
    ATTRIB_COLOR,
    ATTRIB_TEXCOORD,
    NUM_ATTRIBUTES
}
