package com.renrolix.azadi.face.flag.independence.utils;

import android.graphics.Bitmap;

/**
 * Scales a bitmap to a given size. Note that the height comes before the width.
 */
public class BitmapScaler
{
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth)
    {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
