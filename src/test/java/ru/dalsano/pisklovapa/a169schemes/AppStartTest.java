/*
 * Checks under Robolectric that starting Application169s builds the catalogue from the shipped SQL
 * and stores the resolved language. It also checks that the script restores the data both on
 * upgrade and when a new DatabaseHelper finds a stored version of 0. resolveLanguage is tested
 * against different default locales and stored choices.
 */
package ru.dalsano.pisklovapa.a169schemes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import utils.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Returns the first column of the first row; each query here yields exactly one row.
     */
    private static String query(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void startBuildsDatabaseAndStoresLanguage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application169s);
        Application169s app = (Application169s) RuntimeEnvironment.getApplication();
        SQLiteDatabase db = app.getDatabase();
        // The counts of patterns, units and phrases are joined into one string, so one assertion
        // checks all three tables.
        assertEquals("6 11 6", query(db, "SELECT (SELECT count(*) FROM PATTERNS)||' '||"
                + "(SELECT count(*) FROM UNITS)||' '||(SELECT count(*) FROM PHRASES)"));
        assertEquals("pkkppkkp\r\npkkppkkp\r\npkkppkkp\r\npkkppkkp\r\n",
                query(db, "SELECT SCHEMA FROM PATTERNS WHERE ID=1"));
        // The started app has written its resolved choice, "en" under the test locale.
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app).getString("lang", null));
    }

    @Test
    public void resolveLanguage() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", Context.MODE_PRIVATE);
        Locale old = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("kk"));
            // With no stored choice, a default locale of "kk" resolves to "ru".
            assertEquals("ru", Application169s.resolveLanguage(prefs));
            prefs.edit().putString("lang", "en").commit();
            assertEquals("en", Application169s.resolveLanguage(prefs));
            // The stored value "default" defers to the default locale, so German gives "en".
            prefs.edit().putString("lang", "default").commit();
            Locale.setDefault(Locale.GERMAN);
            assertEquals("en", Application169s.resolveLanguage(prefs));
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void versionChangeRebuildsData() throws Exception {
        Application169s app = (Application169s) RuntimeEnvironment.getApplication();
        SQLiteDatabase db = app.getDatabase();
        db.execSQL("UPDATE PATTERNS SET NAME_en='x', READY=0 WHERE ID=1");
        // onUpgrade replays the whole script, so the edited row comes back as shipped.
        app.databaseHelper.onUpgrade(db, 1, 2);
        assertEquals("Rib 2x2 1", query(db, "SELECT NAME_en||' '||READY FROM PATTERNS WHERE ID=1"));
        db.execSQL("DELETE FROM UNITS");
        // A stored version of 0 makes the new helper's open run onCreate, which replays the script
        // and refills UNITS.
        db.setVersion(0);
        new DatabaseHelper(app).updateDatabase();
        assertEquals("11 1", query(db, "SELECT count(*)||' '||(SELECT count(*) FROM PATTERNS WHERE ID=1) FROM UNITS"));
    }
}
