/*
 * Implements Sprite as an Android ImageView that positions itself by setting its view bounds
 * directly from a stored position, width and height. The public constructors validate their
 * arguments and take an image either as a ready bitmap or as a file opened from the active theme's
 * images assets. They then attach the view to the given parent, and shutdown detaches it. Each
 * geometry setter stores its value and then calls applyFrame, so the bounds reflect the latest
 * position and size. Matrix-based calls do nothing, and alpha uses view alpha or, on older
 * devices, drawable alpha.
 */
package com.velteno.liboffers.gui.renderer.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.theme.Theme;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.io.IOException;
import java.io.InputStream;

public class SpriteImageViewImpl extends ImageView implements Sprite {
    String identifier;
    private int width, height;
    private Point position, rotation;

    /**
     * For subclasses, which set the identifier. Leaves the image unset, and does not add the view
     * to a parent.
     */
    protected SpriteImageViewImpl(Context context) {
        super(context);
        position = new Point(0,0);
        rotation = new Point(0,0);
    }

    public SpriteImageViewImpl(Context context, String identifier, Bitmap image, ViewGroup viewGroup) {
        super(context);

        if ((identifier == null) || (identifier.isEmpty() == true)) {
            throw (new IllegalArgumentException("Invalid identifier specified for Sprite"));
        }

        if (image == null) {
            throw (new IllegalArgumentException("Invalid image specified for Sprite"));
        }

        if (viewGroup == null) {
            throw (new IllegalArgumentException("Invalid view group specified for Sprite"));
        }

        this.identifier = identifier;
        position = new Point(0,0);

        setBackgroundColor(Color.TRANSPARENT);
        setImageBitmap(image);

        // Zero-size layout parameters with -1000 margins keep the view off-screen until a frame is
        // set.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0, Gravity.NO_GRAVITY);
        params.setMargins(-1000, -1000, 0, 0);
        viewGroup.addView(this, params);
    }

    public SpriteImageViewImpl(Context context, String identifier, String file, ViewGroup viewGroup) {
        super(context);

        if ((identifier == null) || (identifier.isEmpty() == true)) {
            throw (new IllegalArgumentException("Invalid identifier specified for Sprite"));
        }

        if ((file == null) || (file.isEmpty() == true)) {
            throw (new IllegalArgumentException("Invalid asset specified for Sprite"));
        }

        if (viewGroup == null) {
            throw (new IllegalArgumentException("Invalid view group specified for Sprite"));
        }

        this.identifier = identifier;
        position = new Point(0,0);

        setBackgroundColor(Color.TRANSPARENT);

        Bitmap bitmap = null;

        Theme theme = ThemeManager.getInstance().activeTheme();

        try {
            // A null theme or stream surfaces as a NullPointerException, which is caught below and
            // logged like an I/O failure.
            InputStream stream = theme.openAsset(file, getContext(), "images");
            try {
                bitmap = BitmapFactory.decodeStream(stream);
            }
            finally {
                try {
                    stream.close();
                }
                catch (IOException ignored) {
                    /* Swallow close errors */
                }
            }
        }
        catch (IOException exception) {
            OffersLog.e("OffersSprite", "Failed to create sprite " + file);
            OffersLog.e("OffersSprite", exception.getLocalizedMessage());
        }
        catch (NullPointerException exception) {
            OffersLog.e("OffersSprite", "Failed to create sprite " + file);
            OffersLog.e("OffersSprite", exception.getLocalizedMessage());
        }

        // On any load failure the sprite is still attached, just without an image.
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }

        viewGroup.addView(this);
    }

    void applyFrame() {
        // Bounds are left, top, right and bottom, so width and height are added to the position.
        super.setFrame(position.x, position.y, position.x + width, position.y + height);
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public void drawWithProjectionMatrix(float[] matrix) {
        /* No implementation */
    }

    public String getIdentifier() {
        return (identifier);
    }

    public void setFrame(RectF frame) {
        position = new Point((int) frame.left, (int) frame.top);
        // The rect's right and bottom are read as width and height: RectF(10, 20, 100, 50) gives
        // bounds from (10, 20) to (110, 70).
        width = (int) frame.right;
        height = (int) frame.bottom;

        applyFrame();
    }

    public void setHeight(int height) {
        this.height = height;

        applyFrame();
    }

    public void setMatrix(float[] matrix) {
        /* No implementation */
    }

    public void setPosition(PointF position) {
        this.position = new Point((int) position.x, (int) position.y);

        applyFrame();
    }

    public void setRotation(PointF rotation) {
        this.rotation = new Point((int) rotation.x, (int) rotation.y);

        applyFrame();
    }

    public void setScale(float scaleX, float scaleY) {
        // Scale goes through View scaling rather than the stored size, so applyFrame does not
        // reset it.
        super.setScaleX(scaleX);
        super.setScaleY(scaleY);
    }

    public void setWidth(int width) {
        this.width = width;

        applyFrame();
    }

    public void shutdown() {
        // Does nothing if the view was never attached or has already been removed.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void updateAlpha(float alpha) {
        // View.setAlpha needs Honeycomb. Below it the drawable takes 0 to 255, so 0.5 becomes 127
        // after truncation.
        if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
            setAlpha(alpha);
        }
        else {
            if (getDrawable() != null) {
                getDrawable().setAlpha((int) (255.0f * alpha));
            }
        }
    }
}
