/*
 * Builds list rows for the Facebook records shown by the Cropper activity. A row is inflated from
 * fb_item only when no recycled view is passed in, and its cname text is set to the record's name.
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

public class FbRecordAdapter extends ArrayAdapter {

    private ArrayList records;
    final Cropper activity;

    public FbRecordAdapter(Cropper activity,Context context, int textviewid, ArrayList items) {
        super(context, textviewid, items);
        this.activity = activity;
        // This is the same list handed to ArrayAdapter, so getView reads the entries that the
        // superclass counts.
        this.records = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.fb_item, null);
        }
        // For a null entry, or a row without cname, the view is returned untouched, so a recycled
        // row keeps the name it showed before.
        FbRecord fb = (FbRecord) records.get(position);
        if (fb != null) {

            TextView tt = (TextView) v.findViewById(R.id.cname);
            if (tt != null) {
                tt.setText(fb.name);
            }
        }
        return v;
    }
}
