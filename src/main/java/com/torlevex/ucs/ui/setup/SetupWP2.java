/*
 * Setup wizard page for choosing the in-call button style. The preference list from
 * mci_simple_prefs is loaded but hidden; an image previews the style stored under button_type
 * instead. Tapping the image hands this activity to SetupWp2ShowMciPrefsListener. When button_type
 * changes, onSharedPreferenceChanged refreshes the summary and preview and calls
 * ContactUtils.startSlaveService. The listener is registered in onCreate and onResume and removed
 * in onStop and onDestroy, where a null check on prefs guards the removal.
 */
package com.torlevex.ucs.ui.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;

@SuppressWarnings("deprecation")
public class SetupWP2 extends PreferenceActivity 
implements OnSharedPreferenceChangeListener, OnPreferenceChangeListener,
OnPreferenceClickListener {

	ImageView previewImage;
	ListPreference buttonTypePref;
	SharedPreferences prefs;
	ImageButton nextButton;
	ImageButton previousButton;
	Context settingsContext;
	
	/**
	 * Maps the button_type index to a preview drawable, from 0 (buttons) to 4 (hud); any other
	 * number leaves the current background unchanged.
	 */
	private void showPreview(int selectedValue) {
		switch (selectedValue) {
		case 0: 
			previewImage.setBackgroundResource(R.drawable.preview_buttons);
			break;
		case 1:
			previewImage.setBackgroundResource(R.drawable.preview_tab);
			break;
		case 2: 
			previewImage.setBackgroundResource(R.drawable.preview_rotary);
			break;
		case 3: 
			previewImage.setBackgroundResource(R.drawable.preview_ring);
			break;
		case 4: 
			previewImage.setBackgroundResource(R.drawable.preview_hud);
			break;
		}
		
	}//showPreview
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    if (prefs.getBoolean("whitetheme", false)) {
            setTheme(R.style.AppThemeWhiteFullscreen);
    	}
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.swizard_layout_p2);
        
        getIntent().getExtras();
        
        // Kept so that the change callback can pass this activity to
        // ContactUtils.startSlaveService.
        settingsContext = this;
        previewImage = (ImageView) findViewById(R.id.preview);
        
        
        addPreferencesFromResource(R.xml.mci_simple_prefs);
        
        
        buttonTypePref = (ListPreference) findPreference("button_type");
        buttonTypePref.setSummary(buttonTypePref.getEntry());
        
        // Hides the framework preference list, so the page shows only the preview image and the
        // navigation buttons.
        ListView list = (ListView) findViewById(android.R.id.list); 
        list.setVisibility(View.GONE);

        
        nextButton = (ImageButton)findViewById(R.id.button_next);
		nextButton.setHapticFeedbackEnabled(true); 
		nextButton.setOnClickListener(new SetupWp2GoP3Listener(this));
		
		previousButton = (ImageButton)findViewById(R.id.button_previous);
		previousButton.setHapticFeedbackEnabled(true);
		previousButton.setOnClickListener(new SetupWp2GoP11Listener(this));     
       
		
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		// The stored value is a string that Integer.valueOf turns into the switch index. With
		// nothing stored, the default "4" selects the hud preview.
		showPreview(Integer.valueOf( 
				prefs.getString("button_type", "4")));
		
		previewImage.setClickable(true);
		previewImage.setOnClickListener(new SetupWp2ShowMciPrefsListener(this));
        
	}
	
	@Override
	public void onDestroy() {
		if (prefs != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}
		super.onDestroy();
	}
	
	/**
	 * Nothing in this class attaches itself as a preference change or click listener, so these
	 * return values are not consulted here.
	 */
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
        //Register the preference change listener
		if (prefs != null) {
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
        super.onResume();
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		// startsWith matches button_type itself and also any longer key that begins with it.
		if (key.startsWith("button_type")) {
			buttonTypePref.setSummary(buttonTypePref.getEntry());
			showPreview(Integer.valueOf( 
					prefs.getString("button_type", "4")));
			ContactUtils.startSlaveService(settingsContext);
		}
		
	}//end onSharedPreferenceChanged()
	
	@Override
    public void onStop(){
       //Unregister the preference change listener
		if (prefs != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}
        super.onStop();
    } 

}
