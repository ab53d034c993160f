/*
 * Lets the user choose a crop box over the straightened photo and passes the cropped result on to
 * the face-swap screen. onCreate loads the static PhotoStraightenActivity.outputBitmap into the
 * CropImageView. It starts with a 1:1 box and may show a one-time tip dialog. onClick changes the
 * box ratio or, on done, crops the image into the static cropedBitmap and opens FaceSwapActivity.
 * Each ratio button also resets sizeInfo, and the done branch reads sizeInfo's type to decide
 * whether the crop is rescaled before it moves on.
 */
package com.renrolix.azadi.face.flag.independence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renrolix.azadi.face.flag.independence.utils.SizeInfo;
import com.theartofdev.edmodo.cropper.CropImageView;

public class PhotoCropActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static result of the last successful done press, left in place after FaceSwapActivity
     * starts. Any class can read it without an Intent extra, and it is replaced only by the next
     * crop.
     */
    public static Bitmap cropedBitmap;
    private CropImageView cropImageView;
    /**
     * Target size for the crop; its type decides in onClick whether and how the cropped bitmap is
     * rescaled. Every ratio button and onCreate set it to type DEFAULT.
     */
    private SizeInfo sizeInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the fullscreen flag before setContentView, so the first layout already fills the
        // whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_crop);
        initView();

        // The image comes from the static field that PhotoStraightenActivity fills on its done
        // button, so this screen depends on that step having run first.
        cropImageView.setImageBitmap(PhotoStraightenActivity.outputBitmap);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_blink);
        findViewById(R.id.done).startAnimation(anim);

        // The starting state matches the ratio1 button: a 1:1 box and a DEFAULT sizeInfo.
        sizeInfo = new SizeInfo(40, 40, SizeInfo.DEFAULT, "", "default", "default");
        cropImageView.setAspectRatio(1, 1, 70, "");
        // The flag defaults to true in PreferenceData, so the tip appears on every launch until
        // its next button clears it.
        if (PreferenceData.getTipCrop(this)) {
            showTutorialDialog();
        }
    }

    private void initView() {
        cropImageView = findViewById(R.id.cropImageView);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.tutorial).setOnClickListener(this);
        findViewById(R.id.free).setOnClickListener(this);
        findViewById(R.id.ratio1).setOnClickListener(this);
        findViewById(R.id.ratio2).setOnClickListener(this);
        findViewById(R.id.ratio3).setOnClickListener(this);
        findViewById(R.id.ratio4).setOnClickListener(this);
    }

    private void showTutorialDialog() {
        final Dialog dialog = new Dialog(this);
        // The dialog is not cancelable, so back presses and outside taps leave it open; only the
        // next button closes it.
        dialog.setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tips_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView image = dialog.findViewById(R.id.image);
        TextView text1 = dialog.findViewById(R.id.text1);
        TextView text2 = dialog.findViewById(R.id.text2);
        ImageView next = dialog.findViewById(R.id.next);
        image.setImageResource(R.drawable.tip_crop);
        text1.setText(this.getResources().getString(R.string.tipCropTextHeader));
        text2.setText(this.getResources().getString(R.string.tipCropTextFooter));
        next.setOnClickListener(v -> {
            dialog.dismiss();
            // Clearing the flag stops onCreate from showing the tip on later launches. The
            // tutorial button still opens it on demand.
            PreferenceData.setTipCrop(this, false);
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
            try {
                // getCroppedImage returns the area inside the current crop box, or null, which the
                // else branch below reports as an invalid ratio.
                cropedBitmap = cropImageView.getCroppedImage();
                if (cropedBitmap != null) {
                    if (sizeInfo.getType() != SizeInfo.DEFAULT) {
                        // MM multiplies each side by 12, so the 40 x 40 size becomes 480 x 480
                        // pixels. PIXEL uses the width and height as given. DEFAULT skips both
                        // branches and keeps the crop's own size.
                        if (sizeInfo.getType() == SizeInfo.MM)
                            cropedBitmap = Bitmap.createScaledBitmap(cropedBitmap, sizeInfo.getWidth() * 12, sizeInfo.getHeight() * 12, true);
                        else if (sizeInfo.getType() == SizeInfo.PIXEL)
                            cropedBitmap = Bitmap.createScaledBitmap(cropedBitmap, sizeInfo.getWidth(), sizeInfo.getHeight(), true);
                    }
                    // FaceSwapActivity is started without extras. The crop travels only through
                    // the static cropedBitmap, and this screen stays on the back stack.
                    startActivity(new Intent(this, FaceSwapActivity.class));
                } else {
                    showErrorDialog(getResources().getString(R.string.invalid_ratio_title), getResources().getString(R.string.invalid_ratio_msg));
                }
            } catch (OutOfMemoryError | RuntimeException e) {
                // Covers an OutOfMemoryError from cropping or scaling a large bitmap, as well as
                // runtime failures from the cropper. The user sees a size error and stays on this
                // screen to try another box.
                e.printStackTrace();
                showErrorDialog(getResources().getString(R.string.invalid_size_title), getResources().getString(R.string.invalid_size_msg));
            }
        } else if (id == R.id.free) {
            // Removes the ratio lock so the box can take any shape, and resets sizeInfo so no
            // scaling is applied.
            cropImageView.clearAspectRatio();
            sizeInfo = new SizeInfo(40, 40, SizeInfo.DEFAULT, "", "default", "default");

        } else if (id == R.id.ratio1) {
            // Each ratio button sets a fixed width-to-height box (1:1, 2:3, 4:3, 9:16) and resets
            // sizeInfo, so the crop keeps its own pixel size.
            cropImageView.setAspectRatio(1, 1, 70, "");
            sizeInfo = new SizeInfo(40, 40, SizeInfo.DEFAULT, "", "default", "default");

        } else if (id == R.id.ratio2) {
            cropImageView.setAspectRatio(2, 3, 70, "");
            sizeInfo = new SizeInfo(40, 40, SizeInfo.DEFAULT, "", "default", "default");
        } else if (id == R.id.ratio3) {
            cropImageView.setAspectRatio(4, 3, 70, "");
            sizeInfo = new SizeInfo(40, 40, SizeInfo.DEFAULT, "", "default", "default");
        } else if (id == R.id.ratio4) {
            cropImageView.setAspectRatio(9, 16, 70, "");
            sizeInfo = new SizeInfo(40, 40, SizeInfo.DEFAULT, "", "default", "default");
        } else if (id == R.id.tutorial) {
            showTutorialDialog();
        }
    }

    /**
     * msg is used as the dialog title and msgText as its body. On ICE_CREAM_SANDWICH and later the
     * builder uses the device default dialog theme, and on older systems the plain dialog theme.
     */
    private void showErrorDialog(String msg, String msgText) {
        AlertDialog errorDialog = new AlertDialog.Builder(this, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                ? android.R.style.Theme_DeviceDefault_Dialog : android.R.style.Theme_Dialog)
                .setTitle(msg)
                .setMessage(msgText)
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .create();
        // The animation style is set on the window attributes after create() and before show(), so
        // it applies when the dialog appears.
        errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        errorDialog.show();
    }
}
