package com.torlevex.ucs.ui.contacts;

import android.widget.Filter;

import com.torlevex.ucs.data.ContactRecord;

import java.util.ArrayList;

/**
 * Performs the filtering of the list of contacts based on a name pattern.
 */
class ContactFilter extends Filter {

    /**
     * The instance of the adapter that the filter is working on.
     */
    final ContactAdapter adapter;

    /**
     * Instantiates the filter with the current instance of the calling adapter.
     * 
     * @param adapter
     *            An instance of the calling adapter.
     */
    ContactFilter(ContactAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        CharSequence constraintString = constraint.toString().toLowerCase();
        FilterResults result = new FilterResults();
        if (constraintString != null
                && constraintString.toString().length() > 0) {
            ArrayList filterList = new ArrayList();
            for (int i = 0, l = adapter.allRecords.size(); i < l; i++) {
                ContactRecord record = (ContactRecord) adapter.allRecords.get(i);
                if (record.name.toLowerCase().contains(constraintString))
                    filterList.add(record);
            }
            result.count = filterList.size();
            result.values = filterList;
        } else {
            synchronized (this) {
                result.values = adapter.allRecords;
                result.count = adapter.allRecords.size();
            }
        }
        return result;
    }

    @Override
    protected void publishResults(CharSequence constraint,
            FilterResults results) {
        adapter.records = (ArrayList) results.values;
        adapter.notifyDataSetChanged();
        adapter.clear();
        for (int i = 0, l = adapter.records.size(); i < l; i++)
            adapter.add(adapter.records.get(i));
        adapter.notifyDataSetInvalidated();
    }
}
