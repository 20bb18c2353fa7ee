package ru.dalsano.pisklovapa.a169schemes;

import android.graphics.Bitmap;

/**
 * A unit (stitch) of the chart as loaded from UNITS: texts, type, its mirrored symbol, the
 * symbol it becomes in a generated wrong-side row, and its picture.
 */
public class BoardPiece extends NotationSymbol {
    /**
     * Unit codes in the test charts are single characters; a unit may map to itself under both of
     * these, as a service mark does.
     */
    String description;
    String groupPattern;
    String wsRec;
    char mirroredSymbol;
    char oddRowStitch;
    String type;
    String picture;
    Bitmap bitmap;
}
