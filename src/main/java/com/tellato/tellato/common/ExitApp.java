package com.tellato.tellato.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, so that leaving the app can finish them all.
 */
public class ExitApp {
    private static final ExitApp INSTANCE = new ExitApp();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ExitApp getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Finishes every activity added and still alive, then forgets them. */
    public synchronized void exit() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
