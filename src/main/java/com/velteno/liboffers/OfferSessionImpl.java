/*
 * Public session object returned by the factory, forwarding each call to a private session that is
 * looked up lazily. The constructor checks its arguments, stores the context and runs init.
 * getPrivateSession() finds the private session by reflection on first use and caches it, and
 * every public method goes through it. closeSession() clears both the cache and the context, so
 * any later call that needs the private session fails its lookup. Errors thrown inside the
 * forwarded calls are logged and swallowed; argument checks and lookups made outside a try reach
 * the caller.
 */
package com.velteno.liboffers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velteno.liboffers.session.OfferPrivateSession;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.HookInvoker;

public class OfferSessionImpl implements OfferSession {
    
    /**
     * Held only so getPrivateSession() can create the private session; null after closeSession().
     */
    private Context context = null;
    /**
     * Cache of the looked-up private session: null until the first successful lookup and again
     * after closeSession().
     */
    private OfferPrivateSession privateSession = null;
    
    OfferSessionImpl(OfferSessionListener listener
            , String theme
            , StoreType storeType
            , Context context) {
        
        OffersLog.publicAPI("Offers", "initialiseSession [listener " + listener +
                "][theme " + theme +
                "][app " + DeviceUtils.getApplicationName(context) +
                "][store " + storeType.toString() +
                "]");
        
        // Must be set before init below, because getPrivateSession() reads it and throws while it
        // is null.
        this.context = context;
        
        // Checks run in this order, so a null listener with an empty theme reports the listener
        // error, and a theme of "" fails only on the third check.
        if (listener == null) {
            throw new IllegalArgumentException("Offers Error: invalid listener specified");
        }
        else if (theme==null) {
            throw new IllegalArgumentException("Offers Error: invalid theme specified");
        }
        else if (theme.isEmpty()) {
            throw new IllegalArgumentException("Offers Error: empty theme specified");
        }
        
        // A failing init does not fail construction: the error is logged and the session object is
        // still returned.
        try {
            getPrivateSession().init(listener, theme, storeType);
        } catch (Throwable e) {
            // If the lookup itself threw inside the try, privateSession is still null, so the
            // cleanup call below repeats the lookup and its IllegalStateException leaves the
            // constructor.
            OffersLog.e("Offers", "Error: " + e.getLocalizedMessage());
            e.printStackTrace();
            //if the init method threw, closedown all annotation static stuff
            getPrivateSession().annotationsClosedown();
        }
    }
    
    /**
     * Returns the cached private session, or on first use gets it from a static
     * getInstance_(Context) call made through HookInvoker with a null receiver.
     */
    private OfferPrivateSession getPrivateSession() {
        OfferPrivateSession retval = null;
        if (privateSession == null) {
            if (context != null) {
               //Get the class, get its getInstance, invoke the getInstance and then update the private session once.
                //Note that this intentionally uses reflection and hook methods, WARNING if changing.
               
                Class clazz;
                try {
                    // The class and its getInstance_(Context) method are found by name at runtime,
                    // so renaming either makes the lookup fail with the matching
                    // IllegalStateException below.
                    clazz = Class.forName("com.velteno.liboffers.session.OfferPrivateSession_");
                    Method method = clazz.getMethod("getInstance_", Context.class);
                    retval = (OfferPrivateSession) HookInvoker.invokeHook(method, null, new Object[]{context});
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("Offers Error: Unable to get the private session class", e);
                } catch (NoSuchMethodException e) {
                    throw new IllegalStateException("Offers Error: Unable to get the getInstance() method", e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Offers Error: Unable to call method", e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Offers Error: Unable to call method", e);
                }
               
                // Cached only after a successful call; a failed lookup leaves the field null, so
                // the next call tries again.
                privateSession = retval;
            } else {
                // Reached after closeSession() has cleared the context.
                throw new IllegalStateException("Offers Error: No static context set yet");
            }
        } else {
            retval = privateSession;
        }
        return retval;
    }
    
    @Override
    public void closeSession() {
        OffersLog.publicAPI("Offers", "closeSession");
        
        try {
            getPrivateSession().closeSession();
        } catch (Throwable e) {
            OffersLog.e("Offers", "Error: " + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            // This must come before privateSession is cleared. It uses the cached session only: on
            // a session already closed a fresh lookup would throw here, past the catch above.
            if (privateSession != null) {
                privateSession.annotationsClosedown();
            }
            // From here on, the lifecycle methods only log the lookup error, while
            // activateUIOverActivity() and deactivateUI() throw it, since their isUIActive() check
            // sits outside a try.
            context = null;
            privateSession = null;
        }
    }

    @Override
    public void activateUIOverActivity(Activity activity, OffersCorner corner, OffersFrameInterval frameInterval) {
        OffersLog.publicAPI("Offers", "activateUIOverActviity [" + activity + "][" + corner + "][" + frameInterval + "]");
        // A null activity is rejected before the private session is touched.
        if (activity == null) {
            throw new IllegalArgumentException("Offers Error: invalid activity specified");
        } else if (getPrivateSession().isUIActive()) {
            OffersLog.publicAPI("Offers", "Offer UI already active");
        } else {
            try {
                // Corner and frame interval are passed through as given, without checks.
                getPrivateSession().activateUIOverActivity(activity, corner, frameInterval);
            } catch (Throwable e) {
                OffersLog.e("Offers", "Error: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void deactivateUI() {
        OffersLog.publicAPI("Offers", "deactivateUI");
        // Deactivating when no UI is shown is logged and does nothing.
        if (!getPrivateSession().isUIActive()) {
            OffersLog.publicAPI("Offers", "Offer UI is not active");
        } else {
            try {
                getPrivateSession().deactivateUI();
            } catch (Throwable e) {
                OffersLog.e("Offers", "Error: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        OffersLog.publicAPI("Offers", "onConfigurationChanged");
        try {
            // Activity and configuration are passed on unchecked; any failure is logged so the
            // caller's lifecycle callback continues.
            getPrivateSession().onConfigurationChanged(activity, configuration);
        } catch (Throwable e) {
            OffersLog.e("Offers", "Error: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        OffersLog.publicAPI("Offers", "onPause");
        try {
            getPrivateSession().onPause();
        } catch (Throwable e) {
            OffersLog.e("Offers", "Error: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
    
    @Override
    public void onRestoreInstanceState (Activity activity, Bundle bundle) {
        OffersLog.publicAPI("Offers", "onRestoreInstanceState");
        try {
            getPrivateSession().onRestoreInstanceState(activity, bundle);
        }  catch (Throwable e) {
            OffersLog.e("Offers", "Error: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
    
    @Override
    public void onResume() {
        OffersLog.publicAPI("Offers", "onResume");
        try {
            getPrivateSession().onResume();
        } catch (Throwable e) {
            OffersLog.e("Offers", "Error: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
    
    @Override
    public void onSaveInstanceState(Activity activity, Bundle bundle) {
        OffersLog.publicAPI("Offers", "onSaveInstanceState");
        try {
            getPrivateSession().onSaveInstanceState(activity, bundle);
        } catch (Throwable e) {
            OffersLog.e("Offers", "Error: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
}
