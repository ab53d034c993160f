/*
 * Lets the user straighten the oriented photo with a slider, over a checkerboard shown only while
 * dragging. onCreate copies the static PhotoOrientationActivity.bitmap into originalBitmap,
 * initializes the ImageRotator with it and shows the returned preview. Slider moves map progress
 * to an angle and rotate the preview live. The done button applies the last angle to
 * originalBitmap and stores the result in the static outputBitmap, then opens PhotoCropActivity,
 * which reads that field.
 */
package com.renrolix.azadi.face.flag.independence;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renrolix.azadi.face.flag.independence.utils.ImageUtils;
import com.palicka.image_rotator.ImageRotator;

public class PhotoStraightenActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Straightened result read by PhotoCropActivity's onCreate. It is written only by the done
     * button.
     */
    public static Bitmap outputBitmap;
    private ImageView checkboard;
    /**
     * Last angle chosen with the slider, in degrees. It starts at 0 and is applied again on done.
     */
    private float angle = 0.0F;
    private ImageRotator imageRotator;
    private ImageView imageView;
    /**
     * Set to false when a drag starts without a rotator; onProgressChanged then ignores slider
     * moves, and onStopTrackingTouch shows an error and resets it.
     */
    private boolean isRotatable = true;
    /**
     * Mutable copy of the oriented image. The rotator is initialized from it, and done rotates it
     * into outputBitmap.
     */
    private Bitmap originalBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_straighten);
        imageView = findViewById(R.id.image);
        checkboard = findViewById(R.id.checkboard);
        SeekBar seekBar = findViewById(R.id.seekBar);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The checkerboard is tiled to the screen width less 2 dp and the screen height less 112
        // dp.
        final Bitmap checkBg = ImageUtils.getTiledBitmap(this, R.drawable.checktile,
                metrics.widthPixels - ImageUtils.dpToPx(this, 2),
                metrics.heightPixels - ImageUtils.dpToPx(this, 112));
        checkboard.setImageBitmap(checkBg);

        imageRotator = ImageRotator.getInstance();
        try {
            // The copy is mutable. If it fails, the toast and finish() run, but onCreate continues
            // with originalBitmap still null, and the NullPointerException from init below is also
            // caught.
            originalBitmap = PhotoOrientationActivity.bitmap.copy(PhotoOrientationActivity.bitmap.getConfig(), true);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
            finish();
        }
        Bitmap bitmap = null;
        try {
            // init returns the bitmap the rotator draws into. The ImageView shows that bitmap,
            // which is why later rotate calls only need an invalidate and relayout to show up.
            bitmap = imageRotator.init(originalBitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
            finish();
        }
        imageView.setImageBitmap(bitmap);

        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The checkerboard is hidden again once the finger lifts, so it shows only during
                // a drag.
                checkboard.setVisibility(View.GONE);
                if (!isRotatable) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_while_saving), Toast.LENGTH_SHORT).show();
                    isRotatable = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Checked at each drag start, so a missing rotator blocks every progress update of
                // that drag.
                if (imageRotator == null) {
                    isRotatable = false;
                }
                checkboard.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves rotate the image; the programmatic setProgress(45) below arrives
                // with fromUser false and is skipped.
                if (fromUser && isRotatable) {
                    // Progress is shifted so that 45 means no rotation: progress 60 gives 15
                    // degrees, and progress 30 gives -15 degrees.
                    angle = progress - 45;
                    imageRotator.rotate(angle);
                    imageView.postInvalidate();
                    imageView.requestLayout();
                }
            }
        });
        // Puts the thumb at the zero-angle position; since this is not a user move, the preview
        // stays unrotated.
        seekBar.setProgress(45);

        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_blink);
        findViewById(R.id.done).startAnimation(anim);
        if (PreferenceData.getTipAlignment(this)) {
            showTipAlignmentDialog();
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.tutorial).setOnClickListener(this);
    }

    private void showTipAlignmentDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tips_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView text1 = dialog.findViewById(R.id.text1);
        final TextView text2 = dialog.findViewById(R.id.text2);
        final ImageView next = dialog.findViewById(R.id.next);
        ImageView image = dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.tip_alignment);
        text1.setText(this.getResources().getString(R.string.tipStraightenTextHeader));
        text2.setText(this.getResources().getString(R.string.tipStraightenTextFooter));
        next.setOnClickListener(v -> {
            dialog.dismiss();
            PreferenceData.setTipAlignment(this, false);
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.done) {
            if (imageRotator != null) {
                // The rotator is set to the last slider angle, and that rotation is then applied
                // to originalBitmap. The result lands in the static field before PhotoCropActivity
                // starts, so the crop screen finds it in its onCreate.
                imageRotator.rotate(this.angle);
                outputBitmap = imageRotator.rotateOriginal(this.originalBitmap);
                startActivity(new Intent(this, PhotoCropActivity.class));
            } else
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
        } else if (id == R.id.tutorial) {
            showTipAlignmentDialog();
        }
    }
}
