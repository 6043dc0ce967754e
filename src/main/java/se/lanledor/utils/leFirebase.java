/*
 * Bridges native game code to Firebase Analytics, Crashlytics and Remote Config. The constructor
 * creates the analytics client, and the remote config client when a Firebase app is registered. It
 * also starts a fetch, turns on crash reporting and registers nine of its methods with native code
 * through NIFCallWrapper. Event parameters build up across calls in a shared Bundle through the
 * AddKeyAndValue methods, and LogEventWithName consumes them or ClearParameterCache drops them, so
 * callers add parameters first and log afterwards. GetConfigValueForKey reads the active config,
 * then the defaults, and returns an empty string when neither has the key or remote config is
 * missing.
 */
package se.lanledor.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.util.BiConsumer;
import com.google.android.gms.internal.measurement.zzfb;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;

import unnamed.ComponentContainer;
import unnamed.ConfigValue;
import unnamed.FetchSettings;
import unnamed.FetchTask;
import unnamed.FirebaseInitializer;
import unnamed.ListenerNotifier;
import unnamed.LogEventTask;
import unnamed.RemoteConfigClient;
import unnamed.RemoteConfigCore;
import unnamed.SetConsentTask;
import unnamed.SetUserPropertyTask;

public class leFirebase {

    private FirebaseAnalytics mFirebaseAnalytics = null;
    RemoteConfigClient mFirebaseRemoteConfig = null;
    Activity mActivity;
    /**
     * Pending event parameters shared by the AddKeyAndValue methods and LogEventWithName; created
     * in the constructor.
     */
    Bundle mBundle = null;

    public leFirebase(Activity activity) {
        mFirebaseAnalytics = null;
        mFirebaseRemoteConfig = null;
        mActivity = activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        // The registered instance map is copied under its lock; an empty copy means no Firebase
        // app exists and mFirebaseRemoteConfig stays null.
        ArrayList array;
        synchronized (ComponentContainer.LOCK) {
            array = new ArrayList(ComponentContainer.INSTANCES.values());
        }

        if (!array.isEmpty())
        {
            ComponentContainer componentContainer = ComponentContainer.getDefault();
            FirebaseInitializer initializer = componentContainer.getComponent(FirebaseInitializer.class);
            mFirebaseRemoteConfig = initializer.create();
        }

        // A FetchTask carrying the minimum-interval settings is run through Tasks.call on the
        // client's fetchTask, followed by a fetch-and-activate.
        if(mFirebaseRemoteConfig != null) {
            FetchSettings.Builder builder = new FetchSettings.Builder();
            builder.minimumFetchInterval = 14400L;
            FetchSettings fS = new FetchSettings(builder);

            FetchTask fT = new FetchTask(mFirebaseRemoteConfig, fS);
            Tasks.call(mFirebaseRemoteConfig.fetchTask, fT);

            mFirebaseRemoteConfig.fetchAndActivate();
        }

        // Enables Crashlytics collection and sends any reports saved from earlier runs.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseCrashlytics.getInstance().sendUnsentReports();

        // Prepare Parameters
        mBundle = new Bundle();

        // Register JNI methods
        String className = NIFCallWrapper.getNativeClassName(leFirebase.class);
        // Each name and JNI signature matches a method below; for example "(Ljava/lang/String;I)V"
        // is AddKeyAndValueInt(String, int).
        NIFCallWrapper.GetIf().RegisterJavaMethod(className, "GetConfigValueForKey", "(Ljava/lang/String;)Ljava/lang/String;", this, 0);
        NIFCallWrapper.GetIf().RegisterJavaMethod(className, "AddKeyAndValueString", "(Ljava/lang/String;Ljava/lang/String;)V", this, 0);
        NIFCallWrapper.GetIf().RegisterJavaMethod(className, "AddKeyAndValueInt", "(Ljava/lang/String;I)V", this, 0);
        NIFCallWrapper.GetIf().RegisterJavaMethod(className, "AddKeyAndValueFloat", "(Ljava/lang/String;F)V", this, 0);
        NIFCallWrapper.GetIf().RegisterJavaMethod(className, "AddKeyAndValueDouble", "(Ljava/lang/String;D)V", this, 0);
        NIFCallWrapper.GetIf().RegisterJavaMethod(className, "AddKeyAndValueBoolean", "(Ljava/lang/String;Z)V", this, 0);
        NIFCallWrapper.GetIf().RegisterJavaMethod(className, "LogEventWithName", "(Ljava/lang/String;Z)V", this, 0);
        NIFCallWrapper.GetIf().RegisterJavaMethod(className, "ClearParameterCache", "()V", this, 0);
        NIFCallWrapper.GetIf().RegisterJavaMethod(className, "SetUserProperty", "(Ljava/lang/String;Ljava/lang/String;)V", this, 0);

    }

