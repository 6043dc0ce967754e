/*
 * Runs a timed particle-style emitter that spawns sprite objects from a shared property map,
 * moves, fades, scales and rotates them each frame, draws them, and removes itself from the
 * scenegraph once finished. initialise must run before update or draw, because it creates the
 * object list and reads the property map. update is the driver: it accumulates time, emits objects
 * while the average emission rate is below target and the caps allow, advances live objects
 * through updateEmittedObject, shuts down expired sprites, and finally calls Scenegraph.removeNode
 * on itself. The emitter's position and radius decide where each object appears.
 */
package com.velteno.liboffers.gui.ui.scenenodes.emitternode.opengl;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.FloatMath;

import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.opengl.SpriteOpenGLImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode.EmitterType;
import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Platform-specific implementation of the EmitterNode Base class. Note that unlike other scenenodes this one makes
 * use of a Sprite component, and as such does not implement the simple scenenode
 * 
 *
 */
public class EmitterNodeOpenGLImpl implements SceneNode, EmitterNode 
{
    /**
     * Per-object state; velocity holds a direction that is multiplied by speed, and position,
     * scale and rotation.x feed applyMatrix.
     */
    static class EmittedObject
    {
        public EmittedObject(EmitterNodeOpenGLImpl owner)
        {
            this.owner = owner;
            rotation = new PointF(0.0f, 0.0f);
            position = new PointF(0.0f, 0.0f);
            velocity = new PointF(0.0f, 0.0f);
            scale = new PointF(0.0f, 0.0f);
        }
                
        
        /**
         * Android Matrix calls multiply on the right, so the result is T*S*R: a vertex is rotated
         * about Z first, then scaled, then translated. rotation.x is in radians. sprite must be
         * set before this is called.
         */
        void applyMatrix()
        {
            float[] matrix = new float[16];
            android.opengl.Matrix.setIdentityM(matrix, 0);
            android.opengl.Matrix.translateM(matrix, 0, position.x, position.y, 0.0f);
            android.opengl.Matrix.scaleM(matrix, 0, scale.x, scale.y, 1.0f);
            android.opengl.Matrix.rotateM(matrix, 0, (float) Math.toDegrees(rotation.x), 0, 0, 1);
            sprite.setMatrix(matrix);
        }
        
        final EmitterNodeOpenGLImpl owner;
        Sprite sprite;
        PointF position;
        PointF rotation;
        PointF scale;
        PointF velocity;
        /**
         * Lifetime in the same units as update's elapsed; the object is dropped once elapsed
         * reaches duration.
         */
        float duration;
        float elapsed;
        /**
         * Rotation rate in radians per time unit, added to rotation.x.
         */
        float rotationZ;
        /**
         * Per-plotTime growth multiplier; 1 disables scaling.
         */
        float scaleFactor;
        float speed;
        float alphaMultiplier;
        float targetAlphaMultiplier;
    }
    
    private Context context;
    private PointF position;
    private PointF rotation;
    private PointF scale;
    private PointF direction;
    private float speed;
    private float diameter;
    private float duration;
    private float radius;
    private float elapsedTime;
    /**
     * Caps: total objects ever emitted, and objects alive at once.
     */
    private int maxObjectsToEmit;
    private int maxObjectsActive;
    private int emittedCount;
    private float emissionRate;
    private EmitterType emitterType;
    
    /**
     * Template applied to every emitted object; emitObject reads it on each emission.
     */
    private HashMap<String,Object> objectProperties;
    private ArrayList<EmittedObject> emittedObjects;
    
    public EmitterNodeOpenGLImpl(Context context)
    {
        this.context = context;
    }
    
