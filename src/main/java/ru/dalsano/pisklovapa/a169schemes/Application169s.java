/*
 * Application object that prepares the SQLite database at startup and settles the display
 * language. onCreate first runs DatabaseHelper.updateDatabase, then keeps a readable database
 * handle that screens obtain through getDatabase. The language is "ru" when the helper reports
 * russianOnly, otherwise it comes from resolveLanguage. It is saved under "lang" in the default
 * preferences, so later resolveLanguage calls made by activities return the same value. On API 22
 * and below, the base context's resources are also switched to that locale here.
 */
package ru.dalsano.pisklovapa.a169schemes;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.util.Locale;

import utils.DatabaseHelper;

public class Application169s extends MultiDexApplication {
    private SQLiteDatabase database;
    public DatabaseHelper databaseHelper;
    private Locale locale = null;
    private String language;

    // Without a stored choice, the listed system languages get "ru", all others "en".
    public static String resolveLanguage(SharedPreferences preferences) {
        // "default" marks a missing choice; for example, a system language of "kk" gives "ru" and
        // "de" gives "en".
        String language = preferences.getString("lang", "default");
        if (language.equals("default")) {
            switch (Locale.getDefault().getLanguage()) {
                case "uk":
                case "ty":
                case "be":
                case "hy":
                case "kk":
                case "uz":
                case "ru":
                case "tk":
                    language = "ru";
                    break;
                default:
                    language = "en";
            }
        }
        return language;
    }

    /**
     * These read and write Configuration.locale, which is used only on the older API levels
     * handled in onCreate.
     */
    private static Locale getLocale(Configuration config){
        return config.locale;
    }

    private static void setLocale(Configuration config, Locale locale){
        config.locale=locale;
    }

    private void applyConfiguration(Configuration configuration) {
        getBaseContext().getResources().updateConfiguration(
                configuration,
                getBaseContext().getResources().getDisplayMetrics());
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseHelper dbHelper = databaseHelper = new DatabaseHelper(this);
        try {
            dbHelper.updateDatabase();
        }catch (IOException e) {
            // A failed database update ends startup with an Error rather than continuing without
            // the data.
            throw new Error("UnableToUpdateDatabase");
        }

        try {
            database = dbHelper.getReadableDatabase();
        }catch(SQLException sqle){
            throw sqle;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        language = dbHelper.russianOnly ? "ru" : resolveLanguage(prefs);
        // Saving the resolved value means later resolveLanguage calls return it directly instead
        // of consulting the system locale again.
        prefs.edit().putString("lang", language).apply();

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Configuration c = getBaseContext().getResources().getConfiguration();
            String currentLanguage = getLocale(c).getLanguage();
            // The configuration is rewritten only when the language differs from the current one;
            // "en" on a device already in English leaves it untouched.
            if ( !"".equals( language ) && !currentLanguage.equals( language ) ) {
                locale = new Locale(language);
                Locale.setDefault(locale);

                setLocale(c, locale);
                applyConfiguration(c);
            }
        }
    }
}
