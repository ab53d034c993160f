/*
 * Static getters and setters over the app's default SharedPreferences, one key from Constant per
 * setting. The tip flags default to true, so each tip dialog shows until its screen stores false.
 * The mask style position defaults to 0. Each setter uses apply(), which updates the in-memory
 * values at once and writes to disk in the background.
 */
package com.renrolix.azadi.face.flag.independence;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class PreferenceData {

    /**
     * Every accessor below goes through this call, so all settings share the default preferences
     * file of the given Context.
     */
    public static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * apply() makes the new value visible to getPosMaskStyle right away, even before the disk
     * write finishes.
     */
    public static void setPosMaskStyle(Context ctx, int pos) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putInt(Constant.stylePos, pos);
        editor.apply();
    }

    /**
     * Returns 0 when no position has been stored yet.
     */
    public static int getPosMaskStyle(Context ctx) {
        return getSharedPreferences(ctx).getInt(Constant.stylePos, 0);
    }

    public static void setTipFaceFlagDialog(Context ctx, Boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean(Constant.TIP_FLAG_DIALOG, value);
        editor.apply();
    }

    /**
     * A true default means the dialog counts as not yet seen on a fresh install.
     */
    public static Boolean getTipFaceFlagDialog(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(Constant.TIP_FLAG_DIALOG, true);
    }

    public static void setTipPlainDialog(Context ctx, Boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean(Constant.TIP_PLAIN_DIALOG, value);
        editor.apply();
    }


    public static Boolean getTipPlainDialog(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(Constant.TIP_PLAIN_DIALOG, true);
    }


    /**
     * The orientation screen calls this with false when its tip's next button is tapped.
     */
    public static void setTipOrientation(Context ctx, Boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean(Constant.TIP_ORIENTATION_DIALOG, value);
        editor.apply();
    }

    public static Boolean getTipOrientation(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(Constant.TIP_ORIENTATION_DIALOG, true);
    }

    /**
     * Written by the straighten screen when its tip is closed; getTipAlignment then returns false
     * on later launches.
     */
    public static void setTipAlignment(Context ctx, Boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean(Constant.TIP_ALIGNMENT_DIALOG, value);
        editor.apply();
    }

    public static Boolean getTipAlignment(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(Constant.TIP_ALIGNMENT_DIALOG, true);
    }


    /**
     * The crop screen stores false here when its tip's next button is tapped.
     */
    public static void setTipCrop(Context ctx, Boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean(Constant.TIP_CROP_DIALOG, value);
        editor.apply();
    }

    public static Boolean getTipCrop(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(Constant.TIP_CROP_DIALOG, true);
    }

    public static void setTipFaceRecognition(Context ctx, Boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean(Constant.TIP_FaceRecognition_DIALOG, value);
        editor.apply();
    }

    /**
     * Like the other tip flags, it reads true until something stores false under its key.
     */
    public static Boolean getTipFaceRecognition(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(Constant.TIP_FaceRecognition_DIALOG, true);
    }
}
