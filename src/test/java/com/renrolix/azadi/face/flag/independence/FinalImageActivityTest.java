/*
 * Opens FinalImageActivity on a 60 x 40 magenta result left in
 * FaceSwapActivity.bitmapFaceSwapActivity and checks its save, share and back buttons. Saving goes
 * through the content resolver, where Robolectric's shadow either captures the written bytes or a
 * replaced MediaStore provider refuses the row. Sharing writes a JPEG to the app's external
 * Pictures folder and opens ImageSharingActivity with its path, and the test builds that screen
 * from the same intent to follow the image to the share chooser.
 */
package com.renrolix.azadi.face.flag.independence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The final screen as FaceSwapActivity opens it, and the share screen as the
 * final screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class FinalImageActivityTest {
    private FinalImageActivity activity;

    /**
     * Runs before each test; the result is set before the activity is built so the screen has a
     * picture from the start.
     */
    @Before
    public void start() {
        Bitmap result = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.MAGENTA);
        FaceSwapActivity.bitmapFaceSwapActivity = result;
        activity = Robolectric.buildActivity(FinalImageActivity.class).setup().get();
    }

    @Test
    public void saveWritesAJpegThroughMediaStore() throws Exception {
        ContentResolver resolver = activity.getContentResolver();
        // Receives whatever the activity writes to the registered Uri, so the JPEG can be decoded
        // and measured afterwards.
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // the first insert of a new app is given the id 1
        shadowOf(resolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);

        activity.findViewById(R.id.savebtnId).performClick();
        // Saving finishes off the main thread, so the looper is run until the success toast
        // appears.
        Idle.until(() -> "Image successfully saved in SD card.".equals(ShadowToast.getTextOfLatestToast()));
        // The first recorded insert holds the new row's columns: a relative path under Pictures
        // and the JPEG type.
        ContentValues values = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/FlagFace_finkyfour", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/jpeg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // Decoding the captured bytes shows a whole JPEG at the result's 60 x 40 size was written.
        Bitmap jpeg = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertEquals(60, jpeg.getWidth());
        assertEquals(40, jpeg.getHeight());
    }

    @Test
    public void saveSaysSoWhenMediaStoreRefusesTheEntry() throws Exception {
        // Replaces the MediaStore authority with a provider whose insert returns null, so the save
        // gets no Uri to write to and must end in the error toast.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        activity.findViewById(R.id.savebtnId).performClick();
        Idle.until(() -> "Error in saving...".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareWritesOneTempJpegAndSharesIt() throws Exception {
        // The first share click writes the temp file and starts the sharing screen with its path
        // in ImgUrl.
        activity.findViewById(R.id.sharebtnId).performClick();
        Intent toSharing = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSharingActivity.class.getName(), toSharing.getComponent().getClassName());
        File temp = new File(toSharing.getStringExtra("ImgUrl"));
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertEquals(folder, temp.getParentFile());
        // A second click reuses the same path and the folder still holds one file, so repeated
        // shares overwrite instead of piling up.
        activity.findViewById(R.id.sharebtnId).performClick();
        assertEquals(temp.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("ImgUrl"));
        assertEquals(1, folder.listFiles().length);

        // Built from the very intent the final screen sent, so ImgUrl carries the real temp path.
        ImageSharingActivity sharing = Robolectric.buildActivity(ImageSharingActivity.class, toSharing).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) sharing.findViewById(R.id.imgView)).getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        sharing.findViewById(R.id.sharebtnId).performClick();
        // The share button wraps an ACTION_SEND in a chooser; the wrapped intent carries the JPEG
        // type, the read grant and the stream.
        Intent chooser = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        // Reading the content Uri through the resolver must give the file's exact bytes, which
        // shows the FileProvider serves that folder.
        try (InputStream in = sharing.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(temp.toPath()), in.readAllBytes());
        }
    }

    /**
     * Back is sent as a key down and key up pair, the way a real press arrives.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backAsksBeforeClosingAndDeletesTheTempFiles() {
        // Sharing first leaves a temp file in the folder for the exit to remove.
        activity.findViewById(R.id.sharebtnId).performClick();
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        pressBack();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit", shadowOf(ask).getTitle().toString());
        // The negative button only closes the dialog; idling the main looper runs the work the
        // click posted before the check.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        pressBack();
        // Confirming deletes every file in the Pictures folder and finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, folder.listFiles().length);
        assertTrue(activity.isFinishing());
    }
}
