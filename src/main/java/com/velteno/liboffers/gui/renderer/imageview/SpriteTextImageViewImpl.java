/*
 * Builds a sprite whose image is text rendered into a fresh bitmap with the given font, colour,
 * alignment and background, then attaches it to the parent view.
 */
package com.velteno.liboffers.gui.renderer.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.velteno.liboffers.utils.OffersLog;

public class SpriteTextImageViewImpl extends SpriteImageViewImpl {
    public SpriteTextImageViewImpl(Context context, String identifier, String text, ViewGroup viewGroup, Point desiredTextSize, Paint.Align textAlignment,
                                   Typeface typeface, float fontSize, int textColor, int backgroundColor) {
        // The protected constructor neither sets the identifier, loads an image nor attaches the
        // view; all three happen here.
        super(context);

        // This identifier is the constructor parameter, which shadows the inherited field.
        if ((identifier == null) || (identifier.isEmpty() == true)) {
            throw (new IllegalArgumentException("Invalid identifier specified for Sprite"));
        }

        if ((text == null) || (text.isEmpty() == true)) {
            throw (new IllegalArgumentException("Invalid text specified for Sprite"));
        }

        if (viewGroup == null) {
            throw (new IllegalArgumentException("Invalid view group specified for Sprite"));
        }

        if (fontSize <= 0.0f) {
            throw (new IllegalArgumentException("Invalid font size specified for Sprite"));
        }

        // Rejects only when both sides are non-positive. A bitmap is drawn below only when both
        // are positive, so one bad side yields a sprite without an image.
        if ((desiredTextSize.x <= 0) && (desiredTextSize.y <= 0)) {
            throw (new IllegalArgumentException("Invalid text dimensions specified for Sprite"));
        }

        this.identifier = identifier;

        // Any failure while painting is logged, and the view is still attached without an image.
        try {
            /* Create a paint object and apply style attributes */
            Paint paint = new Paint();
            paint.setTextSize(fontSize);
            paint.setColor(textColor);
            paint.setAntiAlias(true);
            paint.setTextAlign(textAlignment);
            paint.setTypeface(typeface);

            // Rounded ascent plus descent, which is negative because ascent is; an ascent of -20
            // and a descent of 5 give -13.
            int textHeight = (int) ((int) (paint.ascent() + 0.5f) + paint.descent() + 0.5f);
            int textWidth = desiredTextSize.x;
            int imageHeight = desiredTextSize.y;

            if ((textWidth > 0) && (imageHeight > 0)) {
                /* Initialise a bitmap */
                Bitmap bitmap = Bitmap.createBitmap(textWidth, imageHeight, Bitmap.Config.ARGB_8888);

                /* Paint text in bitmap */
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(backgroundColor);
                // x is the bitmap's horizontal middle, so alignment is relative to it. For a
                // textHeight of -13 and an imageHeight of 50, the baseline is (-13 + 50) / 2 + 13
                // = 18 + 13 = 31.
                canvas.drawText(text, textWidth / 2, (textHeight + imageHeight) / 2 + Math.abs(textHeight), paint);

                if (bitmap != null) {
                    setImageBitmap(bitmap);
                }
            }
        } catch (Throwable t) {
            OffersLog.e("OffersSoriteText", "Error creating text for Sprite");
        }

        viewGroup.addView(this);
    }
}
