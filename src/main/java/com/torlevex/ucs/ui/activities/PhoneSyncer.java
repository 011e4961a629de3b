/*
 * Offers an aspect-ratio option and a sync action that copies the app's stored contact pictures
 * into the phone's contacts. Tapping the sync preference shows a progress dialog and starts
 * syncTask on a new thread; dismissProgress closes the dialog. syncPhotos reloads the contacts,
 * scans the app files directory for jpg files whose names carry a contact id, optionally crops
 * each picture to a square and hands it to ContactPhotoWriter for the matching contact. The "mode"
 * extra sets fullSync, and the handler and context fields are set in onCreate.
 */
package com.torlevex.ucs.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactPhotoWriter;
import com.torlevex.ucs.data.ContactRecord;

import java.io.File;

public class PhoneSyncer extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    Handler handler = null;
    Context context = null;
    Preference aspectRatioPreference;
    Preference syncPhonePreference;
    ProgressDialog progressDialog;

    String mode = null;

    Boolean fullSync = false;

    /**
     * Any exception from dismiss is ignored, including a null progressDialog when no sync has been
     * started.
     */
    final void dismissProgress() {

        try{
            progressDialog.dismiss();
        }
        catch(Exception e){
            // ignored
        }
    }


    /**
     * Each file is matched to a contact by the digits in its name; files without digits, not
     * ending in jpg, or with no known contact are skipped.
     */
    final void syncPhotos() {
        final String UCS_SYNC_PATH = getApplicationContext().getFilesDir().toString() + "/";
        final ContactManager contactManager = ContactManager.getInstance();

        contactManager.loadPhoneContacts(context);
        ContactPhotoWriter contactPhotoWriter = ContactPhotoWriter.getInstance();

        File sdDir = new File(new String(getApplicationContext().getFilesDir().toString()));
        try{
            sdDir.mkdirs();
        } catch(SecurityException e){
            Log.e("UCS","unable to write app dir "+e.toString());
        }

        // For example _CID_F_42.jpg becomes the digits "42", while _CID_DEFAULT.jpg has no digits
        // and is skipped below.
        String fileList[] = sdDir.list();
        int i = 0;
        long fileId;

        if (fileList.length != 0) {

            while(i<fileList.length){

                // skip files whose names carry no contact id or that are no jpg images
                String fileIdString = fileList[i].replaceAll("[^0-9]", "");
                if(fileIdString.length() == 0) {
                    i++;
                    continue;
                }

                // Checks only the suffix "jpg", without the dot.
                if(!fileList[i].endsWith("jpg")){
                    i++;
                    continue;
                }
                fileId = Long.valueOf(fileIdString);

                String contactKey = contactManager.getContactKeyById(fileId);
                if(contactKey != null){
                    Boolean fb = PrefsStore.getBoolean(fileIdString + "isFB",false);
                    Boolean hd = PrefsStore.getBoolean(fileIdString + "isHD",false);
                    Boolean fbPhoto = fileList[i].startsWith("_CID_F_");
                    // cPhoto marks _CID_ files that are not FB files, i.e. the HD pictures; files
                    // matching neither prefix pass the filter below regardless of flags.
                    Boolean cPhoto = fileList[i].startsWith("_CID_") ? !fbPhoto : false;

                    // FB and HD pictures are only synced when the contact uses that picture type
                    if ((!fbPhoto || fb) && (!cPhoto || hd)) {
                        Bitmap uPic = BitmapFactory.decodeFile(UCS_SYNC_PATH + fileList[i]);
                        if(uPic != null){
                            // The setting defaults to true; the crop keeps the top-left square.
                            if (PrefsStore.getBoolean("settings_aspect_ratio_pref", true)) {
                                int height = uPic.getHeight();
                                int width = uPic.getWidth();
                                // Crops to a top-left square as large as the short side, so
                                // 640x480 becomes 480x480.
                                int smallest = Math.min(height, width);
                                uPic = Bitmap.createBitmap(uPic, 0, 0, smallest, smallest);
                            }
                            if(uPic != null){
                                ContactRecord contact = contactManager.getContactByKey(contactKey);
                                if ((contact != null) && (uPic != null)) {
                                    // context is this activity, set in onCreate.
                                    contactPhotoWriter.setContactPhoto(contact.id, uPic, context);
                                }

                            }

                        }
                    }
                }

                i++;
            }
        }

    }


    Runnable syncTask = new PhoneSyncRunnable(this);

    public void onCreate(Bundle savedInstanceState) {
        PrefsStore.applyTheme(this);
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        mode = extras.getString("mode");


        // Only mode "3" turns fullSync on; any other value turns it off.
        if (mode.equals("3")) {
            fullSync = true;
        } else {
            fullSync = false;
        }

        context = this;
        handler = new Handler();

        addPreferencesFromResource(R.xml.sync_settings);

        aspectRatioPreference = (CheckBoxPreference) findPreference("settings_aspect_ratio_pref");
        aspectRatioPreference.setOnPreferenceClickListener(this);

        syncPhonePreference = findPreference("sync_phone_pref");
        syncPhonePreference.setOnPreferenceClickListener(this);

    }

    /**
     * Accepts every change unchanged.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    public boolean onPreferenceClick(Preference preference) {

        if (preference == syncPhonePreference) {
            progressDialog = ProgressDialog.show(context, getString(R.string.dialog_phonesync_warning_title),
                    getString(R.string.dialog_phonesync_warning_text));

            // The sync runs off the UI thread, after the progress dialog is shown.
            new Thread(syncTask).start();

        }

        return true;
    }

}
