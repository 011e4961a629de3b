/*
 * Manages the default photo and video used for known and unknown callers. Photo entries launch the
 * "com.torlevex.ucs.cropper" activity with a cid such as "DEFAULT" and a mode value. Preview
 * entries start InCallService in preview mode, and reset entries delete the saved default JPEG
 * from the app files directory. Video entries open a system picker; its result returns to
 * onActivityResult under request code 1 for known or 2 for unknown callers and is stored as a URI
 * string. The two video-default checkboxes revert themselves and show a warning unless the mode
 * extra is "3".
 */
package com.torlevex.ucs.preferences;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.torlevex.ucs.R;
import com.torlevex.ucs.service.InCallService;

import java.io.File;

public class Defaults extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener,
Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	static String debugTag = "UCS_DBG";
	Preference choosePhotoPref;
	Preference chooseVideoPref;
	Preference choosePhotoUnknownPref;
	Preference chooseVideoUnknownPref;
	Preference previewPhotoPref;
	Preference previewPhotoUnknownPref;
	Preference resetPhotoUnknownPref;
	Preference resetPhotoPref;
	Preference chooseOutgoingPhotoUnknownPref;
	CheckBoxPreference defaultForKnownPref;
	CheckBoxPreference defaultForUnknownPref;
	SharedPreferences defaultPrefs;
	SharedPreferences listenedPrefs;
	SharedPreferences.Editor prefsEditor;
	ListPreference videoIdTypePref;
	android.content.Context activityContext;
	String mode;
	Boolean isModeThree = false;

	/**
	 * A plain alert with only an OK button and no click action, shown when a video-default
	 * checkbox is ticked outside mode "3".
	 */
	private void showLicensedOnlyDialog() {
		AlertDialog.Builder warningDialog = new AlertDialog.Builder(this);
		warningDialog.setTitle(R.string.warning_licensed_only_title);
		warningDialog.setMessage(R.string.warning_licensed_only_text);
		warningDialog.setPositiveButton(R.string.button_ok, null);
		AlertDialog alertDialog = warningDialog.create();
		alertDialog.show();

	}	
	
	/**
	 * Only RESULT_OK results with a non-null data URI are stored, so a cancelled or empty pick
	 * leaves the saved URI as it was. Writes go through prefsEditor, which onCreate creates.
	 * setResult passes RESULT_OK on to whoever started this screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: // picking a video
				if (data != null) {
					Uri theUri = data.getData();
					if (theUri != null) {
						prefsEditor.putString("DEFAULT_videoUri", theUri.toString());
						prefsEditor.commit();
						setResult(RESULT_OK);
					}
				}
				break;
			// Request code 2 comes from the unknown-caller video entry and writes the separate
			// DEFAULT_UNKNOWN_videoUri key.
			case 2:
				if (data != null) {
					Uri theUri = data.getData();
					if (theUri != null) {
						prefsEditor.putString("DEFAULT_UNKNOWN_videoUri", theUri.toString());
						prefsEditor.commit();
						setResult(RESULT_OK);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    	// The theme is chosen before super.onCreate so it applies to the activity's views.
	    	if (defaultPrefs.getBoolean("whitetheme", false)) this.setTheme(R.style.AppThemeWhite);

	    	super.onCreate(icicle);

                // As in the other settings screens, a "mode" extra is required; only the exact
                // string "3" sets isModeThree.
                Bundle extras = getIntent().getExtras();
                mode = extras.getString("mode");
                if (mode.equals("3")) isModeThree = true;
                else isModeThree = false;

                activityContext = (android.content.Context)this;

                //Load the preferences from an XML resource
                addPreferencesFromResource(R.xml.d_prefs);

                // Get the custom preference
                choosePhotoPref = findPreference("choose_default_photo_pref");
                chooseVideoPref = findPreference("choose_default_video_pref");
                choosePhotoUnknownPref = findPreference("choose_default_photo_unknown_pref");
                chooseVideoUnknownPref = findPreference("choose_default_video_unknown_pref");
                previewPhotoPref = findPreference("preview_default_photo_pref");
                previewPhotoUnknownPref = findPreference("preview_default_photo_unknown_pref");
                resetPhotoUnknownPref = findPreference("reset_default_photo_unknown_pref");
                resetPhotoPref = findPreference("reset_default_photo_pref");
                chooseOutgoingPhotoUnknownPref = findPreference("choose_outgoing_photo_unknown_pref");
                
                defaultForKnownPref = (CheckBoxPreference) findPreference("video_default_for_known");
                defaultForUnknownPref = (CheckBoxPreference) findPreference("video_default_for_unknown");

                // One editor is created here and reused by every write in onActivityResult; each
                // commit there flushes what it holds.
                prefsEditor = defaultPrefs.edit();
                
                videoIdTypePref = (ListPreference) findPreference("videoid_type");
                // getEntry returns the display label of the current value, so the summary shows
                // readable text rather than the stored value.
                videoIdTypePref.setSummary(videoIdTypePref.getEntry());
                // listenedPrefs reads the same default preferences file as defaultPrefs, through
                // the base context. It is the instance the listener is registered on and later
                // removed from.
                listenedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                listenedPrefs.registerOnSharedPreferenceChangeListener(this);

                choosePhotoPref.setOnPreferenceClickListener(this);                
                choosePhotoUnknownPref.setOnPreferenceClickListener(this);                
                previewPhotoPref.setOnPreferenceClickListener(this);
                previewPhotoUnknownPref.setOnPreferenceClickListener(this);
                resetPhotoUnknownPref.setOnPreferenceClickListener(this);
                resetPhotoPref.setOnPreferenceClickListener(this);
                chooseOutgoingPhotoUnknownPref.setOnPreferenceClickListener(this);
                chooseVideoPref.setOnPreferenceClickListener(this);
                chooseVideoUnknownPref.setOnPreferenceClickListener(this);
		// The two checkboxes get click listeners rather than change listeners, so a tick is first
		// stored and then undone in onPreferenceClick when not in mode "3".
		defaultForKnownPref.setOnPreferenceClickListener(this);
		defaultForUnknownPref.setOnPreferenceClickListener(this);

	}

	@Override
	public void onDestroy() {
		listenedPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
		// Each branch compares by reference with the fields set in onCreate, so only the clicked
		// entry's branch runs. success stays true except for the two blocked checkboxes.
		boolean success = true;
		
		if (arg0 == choosePhotoPref) {
			// run intent
			android.content.Intent intent = new android.content.Intent("com.torlevex.ucs.cropper");
			intent.putExtra("cid", "DEFAULT");
			intent.putExtra("isForDefaultPic", "yes");
                        // The mode is forwarded as "3" or else "1", so any other incoming mode,
                        // for example "2", reaches the cropper as "1".
                        if (isModeThree) intent.putExtra("mode", "3"); else intent.putExtra("mode", "1");
			startActivity(intent);
		}
		if (arg0 == choosePhotoUnknownPref) {
			// run intent
			android.content.Intent intent = new android.content.Intent("com.torlevex.ucs.cropper");
			intent.putExtra("cid", "DEFAULT_UNKNOWN");
			intent.putExtra("isForDefaultUnknownPic", "yes");
                        if (isModeThree) intent.putExtra("mode", "3"); else intent.putExtra("mode", "1");
			startActivity(intent);
		}
		if (arg0 == chooseOutgoingPhotoUnknownPref) {
			// run intent
			android.content.Intent intent = new android.content.Intent("com.torlevex.ucs.cropper");
			intent.putExtra("cid", "DEFAULT_UNKNOWN_OUTGOING");
			intent.putExtra("isForDefaultUnknownPicOutgoing", "yes");
                        if (isModeThree) intent.putExtra("mode", "3"); else intent.putExtra("mode", "1");
			startActivity(intent);
		}
		if (arg0 == previewPhotoPref) {
			// service parameters for preview mode
			Intent showIntent = new Intent(activityContext, InCallService.class);
			showIntent.putExtra("show", true);
			showIntent.putExtra("isPreview", true);
			// The extras carry fixed rec_ values: number "555", id -1 and the name "Known
			// Contact", together with show and isPreview.
			showIntent.putExtra("rec_number", "555");
			showIntent.putExtra("rec_id", -1L);
			showIntent.putExtra("rec_name", "Known Contact");

			// restart service
			activityContext.stopService(showIntent);
			// Stopping first ends a running InCallService before the start request, so it begins
			// again with these extras; the unknown-caller preview below only sends a start.
			activityContext.startService(showIntent);
		}
		if (arg0 == previewPhotoUnknownPref) {
			// service parameters for preview mode
			Intent showIntent = new Intent(activityContext, InCallService.class);
			showIntent.putExtra("show", true);
			showIntent.putExtra("isPreview", true);
			showIntent.putExtra("rec_number", "777");
			showIntent.putExtra("rec_id", -1L);
			showIntent.putExtra("rec_name", "Unknown Contact");
			
			activityContext.startService(showIntent);
		}
		if (arg0 == resetPhotoPref) {
			String fileName = new String("/_CID_DEFAULT.jpg");
			// The path is the files directory plus "/_CID_DEFAULT.jpg". Deleting that file is all
			// the reset does, and a file that does not exist is skipped.
			File f = new File(new String(getApplicationContext().getFilesDir().toString() + fileName));
			if (f.exists()) f.delete();
		}
		if (arg0 == resetPhotoUnknownPref) {
			String fileName = new String("/_CID_DEFAULT_UNKNOWN.jpg");
			File f = new File(new String(getApplicationContext().getFilesDir().toString() + fileName));
			if (f.exists()) f.delete();
		}
		if (arg0 == chooseVideoPref) {

			// picking a video
			if (Build.VERSION.SDK_INT < 19) {
				android.content.Intent intent = new android.content.Intent();
				intent.setType("video/*");
				intent.setAction(android.content.Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1); // 1 means we're adding video
			} else {

				Intent intent = new Intent(Intent.ACTION_PICK, 
						android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1);
			}
		}
		if (arg0 == chooseVideoUnknownPref) {

			// picking a video
			if (Build.VERSION.SDK_INT < 19) {
				android.content.Intent intent = new android.content.Intent();
				intent.setType("video/*");
				intent.setAction(android.content.Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 2); // 2 means we're adding video for the unknown

			} else {
				Intent intent = new Intent(Intent.ACTION_PICK, 
						android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 2);
			}
		}
		if (arg0 == defaultForKnownPref && !isModeThree) {
			// The checkbox has already toggled when the click listener runs, so unchecking it here
			// undoes the tick; returning false reports the click as not handled.
			defaultForKnownPref.setChecked(false);
			showLicensedOnlyDialog();
			success = false;
		}
		if (arg0 == defaultForUnknownPref && !isModeThree) {
			defaultForUnknownPref.setChecked(false);
			showLicensedOnlyDialog();
			success = false;
		}
	
		return success;
	}

	@Override
	public boolean onPreferenceChange(Preference arg0, Object arg1) {
		return false;

	}

	@Override
	public void onResume() {
		listenedPrefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.startsWith("videoid_type")) {
			// Refreshes the label after the list value changes; it only fires while the listener
			// is registered.
			videoIdTypePref.setSummary(videoIdTypePref.getEntry());
		}
	}

	@Override
	public void onStop() {
		listenedPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}
}
