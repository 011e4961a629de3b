package com.torlevex.ucs.ui.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.ContactRecord;

import java.util.ArrayList;

/**
 * The adapter that populates the list of contacts with the information that's
 * displayed for each contact.
 */
public class ContactAdapter extends ArrayAdapter {

    /**
     * The current list of records to display, this will be the whole list
     * initially and then a subset as a result of filtering.
     */
    ArrayList records;

    /**
     * The full list of records, used by the filter.
     */
    ArrayList allRecords;

    /**
     * The current application context and instance of the Filter that will be
     * used when searching is enabled.
     */
    private Context context;
    private ContactFilter filter;

    /**
     * Application default caller picture.
     */
    private Bitmap defaultPicture;

    /**
     * Bitmap decode options object.
     */
    private BitmapFactory.Options decodeOptions;

    /**
     * If this is true the compact list item layout and strings are used.
     */
    private boolean compact;

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ContactFilter(this);
        }
        return filter;
    }

    /**
     * Constructs the instance of the contacts adapter with a list of contact
     * records, an application context, a default caller picture and a rendering
     * layout type.
     * 
     * @param context
     *            The current application context
     * @param textViewResourceId
     *            The default resource id for the text view
     * @param records
     *            The list of contact records
     * @param defaultPicture
     *            The default application picture
     * @param compact
     *            True if the rendered list item will be compacted.
     */
    public ContactAdapter(Context context, int textViewResourceId,
            ArrayList records, Bitmap defaultPicture, boolean compact) {
        super(context, textViewResourceId, records);
        this.context = context;
        this.records = records;
        allRecords = new ArrayList();
        allRecords.addAll(records);
        this.defaultPicture = defaultPicture;
        this.compact = compact;
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 4;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (compact) {
                view = vi.inflate(R.layout.s_list_item, null);
            } else {
                view = vi.inflate(R.layout.list_item, null);
            }
        }
        int pos = position;
        if (position >= records.size()) {
            pos = records.size() - 1;
        }
        ContactRecord record = (ContactRecord) records.get(pos);
        if (record != null) {
            TextView name = (TextView) view.findViewById(R.id.cname);
            TextView status = (TextView) view.findViewById(R.id.cstatus);
            TextView block = (TextView) view.findViewById(R.id.cblock);
            ImageView photo = (ImageView) view.findViewById(R.id.avatar);
            if (name != null) {
                name.setText(record.name);
            }
            if (status != null) {
                if (ContactUtils.isHdPhoto(record.id, compact)) {
                    if (!compact) {
                        status.setText(R.string.warning_contact_with_hd_pic);
                        status.setTextColor(0xff00b200);
                    } else {
                        status.setText(R.string.s_warning_contact_with_hd_pic);
                        status.setTextColor(0xff00b200);
                    }
                } else {
                    if (ContactUtils.isFacebookPhoto(record.id, compact)) {
                        if (!compact) {
                            status.setText(R.string.warning_contact_with_fb_pic);
                            status.setTextColor(0xff0099cc);
                        } else {
                            status.setText(R.string.s_warning_contact_with_fb_pic);
                            status.setTextColor(0xff0099cc);
                        }
                    } else {
                        if (!compact) {
                            status.setText(R.string.warning_contact_with_sd_pic);
                            status.setTextColor(0xffffffff);
                        } else {
                            status.setText(R.string.s_warning_contact_with_sd_pic);
                            status.setTextColor(0xffffffff);
                        }
                    }
                }
            }
            if (block != null && !compact) {
                if (PrefsStore.getBoolean(record.id + "isBlocked", false)) {
                    block.setTextColor(Color.RED);
                } else {
                    block.setTextColor(0xffffff);
                }
            }
            if (photo != null) {
                photo.setImageBitmap(ContactUtils.loadContactPhoto(record.id,
                        context, decodeOptions, defaultPicture, compact));
            }
        }
        return view;
    }
}
