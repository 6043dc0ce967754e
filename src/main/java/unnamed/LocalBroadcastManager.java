package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcast bus: receivers registered here get the intents sent here, delivered on the
 * main thread. One bus serves the application; LocalBroadcaster and BroadcastDispatcher are other
 * names for it.
 */
public class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler;
    private final List<Object[]> registrations = new ArrayList<Object[]>();

    LocalBroadcastManager(Context context) {
        appContext = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /** The bus of the given context's application; a new application gets a new bus. */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new LocalBroadcastManager(app);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Object[] { receiver, filter });
        }
    }

    /** Removes every filter the receiver was registered with. */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i)[0] == receiver) {
                    registrations.remove(i);
                }
            }
        }
    }

    /**
     * Posts the intent to every receiver whose filter matches its action; returns whether any
     * matched. A receiver unregistered before delivery no longer gets it.
     */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        synchronized (registrations) {
            for (Object[] registration : registrations) {
                if (((IntentFilter) registration[1]).matchAction(intent.getAction())) {
                    targets.add((BroadcastReceiver) registration[0]);
                }
            }
        }
        for (final BroadcastReceiver receiver : targets) {
            mainHandler.post(new Runnable() {
                public void run() {
                    if (isRegistered(receiver)) {
                        receiver.onReceive(appContext, intent);
                    }
                }
            });
        }
        return !targets.isEmpty();
    }

    private boolean isRegistered(BroadcastReceiver receiver) {
        synchronized (registrations) {
            for (Object[] registration : registrations) {
                if (registration[0] == receiver) {
                    return true;
                }
            }
        }
        return false;
    }
}
