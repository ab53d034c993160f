/*
 * Loads a photo file into PhotoOrientationActivity through the Uri in its intent, then turns and
 * flips it with the screen's buttons, following one red corner pixel through each step. The result
 * stays in the static PhotoOrientationActivity.bitmap, and done opens the straighten screen.
 */
package com.renrolix.azadi.face.flag.independence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The orientation screen with the Uri that MainActivity hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoOrientationActivityTest {

    @Test
    public void loadsThePhotoAndTurnsIt() throws Exception {
        // 1200 x 800, red in the top-left corner and blue elsewhere
        Bitmap photo = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        photo.setPixel(0, 0, Color.RED);
        // Written as PNG so the single red corner pixel comes back exactly, which a lossy format
        // does not promise.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Cleared so a picture left by another test cannot pass as the loaded one.
        PhotoOrientationActivity.bitmap = null;
        PhotoOrientationActivity activity = Robolectric.buildActivity(PhotoOrientationActivity.class,
                new Intent().setData(Uri.fromFile(file))).setup().get();
        ImageView image = activity.findViewById(R.id.image);
        // The photo is loaded asynchronously, so the looper runs until the image view has a
        // drawable.
        Idle.until(() -> image.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(1200, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(0, 0));

        activity.findViewById(R.id.leftrotate).performClick();
        // A quarter turn swaps the sides: 1200 x 800 becomes 800 x 1200.
        assertEquals(800, PhotoOrientationActivity.bitmap.getWidth());
        assertEquals(1200, PhotoOrientationActivity.bitmap.getHeight());
        // turned a quarter counter-clockwise, the red corner is bottom-left
        assertEquals(Color.RED, PhotoOrientationActivity.bitmap.getPixel(0, 1199));
        activity.findViewById(R.id.horizontalflip).performClick();
        // The horizontal flip moves x 0 to 800 - 1 = 799; the vertical flip next moves y 1199 to
        // 0.
        assertEquals(Color.RED, PhotoOrientationActivity.bitmap.getPixel(799, 1199));
        activity.findViewById(R.id.verticalflip).performClick();
        assertEquals(Color.RED, PhotoOrientationActivity.bitmap.getPixel(799, 0));
        activity.findViewById(R.id.rightrotate).performClick();
        assertEquals(1200, PhotoOrientationActivity.bitmap.getWidth());
        // Turning clockwise maps (799, 0) of the 800 x 1200 picture to (1200 - 1 - 0, 799) =
        // (1199, 799) and restores the 1200 width.
        assertEquals(Color.RED, PhotoOrientationActivity.bitmap.getPixel(1199, 799));
        // The view shows the same bitmap object as the static field, so each button updates both.
        assertEquals(PhotoOrientationActivity.bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());

        activity.findViewById(R.id.done).performClick();
        assertEquals(PhotoStraightenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noPhotoClosesTheScreen() {
        // An intent without data leaves nothing to load; the screen toasts and finishes.
        PhotoOrientationActivity activity = Robolectric.buildActivity(PhotoOrientationActivity.class,
                new Intent()).setup().get();
        assertEquals("Null Value", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
