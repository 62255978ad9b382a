/*
 * Saves a chosen language code to the default shared preferences, then switches the process
 * default locale and the app's resource configuration to it.
 */
package com.solberix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    public static void setLocale(Context context, String language) {
        persistLanguage(context, language);
        applyLocale(context, language);
    }

    private static void persistLanguage(Context context, String language) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // apply() writes asynchronously, so the value is visible in memory at once but may reach
        // disk later.
        editor.putString("Locale.Helper.Selected.Language", language);
        editor.apply();
    }

    private static void applyLocale(Context context, String language) {
        // The locale is built from the language code alone, with no country part.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
