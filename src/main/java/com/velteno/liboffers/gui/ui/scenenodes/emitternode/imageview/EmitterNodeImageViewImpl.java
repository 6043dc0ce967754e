/*
 * Places sprites in the parent view and moves them frame by frame, inside a scene node that has no
 * visuals of its own. initialise reads the node's settings and the per-object property map and
 * adds this view to a parent taken from that map, so it must run before update. Each update call
 * advances the node clock, emits new objects while it is below its duration and under the rate,
 * total and active limits, then moves, fades, scales and rotates each live object through
 * updateObject. Expired sprites are shut down, and the node removes itself from the Scenegraph
 * singleton once its own time is up and no objects remain.
 */
package com.velteno.liboffers.gui.ui.scenenodes.emitternode.imageview;

import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.imageview.SpriteImageViewImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode.EmitterType;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.HashMap;

public class EmitterNodeImageViewImpl extends FrameLayout implements SceneNode, EmitterNode
{

    /**
     * One emitted sprite plus its motion state; elapsed and duration use the same time unit as the
     * dt passed to update.
     */
    static class EmittedObject
    {
        final EmitterNodeImageViewImpl owner;

        Sprite sprite;
        PointF position;
        float rotationSpeed;
        float duration;
        float elapsed;
        float scaleFactor;
        float alphaMult;
        float targetAlphaMult;
        float speed;
        PointF scale;
        PointF direction;
        PointF rotation;

        public EmittedObject(final EmitterNodeImageViewImpl owner)
        {
            this.owner = owner;

            position = new PointF(0, 0);
            rotation = new PointF(0, 0);
            scale = new PointF(0, 0);
            direction = new PointF(0, 0);
        }

        /**
         * Example: scale (10,10) at position (50,50) puts the sprite's top-left at (40,40) with
         * width and height 20; rotation is passed through unchanged.
         */
        void applyTransform()
        {
            final float scaleX = scale.x * 1f/*xScale*/;
            final float scaleY = scale.y * 1f/*yScale*/;

            // the scale holds the half size, so centre the sprite on its position
            final float newX = position.x - scaleX;
            final float newY = position.y - scaleY;

            sprite.setPosition(new PointF(newX, newY));
            sprite.setWidth((int) (scaleX * 2.0));
            sprite.setHeight((int) (scaleY * 2.0));
            sprite.setRotation(rotation);
        }
    }

    /**
     * Counts objects emitted since initialise; only emit increments it, so it caps the lifetime
     * total against maxEmitted.
     */
    private int emittedCount;

    /**
     * Objects still alive; update adds to it through emit and removes expired entries each call.
     */
    private ArrayList<EmittedObject> activeObjects;

    private EmitterType emitterType;
    private PointF position;
    private PointF rotation;
    private PointF scale;
    private PointF direction;
    /**
     * Node clock accumulated from dt, compared against duration to stop emitting and to decide
     * removal.
     */
    private float elapsed;
    private float duration;

    private float emitRatePerSecond;            // objects to emit per second
    private int maxEmitted;                    	// total number of objects to emit (Max)
    private int maxActive;                      // number of objects that may exist simultaneously (Max)
    private float diameter;
    private float areaRadius;
    private float speed;
    private HashMap<String, Object> objectProperties;

    public EmitterNodeImageViewImpl(Context context)
    {
        super(context);
    }

