/*
 * Settings screen for the in-call button style, combining a preview image with a preference list.
 * The button_type value, stored as a string index from 0 to 4, selects the preview drawable and
 * the customisation entries shown under the mci_customize_buttons category. onCreate does this
 * once, and the change listener repeats it whenever button_type changes. List summaries show each
 * list's current entry. Changes to button type, invert, ring-action or HUD keys call
 * ContactUtils.startSlaveService. The listener is registered in onCreate and onResume and removed
 * in onStop and onDestroy.
 */
package com.torlevex.ucs.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;

public class Mci extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	SharedPreferences prefs;
	ImageView previewImage;
	ListPreference buttonTypePref;
	CheckBoxPreference invertButtonsPref;
	CheckBoxPreference invertSlidingTabPref;
	CheckBoxPreference invertRotaryPref;
	ListPreference ringActionsUpPref;
	ListPreference ringActionsDownPref;
	ListPreference ringActionsLeftPref;
	ListPreference ringActionsRightPref;
	ListPreference hudPositionPref;
	Context context;

	/**
	 * An index outside 0 to 4 leaves the current preview image unchanged.
	 */
	private void setPreviewForButtonType(int buttonTypePref) {
		switch (buttonTypePref) {
		case 0: // standard_buttons
			previewImage.setBackgroundResource(R.drawable.preview_buttons);
			break;
		case 1: // sliding_tab
			previewImage.setBackgroundResource(R.drawable.preview_tab);
			break;
		case 2: // rotary
			previewImage.setBackgroundResource(R.drawable.preview_rotary);
			break;
		case 3: // ring
			previewImage.setBackgroundResource(R.drawable.preview_ring);
			break;
		case 4: // hud
			previewImage.setBackgroundResource(R.drawable.preview_hud);
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the category from scratch: removeAll, then only the entries for the chosen type are
	 * added. Removed preferences stay reachable through the fields, so onCreate must look them all
	 * up before the first call here. For index 3 the four ring lists are added in left, right, up,
	 * down order; an unknown index leaves the category empty.
	 */
	private void updateButtonCategory(int buttonTypePref) {
		PreferenceCategory someCategory = (PreferenceCategory) findPreference("mci_customize_buttons");
		someCategory.removeAll(); // first empty existing ones
		switch (buttonTypePref) {
		case 0: // standard_buttons
			someCategory.addPreference(invertButtonsPref);
			break;
		case 1: // sliding_tab
			someCategory.addPreference(invertSlidingTabPref);
			break;
		case 2: // rotary
			someCategory.addPreference(invertRotaryPref);
			break;
		case 3: // ring
			someCategory.addPreference(ringActionsLeftPref);
			someCategory.addPreference(ringActionsRightPref);
			someCategory.addPreference(ringActionsUpPref);
			someCategory.addPreference(ringActionsDownPref);
			break;
		case 4: // hud
			someCategory.addPreference(hudPositionPref);
			break;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	// The theme is applied before super.onCreate so the activity's views use it.
    	if (prefs.getBoolean("whitetheme", false)) this.setTheme(R.style.AppThemeWhite);
    	
		super.onCreate(icicle);
		context = (Context)this;

		// The custom layout puts the preview image next to the list. As a PreferenceActivity
		// layout, it has to contain the list view that the activity fills with preferences.
		setContentView(R.layout.mixed_prefs);
		previewImage = (ImageView) findViewById(R.id.preview);
		
		//Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.mci_prefs);
				
		// get the custom preferences
		buttonTypePref = (ListPreference) findPreference("button_type");
		hudPositionPref = (ListPreference) findPreference("hud_position");
		// getEntry gives the display label of the current choice, so each list summary reads as
		// text rather than as the stored value.
		buttonTypePref.setSummary(buttonTypePref.getEntry());
		invertButtonsPref = (CheckBoxPreference) findPreference("mci_invert_buttons");
		invertSlidingTabPref = (CheckBoxPreference) findPreference("mci_invert_sliding_tab");
		invertRotaryPref = (CheckBoxPreference) findPreference("mci_invert_rotary");
		ringActionsLeftPref = (ListPreference) findPreference("ring_actions_left");
		ringActionsRightPref = (ListPreference) findPreference("ring_actions_right");
		ringActionsUpPref = (ListPreference) findPreference("ring_actions_up");
		ringActionsDownPref = (ListPreference) findPreference("ring_actions_down");
		ringActionsLeftPref.setSummary(ringActionsLeftPref.getEntry());
		ringActionsRightPref.setSummary(ringActionsRightPref.getEntry());
		ringActionsUpPref.setSummary(ringActionsUpPref.getEntry());
		ringActionsDownPref.setSummary(ringActionsDownPref.getEntry());	
		hudPositionPref.setSummary(hudPositionPref.getEntry());

		prefs.registerOnSharedPreferenceChangeListener(this);

		// initialise preview icon
		int buttonTypeIndex = Integer.valueOf(prefs.getString("button_type", "4"));
		setPreviewForButtonType(buttonTypeIndex);

		// set up click handler
		previewImage.setClickable(true);
		// Clicks on the preview go to MciClickListener, which is given this activity.
		previewImage.setOnClickListener(new MciClickListener(this));

		//set up preferences visibility and order
		 updateButtonCategory(buttonTypeIndex);
	}

	@Override
	public void onDestroy() {
		if (prefs != null) prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference arg0, Object arg1) {

		return false;
	}

	@Override
	public void onResume() {
		if (prefs != null) prefs.registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		/* set values for list preferences */
		if (key.startsWith("button_type")) {
			buttonTypePref.setSummary(buttonTypePref.getEntry());
			// The field prefs is the store this listener is registered on, so it holds the value
			// that just changed.
			int buttonTypeIndex = Integer.valueOf(prefs.getString("button_type", "4"));
			setPreviewForButtonType(buttonTypeIndex);
			updateButtonCategory(buttonTypeIndex);

			ContactUtils.startSlaveService(context);
		}
		// The "mci_invert" prefix covers all three invert checkboxes.
		if (key.startsWith("mci_invert")) {
			ContactUtils.startSlaveService(context);
		}
		// if  key has changed, just refresh UI to reflect changed summary
		if (key.startsWith("ring_actions_")) {
			// Any ring_actions_ key refreshes all four summaries, whichever one changed.
			ringActionsLeftPref.setSummary(ringActionsLeftPref.getEntry());
			ringActionsRightPref.setSummary(ringActionsRightPref.getEntry());
			ringActionsUpPref.setSummary(ringActionsUpPref.getEntry());
			ringActionsDownPref.setSummary(ringActionsDownPref.getEntry());
			ContactUtils.startSlaveService(context);
		}
		if (key.startsWith("hud_position")) {	
			hudPositionPref.setSummary(hudPositionPref.getEntry());
			ContactUtils.startSlaveService(context);
		}
	}

	@Override
	public void onStop() {
		if (prefs != null) prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}
}
