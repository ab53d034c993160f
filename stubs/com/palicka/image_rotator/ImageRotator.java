/*
 * Stand-in for ImageRotator of com.palicka.image_rotator, which is published only outside the
 * registries reached here. It keeps only what the app calls: it turns a picture about its centre,
 * scaled up just enough that no empty corners show, both for the bitmap on screen and for the
 * full picture.
 */
package com.palicka.image_rotator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ImageRotator {
    private static ImageRotator instance;
    private Bitmap source;
    private Bitmap shown;
    private float degrees;

    public static ImageRotator getInstance() {
        if (instance == null)
            instance = new ImageRotator();
        return instance;
    }

    /** The bitmap to show, a copy of bitmap that rotate redraws. Throws NullPointerException for null. */
    public Bitmap init(Bitmap bitmap) {
        shown = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        source = bitmap;
        degrees = 0;
        return shown;
    }

    /** Redraws the shown bitmap turned by degrees; the caller invalidates its view. */
    public void rotate(float degrees) {
        this.degrees = degrees;
        draw(source, shown);
    }

    /** A new bitmap of original, turned and scaled as the last rotate did. */
    public Bitmap rotateOriginal(Bitmap original) {
        Bitmap rotated = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        draw(original, rotated);
        return rotated;
    }

    private void draw(Bitmap from, Bitmap to) {
        float width = to.getWidth(), height = to.getHeight();
        double radians = Math.toRadians(Math.abs(degrees));
        float cos = (float) Math.cos(radians), sin = (float) Math.sin(radians);
        // The frame, turned back by degrees, must fit inside the scaled picture.
        float scale = Math.max((width * cos + height * sin) / width, (width * sin + height * cos) / height);
        Matrix matrix = new Matrix();
        matrix.setScale(width / from.getWidth(), height / from.getHeight());
        matrix.postRotate(degrees, width / 2, height / 2);
        matrix.postScale(scale, scale, width / 2, height / 2);
        to.eraseColor(Color.TRANSPARENT);
        new Canvas(to).drawBitmap(from, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
