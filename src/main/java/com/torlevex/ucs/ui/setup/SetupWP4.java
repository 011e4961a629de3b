/*
 * Setup wizard page for incoming-call swipe actions. It loads swp4 under its own layout, wires the
 * next and previous buttons, and keeps four swipe list summaries showing their chosen entries.
 * When a swipe_ preference is set to the value "4", onSharedPreferenceChanged opens a dialog for
 * the default one-shot SMS text. The dialog's OK and Cancel handlers are separate listener classes
 * given this activity. Change events reach this page only between onCreate or onResume and onStop
 * or onDestroy.
 */
package com.torlevex.ucs.ui.setup;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torlevex.ucs.R;

@SuppressWarnings("deprecation")
public class SetupWP4 extends PreferenceActivity implements
	OnSharedPreferenceChangeListener, OnPreferenceChangeListener,
	OnPreferenceClickListener {

	ListPreference swipeDownPref;
	ListPreference swipeUpPref;
	ListPreference swipeLeftPref;
	ListPreference swipeRightPref;
	ImageButton nextButton;
	ImageButton previousButton;
	SharedPreferences prefs;
	
	
	/**
	 * The edit box is prefilled with the saved default_oneshot_sms_text. When none is saved, it
	 * uses the dialog_default_sms_dialog_text string. Saving is left to the OK listener, which gets
	 * the EditText.
	 */
	public void showDefaultSmsDialog() {
		AlertDialog.Builder defaultSmsDialog = new AlertDialog.Builder(this);
		defaultSmsDialog.setTitle(R.string.dialog_default_sms_dialog_title);
		
		// A new box is created for each call, so every dialog is prefilled from prefs as they
		// stand when it opens.
		final EditText editText = new EditText(this);
		editText.setText(prefs.getString("default_oneshot_sms_text", 
				this.getString(R.string.dialog_default_sms_dialog_text)));
		defaultSmsDialog.setView(editText);
		
		defaultSmsDialog.setPositiveButton(R.string.button_ok, new SetupWp4SaveSmsTextListener(this, editText));
		defaultSmsDialog.setNegativeButton(R.string.button_cancel, new SetupWp4DismissDialogListener(this));
		defaultSmsDialog.show();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The white-theme flag is read before super.onCreate, because setTheme must come before
		// the views are created.
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    if (prefs.getBoolean("whitetheme", false)) {
            setTheme(R.style.AppThemeWhiteFullscreen);
    	}
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.swizard_layout_p4);
        
        getIntent().getExtras();
        
        addPreferencesFromResource(R.xml.swp4);
        
        nextButton = (ImageButton)findViewById(R.id.button_next);
		nextButton.setHapticFeedbackEnabled(true); 
		nextButton.setOnClickListener(new SetupWp4GoP5Listener(this));
		
		previousButton = (ImageButton)findViewById(R.id.button_previous);
		previousButton.setHapticFeedbackEnabled(true);
		previousButton.setOnClickListener(new SetupWp4GoP3Listener(this));
		
        
		swipeDownPref = (ListPreference) findPreference("swipe_down_pref_l");
		swipeUpPref = (ListPreference) findPreference("swipe_up_pref_l");
		swipeRightPref = (ListPreference) findPreference("swipe_right_pref_l");
		swipeLeftPref = (ListPreference) findPreference("swipe_left_pref_l");
		
		// The initial summaries show the entry label of each stored value, or nothing when the
		// value matches no entry.
		swipeDownPref.setSummary(swipeDownPref.getEntry());
		swipeUpPref.setSummary(swipeUpPref.getEntry());
		swipeRightPref.setSummary(swipeRightPref.getEntry());
		swipeLeftPref.setSummary(swipeLeftPref.getEntry());
		
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		
	}
	
	@Override
	public void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		return true;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		return true;
	}
	
	@Override
    public void onResume() {
        //Register the preference change listener
		prefs.registerOnSharedPreferenceChangeListener(this);
       
        super.onResume();
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		if (key.startsWith("swipe_")) {
			// The changed key is looked up on this screen to read its new value. For example,
			// picking the entry stored as "4" on swipe_up_pref_l opens the dialog first, then the
			// summaries refresh.
			ListPreference p = (ListPreference) findPreference(key);
			if (p.getValue().equals("4")) { //"SMS" action selected
				//Show the default SMS dialog
				showDefaultSmsDialog();
			}
			// All four summaries refresh together, whichever direction changed.
			swipeDownPref.setSummary(swipeDownPref.getEntry());
			swipeUpPref.setSummary(swipeUpPref.getEntry());
			swipeRightPref.setSummary(swipeRightPref.getEntry());
			swipeLeftPref.setSummary(swipeLeftPref.getEntry());
			
		}
		
	}//end onSharedPreferenceChanged()
	
	@Override
    public void onStop(){
       //Unregister the preference change listener
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    } 

}
