/*
 * Turns two parallel arrays, names and drawable ids, into spinner rows that show a picture beside
 * its name. The closed spinner and its drop-down list use the same row.
 */
package com.renrolix.azadi.face.flag.independence;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomSpinnerListAdapter extends ArrayAdapter<String>
{
    private final Context context;
    /**
     * Drawable resource ids read by position alongside itemname, so both arrays need at least as
     * many entries as the adapter has items.
     */
    private final Integer[] imgid;
    private final String[] itemname;

    public CustomSpinnerListAdapter(Context context, String[] itemname, Integer[] imgid)
    {
        super(context, R.layout.maskstyle_spinnerlist_adapter,itemname);
        this.context = context;
        this.itemname = itemname;
        this.imgid = imgid;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Casts the context to Activity to get its inflater, so the adapter must be built with an
        // Activity, not an application context.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        // A fresh row is inflated and its image decoded on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.maskstyle_spinnerlist_adapter, null,true);

        TextView txt_name = rowView.findViewById(R.id.ivMaskStyleName);
        ImageView iv_flag = rowView.findViewById(R.id.ivMaskStyleImage);

        txt_name.setText(itemname[position]);
        iv_flag.setImageBitmap(BitmapFactory.decodeResource(this.context.getResources(),imgid[position]));
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // The drop-down list gets the same picture-and-name row, so a drop-down resource set on
        // the adapter is not used.
        return getView(position, convertView, parent);
    }
}
