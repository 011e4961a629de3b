/*
 * Shows the phone-sync settings screen and imports contact photos stored as jpg files in the app's
 * files directory. Tapping the sync preference opens a progress dialog and runs syncPhotoFiles on
 * a new thread. That method takes a contact id from the digits of each file name, filters files by
 * per-id flags, optionally crops them square, and stores them in PhotoCache. The dialog is then
 * dismissed through a Handler created in onCreate.
 */
package com.torlevex.ucs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

public class PhoneSyncer extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	Context context;
	String mode = null;
	Boolean fullSync = false;
	Preference aspectRatioPref;
	Preference syncPref;
	SharedPreferences prefs;
	ProgressDialog dialog;
	
	Handler handler;
	
	final void syncPhotoFiles() {
		// Carries a trailing slash so file names can be appended directly; MyDir is the same path
		// without it.
		String torlevexDir = new String(getApplicationContext().getFilesDir().toString()) + "/";
		String MyDir = new String (getApplicationContext().getFilesDir().toString());

		ContactStore contacts = ContactStore.getInstance();
		contacts.init(getApplicationContext());
		// Reloaded so the ids found in file names are checked against fresh contact data.
		contacts.reload();
		
		PhotoCache photos = PhotoCache.getInstance();
		photos.init(getApplicationContext());

		File testDirectory = new File(MyDir);
		try {
			testDirectory.mkdirs();
		} catch (SecurityException se) {
			Log.e("UCS","unable to write app dir "+se.toString());
		}
		
		String[] flist = testDirectory.list();

		if (flist.length != 0) {

			for (int i=0;i<flist.length;i++) {				

		        // Keeps only the digits, e.g. "_CID_F_123.jpg" gives "123", which becomes the
		        // contact id.
		        final String tempfName = flist[i].replaceAll("[^0-9]", ""); //numbers from filename			
				if ((tempfName.length() != 0) && flist[i].endsWith("jpg")) {
					String contact = contacts.getKeyForId(Long.valueOf(tempfName));
					
					if (contact != null) {
						Boolean isFB = prefs.getBoolean(tempfName+"isFB", false);
						Boolean isHD = prefs.getBoolean(tempfName+"isHD", false);

						Boolean isGood = true;
						
		        		// "_CID_F_" files need the id's isFB flag and other "_CID_" files need
		        		// isHD; any other jpg name is always accepted. Example: "_CID_F_123.jpg"
		        		// with "123isFB" false is skipped.
		        		Boolean isCID_F = flist[i].startsWith("_CID_F_");
		        		Boolean isCID = flist[i].startsWith("_CID_") && !isCID_F;
		        		
		        		if (isCID_F && !isFB) isGood = false;
		        		else if (isCID && !isHD) isGood = false;
		        		
		        		if (!isGood) continue;

						Bitmap photo = BitmapFactory.decodeFile(torlevexDir+flist[i]);
						if (photo != null) {
							if (prefs.getBoolean("settings_aspect_ratio_pref", true)) {
								// Crops a square from the top-left corner, e.g. 640x480 becomes
								// 480x480 from (0,0).
								int size = Math.min(photo.getHeight(), photo.getWidth());
								photo = Bitmap.createBitmap(photo, 0, 0, size, size);
							}							
							if (photo != null) {
								ContactRecord rec = contacts.getRecord(contact);
								if (rec != null) { 
									if (photo != null) photos.putPhoto(rec.id, photo);
								}
							}
						}
					}
				}
			}	
		}		
	}
	
	/**
	 * Any exception from dismissing the dialog is ignored.
	 */
	final void dismissProgress() {
		try {
			dialog.dismiss();
		} catch (Exception e) {}
	}
	
	/**
	 * Runs on the worker thread; dismissal is posted to the handler, which belongs to the thread
	 * that ran onCreate.
	 */
	Runnable syncRunnable = new Runnable() {
		@Override
		public void run() {
			syncPhotoFiles();
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
				}		
			});		
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 // The theme is chosen before super.onCreate so it applies to the screen.
		 prefs = PreferenceManager.getDefaultSharedPreferences(PhoneSyncer.this);
		  if (prefs.getBoolean("whitetheme", false)) setTheme(R.style.AppThemeWhite);
		super.onCreate(savedInstanceState);

		// Expects the launching intent to carry a "mode" string; "3" selects a full sync.
		mode = getIntent().getExtras().getString("mode");

		if (mode.equals("3")) fullSync = true;
		else fullSync = false;

		context = this;
		
		handler = new Handler();

		addPreferencesFromResource(R.xml.sync_settings);

		aspectRatioPref = (CheckBoxPreference)findPreference("settings_aspect_ratio_pref");
		aspectRatioPref.setOnPreferenceClickListener(this);
		
		syncPref = (Preference)findPreference("sync_phone_pref");
		syncPref.setOnPreferenceClickListener(this);

	}

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

	/**
	 * Only the sync preference starts work; every click is reported as handled.
	 */
	@Override
    public boolean onPreferenceClick(Preference preference) {
    	
    	if (preference == syncPref) {
        	dialog = ProgressDialog.show(context, getString(R.string.dialog_phonesync_warning_title), getString(R.string.dialog_phonesync_warning_text));
    		Thread aThread = new Thread(syncRunnable);
    		aThread.start();
    	}
    	
    	return true;
    }
	
}