    // Scene Node overrides
	@Override
	public void initialise(HashMap<String, Object> initialisationData) {
        
	    OffersLog.d("OffersEmitterNode", "Emitter Initialisation Data: " + initialisationData, false);
	    
	    // Casting a missing key to Float and unboxing it throws NullPointerException, so duration,
	    // position, rotation, scale, diameter, type, objectProperties and
	    // numberOfObjectsToEmitPerSecond are required keys.
	    this.duration = (Float)initialisationData.get("duration");
        this.position = (PointF)initialisationData.get("position");
        this.rotation = (PointF)initialisationData.get("rotation");
        this.scale = (PointF)initialisationData.get("scale");
        this.diameter = (Float)initialisationData.get("diameter");
        // Area and perimeter placement use radius, so it is derived here and kept in step by
        // setDiameter.
        this.radius = this.diameter * 0.5f;
        elapsedTime = 0.0f;
        emittedCount = 0;
        // Optional keys fall back to a cap of 100.
        maxObjectsToEmit = 100;
        if (initialisationData.containsKey("maximumNumberOfObjectsToEmit")) {
            maxObjectsToEmit = (Integer)initialisationData.get("maximumNumberOfObjectsToEmit");
        }
        maxObjectsActive = 100;
        if (initialisationData.containsKey("maximumNumberOfObjectsActive")) {
            maxObjectsActive = (Integer)initialisationData.get("maximumNumberOfObjectsActive");
        }
        emissionRate = (Float)initialisationData.get("numberOfObjectsToEmitPerSecond");
        this.emittedObjects = new ArrayList<EmitterNodeOpenGLImpl.EmittedObject>(maxObjectsToEmit);
        emitterType = (EmitterType)initialisationData.get("type");
        objectProperties = (HashMap<String,Object>)initialisationData.get("objectProperties");   
	}
	
	@Override
	public void processMessage(HashMap<String, Object> systemMessage) {
        // Only duration changes are handled
        if (systemMessage.containsKey("duration")) {
            this.duration = (Float)systemMessage.get("duration");
        }
    }

	/**
	 * Standard alpha blending so faded objects blend. Sprites are drawn in emission order.
	 */
	@Override
	public void draw(float[] matrix) {
	    // Draw all emitted objects
	    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	    for (EmittedObject object : emittedObjects) {
	        object.sprite.drawWithProjectionMatrix(matrix);
	    }
	}

	@Override
	public void update(double elapsed, double plotTime) {
		elapsedTime += elapsed;
		if (elapsedTime < duration) {
		    // Update emitter and objects
		    float emitRate = emittedCount / elapsedTime;
		    while (emitRate < emissionRate && emittedCount < maxObjectsToEmit && emittedObjects.size() < maxObjectsActive) {
		        OffersLog.d("OffersEmitterNode", "Emission total: "+emittedCount, false);
		        OffersLog.d("OffersEmitterNode", "Number of objects active: "+emittedObjects.size(), false);
		        OffersLog.d("OffersEmitterNode", "Emitter emission rate: "+emitRate, false);
		        emitObject();
		        emitRate = emittedCount / elapsedTime;
		    }
		}
		// Expired objects are collected first, because removing them inside the for-each loop
		// would throw ConcurrentModificationException.
		ArrayList<EmittedObject> complete = new ArrayList<EmittedObject>(2);
		for (EmittedObject object : emittedObjects) {
		    // Objects emitted this frame also receive this frame's elapsed time.
		    object.elapsed += elapsed;
		    if (object.elapsed < object.duration) {
		        updateEmittedObject(object, elapsed, plotTime);
		    } else {
		        complete.add(object);
		    }
		}
		// Remoed completed objects
		for (EmittedObject object : complete) {
		    // Release GL resources before the object leaves the list.
		    object.sprite.shutdown();
		    object.sprite = null;
		    emittedObjects.remove(object);
		}
		// Runs only after emission time is over and every object has expired. This also happens if
		// duration passes before anything is emitted.
		if (elapsedTime >= duration && emittedObjects.size() == 0) {
		    // Remove ourselves from the scenegraph
		    Scenegraph.getInstance().removeNode(this);
		}
	}

	// Pass through methods to emitter sprite
	
    @Override
    public void shutdown() {
        // Releases every live sprite; update and draw then see an empty list.
        for (EmittedObject object : emittedObjects) {
            object.sprite.shutdown();
            object.sprite = null;
        }
        emittedObjects.clear();
     }

    // Property overrides
    
    @Override
    public float alphaMultiplier() {
        return 1.0f;
    }

    /**
     * The emitter takes no part in collisions or hit tests, so these getters return fixed values
     * and the matching setters do nothing.
     */
    @Override
    public boolean allowCollisionChanges() {
        return false;
    }

    @Override
    public boolean collisionEnabled() {
        return false;
    }

    @Override
    public PointF position() {
        return position;
    }

    @Override
    public void setPosition(PointF newPosition) {
        // Affects later emissions only. Point-emitted objects already hold a reference to the
        // previous PointF.
        position = newPosition;
    }

    @Override
    public void setAlphaMultiplier(float value) {
    }

    @Override
    public void setAllowCollisionChanges(boolean allow) {
    }

    @Override
    public void setCollisionEnabled(boolean enabled) {
    }

    @Override
    public float radius() {
        return 0.0f;
    }

    @Override
    public boolean hitTest(PointF point) {
        return false;
    }

