/*
 * Renders a string with a Paint onto an ARGB_8888 bitmap and uploads it as a texture through
 * setTexture, then frees the bitmap; afterwards the sprite draws and releases like any other.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

/** A sprite of a line of text, drawn centred into a bitmap of the given size. */
public class SpriteTextOpenGLImpl extends SpriteOpenGLImpl {
    public SpriteTextOpenGLImpl(Context context, String identifier, String text, Point size, Paint.Align textAlignment,
                                Typeface typeface, float fontSize, int textColor, int backgroundColor) {
        // The parent constructor rejects a null or empty identifier before any text checks run.
        super(identifier);
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException("Invalid text specified for Sprite");
        }
        // Bitmap.createBitmap throws on a zero or negative width or height.
        if (fontSize <= 0.0f || size.x <= 0 || size.y <= 0) {
            throw new IllegalArgumentException("Invalid text size specified for Sprite");
        }

        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setTextAlign(textAlignment);
        paint.setTypeface(typeface);

        Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        // Baseline placed so the text's ascent and descent sit centred on the bitmap.
        float baseline = (size.y - paint.ascent() - paint.descent()) / 2;
        canvas.drawText(text, size.x / 2, baseline, paint);

        // The prefix keeps text textures apart from theme images keyed by file name in the shared
        // TextureManager; a second sprite with the same identifier gets the texture already held.
        setTexture("text:" + identifier, bitmap);
        // The pixels live in the GL texture after upload, so the bitmap can be freed.
        bitmap.recycle();
    }
}
