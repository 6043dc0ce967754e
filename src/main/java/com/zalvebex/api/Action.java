package com.zalvebex.api;

import com.zalvebex.FuseError;

import java.util.Date;
import java.util.HashMap;

/**
 * Actions represent a single data point for API requests.  They have pre-defined types listed in {@link ActionType}.
 */

public class Action {

    public final ActionType actionType;
    public final Params params;
    public final ActionListener listener;

    public Action(ActionType actionType, Params params) {
        this(actionType, params, null);
    }

    /**
     * Writes "action", and "timestamp" unless one is already present, into the caller's params map
     * itself. params must not be null.
     */
    public Action(ActionType actionType, Params params, ActionListener listener) {
        this.actionType = actionType;
        this.params = params;
        this.params.put("action", actionType.value());
        if(params.get("timestamp") == null) {
            // Epoch milliseconds, stored as a string through the long overload.
            this.params.put("timestamp", new Date().getTime());
        }
        this.listener = listener;
    }

    //sets a numerical id for the action
    public void setActionCounter(int counter) {
        // Overwrites any earlier id. APIBase sets it once, when the action is posted.
        this.params.put("id", counter);
    }

    public boolean isQueueable() {
        return this.actionType.queueable;
    }

    public Endpoint getEndpoint() {
        return this.actionType.endpoint;
    }


    /**
     * Keeps the object given at construction and hands it to every callback, so listeners need not
     * capture their owner.
     */
    public abstract static class ActionListener<E> {
        private final E object;

        public ActionListener(E object) {
            this.object = object;
        }

        public final void onActionRequestCompleted(Response response) {
            onActionRequestCompleted(object, response);
        }

        public final void onActionRequestFailed(FuseError error) {
            // Subclasses never receive a null error, because UNDEFINED is substituted.
            onActionRequestFailed(object, error == null ? FuseError.UNDEFINED : error);
        }

        public abstract void onActionRequestCompleted(E object, Response response);

        public abstract void onActionRequestFailed(E object, FuseError error);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Action{");
        sb.append("actionType=").append(actionType);
        sb.append(", params=").append(params);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The typed puts store string forms. For example, put("x", 3.5f) stores "3.5", put("x", true)
     * stores "1", and a Date stores its epoch milliseconds.
     */
    public static class Params extends HashMap<String, Object> {

        public Object put(String key, int value) {
            return put(key, String.valueOf(value));
        }

        public Object put(String key, float value) {
            return put(key, String.valueOf(value));
        }

        public Object put(String key, double value) {
            return put(key, String.valueOf(value));
        }

        public Object put(String key, long value) {
            return put(key, String.valueOf(value));
        }

        public Object put(String key, boolean value) {
            return put(key, value ? "1" : "0");
        }
        /**
         * An overloaded {@link #put(Object, Object)} to convert the timestamp to milliseconds
         * at UTC.
         *
         * @param key the key value the timestamp should be associated with.
         * @param value the {@link java.util.Date} whose timestamp is to be used
         *
         * @return  the previous value associated with key, or null if there was no mapping for key
         * Use {@link #containsKey(Object)} to disambiguate null value.
         */
        public Object put(String key, Date value) {
            return put(key, String.valueOf(value.getTime()));
        }

    }

}
