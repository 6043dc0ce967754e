/*
 * Lists each action the client can send, with its numeric wire code, whether it may wait in a
 * batch, which endpoint receives it, and whether a user opt-out suppresses it. The chained
 * constructors fill in the defaults: queueable, the Default endpoint and mandatory. fromValue maps
 * a received code back to its constant.
 */
package com.zalvebex.api;

/**
 * A predefined list of actions that can be registered with the server.
 */

public enum ActionType {

    /**
     * false marks the action as not queueable, so posting it schedules an immediate flush of all
     * queues.
     */
    SESSION_START(0, false),
    SESSION_END(1, false),
    REGISTER_ID(2, false),
    AD_DISPLAY(3),
    AD_CLICK(4),
    /**
     * Goes to the Analytics endpoint rather than Default, and can be suppressed by opt-out.
     */
    ANALYTICS(5, false, Endpoint.Analytics, OptOutable.CAN_OPT_OUT),
    GAME_CRASH(6, false, OptOutable.CAN_OPT_OUT),
    NOTIFICATION_VIEW(7, OptOutable.CAN_OPT_OUT),
    NOTIFICATION_CLICK(8, OptOutable.CAN_OPT_OUT),
    INAPP_PURCHASE(9, false),
    /**
     * Data actions like this one are batched apart from Default actions, because queues are kept
     * per endpoint.
     */
    GET_GAME_DATA(10, false, Endpoint.Data),
    SET_GAME_DATA(11, false, Endpoint.Data),
    LOCATION(12, OptOutable.CAN_OPT_OUT),
    SPLASH_VIEW(13),
    SPLASH_CLICK(14),
    NETWORK_AD_REQUEST(15),
    MORE_GAMES_VIEW(16),
    MORE_GAMES_AD_VIEW(17),
    MORE_GAMES_AD_CLICK(18),
    NETWORK_AD_VIEW(19, OptOutable.CAN_OPT_OUT),
    NETWORK_AD_CLICK(20, OptOutable.CAN_OPT_OUT),
    NETWORK_AD_CLOSE(21, OptOutable.CAN_OPT_OUT),
    NETWORK_AD_COMPLETE(22, OptOutable.CAN_OPT_OUT),
    TOKEN_RECEIVED(23, false),
    SUSPEND_SESSION(24, false),
    RESUME_SESSION(25, false),
    PUSH_NOTIFICATION_VIEW(26, OptOutable.CAN_OPT_OUT),
    AGE_UPDATE(27, OptOutable.CAN_OPT_OUT),
    FETCH_SERVER_UTC_TIME(28, false),
    USER_OPT_OUT(29),
    GET_AD(30, false, Endpoint.Ads),
    /**
     * Codes are not contiguous; 31 and 32 have no constant, so fromValue returns null for them.
     */
    GENDER_UPDATE(33, OptOutable.CAN_OPT_OUT),
    REGISTER_FRIENDS_LIST(34, false),
    MIGRATE_FRIENDS(35, false),
    GET_FRIENDS_LIST(36, false),
    ADD_FRIEND(37, false),
    REMOVE_FRIEND(38, false),
    ACCEPT_FRIEND(39, false),
    REJECT_FRIEND(40, false),
    SEND_PUSH_USER(41, false),
    SEND_PUSH_LIST(42, false),
    POST_MESSAGE(43, false, Endpoint.Data),
    GET_MESSAGE_LIST(44, false, Endpoint.Data),
    DELETE_MESSAGE(45, false, Endpoint.Data),
    REGISTER_RESOURCE(55, OptOutable.CAN_OPT_OUT),
    FUSE_AD_SKIP(56),
    FUSE_REGISTER_GCM(57),

    NETWORK_VIDEO_SKIP(60, OptOutable.CAN_OPT_OUT),

    NETWORK_NOT_READY(62, OptOutable.CAN_OPT_OUT),

