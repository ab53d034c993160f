/*
 * Drives FaceSwapActivity on a plain grey 320 x 470 crop handed over through
 * PhotoCropActivity.cropedBitmap, with the mask style saved in preferences before each launch. The
 * tests drag the face markers with raw touch events, call the view's blending directly, and wait
 * for the static FaceSwapActivity.bitmapFaceSwapActivity to hold the finished picture before
 * FinalImageActivity is opened.
 */
package com.renrolix.azadi.face.flag.independence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renrolix.azadi.face.flag.independence.colorFilter.ExposureFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Markers and mask on the crop that PhotoCropActivity leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceSwapActivityTest {

    /**
     * Sends one event straight to the view's dispatchTouchEvent, with equal down and event times
     * and no modifier keys, so a press, drag and release take three calls.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * The style is saved before the activity is built, so the screen starts with it; the first
     * test relies on style 3 drawing mask_style_Images[3]. The uniform grey fill leaves no face to
     * detect.
     */
    private static MyImageViewControl start(int style) {
        PreferenceData.setPosMaskStyle(RuntimeEnvironment.getApplication(), style);
        Bitmap crop = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        crop.eraseColor(Color.GRAY);
        PhotoCropActivity.cropedBitmap = crop;
        FaceSwapActivity activity = Robolectric.buildActivity(FaceSwapActivity.class).setup().get();
        return activity.findViewById(R.id.myImgView);
    }

    @Test
    public void marksTheFaceAndDrawsTheMask() throws Exception {
        MyImageViewControl view = start(3);
        FaceSwapActivity activity = (FaceSwapActivity) view.getContext();
        // With no face found the markers take default places: on a screen 320 wide, eyeDistance is
        // 64 and the first eye's centre x is 160 - 32 = 128, a quarter of the screen height down.
        assertEquals("face not found Adjust Markers...", ShadowToast.getTextOfLatestToast());
        int eyeDistance = FaceSwapActivity.screenWidth * 20 / 100;
        assertEquals(FaceSwapActivity.screenWidth / 2 - eyeDistance / 2, view.faceRect[0].centerX(), 0);
        assertEquals(FaceSwapActivity.screenHeight / 4, view.faceRect[0].centerY(), 0);

        RectF mouth = new RectF(view.faceRect[2]);
        float toX = mouth.centerX() + 30, toY = mouth.centerY() + 40;
        // Pressing at the mouth marker's own centre makes the touch land on it; the drag then
        // moves it by (30, 40).
        touch(view, MotionEvent.ACTION_DOWN, mouth.centerX(), mouth.centerY());
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        // the mouth marker's centre follows the finger; the eyes stay
        assertEquals(toX, view.faceRect[2].centerX(), 0.5f);
        assertEquals(toY, view.faceRect[2].centerY(), 0.5f);
        assertEquals(FaceSwapActivity.screenHeight / 4, view.faceRect[0].centerY(), 0);

        // Cleared so the wait below can only be ended by the picture this click makes, not by one
        // from an earlier run.
        FaceSwapActivity.bitmapFaceSwapActivity = null;
        activity.findViewById(R.id.done).performClick();
        // while the brightened picture has not reached the UI thread, the final screen waits for it
        Thread.sleep(2500);
        // Sleeping without idling the main looper keeps posted work from running, so no activity
        // can have been started yet.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        Idle.until(() -> FaceSwapActivity.bitmapFaceSwapActivity != null);
        Bitmap result = FaceSwapActivity.bitmapFaceSwapActivity;
        Bitmap mask = BitmapFactory.decodeResource(activity.getResources(), MainActivity.mask_style_Images[3]);
        ExposureFilter exposure = new ExposureFilter();
        // The expected pixels are the mask and the grey crop put through an exposure of 1.46; grey
        // 136 becomes 255 * (1 - e^(-1.46 * 136 / 255)), about 138, in each channel.
        exposure.setExposure(1.46f);
        RectF maskPlace = view.faceAgingRect[5];
        assertEquals(exposure.filterRGB(0, 0, mask.getPixel(mask.getWidth() / 2, mask.getHeight() / 2)),
                result.getPixel((int) maskPlace.centerX(), (int) maskPlace.centerY()));
        // A point two pixels in from the bottom-left corner lies outside the mask, so it checks
        // the exposed background.
        assertEquals(exposure.filterRGB(0, 0, Color.GRAY), result.getPixel(2, result.getHeight() - 2));

        Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(FinalImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blendsAFaceAtTheEdgeWithTheEyeMarker() {
        MyImageViewControl view = start(0);
        // the face box runs past the photo's right and bottom edges
        view.setDisplayPoints(300, 400, 1, 0, 64);
        view.swapface1();
        Bitmap blend = view.chinBitmark;
        // The blend starts at x 216 of the photo, so it is only as wide as the 320-wide crop
        // leaves there: 104 pixels.
        assertEquals(320 - 216, blend.getWidth());
        // the marker's transparent corner leaves the photo as it is; its blue middle shows
        assertEquals(view.getBitmap().getPixel(216, 304), blend.getPixel(0, 0));
        // Blue must lead red by more than 100, so a grey photo pixel with a faint tint cannot
        // pass.
        int middle = blend.getPixel(blend.getWidth() / 2, blend.getHeight() / 2);
        assertTrue(Color.blue(middle) > Color.red(middle) + 100);
        // a small face in the corner is cut at the eye marker's own size; the eye markers are
        // drawn again afterwards
        view.setDisplayPoints(301, 454, 1, 0, 16);
        view.swapface1();
        assertEquals(40, view.chinBitmark.getWidth());
        // Drawing into a bitmap of the view's own size runs its draw path after the second blend;
        // the test passes if that does not throw.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aTouchOutsideTheMarkersMovesNone() {
        MyImageViewControl view = start(0);
        // Copies rather than references, so a marker changed in place would show as a difference.
        RectF[] before = new RectF[4];
        for (int i = 0; i < 4; i++)
            before[i] = new RectF(view.faceRect[i]);
        // (2, 2) lies in the top-left corner, away from every marker, so the drag from there must
        // move none of the four.
        touch(view, MotionEvent.ACTION_DOWN, 2, 2);
        touch(view, MotionEvent.ACTION_MOVE, 150, 150);
        touch(view, MotionEvent.ACTION_UP, 150, 150);
        for (int i = 0; i < 4; i++)
            assertEquals(before[i], view.faceRect[i]);
    }
}
