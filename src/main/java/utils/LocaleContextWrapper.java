/*
 * Builds a context whose resources resolve for a chosen language.
 */
package utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources are those of the given language.
 */
public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        // This is a copy, so the base context's configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        // The wrapped context is created from the altered configuration, so its resources follow
        // the new locale.
        return new LocaleContextWrapper(context.createConfigurationContext(configuration));
    }
}