    REWARDED_VIDEO_COMPLETED(63, OptOutable.CAN_OPT_OUT),
    /**
     * Not queueable yet opt-outable, through the (int, boolean, OptOutable) constructor, which
     * keeps the Default endpoint.
     */
    NETWORK_CHECKAD_SUCCESS(64, false, OptOutable.CAN_OPT_OUT),
    NETWORK_CHECKAD_FAIL(65, false, OptOutable.CAN_OPT_OUT),
    NETWORK_PROVIDER_LOADED(66, OptOutable.CAN_OPT_OUT),
    NETWORK_PROVIDER_FAILED(67, OptOutable.CAN_OPT_OUT),
    NETWORK_AD_VIEW_FAILED(68, OptOutable.CAN_OPT_OUT),

    OFFER_VIEW(69, OptOutable.CAN_OPT_OUT),
    OFFER_CLICK(70, OptOutable.CAN_OPT_OUT),
    OFFER_CANCEL(71, OptOutable.CAN_OPT_OUT),
    REWARDED_OFFER_ACCEPTED(72, OptOutable.CAN_OPT_OUT),
    REWARDED_OFFER_DECLINED(73, OptOutable.CAN_OPT_OUT),

    REGISTER_CUSTOM_EVENT(74, OptOutable.CAN_OPT_OUT),
    REGISTER_PARENTAL_CONSENT(75, OptOutable.CAN_OPT_OUT),
    REGISTER_VIRTUAL_GOODS_PURCHASE(76, OptOutable.CAN_OPT_OUT),

    REGISTER_VAST_PROGRESS(77, OptOutable.CAN_OPT_OUT),
    REGISTER_VAST_SKIP(78, OptOutable.CAN_OPT_OUT),
    REGISTER_VAST_ERROR(79, OptOutable.CAN_OPT_OUT),

    REGISTER_RESPONSE_TIME(80),
    REGISTER_VAST_REPLAY(81, OptOutable.CAN_OPT_OUT),
    REQUEST_AD_BODY(82, false, Endpoint.Ads),
    /**
     * Takes only a value, so it gets queueable true, the Default endpoint and mandatory.
     */
    CONTENT_EXPIRED(83)
            ;

    private static final boolean OUT_OUTABLE = true;
    private static final boolean ALWAYS_SEND_IMMEDIATELY = false;
    private static final boolean QUEUEABLE = true;

    private int value;
    public final boolean queueable;
    public final Endpoint endpoint;
    public final boolean optOutable;

    /**
     * Cached once, since values() returns a new array on every call.
     */
    private static final ActionType[] values = ActionType.values();

    ActionType(int value) {
        this(value, QUEUEABLE);
    }

    /**
     * Chain example: NOTIFICATION_VIEW(7, CAN_OPT_OUT) passes through this and the (int, boolean,
     * OptOutable) constructor, ending with queueable true, Endpoint.Default and optOutable true.
     */
    ActionType(int value, OptOutable optOutable) {
        this(value, QUEUEABLE, optOutable);
    }

    ActionType(int value, boolean queueable) {
        this(value, queueable, Endpoint.Default);
    }

    ActionType(int value, boolean queueable, OptOutable optOutable) {
        this(value, queueable, Endpoint.Default, optOutable);
    }

    ActionType(int value, boolean queueable, Endpoint endpoint) {
        // Any constant that names an endpoint without an OptOutable is mandatory, e.g.
        // GET_GAME_DATA.
        this(value, queueable, endpoint, OptOutable.MANDATORY);
    }


    ActionType(int value, boolean queueable, Endpoint endpoint, OptOutable optOutable) {
        this.value = value;
        this.queueable = queueable;
        this.endpoint = endpoint;
        // Stored as a plain boolean, so APIBase's blocker can test it directly.
        this.optOutable = optOutable == OptOutable.CAN_OPT_OUT;
    }

    public int value() {
        return value;
    }

    /**
     * Linear scan; it returns null for any code without a constant, so callers must handle null.
     */
    public static ActionType fromValue(int value) {
        for (ActionType at : values) {
            if (at.value == value) {
                return at;
            }
        }
        return null;
    }

    enum OptOutable {
        CAN_OPT_OUT,
        MANDATORY
    }
}
