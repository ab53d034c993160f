/*
 * Lets the user place eye markers on the cropped photo, swaps the face and brightens the result
 * before passing it on. onCreate copies PhotoCropActivity's crop into mFaceBitmap and shows it in
 * MyImageViewControl, then setFace runs Android's FaceDetector and passes the first face's eye
 * midpoint and spacing to the view. When done is tapped, progressDialogBox swaps the face once,
 * draws the view into a bitmap and runs an exposure filter on a background thread. The result
 * lands in the static bitmapFaceSwapActivity; a polling thread waits for it before opening
 * FinalImageActivity, which reads that same static.
 */
package com.renrolix.azadi.face.flag.independence;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.media.FaceDetector;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renrolix.azadi.face.flag.independence.colorFilter.AndroidUtils;
import com.renrolix.azadi.face.flag.independence.colorFilter.ExposureFilter;
import com.renrolix.azadi.face.flag.independence.utils.BitmapScaler;

public class FaceSwapActivity extends AppCompatActivity
{
    /**
     * Sizes both the detector's result array and its face limit, though setFace reads only the
     * first slot.
     */
    private static final int MAX_FACES = 10;
    private Bitmap mFaceBitmap;
    /**
     * Defaults the detector uses only if openBitmap fails before replacing them with the bitmap's
     * real size.
     */
    private int mFaceWidth = 200;
    private int mFaceHeight = 200;
    private int[] mColors;
    private MyImageViewControl mIV;
    /**
     * Display size in pixels, set in onCreate; setFace's fallback marker position and scaleX read
     * it.
     */
    public static int screenWidth,screenHeight;
    /**
     * Written on the UI thread by setModifyView and polled by the wait thread in
     * progressDialogBox, so volatile makes the new bitmap visible across threads;
     * FinalImageActivity reads it afterwards.
     */
    public static volatile Bitmap bitmapFaceSwapActivity;
    public static int currentAngle = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.facechange_screen);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        mIV = findViewById(R.id.myImgView);
        // Errors here are swallowed and setFace still runs; it needs mFaceBitmap and its size, so
        // it must come after openBitmap.
        try
        {
            openBitmap();
        }
        catch (Exception e) {}
        setFace();
        mIV.invalidate();

        Animation animSideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_blink);
        findViewById(R.id.done).startAnimation(animSideDown);

        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        findViewById(R.id.done).setOnClickListener(view -> progressDialogBox());
        findViewById(R.id.tutorial).setOnClickListener(view -> showTipFaceRecognitionDialog());

        // The tip shows on each visit until its next button clears the preference.
        if (PreferenceData.getTipFaceRecognition(this))
            showTipFaceRecognitionDialog();
    }

    private float getValue(int i)
    {
        // Divides by 100 so an integer setting becomes a float factor.
        return i / 100.0f;
    }

    private void openBitmap()
    {
        try
        {
            // A null crop throws here and is caught, leaving mFaceBitmap as it was.
            Bitmap resized = getResizedBitmap(PhotoCropActivity.cropedBitmap.getWidth(),PhotoCropActivity.cropedBitmap.getHeight(),PhotoCropActivity.cropedBitmap);
            Bitmap scaled = BitmapScaler.getResizedBitmap(resized, resized.getHeight(), resized.getWidth());
            // The mutable copy is taken before scaled is recycled, so mFaceBitmap stays usable
            // after the recycle.
            mFaceBitmap = scaled.copy(scaled.getConfig(), true);
            scaled.recycle();
            mFaceWidth = mFaceBitmap.getWidth();
            mFaceHeight = mFaceBitmap.getHeight();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        mIV.setImageBitmap(mFaceBitmap);
    }

    /**
     * Takes the shorter side as inWidth and inHeight, but each scale factor divides a value by
     * itself, giving 1. The matrix is therefore identity and the result keeps imageWidth ×
     * imageHeight: an 800×600 input yields 800×600.
     */
    private Bitmap getResizedBitmap(int imageWidth, int imageHeight, Bitmap bitmap)
    {
        int inWidth;
        int inHeight;

        if (imageWidth < imageHeight)
        {
            inWidth=imageWidth;
            inHeight=imageWidth;
        }
        else
        {
            inWidth=imageHeight;
            inHeight=imageHeight;
        }

        float scaleWidth = (float) inWidth / inWidth;
        float scaleHeight = (float) inHeight / inHeight;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bitmap, 0, 0,imageWidth, imageHeight, matrix, false);
    }

    /**
     * Shows a progress dialog, then closes this screen and opens FinalImageActivity. The wait loop
     * sleeps at least twice (0, 1000, 2000), and on until setModifyView has left the brightened
     * picture, so this takes about 2000 ms or as long as the exposure filter takes.
     */
    public void progressDialogBox()
    {
        final Dialog alertbox = new Dialog(this);
        alertbox.setContentView(R.layout.progress_dialog_screen);
        alertbox.setCancelable(true);
        alertbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertbox.show();
        // Cleared so the wait loop below waits for this run's filtered image, not one left from an
        // earlier tap.
        bitmapFaceSwapActivity = null;

        Thread waitThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    int waited = 0;
                    while (waited < 1500 || bitmapFaceSwapActivity == null)
                    {
                        sleep(1000);
                        waited += 1000;
                    }
                }
                catch (InterruptedException e) {}
                finally
                {
                    // Also runs when the sleep is interrupted, so the dialog closes and the next
                    // screen opens whether or not a bitmap arrived.
                    alertbox.dismiss();
                    finish();
                    startActivity(new Intent(FaceSwapActivity.this, FinalImageActivity.class));
                }
            }
        };
        waitThread.start();

        // isSwap guards the swap, so a second tap on done does not swap again.
        if (!mIV.isSwap())
            mIV.swapface();
        mIV.setSwap(true);

        // Captures whatever the view draws now, after the swap, at the view's own on-screen size.
        Bitmap bitmap = saveFinalBitmapImage();

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Packed ARGB pixels; the filter thread replaces this field with its output before posting
        // it.
        mColors = AndroidUtils.bitmapToIntArray(bitmap);
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                /// Exposure process
                ExposureFilter filter = new ExposureFilter();
                // getValue(146) gives 1.46 as the exposure setting.
                filter.setExposure(getValue(146));

                mColors = filter.filter(mColors, width ,height);
                // Bitmap creation and the hand-off to the static happen on the UI thread.
                runOnUiThread(() ->	setModifyView(mColors, width, height));
            }
        };

        // As a daemon, this thread does not keep the process alive once everything else has ended.
        thread.setDaemon(true);
        thread.start();
    }

    public void setFace()
    {
        // Filled by findFaces; slots beyond the faces found stay null.
        FaceDetector.Face[] myFace = new FaceDetector.Face[MAX_FACES];
        PointF myMidPoint = new PointF();
        int imgEyesDis = 0, imgEyeMidX = 0, imgEyeMidY = 0;

        try
        {
            FaceDetector faceDetector =  new FaceDetector(mFaceWidth, mFaceHeight, MAX_FACES);
            faceDetector.findFaces(mFaceBitmap, myFace);
            // Only the first face is used; markers fall back to a default position if none was found
            for (int i = 0; i < 1; i++)
            {
                try
                {
                    // With no face found, myFace[0] is null and this throws, sending control to
                    // the fallback below.
                    myFace[i].getMidPoint(myMidPoint);

                    imgEyeMidX = (int) myMidPoint.x;
                    imgEyeMidY = (int) myMidPoint.y;
                    imgEyesDis = (int) myFace[i].eyesDistance();
                    Toast.makeText(this,"Adjust Markers...", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e)
                {
                    Toast.makeText(this,"face not found Adjust Markers...", Toast.LENGTH_SHORT).show();
                    // Fallback uses screen coordinates: on a 1080×1920 screen the midpoint is
                    // (540, 480) and the eye distance scaleX(20) is 216.
                    imgEyeMidX = screenWidth / 2;
                    imgEyeMidY = screenHeight / 4;
                    imgEyesDis = scaleX(20);
                }
            }
        }
        catch (Exception e)
        {
            // Detector failures end here without calling setDisplayPoints, so the view keeps
            // whatever points it already had.
            Log.e("TutorialOnFaceDetect", "setFace(): " + e.toString());
            return;
        }
        mIV.setDisplayPoints(imgEyeMidX, imgEyeMidY, 1, 0, imgEyesDis);
    }


    private Bitmap saveFinalBitmapImage()
    {
        // Renders the view at its laid-out size into an ARGB_8888 bitmap; the view must already be
        // measured, since a zero width or height makes createBitmap throw.
        Bitmap bmpFinal = Bitmap.createBitmap(mIV.getWidth(),mIV.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpFinal);
        mIV.draw(c);
        return bmpFinal;
    }

    protected void setModifyView(int[] colors, int width, int height)
    {
        // Uses a row stride equal to width, so the array must hold width × height pixels row by
        // row.
        Bitmap modifiedBitmap = Bitmap.createBitmap(colors, 0, width, width, height, Bitmap.Config.ARGB_8888);
        bitmapFaceSwapActivity = modifiedBitmap;
    }

    public int scaleX(int percentWidth)
    {
        // Multiplies before dividing so integer math keeps precision: 1080 × 20 / 100 = 216.
        return ((screenWidth * percentWidth) / 100);
    }

    private void showTipFaceRecognitionDialog()
    {
        final Dialog dialog = new Dialog(this);
        // Not cancelable, so only the next button closes it, and that also turns this tip off.
        dialog.setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tips_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView text1 = dialog.findViewById(R.id.text1);
        TextView text2 = dialog.findViewById(R.id.text2);
        ImageView imgNext = dialog.findViewById(R.id.next);
        ImageView image = dialog.findViewById(R.id.image);

        image.setImageResource(R.drawable.tip_marker);
        text1.setText(getResources().getString(R.string.tipFaceRecognitionTextHeader));
        text2.setText(getResources().getString(R.string.tipFaceRecognitionTextFooter));

        imgNext.setOnClickListener(view ->
        {
            dialog.dismiss();
            PreferenceData.setTipFaceRecognition(this,false);
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }
}
