/*
 * Gives PhotoStraightenActivity a half red, half blue picture through
 * PhotoOrientationActivity.bitmap, drags its seek bar to tilt the shown picture, and checks the
 * tilted copy left in PhotoStraightenActivity.outputBitmap before PhotoCropActivity opens.
 */
package com.renrolix.azadi.face.flag.independence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The straighten screen with the picture that PhotoOrientationActivity leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoStraightenActivityTest {

    /**
     * Touches at the view's vertical middle so the event lands on the bar whatever x is given;
     * only x varies between calls.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void theBarTiltsThePicture() {
        // red above the middle, blue below
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 200; x++)
                picture.setPixel(x, y, Color.RED);
        PhotoOrientationActivity.bitmap = picture;
        PhotoStraightenActivity activity = Robolectric.buildActivity(PhotoStraightenActivity.class).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
        View checkboard = activity.findViewById(R.id.checkboard);
        // Before any tilt, (40, 80) lies in the red top half.
        assertEquals(Color.RED, shown.getPixel(40, 80));

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // The checkboard shows while the bar is pressed and is hidden again on release.
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f);
        assertEquals(View.VISIBLE, checkboard.getVisibility());
        touch(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth());
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth());
        // Dragging to the bar's right end gives progress 90.
        assertEquals(90, seekBar.getProgress());
        assertEquals(View.GONE, checkboard.getVisibility());
        // turned 45 degrees clockwise, the point left of and above the centre falls in the blue half
        assertEquals(Color.BLUE, shown.getPixel(40, 80));

        activity.findViewById(R.id.done).performClick();
        Bitmap output = PhotoStraightenActivity.outputBitmap;
        // The output keeps the 200 width and the tilt: (40, 80) is blue while (160, 80), right of
        // and above the centre, stays red.
        assertEquals(200, output.getWidth());
        assertEquals(Color.BLUE, output.getPixel(40, 80));
        assertEquals(Color.RED, output.getPixel(160, 80));
        // The input picture still has red there, so the tilt lands in a new bitmap and leaves the
        // source as it was.
        assertEquals(Color.RED, picture.getPixel(40, 80));
        assertEquals(PhotoCropActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noPictureClosesTheScreen() {
        // With no picture the screen shows the error_while_saving string and finishes.
        PhotoOrientationActivity.bitmap = null;
        PhotoStraightenActivity activity = Robolectric.buildActivity(PhotoStraightenActivity.class).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_while_saving),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
