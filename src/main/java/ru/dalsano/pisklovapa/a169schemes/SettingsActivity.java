/*
 * Hosts the app's preference fragment, built from root_preferences, under an up-enabled action
 * bar, with resources localised to the language chosen in the default shared preferences.
 */
package ru.dalsano.pisklovapa.a169schemes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Locale;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import utils.LocaleContextWrapper;

public class SettingsActivity extends AppCompatActivity {
    private String language;

    /**
     * Runs before onCreate, so language is already set when onCreate reads it.
     */
    @Override
    protected void attachBaseContext(Context base) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base);
        language = Application169s.resolveLanguage(prefs);
        super.attachBaseContext(LocaleContextWrapper.wrap(base, language));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // On API 21 and 22 the resource configuration is also switched to the chosen locale, in
        // addition to the wrapped base context.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());
        }

        setContentView(R.layout.settings_activity);

        // Puts the preference fragment into the settings container, replacing any fragment already
        // there.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();

        ActionBar actionBar = getSupportActionBar();
        // The action bar can be null when the theme provides none.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }






    public static class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The preferences shown and stored are those declared in the root_preferences XML.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}
