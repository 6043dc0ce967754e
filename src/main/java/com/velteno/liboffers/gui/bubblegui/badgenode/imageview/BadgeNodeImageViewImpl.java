/*
 * Shows a small text badge as an Android view in a screen corner and animates it as a scene-graph
 * node. initialise adds the view to the ViewGroup passed under "parentview", builds an image
 * sprite and a text sprite, and snaps the badge to its corner. processMessage then sets new
 * targets, and each update call eases alpha, size and position toward them and writes the result
 * to the view bounds. An "update" message with text swaps the text sprite and retargets size and
 * corner. A "shutdown" message fades alpha to 0, after which update removes the node from the
 * scene graph, and shutdown releases both sprites and detaches the view.
 */
package com.velteno.liboffers.gui.bubblegui.badgenode.imageview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.imageview.SpriteImageViewImpl;
import com.velteno.liboffers.gui.renderer.imageview.SpriteTextImageViewImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

public class BadgeNodeImageViewImpl extends FrameLayout implements SceneNode {
	
	/**
	 * Current and target opacity; update eases alpha toward targetAlpha and passes each new value
	 * to both sprites.
	 */
	private float alpha;
	private float targetAlpha;
	/**
	 * The current values are changed in place by update, and initialise makes each target the same
	 * object as its current value, so nothing animates until processMessage assigns separate
	 * targets.
	 */
	private PointF currentPosition;
	private PointF currentScale;
	private PointF scaleTarget;
	private PointF positionTarget;
	private float padding;
	/**
	 * Set once in initialise from the starting scale and the fixed text box, and not recomputed
	 * when the badge resizes.
	 */
	private PointF textOffset;
	private Point size;
	private String text;
	private Typeface typeface;
	private int textColor;
	private int textBackgroundColor;
	private float textSize;
	private OffersCorner corner;
	private boolean shuttingDown;
	
	private Sprite badgeSprite;
	private Sprite textSprite;
	
	public BadgeNodeImageViewImpl(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		currentPosition = new PointF();
		currentScale = new PointF();
		size = new Point();
		textOffset = new PointF();
	}
	
	/**
	 * Returns the badge's top-left corner in screen pixels, with y growing downward. It is pulled
	 * in by the target scale so the badge stays on screen. Any corner not listed, including top
	 * right, takes the default branch.
	 */
	private PointF cornerPosition(OffersCorner corner) {
		
		// Uses the target size rather than the current one, so the corner is placed for the size
		// the badge is easing toward.
		PointF bubbleHalfScale = scaleTarget;
		
		RectF bounds = DeviceUtils.screenbounds(getContext());
		
		PointF returnValue;
		
		// A local zero that shadows the padding field, so the badge sits flush against the screen
		// edges.
		float padding = 0;
		
		switch (corner) {
		case OFFERS_CORNER_TOP_LEFT:
			returnValue = new PointF(0f + padding, 0f + padding);
			break;
		case OFFERS_CORNER_BOTTOM_LEFT:
			returnValue = new PointF(0f + padding, bounds.height() - bubbleHalfScale.y - padding);
			break;
		case OFFERS_CORNER_BOTTOM_RIGHT:
			returnValue = new PointF(bounds.width() - bubbleHalfScale.x - padding, bounds.height() - bubbleHalfScale.y - padding);
			break;
		default:
			returnValue = new PointF(bounds.width() - bubbleHalfScale.x - padding, 0f + padding);
			break;
		}
			
		return returnValue;
	}
	
	void layoutSprites() {
		if (badgeSprite != null) {
			// The badge fills the frame from its own origin at the current size truncated to whole
			// pixels, while the text frame runs from textOffset to the fixed size.
			RectF frame = new RectF(0, 0, (int)currentScale.x, (int)currentScale.y);
			badgeSprite.setFrame(frame);
		}
		if (textSprite != null) {
			RectF frame = new RectF(textOffset.x, textOffset.y, size.x, size.y);
			textSprite.setFrame(frame);
		}
	}

	@Override
	public boolean allowCollisionChanges() { return false; }

	@Override
	public float alphaMultiplier() { return alpha; }

	@Override
	public PointF direction() { return null; }

	@Override
	public void draw(float[] projectionMatrix) { }

	@Override
	public boolean collisionEnabled() { return false; }

	@Override
	public boolean hitTest(PointF workingPosition) { return false; }

	@Override
	public boolean hitTest(PointF workingPosition, float padding) { return false; }

