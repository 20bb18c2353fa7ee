/*
 * Main screen that lists patterns from the PATTERNS table in a RecyclerView, filtered by five
 * toggle buttons. loadRecords builds a query from the current language, which picks the NAME_
 * column, and the current whereClause. It keeps the cursor open and copies each row into records.
 * The adapter shows records, while openSchema reads a tapped row's details back from that same
 * cursor by position, so records and cursor rows must stay in the same order. A filter click sets
 * whereClause and calls refresh, which closes the old cursor and reloads.
 */
package ru.dalsano.pisklovapa.a169schemes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.LocaleContextWrapper;

public class MainActivity extends AppCompatActivity {

    AdView adView;

    @Override
    protected void attachBaseContext(Context base) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base);
        // attachBaseContext runs before onCreate, so language is already set here when the wrapped
        // context is built.
        language = Application169s.resolveLanguage(prefs);
        super.attachBaseContext(LocaleContextWrapper.wrap(base, language));
    }

    List<PatternItem> records;
    RecyclerView recyclerView;
    PatternAdapter adapter;
    Cursor cursor;
    private String bookmarks;
    SharedPreferences preferences;
    ToggleButton simpleButton;
    ToggleButton openWorkButton;
    ToggleButton aranButton;
    ToggleButton mixButton;
    ToggleButton bookmarkButton;
    ToggleButton currentButton;
    Application169s app;
    /**
     * This starting filter matches simpleButton, which onCreate checks.
     */
    private String whereClause = " AND ((TYPE='простой') OR (TYPE='прочее')) ";
    private String language;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Indices follow the SELECT in loadRecords: 9 is the rowid alias _id, 4 the localized name, 3
     * PIC.
     */
    private PatternItem toRecord(Cursor cursor) {
        return new PatternItem(
                cursor.getInt(9),
                cursor.getString(4),
                cursor.getString(3)
        );
    }

    public void loadRecords() {
        // The name column is NAME_ plus language, so "en" selects NAME_en; language must be
        // resolved before this runs.
        String sql =
                "SELECT " +
                        "WIDTH, HEIGHT, SCHEMA, PIC, NAME_" + language + ", " +
                        "TYPE, H_HEIGHT, RECOMENDATIONS, ID, rowid _id, CK, " +
                        "DESCRIPTION, " +
                        "STARTRAPX, ENDRAPX, STARTRAPY, ENDRAPY " +
                        "FROM PATTERNS " +
                        "WHERE READY>0";

        // ORDER BY 5 sorts by the fifth selected column, the localized name. Each whereClause
        // starts with " AND " because it is appended after READY>0.
        cursor = app.getDatabase().rawQuery(sql + whereClause + " ORDER BY 5", null);

        // On an empty result, records stays empty and the cursor is still kept for refresh and
        // onDestroy to close.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                PatternItem record = toRecord(cursor);
                records.add(record);
                cursor.moveToNext();
            }
        }
    }

    /**
     * position is an adapter position. It equals the cursor row only because loadRecords adds one
     * record per row, in order, with none skipped.
     */
    public void openSchema(int position) {
        Intent schemaIntent;

        cursor.moveToPosition(position);
        schemaIntent = new Intent(getApplicationContext(), SchemaActivity.class);

        schemaIntent.putExtra("schema", cursor.getString(2));
        schemaIntent.putExtra("width", cursor.getInt(0));
        schemaIntent.putExtra("height", cursor.getInt(1));
        schemaIntent.putExtra("name", cursor.getString(4));
        int h_height = cursor.getInt(6);
        schemaIntent.putExtra("h_height", h_height);
        schemaIntent.putExtra("rec", cursor.getString(7));
        // schema_id is column 9, the rowid alias _id, not the ID column at index 8.
        schemaIntent.putExtra("schema_id", cursor.getInt(9));
        // Checkered only when CK is 1 and H_HEIGHT is 1; CK=1 with H_HEIGHT=2 gives false.
        boolean checkered = cursor.getInt(10) == 1 && h_height == 1;
        schemaIntent.putExtra("ck", checkered);
        schemaIntent.putExtra("pic", cursor.getString(3));
        // Columns 12 to 15 are STARTRAPX, ENDRAPX, STARTRAPY and ENDRAPY.
        schemaIntent.putExtra("startRapX", cursor.getInt(12));
        schemaIntent.putExtra("endRapX", cursor.getInt(13));
        schemaIntent.putExtra("startRapY", cursor.getInt(14));
        schemaIntent.putExtra("endRapY", cursor.getInt(15));

        startActivity(schemaIntent);

    }

    public void refresh() {
        recyclerView.scrollToPosition(0);
        records.clear();
        // The previous cursor is closed before loadRecords replaces it.
        cursor.close();
        loadRecords();
        // The adapter holds this same records list, so notifying after the refill is enough to
        // redraw it.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The language comes from the default preferences, where the settings screen stores it.
        language = Application169s.resolveLanguage(prefs);
        // On API 21 and 22 the locale is also pushed into this activity's resources before
        // setContentView, so the layout inflates with localized strings.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getResources().updateConfiguration(
                configuration,
                getResources().getDisplayMetrics()
            );
        }
        setContentView(R.layout.activity_main);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerViewMain);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adView = (AdView) findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        simpleButton = (ToggleButton)findViewById(R.id.simpleButton);
        openWorkButton = (ToggleButton)findViewById(R.id.openWorkButton);
        aranButton = (ToggleButton)findViewById(R.id.aranButton);
        mixButton = (ToggleButton)findViewById(R.id.mixButton);
        bookmarkButton = (ToggleButton)findViewById(R.id.bookmarkButton);
        simpleButton.setChecked(true);
        currentButton = simpleButton;

        // Bookmarks live in a separate private preferences file, not the default preferences that
        // hold the language.
        preferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        bookmarks = preferences.getString("bookmarks", "");
        // An empty string means no bookmarks, and the bookmark filter is disabled.
        bookmarkButton.setEnabled(!bookmarks.equals(""));

        // app must be set before loadRecords, which queries app.getDatabase().
        app = (Application169s) getApplicationContext();

        records = new ArrayList<PatternItem>();
        loadRecords();
        adapter = new PatternAdapter(this, records);
        recyclerView.setAdapter(adapter);

        // set on item click listener
        final PatternAdapter.ItemClickListener listener = new PatternAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openSchema(position);
            }
        };

        adapter.setOnItemClickListener(listener);
        // The completion callback does nothing; ads are requested above without waiting for it.
        MobileAds.initialize(this,
            new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem settingsItem = menu.add(0, 1, 0, R.string.title_activity_settings);
        Intent preferenceActivity = new Intent(this, SettingsActivity.class);

        // With an intent attached, selecting the item starts SettingsActivity without an
        // onOptionsItemSelected handler.
        settingsItem.setIntent(preferenceActivity);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rereading on every start updates the bookmark button after another screen has changed
        // the stored list.
        preferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        bookmarks = preferences.getString("bookmarks", "");
        bookmarkButton.setEnabled(!bookmarks.equals(""));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cursor row and the active filter button are saved so onRestoreInstanceState can
        // rebuild the same query.
        outState.putInt("recNo",cursor.getPosition());
        outState.putInt("button",currentButton.getId());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentButton = (ToggleButton)findViewById(savedInstanceState.getInt("button"));
        preferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        bookmarks = preferences.getString("bookmarks", "");
        // callOnClick runs the button's click handling to reapply its filter and reload. Only then
        // is the new cursor moved back to the saved row.
        currentButton.callOnClick();
        cursor.moveToPosition(savedInstanceState.getInt("recNo"));
    }

    /**
     * Shared handler for all five filter buttons: every button is unchecked, then only the clicked
     * one is checked again and the list is reloaded.
     */
    public void onSimpleClick(View view) {

        aranButton.setChecked(false);
        openWorkButton.setChecked(false);
        bookmarkButton.setChecked(false);
        simpleButton.setChecked(false);
        mixButton.setChecked(false);
        currentButton = (ToggleButton)view;

        switch (view.getId()) {
            case R.id.aranButton:
                whereClause = " AND TYPE='аран' ";
                break;
            case R.id.openWorkButton:
                whereClause = " AND TYPE='ажур' ";
                break;
            case R.id.mixButton:
                whereClause = " AND TYPE='смешанный' ";
                break;
            case R.id.simpleButton:
                whereClause=" AND ((TYPE='простой') OR (TYPE='прочее')) ";
                break;
            case R.id.bookmarkButton:
                if (!bookmarks.equals(""))
                    whereClause = " AND _ID IN (" + bookmarks.substring(0, bookmarks.length() - 1) + ")";
                break;
        }
        // Re-checking after the reset keeps the tapped button on, even when the tap toggled an
        // already checked button off.
        currentButton.setChecked(true);
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the last cursor opened by loadRecords.
        if (cursor != null)
            cursor.close();
    }
}