    /**
     * Does nothing when analytics is missing; otherwise getClass throws if the object is null,
     * before a SetConsentTask carrying the flag is handed to it.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        FirebaseAnalytics analytics = mFirebaseAnalytics;
        if (analytics != null) {
            Boolean enabledValue = enabled;
            zzfb measurement = analytics.a;
            measurement.getClass();
            measurement.c(new SetConsentTask(measurement, enabledValue));
        }
    }

    /**
     * Example: a key only in the defaults returns its default value with source 1; a key in
     * neither logs a warning and returns "".
     */
    public String GetConfigValueForKey(String key) {
        if(mFirebaseRemoteConfig != null) {
            ConfigValue configValue;
            String defaultValue = null;

            RemoteConfigCore processor = mFirebaseRemoteConfig.core;
            com.google.firebase.remoteconfig.internal.b container = processor.activeConfig.get();

            String activeValue = null;
            if (container != null) {
                try {
                    // A JSONException, as for a missing key, leaves activeValue null so the
                    // defaults are tried.
                    activeValue = container.b.getString(key);
                } catch (JSONException e) {
                }
            }

            if (activeValue != null) {
                container = processor.activeConfig.get();

                if (container != null) {
                    // Each registered listener is told, on the processor's executor, which key was
                    // read from the active config; the set is locked while iterating.
                    synchronized (processor.listeners) {
                        for (BiConsumer listener : (HashSet<BiConsumer>) processor.listeners) {
                            processor.executor.execute(new ListenerNotifier(listener, key, 0, container));
                        }
                    }
                }
                // Source codes used here: 2 active, 1 default, 0 none.
                configValue = new ConfigValue(activeValue, 2);
            } else {
                container = processor.defaultConfig.get();
                if (container != null) {
                    try {
                        defaultValue = container.b.getString(key);
                    } catch (JSONException e) {
                    }
                }

                if (defaultValue != null) {
                    configValue = new ConfigValue(defaultValue, 1);
                } else {
                    Log.w("FirebaseRemoteConfig", "No value of type '" + "FirebaseRemoteConfigValue" + "' exists for parameter key '" + key + "'.");
                    configValue = new ConfigValue("", 0);
                }
            }


            if(configValue.source == 0)
            {
                return "";
            }


            return configValue.value;
        }

        return "";
    }

    /**
     * A later value for an existing key replaces the earlier one, and the typed methods share one
     * key space in the Bundle.
     */
    public void AddKeyAndValueString(String key, String stringValue) {
        if(mBundle == null)
            return;

        mBundle.putString(key, stringValue);
    }
    public void AddKeyAndValueInt(String key, int intValue) {
        if(mBundle == null)
            return;

        mBundle.putInt(key, intValue);
    }
    public void AddKeyAndValueFloat(String key, float floatValue) {
        if(mBundle == null)
            return;

        mBundle.putFloat(key, floatValue);
    }
    public void AddKeyAndValueDouble(String key, double doubleValue) {
        if(mBundle == null)
            return;

        mBundle.putDouble(key, doubleValue);
    }
    public void AddKeyAndValueBoolean(String key, boolean boolValue) {
        if(mBundle == null)
            return;

        mBundle.putBoolean(key, boolValue);
    }
    /**
     * With parameters cached and separateWithCache true, logs a copy of them and clears the cache;
     * otherwise logs the bare name and leaves cached parameters for a later call.
     */
    public void LogEventWithName(String eventName, boolean separateWithCache) {
        if(mFirebaseAnalytics == null)
            return;

        if((false == mBundle.isEmpty()) && (separateWithCache == true))
        {
            // The copy keeps the logged parameters intact when mBundle is cleared just below.
            Bundle bd = new Bundle(mBundle );
            zzfb firebaseLogger = mFirebaseAnalytics.a;
            firebaseLogger.getClass();
            firebaseLogger.c(new LogEventTask(firebaseLogger, null, eventName, bd, false));

            mBundle.clear();
            return;
        }
        // Else add just the name with no cache
        zzfb firebaseLogger = mFirebaseAnalytics.a;
        firebaseLogger.getClass();
        firebaseLogger.c(new LogEventTask(firebaseLogger, null, eventName, null, false));
    }

    public void ClearParameterCache() {
        if(mBundle != null)
            mBundle.clear();
    }

    public void SetUserProperty(String property, String Value) {
        if(mFirebaseAnalytics == null)
            return;

        zzfb measurement = mFirebaseAnalytics.a;
        measurement.getClass();
        measurement.c(new SetUserPropertyTask(measurement, null, property, Value, false));
    }

    /**
     * No-op when no remote config client was created.
     */
    public void fetchAndActivateRemoteConfig() {
        if(mFirebaseRemoteConfig != null) mFirebaseRemoteConfig.fetchAndActivate();
    }

}
