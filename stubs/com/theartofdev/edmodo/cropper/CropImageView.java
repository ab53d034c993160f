/*
 * Stand-in for CropImageView of com.theartofdev.edmodo:android-image-cropper, which no registry
 * reached here serves (and whose published versions lack setAspectRatio(int, int, int, String)).
 * It keeps only what the app calls: it shows a picture, draws a crop frame of a fixed ratio over
 * it, lets a touch drag the frame within the picture, and crops the picture under the frame.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    private Bitmap bitmap;
    /** The crop frame in the picture's own pixels. */
    private final RectF frame = new RectF();
    /** 0 for both means the picture's own ratio. */
    private int ratioX, ratioY;
    private int percentage = 70;
    private final Matrix pictureToView = new Matrix();
    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placeFrame();
    }

    /**
     * A frame of ratioX:ratioY, centred, as large as fits in the picture times percentage / 100.
     * text is a label for the frame; it is not drawn here.
     */
    public void setAspectRatio(int ratioX, int ratioY, int percentage, String text) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        this.percentage = percentage;
        placeFrame();
    }

    /** Frees the ratio: the frame takes the picture's own ratio. */
    public void clearAspectRatio() {
        setAspectRatio(0, 0, percentage, "");
    }

    /** The part of the picture under the frame, or null when there is no picture. */
    public Bitmap getCroppedImage() {
        if (bitmap == null)
            return null;
        return Bitmap.createBitmap(bitmap, Math.round(frame.left), Math.round(frame.top),
                Math.round(frame.width()), Math.round(frame.height()));
    }

    private void placeFrame() {
        if (bitmap != null) {
            float width = bitmap.getWidth(), height = bitmap.getHeight();
            float rx = ratioX > 0 ? ratioX : width, ry = ratioY > 0 ? ratioY : height;
            float scale = Math.min(width / rx, height / ry) * percentage / 100f;
            frame.set(0, 0, rx * scale, ry * scale);
            frame.offset((width - frame.width()) / 2, (height - frame.height()) / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null)
            return;
        // The picture is fitted into the view and centred.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        pictureToView.setScale(scale, scale);
        pictureToView.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        canvas.drawBitmap(bitmap, pictureToView, null);
        RectF picture = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF shown = new RectF();
        pictureToView.mapRect(picture);
        pictureToView.mapRect(shown, frame);
        canvas.drawRect(picture.left, picture.top, picture.right, shown.top, shadePaint);
        canvas.drawRect(picture.left, shown.bottom, picture.right, picture.bottom, shadePaint);
        canvas.drawRect(picture.left, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, picture.right, shown.bottom, shadePaint);
        canvas.drawRect(shown, framePaint);
    }

    /** A drag moves the frame by the same distance in the picture, and keeps it inside. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null)
            return false;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float[] move = {event.getX() - lastX, event.getY() - lastY};
            Matrix viewToPicture = new Matrix();
            pictureToView.invert(viewToPicture);
            viewToPicture.mapVectors(move);
            float dx = Math.max(-frame.left, Math.min(move[0], bitmap.getWidth() - frame.right));
            float dy = Math.max(-frame.top, Math.min(move[1], bitmap.getHeight() - frame.bottom));
            frame.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
