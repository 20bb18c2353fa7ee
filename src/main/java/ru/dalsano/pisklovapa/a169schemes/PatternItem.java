package ru.dalsano.pisklovapa.a169schemes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * One row of the pattern list: the chart's name in the chosen language and the asset path of its
 * picture; the list opens a chart by its position, so the rowid it is given is not kept.
 */
class PatternItem {
    private final String name;
    private final String pic;

    PatternItem(int id, String name, String pic) {
        this.name = name;
        this.pic = pic;
    }

    String getName() {
        return name;
    }

    /** A missing picture asset gives null. */
    Bitmap getBitmap(Context context) {
        // Reads and decodes the asset anew on every call; nothing is cached. An asset that opens
        // but does not decode also gives null.
        try {
            InputStream inputStream = context.getAssets().open(pic);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
