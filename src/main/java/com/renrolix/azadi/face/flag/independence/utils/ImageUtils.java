package com.renrolix.azadi.face.flag.independence.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class ImageUtils
{
    /**
     * Pixels for dp at the display's density, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, int dp)
    {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A width x height bitmap filled by repeating the drawable from its top-left corner. The
     * drawable must be a bitmap image, because BitmapFactory gives null for an XML drawable.
     */
    public static Bitmap getTiledBitmap(Context context, int drawableId, int width, int height)
    {
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), drawableId);
        Bitmap tiled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(tiled).drawRect(0, 0, width, height, paint);
        return tiled;
    }
}
