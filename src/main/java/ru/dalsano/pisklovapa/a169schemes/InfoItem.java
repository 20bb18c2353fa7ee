package ru.dalsano.pisklovapa.a169schemes;

import android.graphics.Bitmap;

/**
 * One row of the info screen: a stitch's picture and its description.
 */
class InfoItem {
    private final Bitmap bitmap;
    private final String description;

    /**
     * The bitmap is null when the unit's picture asset could not be opened.
     */
    InfoItem(Bitmap bitmap, String description) {
        this.bitmap = bitmap;
        this.description = description;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    String getDescription() {
        return description;
    }
}
