/*
 * Stand-in for the outside library com.common.core, which no registry serves: the members that
 * SettingActivity calls. Nothing registers a hook, so activityHook stays null.
 */
package com.common.core;

import android.app.Activity;

public final class ActivityHookManager {
    private static final ActivityHookManager INSTANCE = new ActivityHookManager();

    public ActivityHook activityHook;

    public static ActivityHookManager getInstance() {
        return INSTANCE;
    }

    public interface ActivityHook {
        void attach(Activity activity);
    }
}
