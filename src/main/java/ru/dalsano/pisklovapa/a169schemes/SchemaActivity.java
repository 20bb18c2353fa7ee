/*
 * Shows one schema as a board of rows drawn into a bitmap, with a step counter, a scrollable label
 * for the current row, the schema's photo and an options menu. onCreate reads the schema code and
 * sizes from the intent, loads from the UNITS table each unit whose symbol occurs in the code,
 * builds a GameBoard model, and has a BoardView engine draw it onto a canvas as wide as the screen
 * and half as high. Step buttons, taps, drags, pinches and long presses act on the engine and then
 * refresh the counter, row label or picture. Progress, bookmark state and the note are written to
 * the private preference file in onPause under keys suffixed with the variant or schema id, and
 * onCreate reads them back; instance state carries the same values across recreation.
 */
package ru.dalsano.pisklovapa.a169schemes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import util.BookmarkSet;
import utils.LocaleContextWrapper;

public class SchemaActivity extends AppCompatActivity
        implements View.OnTouchListener{
    private Application169s app;

    /**
     * Reassigned to the private preference file by resetCounter and onPause; onCreate reads
     * through a local of its own.
     */
    SharedPreferences prefs;
    private Menu optionsMenu;
    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;
    private Canvas canvas;
    /**
     * The engine draws model onto canvas and holds the step count, current row, selection, zoom
     * and bookmark flag that the handlers below read and change.
     */
    private BoardView engine;
    private GameBoard model;
    /**
     * Persisted bookmark set, parsed from the "bookmarks" preference in onCreate and written back
     * in onPause.
     */
    private BookmarkSet bookmarks;
    private String note;
    private String language;

    /**
     * Unit for each code character, filled once by loadUnits and handed to the model.
     */
    private Map<Character, BoardPiece> units;
    private ImageView pictureView;
    private TextView rowText, counterView;
    private ImageButton upButton, downButton;
    private String picName, schemaCode;
    private Integer schemaId;
    /**
     * Scroll distance gathered since the last applied scroll; cleared on each touch down and after
     * each applied scroll.
     */
    private float scrollDx, scrollDy;

    /**
     * Lets the user edit this schema's note; the note field changes only on OK, and onPause stores
     * it.
     */
    private void showNoteDialog() {
        final View inputView = LayoutInflater.from(this).inflate(R.layout.dialog_note, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(inputView);
        final EditText userInput = (EditText) inputView.findViewById(R.id.input_text);
        // Not cancelable, so back or an outside touch does not dismiss it; only the buttons close
        // it.
        alertDialogBuilder
                .setCancelable(false)
                .setTitle(getString(R.string.note_dialog_text))
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                note = userInput.getText().toString();
                            }
                        })
                .setNegativeButton("Отмена",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // Prefills the input with the current note so the user edits it rather than retyping it.
        userInput.setText(note);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Compares with the persisted set, not with engine.bookmarked, which holds the unsaved state.
     */
    private boolean isBookmarked() {
        return bookmarks.contains(engine.getVariant());
    }

    /**
     * Deletes this variant's stored count, row and selection, then puts the engine back at step 0,
     * row 1 and the last column index, for example 11 on a 12-column board.
     */
    private void resetCounter() {
        prefs = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("rowCount" + engine.getVariant());
        editor.remove("currRow" + engine.getVariant());
        editor.remove("selection" + engine.getVariant());
        editor.apply();
        engine.setStepCount(0);
        engine.selectRow(1);
        engine.selectIndex(model.getColumnCount() - 1);
        updateCounterView();
    }

    /**
     * Runs before onCreate, so language is set before onCreate and loadUnits use it; the wrapped
     * context carries that locale for resources.
     */
    @Override
    protected void attachBaseContext(Context base) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base);
        language = Application169s.resolveLanguage(prefs);
        super.attachBaseContext(LocaleContextWrapper.wrap(base, language));
    }

    /**
     * Called after zoom, scroll or mode changes: resizes the picture view to the canvas width and
     * the engine's current bottom edge, then redraws the board and invalidates the view.
     */
    public void refreshPicture() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                canvas.getWidth(),
                engine.getBottom());
        pictureView.setLayoutParams(params);
        engine.drawCurrent();
        pictureView.invalidate();
    }

    /**
     * The bookmark state lives in engine.bookmarked; onPause compares it with the bookmark set to
     * add or remove this variant.
     */
    public void setBookmarked(boolean marked) {
        engine.bookmarked = marked;
    }


    /**
     * Starts InfoActivity with the schema name and language; InfoLauncher adds further extras from
     * the engine and the model's symbol map and returns the intent to start.
     */
    public void openInfoScreen() {
        InfoLauncher infoLauncher = new InfoLauncher(engine);
        Intent infoIntent = new Intent(getApplicationContext(),
                InfoActivity.class);
        infoIntent.putExtra("name", engine.getName());
        infoIntent.putExtra("lang", language);
        infoIntent = infoLauncher.withInfo(infoIntent, model.getSymbolMap());
        startActivity(infoIntent);
    }

    public void updateRowLabel() {
        String label = getString(R.string.row_name) + " " + engine.getLineNumber() + ": ";
        rowText.setText(
                engine.getLayout().formatRow(label, engine.getLabelColor(), engine.getMarkColor()),
                TextView.BufferType.SPANNABLE);
    }

    /**
     * Refreshes every row-dependent view after a step or selection change: counter text, picture,
     * and the row label scrolled back to its start.
     */
    public void updateCounterView() {
        counterView.setText(getString(R.string.counter_name) + engine.getStepCount());
        pictureView.invalidate();
        rowText.scrollTo(0,0);
        updateRowLabel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // On API 21 and 22 the resource configuration is also set to the chosen locale, in
        // addition to the wrapped base context.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_schema);
        pictureView = (ImageView) findViewById(R.id.picView);
        ImageView photoView = (ImageView) findViewById(R.id.photoView);
        rowText = (TextView) findViewById(R.id.rowView);
        // Lets a long row label scroll inside its view.
        rowText.setMovementMethod(new ScrollingMovementMethod());
        counterView = (TextView) findViewById(R.id.rowCountView);
        upButton = (ImageButton) findViewById(R.id.buttonUp);
        downButton = (ImageButton) findViewById(R.id.buttonDown);
        setTitle("");
        Resources r = getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // The board is drawn into this bitmap, as wide as the screen and half as high; on a
        // 1080x1920 display it is 1080x960.
        Bitmap workingBitmap = Bitmap.createBitmap(width, height/2, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(workingBitmap);
        Intent intent = getIntent();
        schemaCode = intent.getStringExtra("schema");
        app = (Application169s) getApplicationContext();
        // Missing extras fall back to defaults: schema id 1 here, then 1 for the sizes, false for
        // ck and 0 for the rap bounds below.
        schemaId = intent.getIntExtra("schema_id", 1);
        // The auto-generate flag is read with the schema id as key suffix; onPause writes it with
        // the variant, which is this schema id (the engine below gets it).
        boolean autoGen = prefs.getBoolean("autoGen" + schemaId, false);
        // Runs after schemaCode is read, because loadUnits keeps only units whose symbols occur in
        // it.
        units = loadUnits(app.getDatabase());
        model = new GameBoard(
                schemaCode,
                intent.getIntExtra("width", 1),
                intent.getIntExtra("height", 1),
                intent.getIntExtra("h_height", 1),
                intent.getBooleanExtra("ck", false),
                intent.getIntExtra("startRapX", 0),
                intent.getIntExtra("endRapX", 0),
                units,
                autoGen);
        engine = new BoardView(app, language, schemaId, intent.getStringExtra("name"), model, canvas);
        picName = intent.getStringExtra("pic");
        // Restores this variant's progress; without stored values the engine starts at step 0, row
        // 1 and the last column index.
        engine.setStepCount(prefs.getInt("rowCount" + engine.getVariant(), 0));
        engine.selectRow(prefs.getInt("currRow" + engine.getVariant(), 1));
        engine.selectIndex(prefs.getInt("selection" + engine.getVariant(), model.getColumnCount() - 1));
        bookmarks = new BookmarkSet(prefs.getString("bookmarks", ""));
        // Starts the live bookmark flag from the persisted set, so onPause sees no change unless
        // the user toggles it.
        setBookmarked(isBookmarked());
        note = prefs.getString("note" + Integer.toString(schemaId), "");
        // The view is as tall as the engine's drawn area and pinned to the top.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                canvas.getWidth(), engine.getBottom(), Gravity.TOP);
        pictureView.setLayoutParams(params);
        pictureView.setImageBitmap(workingBitmap);
        pictureView.setOnTouchListener(this);
        updateCounterView();
        // In landscape the row label gets the screen width less 200 dp and its two 8-pixel
        // margins, and spans three grid rows from row 0.
        if (width > height)
        {
            int width_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, displayMetrics);
            GridLayout.LayoutParams param =new GridLayout.LayoutParams(rowText.getLayoutParams());
            param.leftMargin = 8;
            param.rightMargin = 8;
            // Example: 1920 px wide at density 2, 200 dp is 400 px, so the width is 1920 - 400 - 8
            // - 8 = 1504.
            param.width = outMetrics.widthPixels-width_dp-param.leftMargin-param.rightMargin;
            param.setGravity(Gravity.CENTER);
            param.rowSpec = GridLayout.spec(0, 3);
            rowText.setLayoutParams(param);
        }
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        try {
            AssetManager assets = getAssets();
            // The photo is read from the assets under the intent's pic name; if it cannot be
            // opened, no bitmap is set on the photo view.
            InputStream inputStream = assets.open(picName);
            photoView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each step button plays the alpha animation, moves the engine one step, then refreshes
        // the counter, picture and row label.
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(anim);
                engine.stepForward();
                updateCounterView();
            }
        });
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(anim);
                engine.stepBack();
                updateCounterView();
            }
        });

        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch zoom acts only when the engine reports needsRefit; the menu hides its zoom
                // and fit items otherwise.
                if (engine.needsRefit){
                    engine.zoom(detector.getScaleFactor(),detector.getFocusX(),detector.getFocusY());
                    refreshPicture();
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };
        GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Clears the scroll accumulator at the start of each gesture; returning true makes
                // onTouch consume the down event so the view keeps receiving the gesture.
                scrollDx = scrollDy = 0;
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float yCoo = e.getY();
                float xCoo = e.getX();
                int colToSelect = engine.toCol(xCoo) - 1;
                int rowTapped = engine.toRow(yCoo);
                // A tap changes the selection only when the tapped board row, mapped through
                // rowFromEnd, is the engine's current row; taps elsewhere are ignored.
                if (model.rowFromEnd(rowTapped) == engine.getCurrent()){
                    engine.selectIndex(colToSelect);
                    engine.drawCurrent();
                    updateCounterView();
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drag scroll, like pinch zoom, applies only when needsRefit is set. Distances are
                // summed and applied once twice the sum reaches the cell size, i.e. half a cell:
                // with cellSize 40, moves of 12 then 10 give 22, and 44 >= 40, so the engine
                // scrolls by 22 and the sums reset.
                if (engine.needsRefit) {
                    scrollDx += distanceX;
                    scrollDy += distanceY;
                    float threshold = engine.cellSize;
                    if (2*Math.abs(scrollDx) >= threshold || 2 * Math.abs(scrollDy) >= threshold) {
                        engine.scrollBy(scrollDx, scrollDy);
                        scrollDx = 0;
                        scrollDy = 0;
                        refreshPicture();
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SchemaActivity.this);
                // A result reading "err" shows no dialog; any other text is shown in a
                // non-cancelable dialog with a single button.
                StringBuilder message = engine.describeAt(e.getX(), e.getY());
                if (!message.toString().equals("err")) {
                    builder.setTitle("")
                            .setMessage(message)
                            .setCancelable(false)
                            .setNegativeButton("ОК",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alertDialog = builder.create();

                    alertDialog.show();
                }

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }
        };
        // Both detectors are fed from onTouch.
        gestureDetector = new GestureDetectorCompat(this, listener);
        scaleDetector = new ScaleGestureDetector(this, scaleListener);

        // Tapping the photo opens it full screen, passing the asset name and the schema name.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent fullScreenIntent = new Intent(getApplicationContext(), ImageViewActivity.class);
                fullScreenIntent.putExtra("pic", picName);
                fullScreenIntent.putExtra("name", engine.getName());
                startActivity(fullScreenIntent);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schema_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.menu_Info:
                openInfoScreen();
                break;
            case R.id.menu_circleWork:
                // Toggles circle work, shows the new state in the check mark and rebuilds the row
                // label.
                engine.toggleCircleWork();
                item.setChecked(engine.isCircleWork());
                updateRowLabel();
                break;
            case R.id.menu_bookmark:
                engine.toggleBookmarked();
                // The menu check state and icon follow engine.bookmarked after the toggle, not
                // before it.
                item.setChecked(engine.bookmarked);
                item.setIcon(engine.bookmarked
                        ?R.drawable.ic_action_favorite:R.drawable.ic_action_favorite_border);
                break;
            case R.id.menu_autoGenOddRows:
                // The circle-work item is set from the mode before the switch: unchecked and
                // disabled while switched, enabled otherwise. optionsMenu is the menu saved in
                // onPrepareOptionsMenu.
                if (engine.isSwitched()){
                    optionsMenu.findItem(R.id.menu_circleWork).setChecked(false);
                    optionsMenu.findItem(R.id.menu_circleWork).setEnabled(false);
                }   else {
                    optionsMenu.findItem(R.id.menu_circleWork).setEnabled(true);
                }
                // The requested mode is the opposite of the item's check mark; the mark is then
                // set from the engine's actual state.
                engine.switchMode(!item.isChecked());
                item.setChecked(engine.isSwitched());
                refreshPicture();
                break;
            case R.id.menu_resetCounter:
                resetCounter();
                break;
            case R.id.menu_fitX:
                // Sets the zoom to the engine's fit cell width, or fit cell height below, then
                // resizes and redraws the picture.
                engine.setZoom(engine.getFitCellWidth());
                refreshPicture();
                break;
            case R.id.menu_fitY:
                engine.setZoom(engine.getFitCellHeight());
                refreshPicture();
                break;
            case R.id.menu_zoomIn:
                // The engine only reads whether the factor is above or below 1: zoom in and zoom
                // out each change the cell size by one pixel. Both use focus point (0, 0).
                engine.zoom(2,0,0);
                refreshPicture();
                break;
            case R.id.menu_zoomOut:
                engine.zoom(0.1f,0,0);
                refreshPicture();
                break;
            case R.id.menu_note:
                showNoteDialog();
        }
        // Every item, including the ones handled above, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Persists this screen's state each time it leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        prefs = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Adds or removes this variant only when the live flag differs from the persisted set; the
        // whole set is then rewritten.
        if (isBookmarked() && !engine.bookmarked) {
            bookmarks.remove(engine.getVariant());
        } else if (!isBookmarked() && engine.bookmarked) {
            bookmarks.add(engine.getVariant());
        }
        editor.putString("bookmarks", bookmarks.toString());
        // Progress, mode and selection are written only after at least one step; at step 0 the
        // stored values are left as they are, so a reset's removal stays in effect.
        if (engine.getStepCount() > 0) {
            editor.putInt("rowCount" + engine.getVariant(), engine.getStepCount());
            editor.putInt("currRow" + engine.getVariant(), engine.getCurrent());
            editor.putBoolean("autoGen" + engine.getVariant(), model.getMirrored());
            // A selection of 0 or above is stored; a negative selection leaves the stored value
            // unchanged.
            if (engine.getSelected() >= 0) {
                editor.putInt("selection" + engine.getVariant(), engine.getSelected());
            }
        }
        // The note is written on every pause, keyed by schema id.
        editor.putString("note" + Integer.toString(schemaId), note);
        editor.apply();
    }

    /**
     * Sets item states from the engine each time the menu is prepared, and keeps the menu so
     * onOptionsItemSelected can reach other items.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With row factor 2, circle work is only enabled while it is already on.
        if (engine.getRowFactor() == 2) {
            menu.findItem(R.id.menu_circleWork).setEnabled(engine.isCircleWork());
        }
        // Odd-row auto generation can be turned on only at row factor 2, and turned off whenever
        // it is on.
        menu.findItem(R.id.menu_autoGenOddRows).setEnabled(
                engine.getRowFactor()==2 || engine.isSwitched());
        menu.findItem(R.id.menu_autoGenOddRows).setChecked(engine.isSwitched());
        menu.findItem(R.id.menu_bookmark)
            .setChecked(engine.bookmarked)
            .setIcon(engine.bookmarked?
                    R.drawable.ic_action_favorite:R.drawable.ic_action_favorite_border);
        // Without needsRefit the zoom and fit items are hidden, matching the pinch and drag
        // handlers, which then do nothing.
        if (!engine.needsRefit){
            menu.findItem(R.id.menu_zoomOut).setVisible(false);
            menu.findItem(R.id.menu_zoomIn).setVisible(false);
            menu.findItem(R.id.menu_fitX).setVisible(false);
            menu.findItem(R.id.menu_fitY).setVisible(false);
        }
        optionsMenu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs after onCreate has loaded progress from preferences, so saved instance values replace
     * it; missing keys fall back to step 0, row 1, selection 1, an empty note and the flags off.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        engine.setStepCount(savedInstanceState.getInt("rowCount", 0));
        engine.switchMode(savedInstanceState.getBoolean("auto_gen_odd_rows", false));
        engine.selectRow(savedInstanceState.getInt("curRow", 1));
        engine.selectIndex(savedInstanceState.getInt("selection", 1));
        engine.setCircleWork(savedInstanceState.getBoolean("CircleWorkOn", false));
        setBookmarked(savedInstanceState.getBoolean("bookmark", false));
        note = savedInstanceState.getString("note", "");
        updateCounterView();
    }

    /**
     * Saves the live values, including the unsaved bookmark flag and note, under the keys that
     * onRestoreInstanceState reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curRow", engine.getCurrent());
        outState.putInt("rowCount", engine.getStepCount());
        outState.putInt("selection", engine.getSelected());
        outState.putBoolean("CircleWorkOn", engine.isCircleWork());
        outState.putBoolean("bookmark", engine.bookmarked);
        outState.putBoolean("auto_gen_odd_rows", engine.isSwitched());
        outState.putString("note", note);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Every event goes to both detectors so a pinch and a drag can be recognised from one stream;
     * only the gesture detector's result decides whether the event is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Builds this schema's unit map from the UNITS table, reading the text columns for the current
     * language.
     */
    private Map<Character, BoardPiece> loadUnits(SQLiteDatabase db) {
        Map<Character, BoardPiece> units = new HashMap<Character,BoardPiece>();
        String columnsToQuery = "DESCRIPTION_" + language +
                ", PIC, SHORTDESC_" + language +
                ", NCODE, TYPE, CODE, PREFIX_" + language +
                ", WSREC_" + language +
                ", odd_row_stitch";
        String queryString = "SELECT " + columnsToQuery + " FROM UNITS";
        // Cursor columns by index: 0 description, 1 picture, 2 short description, 3 NCODE, 4 type,
        // 5 CODE, 6 prefix, 7 WSREC, 8 odd_row_stitch.
        Cursor c = db.rawQuery(queryString, null);
        if (c.moveToFirst()) {
            do {
                char code = c.getString(5).charAt(0);
                char ncode = c.getString(3).charAt(0);
                char oddRowStitch = c.getString(8).charAt(0);
                // A row is kept when its code, its NCODE or its odd-row stitch occurs in the
                // schema code and its code is not already in the map, so the first matching row
                // for each code wins.
                if ((schemaCode.contains(Character.toString(code))
                        || schemaCode.contains(String.valueOf(ncode))
                        || schemaCode.contains(String.valueOf(oddRowStitch)))
                        &&
                        !units.containsKey(code))     {
                    try {
                        BoardPiece unit = new BoardPiece();
                        unit.description = c.getString(0);
                        unit.picture = c.getString(1);
                        unit.pattern = c.getString(2);
                        unit.type = c.getString(4);
                        unit.mirroredSymbol = ncode;
                        unit.groupPattern = c.getString(6);
                        unit.wsRec = c.getString(7);
                        AssetManager assets = app.getAssets();
                        InputStream inputStream = assets.open(unit.picture);
                        unit.bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        unit.oddRowStitch = oddRowStitch;
                        units.put(code, unit);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } while (c.moveToNext());
        }
        // Closes the cursor whether or not it returned rows.
        if (!c.isClosed()) c.close();
        return units;
    }
}
