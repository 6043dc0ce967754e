/*
 * Shows a small text badge in a screen corner through OpenGL ES 2.0 sprites placed with model
 * matrices, in a coordinate space whose y axis grows upward. initialise creates a badge image
 * sprite and a text sprite and snaps the badge to its corner point. processMessage sets new
 * targets, and update first rebuilds both sprite matrices from the current state, then eases
 * alpha, scale and position toward those targets. draw sets alpha blending and renders the badge
 * and then the text with the projection matrix it is given. A "shutdown" message fades the badge
 * out before update removes it from the scene graph, and shutdown releases both sprites.
 */
package com.velteno.liboffers.gui.bubblegui.badgenode.opengl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.opengl.SpriteOpenGLImpl;
import com.velteno.liboffers.gui.renderer.opengl.SpriteTextOpenGLImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

public class BadgeNodeOpenGLImpl implements SceneNode {
	
	/**
	 * Kept because the node is not a view; getContext returns it to the sprites and device
	 * queries.
	 */
	private Context context;
	
	private float alpha;
	private float targetAlpha;
	/**
	 * initialise makes each target the same object as its current value, and update changes the
	 * current values in place, so nothing animates until processMessage assigns a new target.
	 */
	private PointF currentPosition;
	private PointF currentScale;
	private PointF scaleTarget;
	private PointF positionTarget;
	// Also used as the scale of the text sprite
	private float padding;
	/**
	 * Shift of the text sprite from the badge position, fixed at (0, 1) by initialise.
	 */
	private PointF textOffset;
	private String text;
	private Typeface typeface;
	private int textColor;
	private int textBackgroundColor;
	private float textSize;
	private OffersCorner corner;
	private boolean shuttingDown;
	private Point size;
	
	private Sprite badgeSprite;
	private Sprite textSprite;
	
	public BadgeNodeOpenGLImpl(Context context) {
		this.context = context;
		
		currentPosition = new PointF();
		currentScale = new PointF();
		size = new Point();
		textOffset = new PointF();
	}
	
	private PointF cornerPosition(OffersCorner corner) {
		
		float scaleFactor = DeviceUtils.contentScaleFactor(context);
		// A fixed half size that does not read scaleTarget, so resizing never moves the corner
		// point; with a scale factor of 2 on a 1080 by 1920 screen, bottom right gives (1080 - 32,
		// 0 + 30) = (1048, 30).
		PointF bubbleHalfScale = new PointF(16 * scaleFactor, 15 * scaleFactor);
		
		RectF bounds = DeviceUtils.screenbounds(getContext());
		
		PointF returnValue;
		
		// A local zero that shadows the padding field, so the inset from each edge is only the
		// half size.
		float padding = 0;
		
		// OpenGL coordinates: y grows upwards, so the top corners use the screen height
		switch (corner) {
		case OFFERS_CORNER_BOTTOM_LEFT:
			returnValue = new PointF(0f + bubbleHalfScale.x + padding, 0f + bubbleHalfScale.y + padding);
			break;
		case OFFERS_CORNER_TOP_LEFT:
			returnValue = new PointF(0f + bubbleHalfScale.x + padding, bounds.height() - bubbleHalfScale.y - padding);
			break;
		case OFFERS_CORNER_TOP_RIGHT:
			returnValue = new PointF(bounds.width() - bubbleHalfScale.x - padding, bounds.height() - bubbleHalfScale.y - padding);
			break;
		default:
			returnValue = new PointF(bounds.width() - bubbleHalfScale.x - padding, 0f + bubbleHalfScale.y + padding);
			break;
		}
			
		return returnValue;
	}
	