    /**
     * Builds one object from objectProperties, places it according to emitterType, applies its
     * transform and adds it to activeObjects. Keys "image", "identifier" and "duration" are
     * required; a missing or empty one throws IllegalArgumentException.
     */
    void emit()
    {
        final String imageName = objectProperties.containsKey("image") ? (String)objectProperties.get("image") : null;

        if (imageName == null || imageName.isEmpty())
        {
            throw new IllegalArgumentException("Invalid imageName for emitted object");
        }

        final String identifier = objectProperties.containsKey("identifier") ? (String)objectProperties.get("identifier") : null;

        if (identifier == null || identifier.isEmpty())
        {
            throw new IllegalArgumentException("Invalid identifier for emitted object");
        }

        // The sprite gets this view's parent, not this view, as its container.
        final Sprite sprite = new SpriteImageViewImpl(getContext(), identifier, imageName, (ViewGroup) getParent());
        if (sprite != null)
        {
            if (!objectProperties.containsKey("duration"))
            {
                throw new IllegalArgumentException("No duration specified for emitter object");
            }

            final EmittedObject obj = new EmittedObject(this);

            obj.sprite = sprite;

            // The value must be stored as a Float; another boxed type throws ClassCastException
            // here, and the same holds for each optional key below.
            obj.duration = (Float) objectProperties.get("duration");

            final float directionX = objectProperties.containsKey("directionX") ? (Float) objectProperties.get("directionX") : 0f;
            final float directionY = objectProperties.containsKey("directionY") ? (Float) objectProperties.get("directionY") : 0f;
            obj.direction = new PointF(directionX, directionY);

            // Without a "speed" key the speed stays 0, and updateObject then never moves the
            // object.
            if (objectProperties.containsKey("speed"))
            {
                obj.speed = (Float) objectProperties.get("speed");
            }

            final float scaleX = objectProperties.containsKey("scaleX") ? (Float) objectProperties.get("scaleX") : 1f;
            final float scaleY = objectProperties.containsKey("scaleY") ? (Float) objectProperties.get("scaleY") : 1f;
            obj.scale = new PointF(scaleX, scaleY);

            final float rotateZ = objectProperties.containsKey("rotateZ") ? (Float) objectProperties.get("rotateZ") : 0f;
            obj.rotationSpeed = rotateZ;

            final float scaleFactor = objectProperties.containsKey("scaleFactor") ? (Float) objectProperties.get("scaleFactor") : 1f;
            obj.scaleFactor = scaleFactor;

            final float alphaMult = objectProperties.containsKey("alphaMult") ? (Float) objectProperties.get("alphaMult") : 1f;
            obj.alphaMult = alphaMult;
            // The starting alpha is pushed to the sprite at once so it appears with it before the
            // first update.
            sprite.updateAlpha(alphaMult);

            final float targetAlphaMult = objectProperties.containsKey("targetAlphaMult") ? (Float) objectProperties.get("targetAlphaMult") : 1f;
            obj.targetAlphaMult = targetAlphaMult;

            // Any other emitterType, including null, keeps the (0,0) position from the
            // EmittedObject constructor.
            if (emitterType == EmitterType.ET_POINT)
            {
                // The object shares the emitter's PointF; updateObject assigns a new PointF rather
                // than changing it, so the emitter's position is not moved.
                obj.position = position;
            }
            else if (emitterType == EmitterType.ET_AREA)
            {
                // random angle of 0 -> 360 degrees, in radians
                final float angle = (float) Math.toRadians((float) (Math.random() * 360.0));
                final float sine = FloatMath.sin(angle);
                final float cosine = FloatMath.cos(angle);

                // emit objects within the circular area specified by position + areaRadius

                // random values mapped from 0 -> 100 to produce a value 0.0 -> 1.0
                final float xdir = sine * (((float) (Math.random() * 100.0)) / 100f * areaRadius);
                final float ydir = cosine * (((float) (Math.random() * 100.0)) / 100f * areaRadius);
                final float xpos = xdir + position.x;
                final float ypos = ydir + position.y;

                obj.position = new PointF(xpos, ypos);
            }
            else if (emitterType == EmitterType.ET_PERIMETER)
            {
                // find a random angle
                // calculate sin and cos of that angle
                // calculate point x & y = position + ( areaRadius * (sine, cosine) )

                // random angle of 0 -> 360 degrees, in radians
                final float angle = (float) Math.toRadians((float) (Math.random() * 360.0));
                final float sine = FloatMath.sin(angle);
                final float cosine = FloatMath.cos(angle);

                // sprite should face outwards from center of emitter node
                obj.rotation = new PointF( -angle, 0.f );
                // This replaces any direction set from objectProperties, so perimeter objects
                // always travel radially.
                obj.direction = new PointF( sine, cosine );

                // Example: radius 50 at angle 90 degrees gives sine 1 and cosine about 0, so the
                // object starts 50 to the right of the centre and, with direction (1,0), moves
                // outward.
                final float xdir = sine * areaRadius;
                final float ydir = cosine * areaRadius;
                final float xpos = xdir + position.x;
                final float ypos = ydir + position.y;

                obj.position = new PointF(xpos, ypos);
            }

            obj.applyTransform();

            activeObjects.add(obj);

            onObjectEmitted(); // callback method
            // The counter is bumped after the callback, so onObjectEmitted still sees the count
            // before this emission.
            emittedCount++;
        }
    }

