/*
 * Makes a grayscale copy of a bitmap by drawing it through a zero-saturation color filter onto a
 * new ARGB_8888 bitmap of the same size; the input bitmap is only read.
 */
package com.ellavio.nemt_care.DataModels;

import android.graphics.Bitmap;

public class RGBtoGRAY {
    public Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas c = new android.graphics.Canvas(bmpGrayscale);
        android.graphics.Paint paint = new android.graphics.Paint();
        android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
        // Saturation 0 turns each pixel's color into a weighted gray and leaves alpha as it is.
        cm.setSaturation(0);
        android.graphics.ColorMatrixColorFilter f = new android.graphics.ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }
}
