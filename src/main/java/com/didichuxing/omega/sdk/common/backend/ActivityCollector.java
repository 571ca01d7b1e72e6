/*
 * Fans the application's activity lifecycle out to SDK listeners held in one static list.
 * registerCallbacks installs a single ActivityLifecycleCallbacks, and each of its methods calls
 * the matching listener method on every listener in the order they were added. A listener can be
 * added before or after registration, but it only sees events that happen after it joins.
 * Save-instance-state has no listener method and is dropped.
 */
package com.didichuxing.omega.sdk.common.backend;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards the application's activity lifecycle to the SDK's listeners.
 */
public class ActivityCollector {

    public interface ActivityListener {
        void onCreated(Activity activity, Bundle savedInstanceState);

        void onStarted(Activity activity);

        void onResumed(Activity activity);

        void onPaused(Activity activity);

        void onStopped(Activity activity);

        void onDestroyed(Activity activity);
    }

    /**
     * Copy-on-write, so addListener may run while a callback is looping; each loop walks the
     * snapshot taken when it began.
     */
    private static final List<ActivityListener> listeners = new CopyOnWriteArrayList<ActivityListener>();

    public static void addListener(ActivityListener listener) {
        listeners.add(listener);
    }

    /**
     * Each call registers another callback object, so calling it twice delivers every event to
     * each listener twice.
     */
    public static void registerCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // An exception thrown by one listener leaves this loop, so the listeners after it
                // miss that event.
                for (ActivityListener l : listeners) {
                    l.onCreated(activity, savedInstanceState);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                for (ActivityListener l : listeners) {
                    l.onStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                for (ActivityListener l : listeners) {
                    l.onResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (ActivityListener l : listeners) {
                    l.onPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                for (ActivityListener l : listeners) {
                    l.onStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                for (ActivityListener l : listeners) {
                    l.onDestroyed(activity);
                }
            }
        });
    }
}