    void onObjectEmitted()
    {

    }

    /**
     * dt drives movement and rotation; frames drives the alpha fade and scale growth.
     */
    void updateObject(final EmittedObject obj, final double dt, final double frames)
    {
        // Set by any branch that changes position, scale or rotation, so applyTransform runs at
        // most once per call.
        boolean updateTransform = false;

        final float dx = obj.direction.x, dy = obj.direction.y;

        // Movement is direction times speed times dt; direction is not normalised here, so its
        // length scales the speed.
        if (obj.speed > 0)
        {
            // update the emitted objects position and set it
            final float velX = dx * obj.speed;
            final float velY = dy * obj.speed;
            final float newX = obj.position.x + velX * (float) dt;
            final float newY = obj.position.y + velY * (float) dt;

            obj.position = new PointF(newX, newY);

            updateTransform = true;
        }

        // Fraction of lifetime used, 0 up to just under 1 because update only calls this while
        // elapsed is below duration.
        final float life = obj.elapsed / obj.duration;
        final float alphaDiff = obj.targetAlphaMult - obj.alphaMult;
        // Alpha eases toward its target only after 60% of the lifetime. Example: life 0.8, alpha
        // 1, target 0 and frames 1 give a step of 0.8*0.15*-1 = -0.12.
        if (life > 0.6f && Math.abs(alphaDiff) > 0.001f)
        {
            // Each step moves alpha toward the target by a growing share of the remaining gap, so
            // it closes faster late in the lifetime.
            obj.alphaMult += life * 0.15f * alphaDiff * (float)frames;
            obj.sprite.updateAlpha(obj.alphaMult);
        }

        // Scale grows by (scaleFactor - 1) of itself per unit of frames. Example: scale 10, factor
        // 1.1 and frames 1 give 11.
        if (obj.scaleFactor != 1)
        {
            final float newX = obj.scale.x * obj.scaleFactor;
            final float newY = obj.scale.y * obj.scaleFactor;
            final float dScaleX = newX - obj.scale.x;
            final float dScaleY = newY - obj.scale.y;

            // linear interpolation based on dt.
            final float scaleX = obj.scale.x + (dScaleX * (float) frames);
            final float scaleY = obj.scale.y + (dScaleY * (float) frames);

            obj.scale = new PointF(scaleX, scaleY);

            updateTransform = true;
        }

        // Only rotation.x changes, by rotationSpeed times dt; y is kept.
        if (obj.rotationSpeed != 0)
        {
            // rotate the emitted object by its rotation speed
            final float rotateAmt = obj.rotationSpeed * (float) dt;

            obj.rotation = new PointF(obj.rotation.x + rotateAmt, obj.rotation.y);

            updateTransform = true;
        }

        if (updateTransform)
        {
            obj.applyTransform();
        }
    }

    ///////////////////////////
    // SceneNode accessors
    ///////////////////////////
    @Override
    public boolean allowCollisionChanges()
    {
        return false;
    }

    @Override
    public float alphaMultiplier()
    {
        return 1.0f;
    }

    @Override
    public boolean collisionEnabled()
    {
        return false;
    }

    @Override
    public PointF direction()
    {
        return direction;
    }

    @Override
    public void draw(final float[] m)
    {
    }

