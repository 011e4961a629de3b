/*
 * Preference screen for contact photo syncing, with two background flows that share this
 * activity's fields. The phone-sync row, or OK in the folder prompt, shows progressDialog and then
 * runs PhoneSyncRunnable or DirSyncRunnable on a new thread. That thread calls syncStandaloneDir,
 * or listLocalFiles then syncLocalDir, and then posts a done runnable to handler, which shows a
 * toast and calls dismissProgress on the UI thread. The folder flow hands its count over through
 * syncedCount. The reset row clears cached photo files and their per-id flags right away on the UI
 * thread. Other rows open activities by intent action.
 */
package com.torlevex.ucs.preferences;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.torlevex.ucs.R;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactPhotoWriter;
import com.torlevex.ucs.data.ContactRecord;

import java.io.File;
import java.io.FilenameFilter;

public class StandaloneSyncer extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	Preference contactManagerPref;
	Preference fbBatchPref;
	Preference syncPhonePref;
	Preference resetPref;
	Context context;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	ProgressDialog progressDialog;
	Preference syncFromDirPref;
	/**
	 * Built in onCreate on the UI thread, so runnables the workers post to it run on that thread.
	 */
	Handler handler;
	private String[] localFiles;
	/**
	 * Ends with a slash, so localDir plus a listed file name gives a full path. The same path
	 * backs localDirFile.
	 */
	private String localDir = new String(Environment.getExternalStorageDirectory() + "/ucs_upload_tophone/");
	private File localDirFile = new File(Environment.getExternalStorageDirectory() + "/ucs_upload_tophone/");
	/**
	 * Written by the folder worker and read by the runnable it posts. It is 0 when no photo was
	 * set.
	 */
	int syncedCount = 0;

	Runnable phoneSyncTask = new PhoneSyncRunnable(this);
	Runnable dirSyncTask = new DirSyncRunnable(this);

	/**
	 * Fills localFiles for syncLocalDir and has to run first in the same worker. When the folder
	 * is missing, localFiles becomes an empty array.
	 */
	final void listLocalFiles() {
		try {
			// Creates the folder on first use so the user has a place to drop images. A
			// SecurityException is logged and the exists check decides what follows.
			localDirFile.mkdirs();
			} catch (SecurityException se) {
			Log.e("UCSC", "unable to write on the sd card " + se.toString());
			}
		if(localDirFile.exists()){
			FilenameFilter fileFilter = new ImageFileFilter(this);
			localFiles = localDirFile.list(fileFilter);
		} else {
		localFiles = new String[0];
			Log.e("UCSC","path "+localDirFile.getAbsolutePath()+" does not exist");
		}
	}

	/**
	 * Loads all contacts, then sets a photo for each listed file whose base name matches a contact
	 * name and whose bitmap decodes. Returns how many photos were set.
	 */
	final int syncLocalDir() {
		int synced = 0;
		ContactManager contactManager = ContactManager.getInstance();
		contactManager.loadAllContacts(context);
		ContactPhotoWriter contactPhotoWriter = ContactPhotoWriter.getInstance();

		for (int x=0; x < localFiles.length; x++) {
			// Only ".jpg" is removed, so "Ann.jpg" looks up "Ann" while "Ann.png" looks up
			// "Ann.png".
			String name = localFiles[x].replace(".jpg", "");
			ContactRecord contactRecord = contactManager.getContactByName(name);
			if(contactRecord != null){
				Bitmap bm = BitmapFactory.decodeFile(localDir+localFiles[x]);
				if(bm != null) {
					contactPhotoWriter.setContactPhoto(contactRecord.id, bm,context);
					synced++;
				}
			}
		}

		return synced;
	}

	/**
	 * Walks the app's private uhc folder. Each image whose name holds digits is read as a contact
	 * id, that id is turned into a name and then into a contact record, and the decoded bitmap is
	 * set as that contact's photo. No count is kept.
	 */
	final void syncStandaloneDir() {
		String standaloneDir = new String(getApplicationContext().getFilesDir().toString() + "/uhc/");
		ContactManager contactManager = ContactManager.getInstance();
		contactManager.loadAllContacts(context);
		ContactPhotoWriter contactPhotoWriter = ContactPhotoWriter.getInstance();
		File sdir = new File(standaloneDir);

		try {
			sdir.mkdirs();
			} catch (SecurityException se) {
			Log.e("UCSC", "unable to write standalone sync dir " + se.toString());
			}

		String[] saFiles = sdir.list();

		if (saFiles.length != 0) {
			for (int i = 0; i < saFiles.length; i++) {

				// Keeps only the digits, so "123.jpg" gives "123". A name with no digits gives an
				// empty string and is skipped.
				String saId = saFiles[i].replaceAll("[^0-9]", "");
				if (saId.length() != 0) {
					if(saFiles[i].endsWith("jpg") || saFiles[i].endsWith("png")){
						// The id is resolved to a name and back to a record, so the photo goes to
						// whichever contact getContactByName returns for that name.
						String name = contactManager.getAllNameById(Long.valueOf(saId).longValue());
					if (name != null) {
						Bitmap bm = BitmapFactory.decodeFile(standaloneDir+saFiles[i]);
						ContactRecord contactRecord = contactManager.getContactByName(name);
						if(contactRecord != null && bm != null) {
							contactPhotoWriter.setContactPhoto(contactRecord.id,bm,context);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on the UI thread. It deletes each digit-named .jpg in uhc and resets that id's flags,
	 * then toasts done. For "42.jpg" the keys are s_42isHD and s_42isFB (false) and s_42FBurl
	 * ("no").
	 */
	private void resetSyncFlags() {
		String standaloneDir = new String(getApplicationContext().getFilesDir().toString() + "/uhc/");
		File sdir = new File(standaloneDir);
		try {
			sdir.mkdirs();
			} catch (SecurityException se) {
			Log.e("UCSC", "unable to write standalone sync dir " + se.toString());
			}
		String[] saFiles = sdir.list();
		if (saFiles.length == 0) {
			Toast.makeText(this.context, R.string.done,
					Toast.LENGTH_SHORT).show();
		} else {
			for (int i = 0; i < saFiles.length; i++) {
				String saId = saFiles[i].replaceAll("[^0-9]", "");
				if (saId.length() != 0) {
					// Only .jpg files are deleted here, while syncStandaloneDir also reads .png
					// files.
					if (saFiles[i].endsWith("jpg")) {
						File fbCacheFile = new File(standaloneDir
								+ saFiles[i]);
						fbCacheFile.delete();
						editor.putBoolean("s_" + saId + "isHD", false);
						editor.putBoolean("s_" + saId + "isFB", false);
						editor.putString("s_" + saId + "FBurl", "no");
						// Commits once per file, so flags cleared before a later failure are
						// already saved.
						editor.commit();
						}
					}
				}
			Toast.makeText(this.context, R.string.done,
					Toast.LENGTH_SHORT).show();
			}
		}

	/**
	 * Called from the posted done runnables. Any exception from dismiss is ignored, including the
	 * one raised when progressDialog is null.
	 */
	final void dismissProgress() {
		try {
			progressDialog.dismiss();
			} catch (Exception e) {

			}
		}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// setTheme has to run before super.onCreate to affect the screen.
		if (prefs.getBoolean("whitetheme", false))
            this.setTheme(R.style.AppThemeWhite);
		super.onCreate(savedInstanceState);
		this.context = this;
		editor = prefs.edit();
		handler = new Handler();
		addPreferencesFromResource(R.xml.sa_prefs);
		contactManagerPref = findPreference("sa_contact_manager_pref");
		fbBatchPref = findPreference("sa_fb_batch_link");
		syncPhonePref = findPreference("sa_sync_phone_pref");
		resetPref = findPreference("sa_reset_pref");
		syncFromDirPref = this.findPreference("sync_from_dir_pref");
		Preference.OnPreferenceClickListener opc = this;
		contactManagerPref.setOnPreferenceClickListener(opc);
		fbBatchPref.setOnPreferenceClickListener(opc);
		syncPhonePref.setOnPreferenceClickListener(opc);
		resetPref.setOnPreferenceClickListener(opc);
		syncFromDirPref.setOnPreferenceClickListener(opc);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Accepts every change, so the new values are stored.
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == contactManagerPref) {
			startActivity(new Intent("com.torlevex.ucs.displaycontactswithphones"));
		}
		if (preference == fbBatchPref) {
			startActivity(new Intent("com.torlevex.ucs.displaycontactsdirectfbs"));
		}
		if (preference == syncPhonePref) {
			// The dialog is shown before the thread starts, so the done runnable always has a
			// dialog to close.
			progressDialog = ProgressDialog.show(this.context, this.getString(R.string.dialog_phonesync_warning_title), this.getString(R.string.dialog_phonesync_warning_text));
			(new Thread(phoneSyncTask)).start();
		}
		if (preference == resetPref) {
			resetSyncFlags();
		}
		if (preference == syncFromDirPref){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.upload_dialog_title);
			// Shows the full external folder path, so the user knows where to put images named
			// after contacts.
			dialog.setMessage(this.getString(R.string.upload_dialog_message) + this.getString(R.string.upload_dialog_localdir) + this.localDir);
			dialog.setPositiveButton(R.string.button_ok,new SyncFromDirOkListener(this) );
			dialog.setNegativeButton(R.string.button_cancel,new SyncFromDirCancelListener(this) );
			dialog.create().show();
		}
		// true marks the click as handled.
		return true;
	}
}
