package com.velteno.liboffers.gui.misc;

import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateImpl;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;

import java.util.HashMap;

/**
 * Named states of a scene node. One state is current: it gets the updates, and the touches and
 * gestures if it takes them. A non-null name returned by its update switches to that state.
 */
public class StateMachine {
    private final HashMap<String, BubbleNodeStateImpl> states = new HashMap<String, BubbleNodeStateImpl>();
    private BubbleNodeStateImpl current;

    public void addState(BubbleNodeStateImpl state, String name) {
        states.put(name, state);
    }

    /** Exits the current state and enters the named one. */
    public void setState(String name) {
        BubbleNodeStateImpl next = states.get(name);
        if (next == null) {
            throw new IllegalArgumentException("No state named " + name);
        }
        if (current != null) {
            current.exit();
        }
        current = next;
        current.enter();
    }

    public void updateState(double time, double delta) {
        if (current != null) {
            String next = current.update(time, delta);
            if (next != null) {
                setState(next);
            }
        }
    }

    public void touchesBegan(MotionEvent event, View view) {
        if (current instanceof TouchEvents) {
            ((TouchEvents) current).touchesBegan(event, view);
        }
    }

    public void touchesMoved(MotionEvent event, View view) {
        if (current instanceof TouchEvents) {
            ((TouchEvents) current).touchesMoved(event, view);
        }
    }

    public void touchesEnded(MotionEvent event, View view) {
        if (current instanceof TouchEvents) {
            ((TouchEvents) current).touchesEnded(event, view);
        }
    }

    public void touchesCancelled(MotionEvent event, View view) {
        if (current instanceof TouchEvents) {
            ((TouchEvents) current).touchesCancelled(event, view);
        }
    }

    public void gestureRecognized(GestureRecognizer recognizer) {
        if (current instanceof GestureEvents) {
            ((GestureEvents) current).gestureRecognized(recognizer);
        }
    }

    /** Exits the current state; no state is current afterwards. */
    public void shutdown() {
        if (current != null) {
            current.exit();
            current = null;
        }
    }
}
