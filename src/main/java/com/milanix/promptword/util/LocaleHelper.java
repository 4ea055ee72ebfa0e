/*
 * Saves a language code through SharedData and pushes it into Resources by copying the current
 * Configuration, setting the locale and writing it back. setLocale saves and applies at once.
 * applySavedLocale, the activity callbacks and wrapContext read the saved code back, and each
 * treats an empty value as no choice, leaving the system language.
 */
package com.milanix.promptword.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Keeps the language chosen in the settings (SharedData "SP_LANGUAGE") and applies it to
 * resources. With nothing saved the system language stays.
 */
public final class LocaleHelper {
    private static final String SP_LANGUAGE = "SP_LANGUAGE";

    /**
     * Applies the saved language to every activity before its onCreate, so its layout is inflated
     * in that language.
     */
    public static final Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            // The platform calls this pre-create hook only from API level 29 onward.
            applySavedLocale(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Only the language is saved: setLocale(ctx, "zh", "TW") applies zh-TW now, but later reads
     * rebuild Locale("zh") without the country.
     */
    public static void setLocale(Context context, String language, String country) {
        SharedData.putSharedData(context, SP_LANGUAGE, language);
        updateResources(context.getResources(), new Locale(language, country));
    }

    public static Context wrapContext(Context base) {
        String language = getLanguage(base);
        if (TextUtils.isEmpty(language)) {
            return base;
        }
        // Works on a copy and returns a new context, so base and its resources keep their
        // configuration.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return base.createConfigurationContext(config);
    }

    /**
     * Sets the language saved under "SP_LANGUAGE" on the context's resources; does nothing when
     * none is saved.
     */
    public static void applySavedLocale(Context context) {
        String language = getLanguage(context);
        if (!TextUtils.isEmpty(language)) {
            updateResources(context.getResources(), new Locale(language));
        }
    }

    private static String getLanguage(Context context) {
        // Defaults to "" when nothing is saved; the cast expects the stored value to be a String.
        return (String) SharedData.getSharedData(context, SP_LANGUAGE, "");
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // Changes these Resources in place; text already set on existing views stays until it is
        // read from resources again.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
