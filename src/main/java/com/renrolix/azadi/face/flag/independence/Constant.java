/*
 * Holds app-wide static strings: a style position kept as text, starting at "0", and suffix
 * strings each named after one tip dialog.
 */
package com.renrolix.azadi.face.flag.independence;

public class Constant
{
    public static String stylePos = "0";

    public static String TIP_FLAG_DIALOG = "_tipFlagDialog";
    public static String TIP_PLAIN_DIALOG = "_tipPlainDialog";
    public static String TIP_FaceRecognition_DIALOG = "_tipFaceRecognitionDialog";
    public static String TIP_ALIGNMENT_DIALOG = "_tipAlignmentDialog";
    public static String TIP_CROP_DIALOG = "_tipCropDialog";
    public static String TIP_ORIENTATION_DIALOG = "_tipOrientationDialog";
}
