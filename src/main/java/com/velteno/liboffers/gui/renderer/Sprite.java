package com.velteno.liboffers.gui.renderer;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * An image drawn for a scene node. The image-view sprites are placed by frame, position and size;
 * the OpenGL sprites by a model matrix and drawn with a projection matrix. Each kind ignores the
 * other kind's calls.
 */
public interface Sprite {
    void setFrame(RectF frame);

    void setPosition(PointF position);

    void setWidth(int width);

    void setHeight(int height);

    void setRotation(PointF rotation);

    void setScale(float scaleX, float scaleY);

    void setMatrix(float[] matrix);

    void drawWithProjectionMatrix(float[] matrix);

    void updateAlpha(float alpha);

    void shutdown();
}