    @Override
    public boolean hitTest(final PointF localPoint)
    {
        return false;
    }

    @Override
    public boolean hitTest(final PointF localPoint, final float radius)
    {
        return false;
    }

    /**
     * Requires "duration", "position", "rotation", "scale", "diameter",
     * "numberOfObjectsToEmitPerSecond", "type" and "objectProperties"; an absent Float key fails
     * when unboxed. The two object limits default to 100.
     */
    @Override
    public void initialise(final HashMap<String,Object> properties)
    {
        OffersLog.d("OffersEmitterNode", "Emitter Initialisation Data: " + properties);

        duration = (Float) properties.get("duration");
        position = (PointF) properties.get("position");
        rotation = (PointF) properties.get("rotation");
        scale = (PointF) properties.get("scale");
        diameter = (Float) properties.get("diameter");
        areaRadius = diameter * 0.5f;
        elapsed = 0f;

        emittedCount = 0;

        maxEmitted = 100;
        if( properties.containsKey("maximumNumberOfObjectsToEmit") )
        {
            maxEmitted = ((Integer) properties.get("maximumNumberOfObjectsToEmit"));
        }

        maxActive = 100;
        if( properties.containsKey("maximumNumberOfObjectsActive") )
        {
            maxActive = (Integer) properties.get("maximumNumberOfObjectsActive");
        }

        emitRatePerSecond = (Float) properties.get("numberOfObjectsToEmitPerSecond");

        // Capacity is sized to the lifetime total, though the list never holds more than maxActive
        // at once.
        activeObjects = new ArrayList<EmittedObject>(maxEmitted);
        emitterType = (EmitterType) properties.get("type");
        // "parentview" is read from the object property map, not from the node properties, and
        // this view is added to it filling the parent.
        objectProperties = (HashMap<String,Object>) properties.get("objectProperties");

        // add this to the passed in parent view
        final FrameLayout.LayoutParams flprms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        ((ViewGroup) objectProperties.get("parentview")).addView(this, flprms);
    }

    @Override
    public PointF position()
    {
        return position;
    }

    /**
     * Only "duration" is handled; other keys are ignored. Lowering it ends emission on the next
     * update.
     */
    @Override
    public void processMessage(final HashMap<String, Object> args)
    {
        if (args.containsKey("duration"))
        {
            duration = (Float) args.get("duration");
        }
    }

    @Override
    public float radius()
    {
        return 0;
    }

    @Override
    public PointF rotation()
    {
        return rotation;
    }

    @Override
    public PointF scale()
    {
        return scale;
    }

    @Override
    public void setAllowCollisionChanges(final boolean allowCollisionChanges)
    {
        // nothing
    }

    @Override
    public void setAlphaMultiplier(final float mult)
    {
        // nothing
    }

    @Override
    public void setCollisionEnabled(final boolean collisionEnabled)
    {
        // nothing
    }

    /**
     * Keeps areaRadius at half the diameter, as initialise does, for area and perimeter placement.
     */
    public void setDiameter(final float value)
    {
        diameter = value;
        areaRadius = diameter * 0.5f;
    }


    /**
     * Stores a unit vector, e.g. (3,4) becomes (0.6,0.8); a zero vector leaves the previous
     * direction in place.
     */
    @Override
    public void setDirection(final PointF dir)
    {
        final float lengthSq = (dir.x * dir.x) + (dir.y * dir.y);
        if (lengthSq > 0)
        {
            final float len = FloatMath.sqrt(lengthSq);

            final float dx = dir.x / len;
            final float dy = dir.y / len;

            direction = new PointF(dx, dy);
        }
    }

    public void setDuration(final float value)
    {
        duration = value;
    }

    public void setEmitterType(final EmitterType type)
    {
        emitterType = type;
    }

    public void setMaximumNumberOfObjectsActive(final int val)
    {
        maxActive = val;
    }


    public void setMaximumNumberOfObjectsToEmit(final int val)
    {
        maxEmitted = val;
    }

