package com.velteno.liboffers.gui.ui.scenegraph;

import android.content.Context;
import android.graphics.PointF;

import com.velteno.liboffers.utils.OffersLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The scene of the offers GUI, one for the process. A node asked for by class name waits in the
 * nodes to create until the next update builds it (through its (Context) constructor and
 * initialise) and moves it to the nodes to add; it joins the scene at the start of the update
 * after, so nodes made while the scene is being updated never join it half way through. Removed
 * nodes leave the scene at the end of an update and are shut down. The renderers call in from
 * their UI or GL thread, so every call holds the scenegraph's lock.
 */
public class Scenegraph {
    private static final String TAG = "OffersScenegraph";
    private static Scenegraph instance;

    /** A node asked for but not built yet. */
    private static class NodeRequest {
        Class<?> nodeClass;
        boolean inFront;
        HashMap<String, Object> data;
        Context context;
        ScenegraphDelegate delegate;
    }

    /** A built node waiting to join the scene. */
    private static class NodeToAdd {
        SceneNode node;
        boolean inFront;
        ScenegraphDelegate delegate;
    }

    private final ArrayList<NodeRequest> nodesToCreate = new ArrayList<NodeRequest>();
    private final ArrayList<NodeToAdd> nodesToAdd = new ArrayList<NodeToAdd>();
    /** Drawn in list order, so the last node is on top. */
    private final ArrayList<SceneNode> nodes = new ArrayList<SceneNode>();
    private final ArrayList<SceneNode> nodesToRemove = new ArrayList<SceneNode>();

    public static synchronized Scenegraph getInstance() {
        if (instance == null) {
            instance = new Scenegraph();
        }
        return instance;
    }

    /** Shuts every built node down and drops the scene; the next getInstance starts an empty one. */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.shutdownAll();
            instance = null;
        }
    }

    public void createNode(String className, boolean inFront, HashMap<String, Object> data, Context context) {
        createNode(className, inFront, data, context, null);
    }

    /**
     * Asks for a node of the named SceneNode class. inFront puts it on top of the nodes in the scene,
     * otherwise it goes under them. The delegate, if any, hears when the node joins the scene.
     */
    public synchronized void createNode(String className, boolean inFront, HashMap<String, Object> data, Context context, ScenegraphDelegate delegate) {
        NodeRequest request = new NodeRequest();
        try {
            request.nodeClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unknown scene node class " + className);
        }
        request.inFront = inFront;
        request.data = data;
        request.context = context;
        request.delegate = delegate;
        nodesToCreate.add(request);
    }

    /** Removes the node at the end of the current or next update, then shuts it down. */
    public synchronized void removeNode(SceneNode node) {
        if (!nodesToRemove.contains(node)) {
            nodesToRemove.add(node);
        }
    }

    public synchronized void update(double elapsed, double delta) {
        addWaitingNodes();
        createRequestedNodes();

        for (SceneNode node : new ArrayList<SceneNode>(nodes)) {
            node.update(elapsed, delta);
        }

        ArrayList<SceneNode> removed = new ArrayList<SceneNode>(nodesToRemove);
        nodesToRemove.clear();
        for (SceneNode node : removed) {
            // A node asked to be removed again after it left is not shut down twice.
            boolean present = nodes.remove(node);
            for (int i = nodesToAdd.size() - 1; i >= 0; i--) {
                if (nodesToAdd.get(i).node == node) {
                    nodesToAdd.remove(i);
                    present = true;
                }
            }
            if (present) {
                node.shutdown();
            }
        }
    }

    private void createRequestedNodes() {
        ArrayList<NodeRequest> requests = new ArrayList<NodeRequest>(nodesToCreate);
        nodesToCreate.clear();
        for (NodeRequest request : requests) {
            try {
                Constructor<?> constructor = request.nodeClass.getConstructor(Context.class);
                SceneNode node = (SceneNode) constructor.newInstance(request.context);
                node.initialise(request.data);
                NodeToAdd toAdd = new NodeToAdd();
                toAdd.node = node;
                toAdd.inFront = request.inFront;
                toAdd.delegate = request.delegate;
                nodesToAdd.add(toAdd);
            } catch (Throwable t) {
                OffersLog.e(TAG, "Failed to create scene node " + request.nodeClass.getName() + ": " + t);
                t.printStackTrace();
            }
        }
    }

    private void addWaitingNodes() {
        ArrayList<NodeToAdd> waiting = new ArrayList<NodeToAdd>(nodesToAdd);
        nodesToAdd.clear();
        for (NodeToAdd toAdd : waiting) {
            if (toAdd.inFront) {
                nodes.add(toAdd.node);
            } else {
                nodes.add(0, toAdd.node);
            }
            if (toAdd.delegate != null) {
                toAdd.delegate.OnNodeAdded(toAdd.node);
            }
        }
    }

    public synchronized void drawWithProjectionMatrix(float[] projectionMatrix) {
        for (SceneNode node : nodes) {
            node.draw(projectionMatrix);
        }
    }

    /** The topmost node in the scene that the point hits, or null. */
    public synchronized SceneNode pointCollision(PointF point) {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            if (nodes.get(i).hitTest(point)) {
                return nodes.get(i);
            }
        }
        return null;
    }

    /** Another node in the scene whose circle overlaps the node's, both with collision enabled, or null. */
    public synchronized SceneNode nodeCollision(SceneNode node) {
        if (!node.collisionEnabled()) {
            return null;
        }
        for (SceneNode other : nodes) {
            if (other != node && other.collisionEnabled() && other.hitTest(node.position(), node.radius())) {
                return other;
            }
        }
        return null;
    }

    public synchronized int numberOfNodesInSceneOfType(Class<?> type) {
        int count = 0;
        for (SceneNode node : nodes) {
            if (type.isInstance(node)) {
                count++;
            }
        }
        return count;
    }

    public synchronized int numberOfNodesToBeCreatedOfType(Class<?> type) {
        int count = 0;
        for (NodeRequest request : nodesToCreate) {
            if (type.isAssignableFrom(request.nodeClass)) {
                count++;
            }
        }
        return count;
    }

    public synchronized int numberOfNodesToBeAddedToSceneOfType(Class<?> type) {
        int count = 0;
        for (NodeToAdd toAdd : nodesToAdd) {
            if (type.isInstance(toAdd.node)) {
                count++;
            }
        }
        return count;
    }

    public synchronized void sendMessageToNodesOfType(Class<?> type, HashMap<String, Object> message) {
        for (SceneNode node : new ArrayList<SceneNode>(nodes)) {
            if (type.isInstance(node)) {
                node.processMessage(message);
            }
        }
    }

    private void shutdownAll() {
        ArrayList<SceneNode> built = new ArrayList<SceneNode>(nodes);
        for (NodeToAdd toAdd : nodesToAdd) {
            built.add(toAdd.node);
        }
        nodes.clear();
        nodesToAdd.clear();
        nodesToCreate.clear();
        nodesToRemove.clear();
        for (SceneNode node : built) {
            try {
                node.shutdown();
            } catch (Throwable t) {
                OffersLog.e(TAG, "Failed to shut down scene node: " + t);
            }
        }
    }
}
