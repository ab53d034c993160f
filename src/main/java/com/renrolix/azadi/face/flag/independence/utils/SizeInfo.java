/*
 * Holds one size preset: width, height, a unit type, a drawable resource name, a percentage and
 * three display strings. The two constructors differ only in whether percentage and displayText
 * are supplied; without them, percentage stays 70 and displayText stays empty. toString renders
 * every field as a JSON object. getDrawableId resolves the stored name to a resource id each time
 * it is called.
 */
package com.renrolix.azadi.face.flag.independence.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SizeInfo {
    /**
     * These are the values meant for type; this class only stores type and never compares it
     * against them.
     */
    public static int DEFAULT = 0;
    public static int PIXEL = 1;
    public static int MM = 2;

    private int width;
    private int height;
    private int type;
    /**
     * This stores a drawable resource name, not an id; getDrawableId looks the name up when it is
     * needed.
     */
    private String drawableId;
    /**
     * The six-argument constructor leaves this value as it is, so such a preset reports percentage
     * 70.
     */
    private int percentage = 70;//default percentage = 70;
    private String displayText = "";
    private String headText;
    private String descText;

    public SizeInfo(int width, int height, int type,
                    String drawableId, String headText, String descText){
        this.width = width;
        this.height = height;
        this.type = type;
        this.drawableId = drawableId;
        this.headText = headText;
        this.descText = descText;
    }

    public SizeInfo(int width, int height, int type,
                             String  drawableId, int percentage, String displayText, String headText, String descText){
        this.width = width;
        this.height = height;
        this.type = type;
        this.drawableId = drawableId;
        this.percentage = percentage;
        this.displayText = displayText;
        this.headText = headText;
        this.descText = descText;
    }

    @Override
    public String toString() {
        // The JSON keys match the field names. A failing put is only printed, so the resulting
        // string then holds just the keys written before it.
        JSONObject obj = new JSONObject();
        try{
            obj.put("width", width);
            obj.put("height", height);
            obj.put("type", type);
            obj.put("drawableId", drawableId);
            obj.put("percentage", percentage);
            obj.put("displayText", displayText);
            obj.put("headText", headText);
            obj.put("descText", descText);
        } catch(JSONException e){
            e.printStackTrace();
        }

        return obj.toString();
    }

    public int getDrawableId(Context context) {
        // getIdentifier searches this app's drawable resources for the name and returns 0 when
        // nothing matches.
        return context.getResources().getIdentifier(drawableId, "drawable", context.getPackageName());
    }

    public void setDrawableId(String drawableId) {
        this.drawableId = drawableId;
    }

    public String getHeadText() {
        return headText;
    }

    public void setHeadText(String headText) {
        this.headText = headText;
    }

    public String getDescText() {
        return descText;
    }

    public void setDescText(String descText) {
        this.descText = descText;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }
    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }
}
