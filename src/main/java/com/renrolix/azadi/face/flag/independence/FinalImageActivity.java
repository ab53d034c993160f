/*
 * Shows the finished picture left by FaceSwapActivity and offers save and share. Sharing first
 * writes the bitmap as a JPEG into the app's external Pictures folder and remembers its path, so
 * later shares reuse that file. The back key asks before leaving; on yes it empties that folder
 * and clears the path.
 */
package com.renrolix.azadi.face.flag.independence;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.renrolix.azadi.face.flag.independence.utils.SaveToStorageUtil;

import java.io.File;
import java.io.FileOutputStream;

public class FinalImageActivity extends AppCompatActivity
{
    public Bitmap final_bitmap;
    /**
     * Path of the shared JPEG; null until the first successful share and again after the folder is
     * emptied.
     */
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.finalimage_screen);

        ImageView shareBtn = findViewById(R.id.sharebtnId);
        ImageView saveBtn  = findViewById(R.id.savebtnId);
        ImageView resultbmp = findViewById(R.id.imgView);
        // Reads the static result directly; FaceSwapActivity sets it before starting this screen.
        final_bitmap = FaceSwapActivity.bitmapFaceSwapActivity;
        resultbmp.setImageBitmap(final_bitmap);

        saveBtn.setOnClickListener(view -> new SaveToStorageUtil(FinalImageActivity.this, final_bitmap));

        shareBtn.setOnClickListener(view ->
        {
            // Writes the file only on the first share; saveTempImage then opens the sharing screen
            // itself.
            if (imageUrl==null)
                saveTempImage(final_bitmap,1);
            else
            {
                Intent shareintent = new Intent(this,ImageSharingActivity.class);
                shareintent.putExtra("ImgUrl",imageUrl);
                startActivity(shareintent);
            }
        });
        // This button finishes without the exit prompt, so temporary files stay in place.
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
    }

    public void exitDialogBox()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Do you want to exit");
        alertDialogBuilder
                .setMessage("Click yes to exit!")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) ->
                {
                    deleteTempImageFolder();
                    finish();
                })
                .setNegativeButton("No", (dialog, id) -> dialog.cancel());

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Handled here, so the back key doesn't also finish the screen without asking.
            exitDialogBox();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveTempImage(Bitmap bitmap, int counter)
    {
        // Only 1 is passed, so every file name starts with IMG_1 and createTempFile keeps the
        // names distinct.
        String fileName = "IMG_" + counter;
        File directory = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try
        {
            // Create temp file, which will automatically added a random gibberish
            File file = File.createTempFile(fileName, ".jpg", directory);
            // write the bytes in file
            FileOutputStream fos = new FileOutputStream(file);
            // Writing the bitmap to the output stream
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.close();
            // Set only after the write succeeds; on an exception it stays null and the next share
            // tap tries again.
            imageUrl =file.getPath();

            Intent shareintent = new Intent(this,ImageSharingActivity.class);
            shareintent.putExtra("ImgUrl",imageUrl);
            startActivity(shareintent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every file in the app's external Pictures folder, including share images from
     * earlier visits, not just this one.
     */
    private void deleteTempImageFolder()
    {
        File directory = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try
        {
            // make sure the directory exists
            if (directory.exists() && directory.isDirectory())
            {
                // get the listFiles() in directory
                File[] files = directory.listFiles();
                // listFiles returns null if the folder can't be read, and then nothing is deleted.
                if ((files != null) && (files.length > 0) )
                {
                    // loop through all files
                    for (int i = 0; i < files.length; i++)
                    {
                        // delete the file
                        files[i].delete();
                    }
                    // Reset so the next share writes a new file instead of pointing at a deleted
                    // one.
                    imageUrl=null;
                }
            }
        }
        catch (Exception e)
        {
        }
    }
}
