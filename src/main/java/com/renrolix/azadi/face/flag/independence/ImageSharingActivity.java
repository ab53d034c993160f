package com.renrolix.azadi.face.flag.independence;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shows the JPEG whose path FinalImageActivity passes in "ImgUrl" and shares it through the
 * system share chooser.
 */
public class ImageSharingActivity extends AppCompatActivity
{
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_sharing);

        imageFile = new File(getIntent().getStringExtra("ImgUrl"));
        ImageView image = findViewById(R.id.imgView);
        image.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));

        findViewById(R.id.sharebtnId).setOnClickListener(view -> shareImage());
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
    }

    /**
     * The file lies in the app's external Pictures folder, which the FileProvider of the manifest
     * serves, so the receiving app reads it through the content Uri it is granted.
     */
    private void shareImage()
    {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }
}
