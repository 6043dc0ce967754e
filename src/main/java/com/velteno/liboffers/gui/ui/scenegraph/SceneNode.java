package com.velteno.liboffers.gui.ui.scenegraph;

import android.content.Context;
import android.graphics.PointF;

import java.util.HashMap;

/**
 * An object of the offers scene: the Scenegraph builds it through its (Context) constructor and
 * initialise, updates and draws it each frame, tests it for touches and collisions, and shuts it
 * down when it is removed.
 */
public interface SceneNode {
    void initialise(HashMap<String, Object> data);

    /** elapsed is the frame's time in seconds; delta the same time in 30 fps frames. */
    void update(double elapsed, double delta);

    void draw(float[] projectionMatrix);

    void shutdown();

    void processMessage(HashMap<String, Object> message);

    boolean hitTest(PointF point);

    boolean hitTest(PointF point, float tolerance);

    PointF position();

    void setPosition(PointF position);

    PointF rotation();

    void setRotation(PointF rotation);

    PointF scale();

    void setScale(PointF scale);

    PointF direction();

    void setDirection(PointF direction);

    PointF velocity();

    float speed();

    void setSpeed(float speed);

    float radius();

    boolean collisionEnabled();

    void setCollisionEnabled(boolean enabled);

    boolean allowCollisionChanges();

    void setAllowCollisionChanges(boolean allow);

    float alphaMultiplier();

    void setAlphaMultiplier(float alpha);

    Context getContext();
}
