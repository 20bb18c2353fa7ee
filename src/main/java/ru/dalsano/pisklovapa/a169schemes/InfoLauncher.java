package ru.dalsano.pisklovapa.a169schemes;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Passes the stitches used in a chart to the info screen: the intent carries their codes as
 * "vk0".."vk(n-1)" with the count in "vkSize", and loadItems reads each one's picture and
 * description from UNITS.
 */
class InfoLauncher {
    private final BoardView engine;

    InfoLauncher(BoardView engine) {
        this.engine = engine;
    }

    /** Only the units whose code stands in a cell of the board are listed. */
    Intent withInfo(Intent intent, Map<Character, BoardPiece> units) {
        GameBoard board = engine.board;
        // All cells go into one string, so each unit code is found by a plain substring search;
        // the row order does not matter.
        StringBuilder cells = new StringBuilder();
        for (int y = 0; y < board.getRowCount(); y++) {
            for (int x = 0; x < board.getColumnCount(); x++) {
                cells.append(board.symbolAt(x, y));
            }
        }
        // Extras are numbered from 0 with no gaps, so loadItems can read vk0..vk(size-1) from the
        // count alone.
        int size = 0;
        // Codes are listed in the map's key order. Keys are unique, so no code is listed twice.
        for (Character code : units.keySet()) {
            if (cells.indexOf(code.toString()) >= 0) {
                intent.putExtra("vk" + size, code.toString());
                size++;
            }
        }
        // The count is written even when it is 0, so a chart with no known unit gives an empty
        // list.
        intent.putExtra("vkSize", size);
        return intent;
    }

    static Bundle buildArguments(Intent intent) {
        return intent.getExtras();
    }

    static List<InfoItem> loadItems(Application169s app, Bundle arguments) {
        List<InfoItem> items = new ArrayList<InfoItem>();
        // The language becomes part of the column name, so "ru" selects DESCRIPTION_ru.
        String language = arguments.getString("lang");
        for (int i = 0; i < arguments.getInt("vkSize"); i++) {
            Cursor c = app.getDatabase().rawQuery(
                    "SELECT DESCRIPTION_" + language + ", PIC FROM UNITS WHERE CODE=?",
                    new String[]{arguments.getString("vk" + i)});
            // A code with no row in UNITS is skipped, so the list can be shorter than vkSize.
            if (c.moveToFirst()) {
                // A picture that fails to open leaves a null bitmap; the item still gets its
                // description.
                Bitmap bitmap = null;
                try {
                    InputStream inputStream = app.getAssets().open(c.getString(1));
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                items.add(new InfoItem(bitmap, c.getString(0)));
            }
            c.close();
        }
        return items;
    }
}
