/*
 * Saves a bitmap as a quality-100 JPEG to shared storage on a background thread, showing a
 * progress dialog meanwhile and a toast with the result. Building the object starts the work.
 * onPreExecute shows the dialog on the UI thread. doInBackground picks the MediaStore path on
 * Android Q and later, or a direct file under DCIM before that. onPostExecute dismisses the
 * dialog, asks the media scanner to index the returned Uri and reports success when that Uri is
 * non-null. Both save paths name the file from the current time in milliseconds and return null
 * when the write throws.
 */
package com.renrolix.azadi.face.flag.independence.utils;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveToStorageUtil {

    /**
     * This is the subfolder under Pictures (Q and later) or DCIM (earlier) that both save paths
     * write into.
     */
    public static final String FOLDER_NAME = "FlagFace_finkyfour";
    private Context mContext;

    /**
     * Create this on the UI thread, because the dialog and the AsyncTask callbacks need it; the
     * save begins inside the constructor, so no further call is needed.
     */
    public SaveToStorageUtil(final Context context, final Bitmap saveBitmap){
        mContext = context;
        class SaveAsy extends AsyncTask<Void, Void, Uri> {

        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(mContext, "", "Saving In Progress ...",true);
            dialog.show();
        }

        @Override
        protected Uri doInBackground(Void... voids) {
            // RELATIVE_PATH and scoped MediaStore inserts exist only from Q on, so older releases
            // write a File directly instead.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getUriFromAndroidQ(saveBitmap) : getUriFromAndroidQBelow(saveBitmap);
        }

        @Override
        protected void onPostExecute(Uri result) {
            dialog.dismiss();
            // The scan broadcast makes the new image visible to gallery apps.
            mContext.sendBroadcast(
                new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result
               )
            );
            if(result != null){
                Toast.makeText(mContext, "Image successfully saved in SD card.", Toast.LENGTH_LONG).show();
            } else{
                Toast.makeText(mContext, "Error in saving...", Toast.LENGTH_LONG).show();
            }

        }
    }
      new SaveAsy().execute();
    }

    private Uri getUriFromAndroidQ(Bitmap bitmap){
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues contentValues = new ContentValues();
        // For example Pictures/FlagFace_finkyfour; MediaStore places the entry under that relative
        // path itself.
        String relativeLocation = Environment.DIRECTORY_PICTURES + File.separator + FOLDER_NAME;
        // The name comes from the save time in milliseconds followed by .jpeg.
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpeg");
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);

        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        // A refused entry, or one that could not be written, gives null and the error toast.
        if (uri == null) {
            return null;
        }
        Log.e("file_uri", uri.toString());
        OutputStream fos;
        try {
            fos = resolver.openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100, fos);
            if(fos != null){
                try {
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        } catch (FileNotFoundException e) {
            Log.e("ERROR: "," FIle Not Found");
            // The entry was inserted before the write, so it is deleted on failure to leave no
            // empty image row in the media store.
            resolver.delete(uri, null, null);
            return null;
        } catch (IOException e) {
            Log.e("ERROR: ","Unknown ERRROR :(");
            e.printStackTrace();
            resolver.delete(uri, null, null);
            return null;
        }
        return uri;
    }

    private Uri getUriFromAndroidQBelow(Bitmap bitmap) {
        // Below Q, the image is written with plain File APIs into DCIM; the result of mkdirs is
        // only logged, and a missing folder shows up as the FileNotFoundException caught below.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + FOLDER_NAME);
        if (!folder.exists()) {
            Log.d("isCreated", "" + folder.mkdirs());
        }
        File imageFile = new File(folder, System.currentTimeMillis() + ".jpeg");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // Flush runs inside a try whose finally closes the stream, so the file handle is
            // released even if the flush throws.
            try {
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            Log.e("ERROR: ", " FIle Not Found");
            return null;
        } catch (IOException e) {
            Log.e("ERROR: ", "Unknown ERRROR :(");
            e.printStackTrace();
            return null;
        }
        // A write that threw gives null above, and so the error toast.
        return Uri.fromFile(imageFile);
    }
}