    @Override
    public boolean hitTest(PointF point, float tolerance) {
        return false;
    }

    @Override
    public PointF rotation() {
        return rotation;
    }

    @Override
    public void setRotation(PointF newRotation) {
       rotation = newRotation;
    }

    @Override
    public PointF scale() {
        return scale;
    }

    @Override
    public void setScale(PointF newScale) {
       scale = newScale;  
    }

    /**
     * Emitter specific methods
     */
    
    
    @Override
    public PointF direction() {
       return direction;
    }

    @Override
    public float speed() {
        return speed;
    }

    @Override
    public void setDirection(PointF newDirection) {
        // Squared length, then normalised. Example: (3,4) has length 5 and becomes (0.6,0.8). A
        // zero vector is ignored, leaving the previous direction, which is null until first set.
        float dotProd = newDirection.x * newDirection.x + newDirection.y * newDirection.y;
        if (dotProd > 0)
        {
            dotProd = FloatMath.sqrt(dotProd);
            direction = new PointF(newDirection.x / dotProd, newDirection.y / dotProd);
        }
    }

    @Override
    public void setSpeed(float newSpeed) {
        speed = newSpeed;
    }

    @Override
    public PointF velocity() {
        // The emitter itself never moves, so velocity is always zero.
        return new PointF(0.0f,0.0f);
    }

