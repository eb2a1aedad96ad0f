package com.pelveren.lercenker.common.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import unnamed.PreferenceKeys;

/**
 * Keeps the app language (1 English, 2 Simplified Chinese, 3 Traditional Chinese; 0 not set, read
 * as Simplified Chinese like any other code) and applies its locale to each activity it is shown.
 */
public final class ActivityTracker {
    private static final ActivityTracker instance = new ActivityTracker();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public int getLanguage() {
        return UserPreferences.getInstance().getInt(PreferenceKeys.saveLanguage);
    }

    public void setLanguage(int language) {
        UserPreferences.getInstance().putInt(PreferenceKeys.saveLanguage, language);
    }

    /**
     * Applies the chosen language to the activity and the application.
     */
    public void applyLanguage(Activity activity) {
        // The activity's resources and the application's resources are both updated, so strings
        // loaded through the application context follow the same language.
        Locale locale = toLocale(getLanguage());
        apply(activity.getResources(), locale);
        apply(activity.getApplicationContext().getResources(), locale);
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        // Skips the update when the locale already matches, so repeated calls cost nothing.
        if (locale.equals(config.locale)) {
            return;
        }
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static Locale toLocale(int language) {
        switch (language) {
            case 1:
                return Locale.ENGLISH;
            case 3:
                return Locale.TRADITIONAL_CHINESE;
            // 0 (not set), 2, and any unknown code all end up here.
            default:
                return Locale.SIMPLIFIED_CHINESE;
        }
    }
}
