/*
 * Home screen: picks a photo and chooses a flag style. The gallery button checks the storage
 * permission, then opens a picker through galleryResultLauncher, whose callback sends the chosen
 * image's URI to PhotoOrientationActivity. A spinner built from two parallel arrays stores the
 * selected style position in PreferenceData and restores it on start. On first runs a chain of up
 * to two tip dialogs is shown, each turned off by its next button.
 */
package com.renrolix.azadi.face.flag.independence;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MainActivity extends AppCompatActivity
{
    /**
     * Registered in the constructor because androidx requires registration before the activity is
     * started.
     */
    ActivityResultLauncher<Intent> galleryResultLauncher;
    final int GALLERY_PHOTO_REQUEST_CODE =112;
    private final String PRIVACY_POLICY = "https://policy.example/home";

    /**
     * Spinner labels; index i pairs with mask_style_Images[i], and that index is what
     * PreferenceData stores. Both arrays hold 13 entries.
     */
    public static String[] mask_style_names = {"Style 0  ",
            "Style 1  " , "Style 2  " , "Style 3  " , "Style 4  " , "Style 5  " ,
            "Style 6  " , "Style 7  " , "Style 8  " , "Style 9  " , "Style 10  " ,
            "Style 11  ", "Style 12  "
    };

    public static Integer[] mask_style_Images = {
            R.drawable.f_0,
            R.drawable.f_1,R.drawable.f_2,R.drawable.f_3,R.drawable.f_4,R.drawable.f_5,
            R.drawable.f_6,R.drawable.f_7,R.drawable.f_8, R.drawable.f_9, R.drawable.f_10,
            R.drawable.f_11,R.drawable.f_13
    };

    public MainActivity()
    {
        galleryResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        result ->
        {
            // getData is null when the picker is left without a choice, so nothing opens.
            if(result.getData()!=null)
            {
                Uri selectedImage = result.getData().getData();
                Intent intent = new Intent(MainActivity.this, PhotoOrientationActivity.class);
                intent.setData(selectedImage);
                MainActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // Asks for storage write access first; the picker opens only once access is granted.
        findViewById(R.id.ivGallery).setOnClickListener(view -> askForPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_PHOTO_REQUEST_CODE));

        findViewById(R.id.policyBtn).setOnClickListener(view ->
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(PRIVACY_POLICY));
            // With no app able to handle ACTION_VIEW, the toast below is shown instead of a crash.
            try
            {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Toast.makeText(this," Sorry, Not able to open!", Toast.LENGTH_SHORT).show();
            }
        });

        Spinner spinnerMaskStyle = findViewById(R.id.spinnerStyles);
        CustomSpinnerListAdapter adapterFlag = new CustomSpinnerListAdapter(this, mask_style_names, mask_style_Images);
        adapterFlag.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinnerMaskStyle.setAdapter(adapterFlag);
        spinnerMaskStyle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int posStyle, long id)
            {
                // Saved on every selection, including the callback that follows setSelection
                // below.
                PreferenceData.setPosMaskStyle(MainActivity.this,posStyle);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
                PreferenceData.setPosMaskStyle(MainActivity.this,0);
            }
        });

        // Restores the last saved style; the listener then writes the same position back.
        spinnerMaskStyle.setSelection(PreferenceData.getPosMaskStyle(this));

        // Starts the tip chain with the flag tip; showFacePlainDialog may follow it with the plain
        // tip.
        if (PreferenceData.getTipFaceFlagDialog(this))
            showFacePlainDialog(1);
    }

    private void askForPermissions(String permissions[], int permissionsId)
    {
        int result = 0;
        boolean permissionsDenied = false;
        // Sums checkSelfPermission results, where granted is 0 and denied is -1, so any denial
        // makes the sum non-zero: with two permissions and one denied the sum is -1 and a request
        // is made. Up to LOLLIPOP_MR1 there are no runtime permissions, so it proceeds at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            for (String p : permissions)
                result += ContextCompat.checkSelfPermission(getApplicationContext(), p);

            if (result != PackageManager.PERMISSION_GRANTED)
                permissionsDenied= true;

            if (permissionsDenied)
                ActivityCompat.requestPermissions(this, permissions, permissionsId);
            else
                onPermissionGranted(permissionsId);
        }
        else
            onPermissionGranted(permissionsId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int result=0;
        for(int n : grantResults)
            result+=n;
        // Uses the same sum; an empty grantResults, as when the request is interrupted, sums to 0
        // but still counts as denied through the length check.
        if (result==0 && grantResults.length>0)
            onPermissionGranted(requestCode);
        else
            Toast.makeText(this,"Permission Denied.",Toast.LENGTH_LONG).show();
    }

    private void onPermissionGranted(int requestCode)
    {
        // Only the gallery request code leads anywhere; other codes are ignored.
        if(requestCode==GALLERY_PHOTO_REQUEST_CODE)
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // The chooser wraps the pick intent; its result arrives in the callback registered
                // in the constructor.
                galleryResultLauncher.launch(Intent.createChooser(intent,"Pick Photo"));
            }
            catch (Exception e)
            {
                Log.d("Exception",e.toString());
            }
        }
    }

    /**
     * Type 1 is the flag tip and type 2 the plain tip; any other value shows the layout's own
     * content.
     */
    private void showFacePlainDialog(int showDialogType)
    {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tips_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView text1 = dialog.findViewById(R.id.text1);
        TextView text2 = dialog.findViewById(R.id.text2);
        ImageView imgNext = dialog.findViewById(R.id.next);
        ImageView image = dialog.findViewById(R.id.image);

        if (showDialogType == 1)
        {
            image.setImageResource(R.drawable.tip_flag);
            text1.setText(getResources().getString(R.string.tipFaceFlagTextHeader));
            text2.setText(getResources().getString(R.string.tipFaceFlagTextFooter));
        }
        else if (showDialogType == 2)
        {
            image.setImageResource(R.drawable.tip_plain);
            text1.setText(getResources().getString(R.string.tipPlainTextHeader));
            text2.setText(getResources().getString(R.string.tipPlainTextFooter));
        }

        imgNext.setOnClickListener(view -> {
            dialog.dismiss();

            // Clearing the flag tip, then showing the plain tip if it is still enabled, chains at
            // most two dialogs in that order.
            if (showDialogType==1)
            {
                PreferenceData.setTipFaceFlagDialog(this,false);
                if (PreferenceData.getTipPlainDialog(this))
                    showFacePlainDialog(2);
            }
            else if (showDialogType==2)
                PreferenceData.setTipPlainDialog(this,false);
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }
}
