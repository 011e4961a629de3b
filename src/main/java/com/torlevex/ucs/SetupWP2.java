/*
 * Wizard page for choosing the incoming-call control style. The "button_type" preference is an
 * integer stored as a string, and showPreview maps it to a preview image. The page hides the
 * standard preference list and relies on the preview image, plus Next and Previous buttons wired
 * to listener objects. When button_type changes, the shared-preference listener updates the
 * summary and preview and asks CallNotifier to reload its settings.
 */
package com.torlevex.ucs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

public class SetupWP2 extends PreferenceActivity implements
	SharedPreferences.OnSharedPreferenceChangeListener,
	Preference.OnPreferenceChangeListener,
	Preference.OnPreferenceClickListener {
		ImageView previewView;
		ListPreference buttonTypePref;
		SharedPreferences prefs;
		ImageButton nextButton;	
		ImageButton previousButton;	
		String mode;
		Context context;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            if (prefs.getBoolean("whitetheme", false))
            	setTheme(R.style.AppThemeWhiteFullscreen);        	
            super.onCreate(savedInstanceState);        
            setContentView(R.layout.swizard_layout_p2);
            
            Bundle i = getIntent().getExtras();
            // The launching intent must carry extras with a "mode" string.
            mode = i.getString("mode");
            // Kept so listener callbacks can pass an activity Context to
            // CallNotifier.reloadSettings.
            context = this;
   
			previewView = (ImageView) findViewById(R.id.preview);
            // Preferences are added after setContentView so the layout's android.R.id.list view
            // hosts them.
            addPreferencesFromResource(R.xml.mci_simple_prefs);            
            
            buttonTypePref = (ListPreference) findPreference("button_type");
			buttonTypePref.setSummary(buttonTypePref.getEntry());
        	ListView v = (ListView)findViewById(android.R.id.list);
        	// The preference list is hidden, so the only visible controls are the preview image
        	// and the navigation buttons.
        	v.setVisibility(View.GONE);
        	
    		nextButton = (ImageButton) findViewById(R.id.button_next);
        	nextButton.setHapticFeedbackEnabled(true);
            nextButton.setOnClickListener(new SetupWP2NextClickListener (this));
            
            previousButton = (ImageButton) findViewById(R.id.button_previous);
            previousButton.setHapticFeedbackEnabled(true);
            previousButton.setOnClickListener(new SetupWP2PreviousClickListener (this));            
            
            prefs.registerOnSharedPreferenceChangeListener(this);
            
            // button_type defaults to "4", which shows the HUD preview. A stored value that is not
            // a number would make Integer.valueOf throw.
            showPreview(Integer.valueOf(prefs.getString("button_type", "4")));
            previewView.setClickable(true);
            previewView.setOnClickListener(new SetupWP2PreviewClickListener (this));             	
        }
        
	@Override
	public void onDestroy() {
		// These null checks guard the case where onCreate did not get as far as assigning prefs.
		if(prefs != null)
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	@Override
	public void onResume() {
		if(prefs != null)
			prefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,	String key) {
		// startsWith also matches any longer key beginning with button_type.
		if (key.startsWith("button_type")) {
			buttonTypePref.setSummary(buttonTypePref.getEntry());
			showPreview(Integer.valueOf(prefs.getString("button_type", "4")));
			// The running notifier rereads its settings so the new control style takes effect
			// without a restart.
			CallNotifier.getInstance().reloadSettings(context);
		}
	}

	@Override
	public void onStop() {
		if(prefs != null)
			prefs.unregisterOnSharedPreferenceChangeListener(this); 
		super.onStop();
	}
	
	/**
	 * Values 0 to 4 select the buttons, tab, rotary, ring and HUD previews. Any other value leaves
	 * the current background unchanged.
	 */
	private void showPreview(int mode) {
		switch(mode) {
			case 0:
				previewView.setBackgroundResource(R.drawable.preview_buttons);
				break;
			case 1:
				previewView.setBackgroundResource(R.drawable.preview_tab);
				break;
			case 2:
				previewView.setBackgroundResource(R.drawable.preview_rotary);
				break;
			case 3:
				previewView.setBackgroundResource(R.drawable.preview_ring);
				break;
			case 4:
				previewView.setBackgroundResource(R.drawable.preview_hud);
				break;
		}
	}
}