	@Override
	public void initialise(HashMap<String, Object> data) {
		
		OffersLog.d("OffersBadgeNode", "Badge Node Initialisation Data: " + data);
		
		// The view starts zero-sized with -1000 margins, off-screen, before setPosition gives it
		// real bounds.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0, Gravity.NO_GRAVITY);
		params.setMargins(-1000, -1000, 0, 0);
		// The caller must supply a ViewGroup under "parentview"; the badge adds itself here and
		// removes itself from its parent in shutdown.
		ViewGroup parent = (ViewGroup)data.get("parentview");
		parent.addView(this, params);
		
		shuttingDown = false;
		
		text = (String)data.get("text");
		
		// With no "corner" key the badge uses the bottom right corner.
		corner = OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT;
		if (data.containsKey("corner")) {
			corner = (OffersCorner)data.get("corner");
		}
		
		float scale = DeviceUtils.contentScaleFactor(getContext());

		currentScale = new PointF(32 * scale, 32 * scale);
		scaleTarget = currentScale;
		
		// Needs currentScale and scaleTarget set first, because setPosition and cornerPosition
		// read them.
		setPosition(cornerPosition(corner));
		positionTarget = currentPosition;
		
		padding = 8 * scale;
		
		size = new Point(32, 32);
		
		// Centres the fixed 32 by 32 text box inside the badge; with a content scale factor of 2
		// the badge is 64 wide, giving (64 - 32) / 2 = 16 on each axis.
		float textOffsetX = (currentScale.x - size.x) / 2;
		float textOffsetY = (currentScale.y - size.y) / 2;
		textOffset = new PointF(textOffsetX, textOffsetY);
		
		typeface = Typeface.DEFAULT_BOLD;
		textColor = Color.WHITE;
		textBackgroundColor = Color.TRANSPARENT;
		
		badgeSprite = new SpriteImageViewImpl(getContext(), "badge", "badge.png", this);
		textSize = 34;
		textSprite = new SpriteTextImageViewImpl(getContext(), text, text, this, size, Paint.Align.CENTER, typeface, textSize, textColor, textBackgroundColor);
		
		// Starts invisible with a target of fully opaque, so the badge fades in over the first
		// updates.
		alpha = 0;
		targetAlpha = 1;
		
		layoutSprites();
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
				
				textSprite = new SpriteTextImageViewImpl(getContext(), text, text, this, size, Paint.Align.CENTER, typeface, textSize, textColor, textBackgroundColor);
				
				// Width is 8 per character plus 8, times the content scale factor, so "12" gives
				// 24 x 16 * scale. The corner is computed from this new target.
				float scale = DeviceUtils.contentScaleFactor(getContext());
				scaleTarget = new PointF((text.length() * 8 + 8) * scale, 16 * scale);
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
		
		// Lays the sprites out with the previous scale, so size changes computed below show up on
		// the next update.
		layoutSprites();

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
		
		// The same object as currentScale, so its fields are changed in place.
		PointF newScale = currentScale;
		
		float scaleDelta = scaleTarget.x - currentScale.x;
		if (Math.abs(scaleDelta) > 0.001f) {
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
		
		// Scale is stored before setPosition because setPosition sizes the view from currentScale.
		setScale(newScale);
		
		PointF newPosition = currentPosition;
		float movDelta = positionTarget.x - currentPosition.x;
		// Position closes 70% of the gap per unit of deltaTime and, unlike scale, is not clamped
		// to its target.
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
		
		this.currentPosition = newPosition;
		
		// Calculate the actual view pixel positions based on the view's center and radius
		int left = (int) (newPosition.x - radius());
		int top = (int) (newPosition.y - radius());
		
		// radius() is 0, so left and top equal the position. From Honeycomb on, the bounds are set
		// on the view directly; older devices get width, height and margins through layout params
		// and a layout request.
		if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(Build.VERSION_CODES.HONEYCOMB)) {
			setLeft(left);
			setTop(top);
			setRight(left + (int)currentScale.x);
			setBottom(top + (int)currentScale.y);
		} else {
			android.view.ViewGroup.LayoutParams params = this.getLayoutParams();
			params.width = (int)currentScale.x;
			params.height = (int)currentScale.y;
			if(params instanceof MarginLayoutParams) {
				((MarginLayoutParams) params).setMargins(
						left,
						top,
						0,
						0
				);
			}
			this.setLayoutParams(params);
			this.requestLayout();
		}
	}
	
	@Override
	public void setAllowCollisionChanges(boolean b) {
		
	}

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
	public void setCollisionEnabled(boolean value) {
		
	}

	@Override
	public void setDirection(PointF value) {
		
	}

	@Override
	public void setRotation(PointF value) {
		
	}

	@Override
	public void setScale(PointF newScale) {
		
		currentScale = newScale;
		
	}

	@Override
	public void setSpeed(float value) {
		
	}

	@Override
	public void shutdown() {
		
		// Clearing each field lets a repeated call skip the sprite, and the view is detached only
		// if it still has a parent.
		if(badgeSprite != null) {
			badgeSprite.shutdown();
			badgeSprite = null;
		}
		
		if(textSprite != null) {
			textSprite.shutdown();
			textSprite = null;
		}
		
		ViewGroup v = (ViewGroup) getParent();
		if(v != null) {
			v.removeView(this);
		}
	}
	
	public void offerReleased(Intent offer) {
		// Removes the badge at once, with no fade-out; the offer itself is not read.
		removeFromScene();
	}
	
	public void removeFromScene() {
		Scenegraph.getInstance().removeNode(this);
	}

}
