package com.pelnotra.model;

import android.graphics.Bitmap;

public class Image {

    /**
     * Blurs a cover for a background: the bitmap is shrunk by a factor that grows with the radius
     * and scaled back with filtering, which averages the neighbouring pixels.
     */
    public static Bitmap blur(Bitmap image, int radius) {
        int factor = Math.max(1, radius / 5);
        int width = Math.max(1, image.getWidth() / factor);
        int height = Math.max(1, image.getHeight() / factor);
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);
        return Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), true);
    }
}