    public void setNumberOfObjectsToEmitPerSecond(final float val)
    {
        emitRatePerSecond = val;
    }

    @Override
    public void setPosition(final PointF pos)
    {
        position = pos;

        // radius() returns 0, so left and top equal the position and the view's box starts there
        // rather than centred.
        final int left = (int) (position.x - radius());
        final int top = (int) (position.y - radius());

        // Honeycomb and later set the view bounds directly; earlier versions size the view and
        // offset it through margins when the layout params support them.
        if(DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB))
        {
            setLeft(left);
            setTop(top);
            setRight(left + (int)diameter);
            setBottom(top + (int)diameter);
        }else {
            // Assumes the view is already attached with layout params, as initialise does.
            ViewGroup.LayoutParams lparams = getLayoutParams();
            lparams.width = (int)diameter;
            lparams.height = (int)diameter;
            if (lparams instanceof ViewGroup.MarginLayoutParams)
            {
                final ViewGroup.MarginLayoutParams flp = (ViewGroup.MarginLayoutParams) lparams;
                flp.setMargins(left, top, 0, 0);
            }

            setLayoutParams(lparams);
            requestLayout();
        }



    }


    @Override
    public void setRotation(final PointF value)
    {
        rotation = value;
    }

    @Override
    public void setScale(final PointF scale)
    {
        this.scale = scale;
    }

    @Override
    public void setSpeed(final float speed)
    {
        this.speed = speed;
    }

    /**
     * Shuts down every live sprite and empties the list; the counters and clock are left as they
     * are.
     */
    @Override
    public void shutdown()
    {
        for(final EmittedObject obj : activeObjects)
        {
            obj.sprite.shutdown();
            obj.sprite = null;
        }
        activeObjects.clear();
    }

    @Override
    public float speed()
    {
        return speed;
    }

    @Override
    public void update(final double dt, final double frames)
    {
        // The clock is advanced before the rate check, so the first call divides by dt. If dt is 0
        // then, 0/0 is NaN, the comparison is false and nothing is emitted that call.
        elapsed += dt;

        if (elapsed < duration)
        {
            // emit objects until we've hit the rate (emit n / s)
            float emitRate = emittedCount / elapsed;

            // Emits in a burst until the average rate since start reaches the target. Example:
            // elapsed 0.5, two emitted and rate 10 gives 4, then 6 and 8, stopping at five objects
            // where 5/0.5 equals 10.
            while (emitRate < emitRatePerSecond &&
                    emittedCount < maxEmitted &&
                    activeObjects.size() < maxActive)
            {
                OffersLog.d("OffersEmitterNode", "Emission total: " + emittedCount);
                OffersLog.d("OffersEmitterNode", "Number of objects active: " + activeObjects.size());
                OffersLog.d("OffersEmitterNode", "Emitter emission rate: " + emitRate);
                emit();
                emitRate = (emittedCount / elapsed);
            }
        }

        // update the emitted objects
        final ArrayList<EmittedObject>expired = new ArrayList<EmittedObject>(2);
        // Each object ages by the same dt; one whose age reaches its duration skips its final
        // update and is queued for removal.
        for(final EmittedObject obj : activeObjects)
        {
            obj.elapsed += dt;

            if (obj.elapsed < obj.duration)
            {
                // update it
                updateObject(obj, dt, frames);
            }
            else
            {
                expired.add(obj);
            }
        }

        // remove the expired objects
        for( EmittedObject obj : expired )
        {
            // Removal happens after the loop because removing from activeObjects while iterating
            // it would throw ConcurrentModificationException.
            obj.sprite.shutdown();
            obj.sprite = null;
            activeObjects.remove(obj);
        }

        // remove the emitter from the scene graph once it is done and all objects have expired
        if (elapsed >= duration && activeObjects.size() == 0)
        {
            Scenegraph.getInstance().removeNode(this);
        }
    }

    @Override
    public PointF velocity()
    {
        // node doesnt have any velocity
        return new PointF(0.0f, 0.0f);
    }

}
