package ru.dalsano.pisklovapa.a169schemes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The chart model (GameBoard) and its view (BoardView) as SchemaActivity builds them for the
 * shipped charts, opened from the list. Filter positions (names in English): simple 0 Basketweave
 * (chart 2), simple 1 Rib 2x2 (1), aran 0 Simple Cable (3), openwork 0 Lace Arrows (4), mixed 0
 * Cable and Eyelets (5). Columns x and rows y below are 0-based from the left and the top.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartModelTest {
    private Intent intent;
    private SchemaActivity chart;
    private BoardView engine;
    private GameBoard model;

    /**
     * Clicks a filter on the main list, opens the chart at that list position, then builds
     * SchemaActivity from the intent the list started.
     */
    private void open(int filter, int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(filter).performClick();
        main.openSchema(position);
        intent = shadowOf(main).getNextStartedActivity();
        chart = Robolectric.buildActivity(SchemaActivity.class, intent).setup().get();
        // engine and model are private fields of SchemaActivity, so they are read by reflection.
        engine = ReflectionHelpers.getField(chart, "engine");
        model = ReflectionHelpers.getField(chart, "model");
    }

    /**
     * Selects a row by its number counted from the bottom and returns the notation without a
     * label. Colors are irrelevant here.
     */
    private String row(int number) {
        engine.selectRow(number);
        return engine.getLayout().formatRow("", 0, 0).toString();
    }

    private String selected() {
        NotationSegment segment = engine.getLayout().getSelectedSegment();
        return segment.text + "@" + segment.position;
    }

    private String pick(int x) {
        engine.selectIndex(x);
        return selected();
    }

    /**
     * Pixel point at the center of cell (x, y), shifted by the engine offsets and by 50 on each
     * axis. With offsets 0 and cellSize 40, cell (2, 1) gives (150, 110).
     */
    private String describe(int x, int y) {
        int left = ReflectionHelpers.getField(engine, "offsetX");
        int top = ReflectionHelpers.getField(engine, "offsetY");
        return engine.describeAt(50 + (x - left + .5f) * engine.cellSize,
                50 + (y - top + .5f) * engine.cellSize).toString();
    }

    /**
     * Reads as current/stepCount/lineNumber, e.g. "2/1/2".
     */
    private String counter() {
        return engine.getCurrent() + "/" + engine.getStepCount() + "/" + engine.getLineNumber();
    }

    @Test
    public void rowTextOfPlainRepeatAndCableRows() {
        open(R.id.aranButton, 0);
        // Row 1 is ppkkkkpp, read from the right; the first stitches are selected
        Spanned shown = (Spanned) ((TextView) chart.findViewById(R.id.rowView)).getText();
        assertEquals("Row 1: p2, k4, p2", shown.toString());
        assertEquals(engine.getLabelColor(),
                shown.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // Offsets 7-9 hold "p2", because the label "Row 1: " takes 7 characters.
        ForegroundColorSpan mark = shown.getSpans(8, 9, ForegroundColorSpan.class)[0];
        assertEquals(engine.getMarkColor(), mark.getForegroundColor());
        assertEquals("7-9", shown.getSpanStart(mark) + "-" + shown.getSpanEnd(mark));
        // Even rows are worked from the wrong side: stitches swapped, read from the left
        assertEquals("k2, p4, k2", row(2));
        // The cable ffFF in row 5 reads as one segment in parentheses.
        assertEquals("p2, (2 sts to cn in front, k2, from cn: k2), p2", row(5));
        open(R.id.mixButton, 0);
        assertEquals("p1, ssk, yo, p1, (2 sts to cn in back, k2, from cn: k2), p1, yo, k2tog, p1",
                row(1));
        // pkkppkkp with the repeat over x 1-4 (stitches 4-7 counted from the right)
        open(R.id.simpleButton, 1);
        // The repeat bounds stand as " * " between stitches, with no comma on either side.
        assertEquals("p1, k2 * p2, k2 * p1", row(1));
        // On the wrong side the stitches are swapped and read from the other edge, so the marks
        // shift to new places.
        assertEquals("k1 * p2, k2 * p2, k1", row(2));
    }

    @Test
    public void selectingAColumnSelectsTheSegmentUnderIt() {
        open(R.id.simpleButton, 0);
        // Row 2 is kkkppp: worked from the wrong side it reads p3 (x 0-2), k3 (x 3-5)
        engine.stepForward();
        assertEquals("2/1/2", counter());
        // The selection restarts at index 0 of the new row.
        assertEquals(0, engine.getSelected());
        // p3 ends at index 5. In this reversed row, column 0 is index 5.
        assertEquals("p3@5", selected());
        // Column 5 is index 0, which lies inside k3 (indices 0-2).
        assertEquals("k3@2", pick(5));
        // Circle work: the row is read from the right side, from the right
        engine.toggleCircleWork();
        assertEquals("p3, k3", engine.getLayout().formatRow("", 0, 0).toString());
        assertEquals("p3@5", selected());
        // The row is no longer reversed, so column 0 is index 0, inside k3.
        assertEquals("k3@2", pick(0));
        open(R.id.simpleButton, 1);
        // Row 1 is not reversed: column 2 falls in k2 (1-2) and column 3 in p2 (3-4).
        assertEquals("k2@2", pick(2));
        assertEquals("p2@4", pick(3));
        row(2);
        // Row 2 is reversed: column 2 is index 7-2=5, inside p2 (5-6), and column 3 is index 4,
        // inside k2 (3-4).
        assertEquals("p2@6", pick(2));
        assertEquals("k2@4", pick(3));
    }

    @Test
    public void generatedWrongSideRowsAndBack() {
        open(R.id.openWorkButton, 0);
        // Kept so the test can check that switching back restores the schema exactly.
        String original = ReflectionHelpers.getField(model, "schema");
        engine.selectRow(2);
        assertEquals(3, engine.getLineNumber());
        engine.switchMode(true);
        assertEquals("6 1 true 3", model.getRowCount() + " " + model.getRowFactor() + " "
                + model.getMirrored() + " " + engine.getCurrent());
        // Rows 1, 3 and 5 are the chart rows. Rows 2, 4 and 6 are the generated wrong-side rows,
        // all purl here.
        String[] rows = {"ko/k\\ok", "ppppppp", "o/kkk\\o", "ppppppp", "kkkkkkk", "ppppppp"};
        String[] texts = {"k1, yo, ssk, k1, k2tog, yo, k1", "p7", "yo, ssk, k3, k2tog, yo", "p7",
                "k7", "p7"};
        for (int r = 1; r <= 6; r++) {
            assertEquals(rows[r - 1], model.buildRow(r, false).toString());
            assertEquals(texts[r - 1], row(r));
        }
        // In the round the wrong-side rows are knit from the right side
        engine.toggleCircleWork();
        assertEquals("k7", row(4));
        engine.switchMode(false);
        assertEquals(original, ReflectionHelpers.getField(model, "schema"));
        assertEquals("3 2 false", model.getRowCount() + " " + model.getRowFactor() + " "
                + model.getMirrored());
        assertEquals("2/0/3", counter());
    }

    // A character with no unit ('x') and a unit that links with nothing ('s', a service mark)
    @Test
    public void unmappedAndUnlinkedMarksInGeneratedRows() throws Exception {
        open(R.id.openWorkButton, 0);
        Map<Character, BoardPiece> units = new HashMap<>(model.getSymbolMap());
        BoardPiece service = new BoardPiece();
        service.type = "service";
        service.oddRowStitch = service.mirroredSymbol = 's';
        service.pattern = service.description = "edge";
        service.groupPattern = "";
        service.bitmap = units.get('k').bitmap;
        units.put('s', service);
        // Two chart rows: 's' is the added service unit and 'x' has no unit.
        GameBoard board = new GameBoard("kks\r\nkkx\r\n", 3, 2, 2, false, 0, 0, units, true);
        // In the generated rows k turns to p, while 's', which maps to itself, and the unmapped
        // 'x' stay as they are.
        assertEquals("pps|kks|ppx|kkx|", SchemaActivityTest.rows(board));
        // 'x' has no unit, so it starts no mark run.
        assertEquals("", board.getMarkRun(board.toIndex(2, 1)).toString());
        engine = new BoardView(chart, "en", 0, "", board,
                new Canvas(Bitmap.createBitmap(320, 235, Bitmap.Config.ARGB_8888)));
        // row 1 ends in 'x': its layout is built on a thread of its own, so a hang fails the test
        FutureTask<String> layout = new FutureTask<>(() -> row(1));
        Thread thread = new Thread(layout);
        thread.setDaemon(true);
        thread.start();
        // The unmapped 'x' adds no text, so the row reads only k2.
        assertEquals("k2", layout.get(10, TimeUnit.SECONDS));
        // The service mark's pattern shows as plain text, set off by a comma.
        assertEquals("edge, k2", row(3));
        assertEquals("edge", describe(2, 1));
    }

    @Test
    public void describeAtAndMarkRun() {
        open(R.id.openWorkButton, 0);
        // Bottom row ko/k\ok; right-side rows only, so the wrong-side advice follows
        assertEquals("Knit 2 together, leaning right. Purl it on wrong-side rows.", describe(2, 2));
        assertEquals("Knit stitch. Purl it on wrong-side rows.", describe(0, 0));
        // Points off the chart give "err": x 40 lies before the 50 origin, column 7 is past the 7
        // stitches and row 3 is past the 3 rows.
        assertEquals("err", engine.describeAt(40, 100).toString());
        assertEquals("err", describe(7, 1));
        assertEquals("err", describe(3, 3));
        open(R.id.aranButton, 0);
        assertEquals("Purl stitch", describe(3, 4));
        // Row 5 is ppffFFpp
        assertEquals("ffFF", model.getMarkRun(model.toIndex(2, 1)).toString());
        assertEquals("ffFF", model.getMarkRun(model.toIndex(5, 1)).toString());
        engine.selectRow(5);
        assertEquals("Cable: slip 2 stitches to a cable needle, hold it in front of the work, work k2,"
                + " then work the stitches from the cable needle: k2.", describe(4, 1));
        open(R.id.mixButton, 0);
        // x 7 and x 4 both give the run bbBB, which spans x 4-7 of that row.
        assertEquals("bbBB", model.getMarkRun(model.toIndex(7, 3)).toString());
        assertEquals("bbBB", model.getMarkRun(model.toIndex(4, 3)).toString());
    }

    @Test
    public void steppingWrapsAndCountsByTheRowFactor() {
        open(R.id.openWorkButton, 0);
        // Stepping back at the start leaves the counter where it is.
        engine.stepBack();
        assertEquals("1/0/1", counter());
        String[] steps = {"2/2/3", "3/4/5", "1/6/1"};
        for (String step : steps) {
            engine.stepForward();
            assertEquals(step, counter());
            // Each new row selects index 6, the last of its 7 stitches.
            assertEquals(6, engine.getSelected());
        }
        engine.stepBack();
        assertEquals("3/4/5", counter());
        // Stepping back undoes steps down to zero and goes no further.
        engine.stepBack();
        engine.stepBack();
        assertEquals("1/0/1", counter());
        engine.stepBack();
        assertEquals("1/0/1", counter());
    }
}
