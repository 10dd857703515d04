// Stand-in for the support library's LocalBroadcastManager (served only as an AAR): broadcasts
// within the process. getInstance gives the one instance, and sendBroadcast delivers the intent at
// once, on the sender's thread, to every registered receiver whose filter matches it.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context context;
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<BroadcastReceiver, IntentFilter>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    /** One instance per application (a test run may start several, one after another). */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new LocalBroadcastManager(application);
        }
        return instance;
    }

    /**
     * Registering a receiver again replaces its filter here; the support library keeps every
     * filter registered for it.
     */
    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /** Receivers may unregister while they receive. */
    public void sendBroadcast(Intent intent) {
        List<BroadcastReceiver> matched = new ArrayList<BroadcastReceiver>();
        synchronized (this) {
            for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
                if (entry.getValue().match(context.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                    matched.add(entry.getKey());
                }
            }
        }
        // Receivers run inside sendBroadcast here; the support library posts them to the main
        // thread.
        for (BroadcastReceiver receiver : matched) {
            receiver.onReceive(context, intent);
        }
    }
}
