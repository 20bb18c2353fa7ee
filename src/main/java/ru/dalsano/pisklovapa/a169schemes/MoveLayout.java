package ru.dalsano.pisklovapa.a169schemes;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * The notation of one row (a row number counted from the bottom): its segments in reading order
 * and the selected one.
 */
class MoveLayout {
    private final int row;
    private final List<NotationSegment> segments = new ArrayList<NotationSegment>();
    /**
     * Null until select finds a covering segment.
     */
    private NotationSegment selected;

    MoveLayout(int row) {
        this.row = row;
    }

    void add(NotationSegment segment) {
        segments.add(segment);
    }

    /** Cells covered so far; the " * " marks have length 0. */
    int getLength() {
        int length = 0;
        for (NotationSegment segment : segments) length += segment.length;
        return length;
    }

    /**
     * Selects the segment that covers the column. Positions index the row sequence, which a
     * reversed row holds from the other edge; a column past the row takes its nearest cell.
     */
    void select(BoardView view, int column) {
        int last = view.board.getColumnCount() - 1;
        // A reversed row holds column 0 at the last index. With 8 columns, column 1 is index 6.
        int index = view.isRowReversed(view.board.rowOf(row) - 1) ? last - column : column;
        // Clamps to 0..last, so a column past either edge takes the nearest cell.
        index = Math.max(0, Math.min(index, last));
        for (NotationSegment segment : segments) {
            // A segment covers the indices from position-length+1 through position, so position 5
            // with length 3 covers 3..5. A " * " mark has length 0 and never matches.
            if (index <= segment.position && index > segment.position - segment.length) {
                selected = segment;
                // If no segment covers the index, the earlier selection is kept.
                return;
            }
        }
    }

    NotationSegment getSelectedSegment() {
        return selected;
    }

    /**
     * The label in labelColor, then the segments' texts in order, the selected one in markColor;
     * a comma parts two cell segments, the " * " marks stand alone.
     */
    CharSequence formatRow(String label, int labelColor, int markColor) {
        SpannableStringBuilder text = new SpannableStringBuilder(label);
        text.setSpan(new ForegroundColorSpan(labelColor), 0, label.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        NotationSegment previous = null;
        for (NotationSegment segment : segments) {
            // A comma goes only between two cell segments, so "k2 * p2" has none around the mark.
            if (previous != null && previous.length > 0 && segment.length > 0) text.append(", ");
            previous = segment;
            // Taken after any comma, so the mark color covers only this segment's text.
            int start = text.length();
            text.append(segment.text);
            if (segment == selected) {
                text.setSpan(new ForegroundColorSpan(markColor), start, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
