package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.velteno.liboffers.gui.theme.ThemeManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The GL textures of the offers GUI by name, one for the process, counted by the sprites using
 * them: a texture is loaded for its first user and deleted when its last user releases it. Calls
 * need the GL context current.
 */
public class TextureManager {
    private static TextureManager instance;

    /** name to { texture id, number of users } */
    private final HashMap<String, int[]> textures = new HashMap<String, int[]>();

    public static synchronized TextureManager getInstance() {
        if (instance == null) {
            instance = new TextureManager();
        }
        return instance;
    }

    /** Deletes every texture still held and drops the manager. */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            for (int[] texture : instance.textures.values()) {
                GLES20.glDeleteTextures(1, new int[] { texture[0] }, 0);
            }
            instance.textures.clear();
            instance = null;
        }
    }

    /** The texture of an image of the active theme. */
    public synchronized int textureForImage(String file, Context context) throws IOException {
        int[] texture = textures.get(file);
        if (texture == null) {
            InputStream stream = ThemeManager.getInstance().activeTheme().openAsset(file, context, "images");
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
            if (bitmap == null) {
                throw new IOException("Failed to decode image " + file);
            }
            texture = new int[] { upload(bitmap), 0 };
            bitmap.recycle();
            textures.put(file, texture);
        }
        texture[1]++;
        return texture[0];
    }

    /** The texture made from the bitmap under the name, or the one already held under it. */
    public synchronized int textureForBitmap(String name, Bitmap bitmap) {
        int[] texture = textures.get(name);
        if (texture == null) {
            texture = new int[] { upload(bitmap), 0 };
            textures.put(name, texture);
        }
        texture[1]++;
        return texture[0];
    }

    public synchronized void releaseTexture(String name) {
        int[] texture = textures.get(name);
        if (texture != null && --texture[1] <= 0) {
            GLES20.glDeleteTextures(1, new int[] { texture[0] }, 0);
            textures.remove(name);
        }
    }

    private static int upload(Bitmap bitmap) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return ids[0];
    }
}
