/*
 * Adapts a list of FbRecord entries to rows for the direct Facebook contacts screen, inflating a
 * row only when no recycled view is supplied.
 */
package com.torlevex.ucs.ui.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.data.FbRecord;

import java.util.ArrayList;

/**
 * Fills fb_item rows, showing each FbRecord's name in the cname view.
 */
public class DirectFbRecordAdapter extends ArrayAdapter {

    final DisplayContactsDirectFbS activity;
    /**
     * Holds the same list given to the superclass, so positions in getView match the adapter's
     * own; every entry must be an FbRecord or null.
     */
    private ArrayList records;

    public DirectFbRecordAdapter(DisplayContactsDirectFbS activity, Context context, int textViewResourceId, ArrayList records) {
        super(context, textViewResourceId, records);

        this.activity = activity;
        this.records = records;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A null convertView means there is no row to reuse, so one is inflated through the
        // activity's inflater service; recycled rows skip this step.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.fb_item, null);
        }
        FbRecord ex = (FbRecord) records.get(position);

        // A null entry skips the text update, so a recycled row keeps whatever name it showed
        // before.
        if (ex != null) {
            TextView pKey = (TextView) v.findViewById(R.id.cname);
            if (pKey != null) {
                pKey.setText( ex.name);
            }
        }
        return v;
    }
}
