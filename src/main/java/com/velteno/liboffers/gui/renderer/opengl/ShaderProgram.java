/*
 * Wraps one GLES 2 program: the constructor creates it and compiles and attaches both shaders. The
 * caller then binds attribute locations, links, looks up uniforms into slots indexed by UNIFORMS
 * ordinals, and calls use before setting them. A compile failure deletes the program and leaves
 * programId 0, which makes attribute binding and linking no-ops and makes link return false. Every
 * method issues GL calls, so each needs the context to be current on the calling thread.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLES20;

import com.velteno.liboffers.utils.OffersLog;

import java.nio.IntBuffer;

public class ShaderProgram {

    public enum ATTRIBUTES {
        ATTRIB_POSITION,
        ATTRIB_COLOR,
        ATTRIB_TEXCOORD,
        NUM_ATTRIBUTES
    }

    /**
     * NUM_UNIFORMS is a count, not a uniform: its ordinal, 4, sizes uniformLocations.
     */
    public enum UNIFORMS {
        UNIFORM_MODELVIEWPROJECTION_MATRIX,
        UNIFORM_MODELVIEW_MATRIX,
        UNIFORM_TEXTURE,
        UNIFORM_ALPHA_MULT,
        NUM_UNIFORMS
    }

    /**
     * Slots default to 0; glGetUniformLocation yields -1 for a name not in the program, and GL
     * ignores uniform calls at -1.
     */
    private int[] uniformLocations;
    /**
     * One-element buffers holding a shader id; null means not compiled or already deleted.
     */
    private IntBuffer fragmentShader;
    private IntBuffer vertexShader;
    private int programId;

    public ShaderProgram(String vertexShader, String fragmentShader) {
        uniformLocations = new int[UNIFORMS.NUM_UNIFORMS.ordinal()];
    	initWithShaders(vertexShader, fragmentShader);
    }

    /**
     * Returns null after deleting a shader that fails to compile, where a status of 0 means
     * failure.
     */
    private IntBuffer compileShader(int type, String shaderSrc) {
        IntBuffer compiledShader = null;
        int shader = GLES20.glCreateShader(type);
        OffersLog.d("OffersShaderProgram", "Created shader with Id: " + shader, false);
        GLES20.glShaderSource(shader, shaderSrc);
        GLES20.glCompileShader(shader);
        IntBuffer status = IntBuffer.allocate(1);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status);
        if (status.get(0) == 0) {
        	GLES20.glDeleteShader(shader);
        }
        else {
        	compiledShader = IntBuffer.allocate(1);
        	// Readers use the absolute get(0), so the position advanced by put does not matter.
        	compiledShader.put(shader);
        }
    	return compiledShader;
    }

    /**
     * Nulling the fields makes repeat calls, and a later cleanUp, skip these shaders.
     */
    private void deleteShaders() {
        OffersLog.d("OffersShaderProgram", "deleteShaders", false);
        if (vertexShader != null) {
            OffersLog.d("OffersShaderProgram", "Deleting vertex shader with with Id: " + vertexShader.get(0), false);

            GLES20.glDeleteShader(vertexShader.get(0));
        	vertexShader = null;
        }

        if (fragmentShader != null) {
            OffersLog.d("OffersShaderProgram", "Deleting fragment shader with with Id: " + fragmentShader.get(0), false);

            GLES20.glDeleteShader(fragmentShader.get(0));
        	fragmentShader = null;
        }
    }

    private boolean linkProgram(int prog) {
    	GLES20.glLinkProgram(prog);
        IntBuffer status = IntBuffer.allocate(1);
        GLES20.glGetProgramiv(prog, GLES20.GL_LINK_STATUS, status);        
        return status.get(0) != 0;
    }

    /**
     * Null or empty sources throw before any GL object is made. Each compile failure, including
     * the IllegalStateException thrown here, is caught and logged, and the program is deleted.
     */
    private boolean initWithShaders(String vert, String frag) {
    	boolean status = false;
        if (vert == null || vert.length() == 0) {
            throw new IllegalArgumentException("Trying to create shader program with invalid vertex shader data");
        }
        if (frag == null || frag.length() == 0) {
            throw new IllegalArgumentException("Trying to create shader program with invalid fragment shader data");
        }
        programId = GLES20.glCreateProgram();
        OffersLog.d("OffersShaderProgram", "Created shader program with Id: " + programId, false);

        try {
            vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vert);
            if (vertexShader != null) {
            	// attach vertex shader to program
            	GLES20.glAttachShader(programId, vertexShader.get(0));
            }
            else {
            	throw new IllegalStateException("Failed to compile vertex shader");
            }
        }
        catch (Throwable t) {
            OffersLog.e("OffersShaderProgram", "Failed to compile vertex shader");
            deleteProgram();
        }
        
        try {
            fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, frag);
            if (fragmentShader != null) {
            	// attach fragment shader to program
            	GLES20.glAttachShader(programId, fragmentShader.get(0));
            }
            else {
            	throw new IllegalStateException("Failed to compile fragment shader");
            }        	
        }
        catch (Throwable t) {
            OffersLog.e("OffersShaderProgram", "Failed to compile fragment shader");
            deleteProgram();
        }
        
        status = programId != 0;
        
    	return status;
    }

    private void deleteProgram() {
        OffersLog.d("OffersShaderProgram", "deleteProgram", false);
        if (programId != 0) {
            OffersLog.d("OffersShaderProgram", "Deleting program with with Id: " + programId, false);
            GLES20.glDeleteProgram(programId);
            // Zeroing the id makes repeat calls no-ops and marks the program as failed.
            programId = 0;
        }
    }

    /**
     * Takes effect only at link, so it must be called before link.
     */
    public void addAttributeAtIndex(int index, String name) {
        if (programId != 0) {
        	GLES20.glBindAttribLocation(programId, index, name);
        }
    }
        
    /**
     * Needs a linked program, and index must be a UNIFORMS ordinal below 4, or the array access
     * throws.
     */
    public void addUniformAtIndex(int index, String name) {
    	uniformLocations[index] = GLES20.glGetUniformLocation(programId, name);
    }
    
    public void cleanUp() {
        OffersLog.d("OffersShaderProgram", "cleanUp", false);
        // Detaching first lets the deletes in deleteShaders free the shader objects, as GL defers
        // deleting a shader that is still attached to a program.
        if (vertexShader != null) {
        	GLES20.glDetachShader(programId, vertexShader.get(0));
        }
    	
        if (fragmentShader != null) {
        	GLES20.glDetachShader(programId, fragmentShader.get(0));
        }
        
    	deleteShaders();
    }
    
    public int getAttributeLocation(String name) {
    	return GLES20.glGetAttribLocation(programId, name);
    }
    
    public boolean link() {
        boolean status = false;
        // A link failure returns false and keeps the program; only an IllegalArgumentException
        // deletes both the shaders and the program.
        if (programId != 0) {
	        try {
	        	status = linkProgram(programId);
	        }
	        catch (IllegalArgumentException iae) {
	            OffersLog.e("OffersShaderProgram", "Failed to link program: %d" + programId);
	            iae.printStackTrace();
	            deleteShaders();
	            deleteProgram();
	        }
        }
    	return status;
    }
    
    /**
     * Uniform calls act on the program that is current in GL, so use must be called first.
     */
    public void setUniformForAlphaMultiplier(float alpha) {
    	GLES20.glUniform1f(uniformLocations[UNIFORMS.UNIFORM_ALPHA_MULT.ordinal()], alpha);
    }

    public void setUniformForModelViewMatrix(float[] modelViewMatrix) {
    	GLES20.glUniformMatrix4fv(uniformLocations[UNIFORMS.UNIFORM_MODELVIEW_MATRIX.ordinal()], 1, false, modelViewMatrix, 0);
    }

    public void setUniformForModelViewProjectionMatrix(float[] modelViewProjectionMatrix) {
    	GLES20.glUniformMatrix4fv(uniformLocations[UNIFORMS.UNIFORM_MODELVIEWPROJECTION_MATRIX.ordinal()], 1, false, modelViewProjectionMatrix, 0);
    	
    }
    public void setUniformForTexture(int texUnit) {
    	GLES20.glUniform1i(uniformLocations[UNIFORMS.UNIFORM_TEXTURE.ordinal()], texUnit);
    }
    
    public void shutdown() {
        OffersLog.d("OffersShaderProgram", "shutdown", false);
    	// Shaders are deleted before the program, leaving programId 0, so a later use binds no
    	// program.
    	deleteShaders();
    	deleteProgram();
    }
    
    public void use() {
    	GLES20.glUseProgram(programId);
    }
}
