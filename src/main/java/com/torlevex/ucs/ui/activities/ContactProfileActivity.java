package com.torlevex.ucs.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.core.UcsApplication;
import com.torlevex.ucs.data.ContactRecord;
import com.torlevex.ucs.ui.NameFormatter;

import java.io.File;

/**
 * The activity that shows a single contact and lets the user edit its
 * picture, block it or exclude it.
 */
public class ContactProfileActivity extends Activity {

    /**
     * Text views for the name and number of the contact.
     */
    TextView nameView;
    TextView numberView;

    /**
     * Check boxes for blocking the contact, editing its picture and excluding
     * the contact.
     */
    CheckBox blockBox;
    CheckBox editPictureBox;
    CheckBox excludeBox;

    /**
     * The contact's picture view.
     */
    ImageView pictureView;

    /**
     * The contact's photo as loaded when the activity is created.
     */
    Bitmap contactPhoto;

    /**
     * The default photo to assign if one is not configured for the contact.
     */
    Bitmap defaultPhoto;

    /**
     * The contact whose name and picture are shown in the activity.
     */
    ContactRecord contact;
    long contactId;

    /**
     * Bitmap decode options.
     */
    BitmapFactory.Options decodeOptions;

    /**
     * Set from the application's licence state when the activity is created.
     */
    boolean invertNames = false;

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {

        switch (requestCode) {

        case 1000:
            contact.photo = ContactUtils.loadContactPhoto(contactId,
                    getApplicationContext(), decodeOptions, defaultPhoto);
            pictureView.setImageBitmap(contact.photo);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PrefsStore.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_profile_layout);
        nameView = (TextView) findViewById(R.id.contact_name);
        numberView = (TextView) findViewById(R.id.contact_number);
        editPictureBox = (CheckBox) findViewById(R.id.edit_picture);
        blockBox = (CheckBox) findViewById(R.id.block_contact);
        excludeBox = (CheckBox) findViewById(R.id.exclude_contact);
        pictureView = (ImageView) findViewById(R.id.contact_picture);
        Bundle bundle = getIntent().getExtras();

        String contactName = bundle.getString("contactName");
        String contactNumber = bundle.getString("contactNumber");
        contactId = bundle.getLong("contactId", 999L);
        invertNames = UcsApplication.isLicensed();

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 2;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        if (new File(new String(getFilesDir().toString()
                + "/_CID_DEFAULT.jpg")).exists()) {
            defaultPhoto = BitmapFactory.decodeFile(new String(getFilesDir()
                    .toString() + "/_CID_DEFAULT.jpg"), decodeOptions);
        } else {
            defaultPhoto = BitmapFactory.decodeResource(getResources(),
                    R.drawable.default_caller_pic, decodeOptions);
        }

        contactPhoto = ContactUtils.loadContactPhoto(contactId,
                getApplicationContext(), decodeOptions, defaultPhoto);

        contact = new ContactRecord(contactName, contactNumber, contactId,
                contactPhoto);
        pictureView.setImageBitmap(contact.photo);

        if (PrefsStore.getBoolean("invert_caller_names", false)) {
            NameFormatter.getInstance().reorderRecordName(contact);
        }
        nameView.setText(contact.name);
        numberView.setText(contact.number);

        blockBox.setChecked(PrefsStore.getBoolean(contactId + "isBlocked",
                false));
        excludeBox.setChecked(PrefsStore.getBoolean(contactId + "isExcluded",
                false));
        blockBox.setOnCheckedChangeListener(new BlockedToggleListener(this));
        excludeBox.setOnCheckedChangeListener(new ExcludedToggleListener(this));
        editPictureBox.setOnClickListener(new CropperLaunchClick(this));
    }
}
