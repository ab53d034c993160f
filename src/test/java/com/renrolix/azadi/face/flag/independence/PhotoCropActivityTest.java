/*
 * Gives PhotoCropActivity a picture through PhotoStraightenActivity.outputBitmap, picks a ratio
 * and checks the crop left in PhotoCropActivity.cropedBitmap before FaceSwapActivity opens, or the
 * dialog shown when there is no picture.
 */
package com.renrolix.azadi.face.flag.independence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The crop screen with the picture that PhotoStraightenActivity leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCropActivityTest {

    @Test
    public void cropsAtTheChosenRatio() {
        // a 300 x 300 picture whose colour tells each pixel's place
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Red grows with x and green with y, from 0 at the first pixel to 255 at pixel 299, so
        // equal colours mean equal positions.
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                picture.setPixel(x, y, Color.rgb(x * 255 / 299, y * 255 / 299, 0));
        PhotoStraightenActivity.outputBitmap = picture;
        PhotoCropActivity activity = Robolectric.buildActivity(PhotoCropActivity.class).setup().get();

        activity.findViewById(R.id.ratio2).performClick();
        activity.findViewById(R.id.done).performClick();
        Bitmap crop = PhotoCropActivity.cropedBitmap;
        // 70 % of the tallest 2:3 frame in the picture, centred: 140 x 210 from (80, 45)
        assertEquals(140, crop.getWidth());
        assertEquals(210, crop.getHeight());
        // The crop's first and last pixels match the picture at (80, 45) and (80 + 139, 45 + 209)
        // = (219, 254); the offsets are (300 - 140) / 2 and (300 - 210) / 2.
        assertEquals(picture.getPixel(80, 45), crop.getPixel(0, 0));
        assertEquals(picture.getPixel(219, 254), crop.getPixel(139, 209));
        assertEquals(FaceSwapActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noPictureGivesTheInvalidRatioDialog() {
        // A null picture leaves nothing to crop; done must show the invalid ratio dialog and open
        // nothing.
        PhotoStraightenActivity.outputBitmap = null;
        PhotoCropActivity activity = Robolectric.buildActivity(PhotoCropActivity.class).setup().get();
        activity.findViewById(R.id.done).performClick();
        assertEquals(activity.getString(R.string.invalid_ratio_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
