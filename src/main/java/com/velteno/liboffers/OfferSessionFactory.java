package com.velteno.liboffers;

import android.content.Context;

public final class OfferSessionFactory {
    private OfferSessionFactory() {}
    
    /** 
     * Gets a new instance of the session.
     * @param listener The listener for callbacks.
     * @param theme The theme name.
     * @param storeType The store that the session is to run for.
     * @param context The application context.
     */
    public static final OfferSession getInstance(OfferSessionListener listener, String theme, OfferSession.StoreType storeType, Context context) {
        // Each call builds and initialises a separate session. A null listener, or a null or empty
        // theme, throws IllegalArgumentException.
        return new OfferSessionImpl(listener, theme, storeType, context);
    }
}