    /**
     * Radius must track diameter for area and perimeter placement.
     */
    public void setDiameter(float diameter) {
        this.diameter = diameter;
        this.radius = diameter * 0.5f;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setEmitterType(EmitterType type) {
        emitterType = type;
    }

    public void setMaximumNumberOfObjectsToEmit(int numberOfObjects) {
        maxObjectsToEmit = numberOfObjects;
    }

    public void setMaximumNumberOfObjectsActive(int numberOfObjects) {
        maxObjectsActive = numberOfObjects;
    }

    public void setNumberOfObjectsToEmitPerSecond(float rate) {
        emissionRate = rate;
    }
    
    /**
     * Updates an emitted object's position, alpha, scale and rotation.
    */
    void updateEmittedObject(EmittedObject object, double time, double plotTime)
    {
        boolean needsUpdate = false;
        // Position is advanced by velocity*speed*time. Example: velocity (0,1), speed 50, time
        // 0.02 moves y by 1. A new PointF is assigned rather than mutating, so a point emitter's
        // shared position is left unchanged.
        if (object.speed > 0.0f) {
            needsUpdate = true;
            float velocityX = object.velocity.x * object.speed;
            float velocityY = object.velocity.y * object.speed;
            object.position = new PointF(object.position.x + velocityX * (float)time,
                    object.position.y + velocityY * (float)time);
        }
        // Update fade - completely ad-hoc!
        float normalisedTime = object.elapsed / object.duration;
        float alphaDiff = object.targetAlphaMultiplier - object.alphaMultiplier;
        if (normalisedTime > 0.6f && Math.abs(alphaDiff) > 0.001f) {
            object.alphaMultiplier = object.alphaMultiplier + (alphaDiff * normalisedTime * (float)plotTime * 0.15f);
            object.sprite.updateAlpha(object.alphaMultiplier);
        }
        // Scale grows by scale*(factor-1)*plotTime; e.g. scale 1, factor 1.1, plotTime 1 gives
        // 1.1. It is mutated in place.
        if (object.scaleFactor != 1.0f) {
            // Calculate new scale based on sscale factor;
            float xFactor = object.scale.x * object.scaleFactor;
            float yFactor = object.scale.y * object.scaleFactor;
            xFactor -= object.scale.x;
            yFactor -= object.scale.y;
            object.scale.x = object.scale.x + (xFactor * (float)plotTime);
            object.scale.y = object.scale.y + (yFactor * (float)plotTime);
            needsUpdate = true;
        }
        if (object.rotationZ != 0.0f) {
            // Directly alter rotation over time
            object.rotation.x += (object.rotationZ * (float) time);
            needsUpdate = true;
        }
        // Note at some point would be good to support arbistrary X & Y rotation, and flexible Zrotation.
        if (needsUpdate) {
            object.applyMatrix();
        }
    }

 
    
    /**
    * Hook called after an object has been emitted
    */
    void onObjectEmitted()
    {
        
    }
    
    void emitObject()
    {
        // We need to determine the following information from the emitter:
        // Position, Direction, Speed,  Scale, Duration (of emission) and Alpha Multiplier plus anything else thats common to all emitter types.
        String imageName = objectProperties.containsKey("image") ? (String)objectProperties.get("image") : null;
        if (imageName == null || imageName.isEmpty()) {
            // Image's must be specified! 
        	throw new IllegalArgumentException("Invalid imageName for emitted object");
        } 
        String identifier = null;
        if (objectProperties.containsKey("identifier")) {
            identifier = (String)objectProperties.get("identifier");
        }
        if (identifier == null || identifier.isEmpty()) {
            throw new IllegalArgumentException("Invalid identifier for emitted object");
        }
        
        // All object should be sprites and their duration is specified
        
        SpriteOpenGLImpl sprite  = new SpriteOpenGLImpl(getContext(), identifier, imageName);
        if (sprite != null) {
            // Now setup properties (expects them to be present)
            if (objectProperties.containsKey("duration") == false) {
            	throw new IllegalArgumentException("No duration specified for emitter object");
            } 
            
            EmittedObject object = new EmittedObject(this);
            object.sprite = sprite;
            object.duration = (Float)objectProperties.get("duration");
            // Direction defaults to zero and speed keeps its default 0, so an object does not move
            // unless both are given.
            float directionX = objectProperties.containsKey("directionX") ? (Float)objectProperties.get("directionX") : 0.0f;
            float directionY = objectProperties.containsKey("directionY") ? (Float)objectProperties.get("directionY") : 0.0f;
            object.velocity = new PointF(directionX, directionY);
            if (objectProperties.containsKey("speed")) {
                object.speed = (Float)objectProperties.get("speed");
            }
            
            float scaleX = objectProperties.containsKey("scaleX") ? (Float)objectProperties.get("scaleX") : 1.0f;
            float scaleY = objectProperties.containsKey("scaleY") ? (Float)objectProperties.get("scaleY") : 1.0f;
            object.scale = new PointF(scaleX, scaleY);
            object.rotationZ = objectProperties.containsKey("rotateZ") ? (Float)objectProperties.get("rotateZ") : 0.0f;
            object.scaleFactor = objectProperties.containsKey("scaleFactor") ? (Float)objectProperties.get("scaleFactor") : 1.0f;
            object.alphaMultiplier = objectProperties.containsKey("alphaMult") ? (Float)objectProperties.get("alphaMult") : 1.0f;
            // The starting alpha is pushed to the sprite at once, so the first draw uses it.
            sprite.updateAlpha(object.alphaMultiplier);
            // The target defaults to 1, so with the default starting alpha there is no fade.
            object.targetAlphaMultiplier = objectProperties.containsKey("targetAlphaMult") ? (Float)objectProperties.get("targetAlphaMult") : 1.0f;
            
            // Now setup emitter properties
            if (this.emitterType == EmitterType.ET_POINT) {
                // The emitter's own PointF is shared, not copied. Types other than the three
                // handled here keep the constructor's (0,0) position.
                object.position = position;
            } else {
                if (this.emitterType == EmitterType.ET_AREA) {
                    // Random angle in radians and random distance up to radius. x uses sin and y
                    // uses cos, so angle 0 points along +y. Example: 90 degrees at half radius
                    // gives (position.x + 0.5r, position.y).
                    float angle = (float) Math.toRadians((float) (Math.random() * 360.0f));
                    float sinVal = FloatMath.sin(angle);
                    float cosVal = FloatMath.cos(angle);
                    // Random position over the area
                    float valRadius = (float)(Math.random() * 100.0f) / 100.0f * radius;
                    float xPos = sinVal * valRadius;
                    float yPos = cosVal * valRadius;
                    xPos += position.x;
                    yPos += position.y;
                    object.position = new PointF(xPos, yPos);
                } else {
                    if (emitterType == EmitterType.ET_PERIMETER) {
                        // We must choose a point on the perimeter of the emitter randomly
                        float angle = (float) Math.toRadians((float) (Math.random() * 360.0f));
                        float sinVal = FloatMath.sin(angle);
                        float cosVal = FloatMath.cos(angle);
                        object.rotation = new PointF(-angle, 0.0f);
                        object.velocity = new PointF(sinVal,cosVal);
                        sinVal *= radius;
                        cosVal *= radius;
                                                
                        sinVal += position.x;
                        cosVal += position.y;
                        object.position = new PointF(sinVal, cosVal);
                    }
                }
            }
            // The initial matrix must be set before the first draw. The count is incremented last,
            // after the hook, and update's loop reads it to recompute the rate.
            object.applyMatrix();
            emittedObjects.add(object);
            onObjectEmitted();
            emittedCount++;
        }
       
    }

    @Override
    public Context getContext() {
        return context;
    }
}
