package ru.dalsano.pisklovapa.a169schemes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SchemaActivityTest {
    // simple filter: 0 Basketweave (id 2, 6x6); openwork: 0 Lace Arrows (id 4, odd rows only)
    static Intent chart(int button, int pos) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(button).performClick();
        m.openSchema(pos);
        return shadowOf(m).getNextStartedActivity();
    }

    /**
     * setup() takes the activity through create, start and resume, so views, menu and restored
     * state are ready when the test begins.
     */
    static ActivityController<SchemaActivity> open(Intent i) {
        return Robolectric.buildActivity(SchemaActivity.class, i).setup();
    }

    /**
     * Reads a private field by name, so renaming that field breaks these tests only when they run,
     * not when they compile.
     */
    static BoardView engine(SchemaActivity a) {
        return ReflectionHelpers.getField(a, "engine");
    }

    static String text(SchemaActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(c.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /**
     * An id of 0 performs nothing and just returns the current options menu; tests use this to
     * read an item's checked state.
     */
    static Menu menu(SchemaActivity a, int id) {
        Menu m = shadowOf(a).getOptionsMenu();
        if (id != 0) m.performIdentifierAction(id, 0);
        return m;
    }

    static void click(SchemaActivity a, int id, int times) {
        for (int k = 0; k < times; k++) a.findViewById(id).performClick();
    }

    // holds a finger on the cell (col, row from the top) for ms
    static void press(SchemaActivity a, int col, int row, long ms) {
        BoardView e = engine(a);
        // Aims at the centre of the cell in screen pixels: x = 50 + (col - offsetX + 0.5) *
        // cellSize. For example, col 2 with offsetX 0 and cellSize 40 gives 50 + 2.5 * 40 = 150. A
        // negative col lands left of the grid.
        float x = 50 + (col - (int) ReflectionHelpers.getField(e, "offsetX") + .5f) * e.cellSize;
        float y = 50 + (row - (int) ReflectionHelpers.getField(e, "offsetY") + .5f) * e.cellSize;
        View v = a.findViewById(R.id.picView);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling the main looper for ms lets delayed messages posted on ACTION_DOWN run before the
        // finger lifts. That is how a 1000 ms press acts as a long press while 0 acts as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    static String note(SchemaActivity a, String s, int button) {
        menu(a, R.id.menu_note);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText t = d.findViewById(R.id.input_text);
        // Keeps the field's text from before the replacement, so the caller sees the note the
        // dialog opened with.
        String old = t.getText().toString();
        t.setText(s);
        d.getButton(button).performClick();
        // The dialog's button handler finishes only after the main looper is idled, so later
        // assertions see its effect.
        shadowOf(Looper.getMainLooper()).idle();
        return old;
    }

    @Test
    public void counterStepsByRowFactorAndResets() {
        ActivityController<SchemaActivity> c = open(chart(R.id.openWorkButton, 0));
        SchemaActivity a = c.get();
        BoardView e = engine(a);
        click(a, R.id.buttonUp, 1);
        // With odd rows only, each Up adds 2 to the counter, and chart position n is knitted row
        // 2n - 1. So current 2 shows "Row 3" and "Counter: 2".
        assertEquals(2, e.getCurrent());
        assertEquals("Counter: 2", text(a, R.id.rowCountView));
        assertTrue(text(a, R.id.rowView).startsWith("Row 3: "));
        click(a, R.id.buttonDown, 1);
        assertEquals(1, e.getCurrent());
        assertEquals("Counter: 0", text(a, R.id.rowCountView));
        click(a, R.id.buttonUp, 2);
        // pause() is what writes the state. The key ends in the chart id, so two more Ups on chart
        // 4 store rowCount4 = 4.
        c.pause().resume();
        assertEquals(4, prefs(a).getInt("rowCount4", 0));
        menu(a, R.id.menu_resetCounter);
        assertEquals(1, e.getCurrent());
        assertEquals("Counter: 0", text(a, R.id.rowCountView));
        assertTrue(text(a, R.id.rowView).startsWith("Row 1: "));
        // Reset removes the keys rather than writing zeros.
        assertFalse(prefs(a).contains("rowCount4") || prefs(a).contains("currRow4"));
    }

    @Test
    public void counterAndFitWorkWithSelectionScrolledOut() {
        SchemaActivity a = open(chart(R.id.mixButton, 0)).get();
        BoardView e = engine(a);
        ShadowLegacyCanvas canvas = Shadow.extract(ReflectionHelpers.getField(a, "canvas"));
        // Clears the record of lines drawn during setup, so only lines from the single step are
        // counted.
        canvas.resetCanvasHistory();
        click(a, R.id.buttonUp, 1);
        // columns hidden on the left: each redrawn row gets its edge line once, at the grid's edge
        int edges = 0;
        for (int k = 0; k < canvas.getLinePaintHistoryCount(); k++)
            if (canvas.getDrawnLine(k).startX == 50 && canvas.getDrawnLine(k).stopX == 50) edges++;
        // One step redraws two rows, the one left and the one entered, and each draws its edge
        // line once at x = 50.
        assertEquals(2, edges);
        assertEquals("Row 2: k1, p2, k1, p4, k1, p2, k1", text(a, R.id.rowView).trim());
        assertEquals("Counter: 1", text(a, R.id.rowCountView));
        menu(a, R.id.menu_fitX);
        // After a fit command the cell size equals the engine's computed fit size, and the counter
        // still steps afterwards.
        assertEquals(e.getFitCellWidth(), e.cellSize);
        menu(a, R.id.menu_fitY);
        assertEquals(e.getFitCellHeight(), e.cellSize);
        click(a, R.id.buttonUp, 1);
        assertEquals("Counter: 2", text(a, R.id.rowCountView));
    }

    @Test
    public void reopeningRestoresCounterRowAndSelection() {
        Intent i = chart(R.id.simpleButton, 0);
        ActivityController<SchemaActivity> c = open(i);
        click(c.get(), R.id.buttonUp, 2);
        press(c.get(), 2, 3, 0);
        assertEquals(2, engine(c.get()).getSelected());
        c.pause().stop().destroy();
        // The same intent reopens the same chart, so current row 3, counter 2 and selection 2 come
        // back from the saved preferences.
        SchemaActivity a = open(i).get();
        assertEquals(3, engine(a).getCurrent());
        assertEquals(2, engine(a).getSelected());
        assertEquals("Counter: 2", text(a, R.id.rowCountView));
    }

    @Test
    public void recreationShowsRestoredRowText() {
        ActivityController<SchemaActivity> c = open(chart(R.id.aranButton, 0));
        click(c.get(), R.id.buttonUp, 1);
        assertEquals("Row 2: k2, p4, k2", text(c.get(), R.id.rowView).trim());
        menu(c.get(), R.id.menu_circleWork);
        // Circular work flips knit and purl on this row, and after recreate() the flipped text is
        // shown again.
        assertEquals("Row 2: p2, k4, p2", text(c.get(), R.id.rowView).trim());
        c.recreate();
        assertEquals("Row 2: p2, k4, p2", text(c.get(), R.id.rowView).trim());
        assertEquals("Counter: 1", text(c.get(), R.id.rowCountView));
    }

    @Test
    public void bookmarkStoredOnPauseAndRemoved() {
        Intent i = chart(R.id.simpleButton, 0);
        ActivityController<SchemaActivity> c = open(i);
        menu(c.get(), R.id.menu_bookmark);
        c.pause().stop().destroy();
        // Bookmarks are saved on pause as chart ids each followed by a comma. Removing the last
        // one leaves "" rather than deleting the key.
        assertEquals("2,", prefs(c.get()).getString("bookmarks", null));
        c = open(i);
        assertTrue(menu(c.get(), 0).findItem(R.id.menu_bookmark).isChecked());
        menu(c.get(), R.id.menu_bookmark);
        c.pause();
        assertEquals("", prefs(c.get()).getString("bookmarks", null));
    }

    @Test
    public void noteOkStoresCancelKeeps() {
        Intent i = chart(R.id.simpleButton, 0);
        ActivityController<SchemaActivity> c = open(i);
        note(c.get(), "k2 p2", AlertDialog.BUTTON_POSITIVE);
        assertEquals("k2 p2", note(c.get(), "x", AlertDialog.BUTTON_NEGATIVE));
        c.pause().stop().destroy();
        // The note is saved under a key ending in the chart id, and Cancel leaves the earlier OK
        // text in place.
        assertEquals("k2 p2", prefs(c.get()).getString("note2", null));
        assertEquals("k2 p2", note(open(i).get(), "", AlertDialog.BUTTON_NEGATIVE));
    }

    static String rows(GameBoard b) {
        StringBuilder s = new StringBuilder();
        // Joins the model's rows 1 to getRowCount() in order, each followed by '|', so the result
        // ends with '|'.
        for (int r = 1; r <= b.getRowCount(); r++) s.append(b.rowText(r)).append('|');
        return s.toString();
    }

    @Test
    public void autoGenerateAddsWrongSideRowsAndBack() {
        SchemaActivity a = open(chart(R.id.openWorkButton, 0)).get();
        GameBoard b = ReflectionHelpers.getField(a, "model");
        menu(a, R.id.menu_autoGenOddRows);
        // Turning the option on puts an all-purl row before each original row, which doubles 3
        // rows to 6.
        assertEquals("ppppppp|kkkkkkk|ppppppp|o/kkk\\o|ppppppp|ko/k\\ok|", rows(b));
        click(a, R.id.buttonUp, 1);
        // Model row 2 is all knit, but it is shown as p7 because it is a wrong-side row. With
        // every row now present, one Up moves the counter by 1.
        assertEquals("Row 2: p7", text(a, R.id.rowView).trim());
        assertEquals("Counter: 1", text(a, R.id.rowCountView));
        menu(a, R.id.menu_autoGenOddRows);
        // Turning the option off again removes only the generated rows and unchecks the menu item.
        assertEquals("kkkkkkk|o/kkk\\o|ko/k\\ok|", rows(b));
        assertFalse(menu(a, 0).findItem(R.id.menu_autoGenOddRows).isChecked());
    }

    @Test
    public void longPressShowsCellDescription() {
        SchemaActivity a = open(chart(R.id.openWorkButton, 0)).get();
        press(a, 0, 2, 1000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Knit stitch. Purl it on wrong-side rows.", shadowOf(d).getMessage().toString());
        // A long press outside the grid opens no dialog, so the latest dialog is still the first
        // one.
        press(a, -2, 0, 1000);
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void zoomInGrowsCells() {
        SchemaActivity a = open(chart(R.id.simpleButton, 0)).get();
        BoardView e = engine(a);
        int size = e.cellSize;
        menu(a, R.id.menu_zoomIn);
        // One zoom step changes the cell size by exactly one pixel in each direction.
        assertEquals(size + 1, e.cellSize);
        menu(a, R.id.menu_zoomOut);
        assertEquals(size, e.cellSize);
    }
}
