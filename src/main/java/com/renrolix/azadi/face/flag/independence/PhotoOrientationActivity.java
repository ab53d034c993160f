/*
 * Loads the photo given by the launching Intent's data URI and lets the user flip or rotate it
 * before straightening. Glide decodes the URI on its own schedule, and onResourceReady stores the
 * decoded image in the static bitmap and shows a copy of it. Each flip or rotate button replaces
 * the static bitmap with a transformed one and shows it. The done button opens
 * PhotoStraightenActivity, which copies PhotoOrientationActivity.bitmap, so the static field is
 * the only path by which the image reaches the next step. Until Glide delivers, bitmap is null; a
 * transform then fails with an exception that is caught and only logged.
 */
package com.renrolix.azadi.face.flag.independence;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renrolix.azadi.face.flag.independence.utils.BitmapScaler;

public class PhotoOrientationActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Working image shared with PhotoStraightenActivity. It is null until the Glide load
     * completes, and each flip or rotation replaces it with a new bitmap.
     */
    public static Bitmap bitmap;
    private ImageView image;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_orientation);
        // A missing data URI takes the else branch below, which closes the screen.
        Uri uri = getIntent().getData();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        image = findViewById(R.id.image);
        if (uri != null) {
            // Glide decodes the URI asynchronously and calls onResourceReady on the main thread,
            // so the rest of onCreate runs before any image is available.
            Glide.with(PhotoOrientationActivity.this).asBitmap()
                    .load(uri)
                    .into(new CustomTarget<Bitmap>() {
                        // Left empty: the static bitmap keeps its reference to the resource, and
                        // the ImageView shows a separate copy.
                        @Override
                        public void onLoadCleared(Drawable drawable) {

                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The static field holds the decoded resource itself. What the view
                            // shows below is a separate mutable copy, so later transforms start
                            // from the resource, not from the displayed copy.
                            bitmap = resource;
                            // getResizedBitmap keeps the original dimensions. The result is then
                            // handed to BitmapScaler with its height before its width, and the
                            // scaled output is copied as mutable before display.
                            Bitmap resized = getResizedBitmap(resource.getWidth(), resource.getHeight(), resource);
                            Bitmap scaled = BitmapScaler.getResizedBitmap(resized, resized.getHeight(), resized.getWidth());
                            Bitmap mutBitmap = scaled.copy(scaled.getConfig(), true);
                            image.setImageBitmap(mutBitmap);

                        }
                    });
        } else {
            // finish() only schedules the close, so onCreate keeps going and still wires up the
            // buttons and the blink animation after the toast.
            finish();
            Toast.makeText(this, "Null Value", Toast.LENGTH_LONG).show();
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.horizontalflip).setOnClickListener(this);
        findViewById(R.id.leftrotate).setOnClickListener(this);
        findViewById(R.id.rightrotate).setOnClickListener(this);
        findViewById(R.id.tutorial).setOnClickListener(this);
        findViewById(R.id.verticalflip).setOnClickListener(this);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_blink);
        findViewById(R.id.done).startAnimation(anim);
        // The flag defaults to true, so the tip shows until its next button stores false.
        if (PreferenceData.getTipOrientation(this)) {
            showTipOrientationDialog();
        }
    }

    /**
     * Builds a copy of image over its full width x height, passed through a scale matrix. The
     * min-side comparison picks the shorter side, which only feeds the scale factor below.
     */
    public Bitmap getResizedBitmap(int width, int height, Bitmap image) {
        float minSide;
        if (width < height) {
            minSide = width;
        } else {
            minSide = height;
        }
        // Dividing the side by itself gives 1.0 for any nonzero size. For an 800 x 600 image,
        // minSide is 600 and scaleSize is 1.0, so the copy is 800 x 600.
        float scaleSize = minSide / minSide;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleSize, scaleSize);
        // Filtering is off; with a 1.0 scale the pixels are copied without resampling.
        return Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
    }

    private void showTipOrientationDialog() {
        final Dialog dialog = new Dialog(this);
        // Not cancelable, so only the next button closes it and stores that the tip was seen.
        dialog.setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tips_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView text1 = dialog.findViewById(R.id.text1);
        TextView text2 = dialog.findViewById(R.id.text2);
        ImageView next = dialog.findViewById(R.id.next);
        ImageView image = dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.tip_orientation);
        text1.setText(this.getResources().getString(R.string.tipOrientationTextHeader));
        text2.setText(this.getResources().getString(R.string.tipOrientationTextFooter));
        next.setOnClickListener(v -> {
            dialog.dismiss();
            PreferenceData.setTipOrientation(this, false);
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Each case returns straight away, so only one action runs per click.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                return;
            case R.id.done:
                // The next screen copies the static bitmap in its onCreate, so any flips and
                // rotations made here carry over.
                startActivity(new Intent(this, PhotoStraightenActivity.class));
                return;
            case R.id.horizontalflip:
                try {
                    Matrix m = new Matrix();
                    // A negative x scale mirrors the image left to right. createBitmap moves the
                    // result back into positive coordinates, so the size stays the same.
                    m.preScale(-1.0f, 1.0f);
                    // Builds a new filtered bitmap from the whole current image and stores it back
                    // in the static field. With a null bitmap, getWidth throws a
                    // NullPointerException, which the catch below absorbs.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    image.setImageBitmap(bitmap);
                    return;
                } catch (Error | Exception e) {
                    // Catching Error as well as Exception also absorbs an OutOfMemoryError from
                    // allocating the new bitmap. The old bitmap stays in place and the view is
                    // unchanged.
                    e.printStackTrace();
                    return;
                }
            case R.id.leftrotate:
                try {
                    Matrix m = new Matrix();
                    // A 270 degree turn equals a quarter turn counterclockwise, and it swaps the
                    // sides: 800 x 600 becomes 600 x 800.
                    m.postRotate(270.0f);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    image.setImageBitmap(bitmap);
                    return;
                } catch (Error | Exception e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.rightrotate:
                try {
                    Matrix m = new Matrix();
                    // A 90 degree turn is a quarter turn clockwise, with the same side swap as the
                    // left rotation.
                    m.postRotate(90.0f);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    image.setImageBitmap(bitmap);
                    return;
                } catch (Error | Exception e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.tutorial:
                showTipOrientationDialog();
                return;
            case R.id.verticalflip:
                try {
                    Matrix m = new Matrix();
                    // A negative y scale mirrors the image top to bottom and keeps its size.
                    m.preScale(1.0f, -1.0f);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    image.setImageBitmap(bitmap);
                    return;
                } catch (Error | Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }
}
