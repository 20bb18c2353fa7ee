/*
 * Drives MainActivity under Robolectric. It checks that the launcher intent resolves to it and
 * that each filter toggle leaves only itself checked and lists the ready patterns of that kind by
 * name. The bookmark filter should be disabled with no bookmarks and list them once some are
 * stored. A tap on a row starts SchemaActivity with that pattern's data as extras. Recreation
 * keeps the chosen filter, and a language picked in settings shows in both the names and the
 * button labels of the next launched screen.
 */
package ru.dalsano.pisklovapa.a169schemes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same intent checks the manifest's launcher entry and starts the activity as the home
     * screen would.
     */
    private final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(app.getPackageName());

    private ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    private static List<String> names(MainActivity a) {
        // Queued main-looper work runs first, so the list has bound its rows; only rows currently
        // laid out as children are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.recyclerViewMain);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.patternName)).getText().toString());
        return names;
    }

    private static void assertFilter(MainActivity a, int checked, String... names) {
        // Exactly one of the five toggles is checked: the one given.
        for (int id : new int[]{R.id.simpleButton, R.id.openWorkButton, R.id.aranButton, R.id.mixButton, R.id.bookmarkButton})
            assertEquals(id == checked, ((ToggleButton) a.findViewById(id)).isChecked());
        assertEquals(Arrays.asList(names), names(a));
    }

    @Test
    public void listsReadySimplePatternsByName() {
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        // Simple is the filter on first launch, and both ready simple patterns are listed.
        assertFilter(launch().get(), R.id.simpleButton, "Basketweave", "Rib 2x2");
    }

    @Test
    public void filterButtons() {
        MainActivity a = launch().get();
        // With no bookmarks stored yet, the bookmark filter cannot be chosen.
        assertFalse(a.findViewById(R.id.bookmarkButton).isEnabled());
        a.findViewById(R.id.aranButton).performClick();
        assertFilter(a, R.id.aranButton, "Simple Cable");
        a.findViewById(R.id.openWorkButton).performClick();
        assertFilter(a, R.id.openWorkButton, "Lace Arrows");
        a.findViewById(R.id.mixButton).performClick();
        assertFilter(a, R.id.mixButton, "Cable and Eyelets");
        a.findViewById(R.id.simpleButton).performClick();
        assertFilter(a, R.id.simpleButton, "Basketweave", "Rib 2x2");
    }

    @Test
    public void bookmarkFilter() {
        ActivityController<MainActivity> c = launch();
        // The bookmarks are written after launch, so the activity is cycled through stop and
        // restart before it reflects them.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putString("bookmarks", "5,3,6,").commit();
        c.pause().stop().restart().start().resume();
        MainActivity a = c.get();
        assertTrue(a.findViewById(R.id.bookmarkButton).isEnabled());
        a.findViewById(R.id.bookmarkButton).performClick();
        // Ids 5 and 3 give Cable and Eyelets and Simple Cable, and id 6 adds no row.
        assertFilter(a, R.id.bookmarkButton, "Cable and Eyelets", "Simple Cable");
    }

    @Test
    public void tapOpensSchemaWithRowExtras() {
        MainActivity a = launch().get();
        // This is called for its idle step, so the rows exist before the second one is clicked.
        names(a);
        ((RecyclerView) a.findViewById(R.id.recyclerViewMain)).getChildAt(1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SchemaActivity.class.getName(), i.getComponent().getClassName());
        Bundle e = i.getExtras();
        // The second row is Rib 2x2, chart id 1, and its schema is passed whole with its row
        // breaks.
        assertEquals("pkkppkkp\r\npkkppkkp\r\npkkppkkp\r\npkkppkkp\r\n", e.getString("schema"));
        assertEquals("Rib 2x2 patterns/rib.png Повторять петли 4-7 / Repeat stitches 4-7",
                e.getString("name") + " " + e.getString("pic") + " " + e.getString("rec"));
        // With width 8, startRapX 1 and endRapX 5 cover columns x 1 to 4. Counted from the right
        // these are stitches 7 down to 4, the "Repeat stitches 4-7" in rec.
        assertEquals(Arrays.asList(8, 4, 1, 1, 1, 5, 0, 0), Arrays.asList(e.getInt("width"), e.getInt("height"),
                e.getInt("h_height"), e.getInt("schema_id"), e.getInt("startRapX"), e.getInt("endRapX"),
                e.getInt("startRapY"), e.getInt("endRapY")));
        assertTrue(e.getBoolean("ck"));
    }

    @Test
    public void recreateKeepsFilter() {
        ActivityController<MainActivity> c = launch();
        c.get().findViewById(R.id.aranButton).performClick();
        // recreate restores both the checked toggle and the list it filters.
        c.recreate();
        assertFilter(c.get(), R.id.aranButton, "Simple Cable");
    }

    @Test
    public void settingsLanguageUsedByNextScreen() {
        MainActivity a = launch().get();
        // Menu item id 1 opens the settings screen.
        shadowOf(a).getOptionsMenu().performIdentifierAction(1, 0);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        for (String lang : new String[]{"ru", "en"}) {
            SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
            ListPreference pref = ((PreferenceFragmentCompat) s.getSupportFragmentManager()
                    .findFragmentById(R.id.settings)).findPreference("lang");
            // The value is changed as a user's pick would be: the change listener runs first and
            // may refuse, and only then is the value stored.
            if (pref.callChangeListener(lang)) pref.setValue(lang);
            MainActivity next = launch().get();
            boolean ru = lang.equals("ru");
            // Name order follows the chosen language: in Russian the rib pattern comes first, in
            // English Basketweave does.
            assertFilter(next, R.id.simpleButton, ru ? "Резинка 2×2" : "Basketweave", ru ? "Шахматка" : "Rib 2x2");
            // The toggle label changes with the language too, so the screen's resources, and not
            // only the database names, follow the choice.
            assertEquals(ru ? "Простые" : "Simple", ((ToggleButton) next.findViewById(R.id.simpleButton)).getText());
        }
    }
}
