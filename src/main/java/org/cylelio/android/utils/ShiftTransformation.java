/*
 * Picasso transformation that rotates an image vertically: rows from the shift point down move to
 * the top, and the rows above wrap to the bottom.
 */
package org.cylelio.android.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ShiftTransformation implements Transformation {
    private static final String TRANSFORMATION_SHIFT = "Shift";
    private final double shiftPercentage;

    public ShiftTransformation(double shift) {
        this.shiftPercentage = shift;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        int height = source.getHeight();
        int width = source.getWidth();

        Bitmap result = Bitmap.createBitmap(width, height, source.getConfig());

        // E.g. height 100 and 0.3 gives 30, so rows 30 to 99 start the array and rows 0 to 29
        // follow at offset width times 70.
        int shift = (int) (height * shiftPercentage);

        // rows from the shift point down move to the top, the rows above it wrap to the bottom
        int[] pixels = new int[height * width];
        source.getPixels(pixels, 0, width, 0, shift, width, height - shift);
        source.getPixels(pixels, width * (height - shift), width, 0, 0, width, shift);

        result.setPixels(pixels, 0, width, 0, 0, width, height);

        // Picasso expects the source to be recycled when a new bitmap is returned.
        source.recycle();

        return result;
    }

    @Override
    public String key() {
        // The percentage is part of the cache key, so different shifts are cached separately.
        return TRANSFORMATION_SHIFT + shiftPercentage;
    }
}
