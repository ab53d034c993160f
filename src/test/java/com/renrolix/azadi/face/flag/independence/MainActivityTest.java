/*
 * Builds MainActivity with an empty intent and checks the mask style spinner, the two first-run
 * tip dialogs, the policy button and the gallery button with its permission check. The style
 * choice and the tips-shown state outlive one activity through preferences, which a second start()
 * within the same test reads back.
 */
package com.renrolix.azadi.face.flag.independence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * MainActivity as the splash opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Creates, starts and resumes a new MainActivity on each call; activities from earlier calls
     * in the same test stay alive.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    @Test
    public void spinnerShowsTheStylesAndKeepsTheChoice() {
        MainActivity activity = start();
        Spinner spinner = activity.findViewById(R.id.spinnerStyles);
        // Thirteen styles, one drop-down row each, whose name and image come from MainActivity's
        // arrays.
        assertEquals(13, spinner.getAdapter().getCount());
        for (int i = 0; i < 13; i++) {
            android.view.View row = spinner.getAdapter().getDropDownView(i, null, spinner);
            assertEquals(MainActivity.mask_style_names[i],
                    ((TextView) row.findViewById(R.id.ivMaskStyleName)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.ivMaskStyleImage)).getDrawable());
        }

        // Spinner selection callbacks are posted, so the looper is idled before the saved
        // preference is read.
        spinner.setSelection(12);
        ShadowLooper.idleMainLooper();
        assertEquals(12, PreferenceData.getPosMaskStyle(activity));
        // A second activity shows the stored choice, so the position survives a restart.
        assertEquals(12, ((Spinner) start().findViewById(R.id.spinnerStyles)).getSelectedItemPosition());
    }

    @Test
    public void firstRunTipsShowOnceInTurn() {
        start();
        // On a first run the flag tip is the dialog showing at once.
        Dialog flagTip = ShadowDialog.getLatestDialog();
        assertEquals(flagTip.getContext().getString(R.string.tipFaceFlagTextHeader),
                ((TextView) flagTip.findViewById(R.id.text1)).getText().toString());

        // Next on the first tip closes it and opens the plain tip.
        flagTip.findViewById(R.id.next).performClick();
        Dialog plainTip = ShadowDialog.getLatestDialog();
        assertEquals(plainTip.getContext().getString(R.string.tipPlainTextHeader),
                ((TextView) plainTip.findViewById(R.id.text1)).getText().toString());
        assertEquals(false, flagTip.isShowing());

        plainTip.findViewById(R.id.next).performClick();
        assertEquals(false, plainTip.isShowing());
        // Counts the dialogs shown so far; once both tips have been passed, a further start must
        // add none.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void policyOpensTheBrowserOrSaysItCannot() {
        MainActivity activity = start();
        activity.findViewById(R.id.policyBtn).performClick();
        // The policy button opens a VIEW intent on the policy address.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://policy.example/home", browser.getDataString());

        // With activity checking on, Robolectric throws ActivityNotFoundException for intents
        // nothing can handle, and the button must answer that with the sorry toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.policyBtn).performClick();
        assertEquals(" Sorry, Not able to open!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPicksAPhotoForTheOrientationScreen() {
        MainActivity activity = start();
        // Granting the storage permission first lets the click go straight to the picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.ivGallery).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Pick Photo", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // A cancelled pick must start nothing.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Uri photo = Uri.parse("content://media/external/images/media/5");
        // A picked photo's Uri is passed on as the data of the intent to PhotoOrientationActivity.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        Intent orientation = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoOrientationActivity.class.getName(), orientation.getComponent().getClassName());
        assertEquals(photo, orientation.getData());
    }

    @Test
    public void galleryWithoutPermissionIsDenied() {
        MainActivity activity = start();
        activity.findViewById(R.id.ivGallery).performClick();
        // Without the permission the click asks for it, which Robolectric records as a started
        // request-permissions intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // The denial is delivered by hand with the activity's request code; it must show a toast
        // and open no picker.
        activity.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
