package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.utils.OffersLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured quad from -1 to 1 on both axes, placed by its model matrix (so a scale of r gives a
 * quad of 2r pixels) and drawn with the sprite shader program. Its texture is held through the
 * TextureManager until shutdown. Calls need the GL context current.
 */
public class SpriteOpenGLImpl implements Sprite {
    /** x, y, u, v of the quad's corners, as a triangle strip; v runs down the image. */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(new float[] { -1, -1, 0, 1,  1, -1, 1, 1,  -1, 1, 0, 0,  1, 1, 1, 0 });

    private String textureName;
    private int textureId;
    private float alpha = 1.0f;
    private final float[] modelMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    /** For subclasses, which give the texture through setTexture. */
    protected SpriteOpenGLImpl(String identifier) {
        if (identifier == null || identifier.isEmpty()) {
            throw new IllegalArgumentException("Invalid identifier specified for Sprite");
        }
        Matrix.setIdentityM(modelMatrix, 0);
    }

    /** A sprite of the bitmap, its texture held under the identifier; recycleBitmap frees the bitmap once uploaded. */
    public SpriteOpenGLImpl(Context context, String identifier, Bitmap bitmap, boolean recycleBitmap) {
        this(identifier);
        if (bitmap == null) {
            throw new IllegalArgumentException("Invalid image specified for Sprite");
        }
        setTexture(identifier, bitmap);
        if (recycleBitmap) {
            bitmap.recycle();
        }
    }

    /** A sprite of an image of the active theme. A missing image is logged and draws nothing. */
    public SpriteOpenGLImpl(Context context, String identifier, String file) {
        this(identifier);
        if (file == null || file.isEmpty()) {
            throw new IllegalArgumentException("Invalid asset specified for Sprite");
        }
        try {
            textureId = TextureManager.getInstance().textureForImage(file, context);
            textureName = file;
        } catch (IOException e) {
            OffersLog.e("OffersSprite", "Failed to create sprite " + file + ": " + e.getMessage());
        }
    }

    protected void setTexture(String name, Bitmap bitmap) {
        textureId = TextureManager.getInstance().textureForBitmap(name, bitmap);
        textureName = name;
    }

    @Override
    public void setMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, modelMatrix, 0, 16);
    }

    @Override
    public void drawWithProjectionMatrix(float[] projectionMatrix) {
        if (textureName == null) {
            return;
        }
        ShaderProgram program = ShaderProgramManager.getInstance().spriteProgram();
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        program.use();
        program.setUniformForModelViewProjectionMatrix(mvpMatrix);
        program.setUniformForAlphaMultiplier(alpha);
        program.setUniformForTexture(0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        int position = ShaderProgram.ATTRIBUTES.ATTRIB_POSITION.ordinal();
        int texCoord = ShaderProgram.ATTRIBUTES.ATTRIB_TEXCOORD.ordinal();
        QUAD.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, QUAD);
        QUAD.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, QUAD);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void updateAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** Releases the texture; the sprite draws nothing afterwards. */
    @Override
    public void shutdown() {
        if (textureName != null) {
            TextureManager.getInstance().releaseTexture(textureName);
            textureName = null;
        }
    }

    // Placement by frame is the image-view sprites' way; here the model matrix places the sprite.

    @Override
    public void setFrame(RectF frame) {
    }

    @Override
    public void setPosition(PointF position) {
    }

    @Override
    public void setWidth(int width) {
    }

    @Override
    public void setHeight(int height) {
    }

    @Override
    public void setRotation(PointF rotation) {
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
    }
}
