package com.facebook;

import android.app.ActivityThread;
import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in plumbing shared by AccessTokenTracker and ProfileTracker: a tracker hears changes only
 * between startTracking() and stopTracking(), and, like the SDK's broadcasts through the
 * application's context, only within the application that made it.
 */
abstract class Tracker<T> {
    private static final List<Tracker<?>> TRACKING = new CopyOnWriteArrayList<>();
    private final Application application = ActivityThread.currentApplication();

    abstract void changed(T oldValue, T currentValue);

    /**
     * The SDK's trackers start tracking once constructed. Here none does until startTracking.
     */
    public void startTracking() {
        if (!TRACKING.contains(this)) {
            TRACKING.add(this);
        }
    }

    public void stopTracking() {
        TRACKING.remove(this);
    }

    public boolean isTracking() {
        return TRACKING.contains(this) && application == ActivityThread.currentApplication();
    }

    static <T> void notifyTrackers(Class<? extends Tracker<T>> type, T oldValue, T currentValue) {
        for (Tracker<?> tracker : TRACKING) {
            if (type.isInstance(tracker) && tracker.isTracking()) {
                type.cast(tracker).changed(oldValue, currentValue);
            }
        }
    }
}
