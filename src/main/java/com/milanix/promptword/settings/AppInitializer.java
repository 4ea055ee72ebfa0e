package com.milanix.promptword.settings;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.milanix.promptword.PromptWordApplication;
import com.milanix.promptword.util.LocaleHelper;

/**
 * Applies the saved language to the application and to the screens, and reloads after the
 * language has changed.
 */
public final class AppInitializer {

    public static void initialize() {
        LocaleHelper.applySavedLocale(PromptWordApplication.getApp());
    }

    public static void initialize(Activity activity) {
        LocaleHelper.applySavedLocale(activity);
    }

    /**
     * Reloads the application's language and then calls back on the main thread.
     */
    public static void initialize(final LoadCallback callback) {
        initialize();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded();
            }
        });
    }

    public interface LoadCallback {
        void onLoaded();
    }
}
