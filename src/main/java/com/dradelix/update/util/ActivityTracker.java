/*
 * Process-wide singleton that records live activities in creation order through application
 * lifecycle callbacks and holds the application context for other helpers. The callbacks are
 * registered only in init, which must run before getAppContext returns non-null or any activity is
 * tracked.
 */
package com.dradelix.update.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.LinkedList;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static ActivityTracker instance = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return instance;
    }

    private LinkedList<Activity> activities = new LinkedList<>();
    private volatile Context appContext;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The contains check keeps each activity in the list once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }
    @Override
    public void onActivityStarted(Activity activity) {}
    @Override
    public void onActivityResumed(Activity activity) {}
    @Override
    public void onActivityPaused(Activity activity) {}
    @Override
    public void onActivityStopped(Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing on destroy keeps finished activities out of getTopActivity.
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public Activity getTopActivity() {
        // Returns the most recently created activity that has not been destroyed, or null when
        // none is tracked. The order is by creation, not by which activity is resumed.
        return !activities.isEmpty() ? activities.getLast() : null;
    }

    public Context getAppContext() {
        return this.appContext;
    }

    public void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(getInstance());
        // Stores the application context rather than the passed one, so an activity given to init
        // is not held.
        this.appContext = context.getApplicationContext();
    }

}