	/**
	 * Both sprites must exist, so this can run only after initialise has created them.
	 */
	void updateMatrices() {
		
		float[] modelMatrix = new float[16];
		
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, currentPosition.x, currentPosition.y, 0);
		// Scaling is applied to the sprite first and translation after, so the badge is sized by
		// currentScale and then placed at currentPosition.
		Matrix.scaleM(modelMatrix, 0, currentScale.x, currentScale.y, 1);
		badgeSprite.setMatrix(modelMatrix);
		
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, currentPosition.x + textOffset.x, currentPosition.y + textOffset.y, 0);
		// The text ignores currentScale and is scaled by padding on both axes, so its drawn size
		// does not follow the badge's width.
		Matrix.scaleM(modelMatrix, 0, padding, padding, 1);
		textSprite.setMatrix(modelMatrix);
	}

	@Override
	public boolean allowCollisionChanges() { return false; }

	@Override
	public float alphaMultiplier() { return alpha; }

	@Override
	public PointF direction() { return null; }

	@Override
	public void draw(float[] projectionMatrix) {
		
		// Standard alpha blending lets the faded alpha show through, and drawing the badge first
		// puts the text on top.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		badgeSprite.drawWithProjectionMatrix(projectionMatrix);
		textSprite.drawWithProjectionMatrix(projectionMatrix);
	}

	@Override
	public boolean collisionEnabled() { return false; }

	@Override
	public boolean hitTest(PointF workingPosition) { return false; }

	@Override
	public boolean hitTest(PointF workingPosition, float padding) { return false; }

	@Override
	public void initialise(HashMap<String, Object> data) {
		
		OffersLog.d("OffersBadgeNode", "Badge Node Initialisation Data: " + data, false);
		
		shuttingDown = false;
		
		text = (String)data.get("text");
		
		corner = OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT;
		if (data.containsKey("corner")) {
			corner = (OffersCorner)data.get("corner");
		}
		
		float scale = DeviceUtils.contentScaleFactor(context);

		// A square start of 16 * scale on each axis.
		currentScale = new PointF(16 * scale, 16 * scale);
		scaleTarget = currentScale;
		
		// setPosition only stores the point; it reaches the sprites when updateMatrices runs.
		setPosition(cornerPosition(corner));
		positionTarget = currentPosition;
		
		padding = 8 * scale;
		
		// One unit up from the badge position, since y grows upward here.
		textOffset = new PointF(0, 1);

		size = new Point(32, 32);
		typeface = Typeface.DEFAULT_BOLD;
		textColor = Color.WHITE;
		textBackgroundColor = Color.TRANSPARENT;
		
		badgeSprite = new SpriteOpenGLImpl(getContext(), "badge", "badge.png");
		textSize = 34;
		textSprite = new SpriteTextOpenGLImpl(getContext(), text, text, size, Paint.Align.CENTER, typeface, textSize, textColor, textBackgroundColor);
		
		alpha = 0;
		targetAlpha = 1;
		
		// Gives both sprites matrices before the first draw.
		updateMatrices();
	}

	@Override
	public void processMessage(HashMap<String, Object> msg) {
		
		OffersLog.d("OffersBadgeNode", "Badge Node received message: " + msg);
		
		String action = (String) msg.get("identifier");

		if (action.equals("update")) {

			String newText = (String) msg.get("text");
			
			if (newText != null) {
				
				// The old text sprite is shut down before a new one is built with the same font,
				// box, alignment and colours.
				textSprite.shutdown();
				textSprite = null;
				
				text = newText;
				
				textSprite = new SpriteTextOpenGLImpl(getContext(), text, text, size, Paint.Align.CENTER, typeface, textSize, textColor, textBackgroundColor);
				
				// Width is 8 per character plus 8 and height is 16, times the content scale factor,
				// so "12" gives 24 x 16 * scale against the starting 16 * scale.
				float scale = DeviceUtils.contentScaleFactor(context);
				scaleTarget = new PointF((text.length() * 8 + 8) * scale, 16 * scale);
				// cornerPosition does not read scaleTarget, so this gives the same point unless
				// the screen bounds or scale factor have changed.
				positionTarget = cornerPosition(corner);
			}

		} else if (action.equals("shutdown")) {
			
			// Only starts a fade to 0; update removes the node once alpha is within 0.001 of the
			// target. Identifiers other than "update" and "shutdown" are ignored.
			targetAlpha = 0;
			shuttingDown = true;
		}
	}

	@Override
	public PointF position() { return currentPosition; }

	@Override
	public float radius() { return 0; }

	@Override
	public PointF rotation() { return null; }

	@Override
	public PointF scale() { return currentScale; }

	@Override
	public float speed() { return 0; }

	@Override
	public void update(double currentTime, double deltaTime) {
		
		// Matrices use the previous values, so the changes made below are drawn after the next
		// update.
		updateMatrices();

		float alphaDelta = targetAlpha - alpha;
		if (Math.abs(alphaDelta) > 0.001f) {
			// Closes 40% of the gap per unit of deltaTime, then clamps to 0..1; alpha 0 heading
			// for 1 with deltaTime 0.016 becomes 0.0064.
			float newAlpha = alpha + (float)deltaTime * alphaDelta * 0.4f;
			newAlpha = Math.max(newAlpha, 0);
			newAlpha = Math.min(newAlpha, 1);
			setAlphaMultiplier(newAlpha);
		} else if (shuttingDown) {
			removeFromScene();
		}
		
		PointF newScale = currentScale;
		
		float scaleDelta = scaleTarget.x - currentScale.x;
		if (Math.abs(scaleDelta) > 0.001f) {
			// Closes 70% of the gap per unit of deltaTime, clamped at 0 and at the target;
			// position below uses the same rate without the clamp.
			newScale.x = currentScale.x + (float)deltaTime * scaleDelta * 0.7f;
			// Clamped at 0 and at the target, so neither growth nor a shrink overshoots it.
			newScale.x = Math.max(newScale.x, 0);
			newScale.x = (scaleDelta > 0) ? Math.min(newScale.x, scaleTarget.x) : Math.max(newScale.x, scaleTarget.x);
		}
		
		scaleDelta = scaleTarget.y - currentScale.y;
		if (Math.abs(scaleDelta) > 0.001f) {
			newScale.y = currentScale.y + (float)deltaTime * scaleDelta * 0.7f;
			newScale.y = Math.max(newScale.y, 0);
			newScale.y = (scaleDelta > 0) ? Math.min(newScale.y, scaleTarget.y) : Math.max(newScale.y, scaleTarget.y);
		}
		
		setScale(newScale);
		
		PointF newPosition = currentPosition;
		float movDelta = positionTarget.x - currentPosition.x;
		if (Math.abs(movDelta) > 0.001f) {
			newPosition.x = currentPosition.x + (float)deltaTime * movDelta * 0.7f;
		}
		
		movDelta = positionTarget.y - currentPosition.y;
		if (Math.abs(movDelta) > 0.001f) {
			newPosition.y = currentPosition.y + (float)deltaTime * movDelta * 0.7f;
		}
		
		setPosition(newPosition);
	}

	@Override
	public PointF velocity() { return null; }
	
	@Override
	public void setPosition(PointF newPosition) {
		
		// Only stores the point; updateMatrices turns it into a sprite translation.
		currentPosition = newPosition;
	}

	@Override
	public void setAllowCollisionChanges(boolean b) { }

	@Override
	public void setAlphaMultiplier(float value) {
		alpha = value;
		
		if (badgeSprite != null) {
			badgeSprite.updateAlpha(alpha);
		}
		
		if (textSprite != null) {
			textSprite.updateAlpha(alpha);
		}
	}
	
	@Override
	public void setCollisionEnabled(boolean value) { }

	@Override
	public void setDirection(PointF value) { }

	@Override
	public void setRotation(PointF value) { }

	@Override
	public void setScale(PointF newScale) {
		currentScale = newScale;
	}

	@Override
	public void setSpeed(float value) { }

	@Override
	public void shutdown() {
		
		// Clearing each field lets a repeated call skip that sprite.
		if(badgeSprite != null) {
			badgeSprite.shutdown();
			badgeSprite = null;
		}
		
		if(textSprite != null) {
			textSprite.shutdown();
			textSprite = null;
		}
	}
	
	public void offerReleased(Intent offer) {
		// Removes the badge at once, with no fade-out; the offer itself is not read.
		removeFromScene();
	}
	
	public void removeFromScene() {
		Scenegraph.getInstance().removeNode(this);
	}

	@Override
	public Context getContext() {
		return context;
	}
}
