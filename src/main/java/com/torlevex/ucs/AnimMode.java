/*
 * Shows a single-choice list of fixed animation names and preselects the index stored under
 * "ucs_anim_mode", defaulting to 0. The white theme is applied before the layout is created. Item
 * clicks go to an AnimModeClickListener that is given this activity.
 */
package com.torlevex.ucs;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Activity to let the user choose the animation mode
 */
public class AnimMode extends ListActivity {

	/**
	 * The list position is the value kept in "ucs_anim_mode", so reordering these names changes
	 * what each stored index selects.
	 */
	String[] animationNames = { "Standard", "Tablet", "Cube In", "Cube Out",
			"Flip Vertical", "Flip Horizontal", "Stack", "Zoom In", "Zoom Out",
			"Rotate Up", "Rotate Down", "Accordion", };

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The theme has to be set before super.onCreate and setContentView, because views inflated
		// afterwards keep the theme they were built with.
		if (prefs.getBoolean("whitetheme", false) == true) {
			setTheme(R.style.AppThemeWhite);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.animmode_layout);

		prefsEditor = prefs.edit();

		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice,
				android.R.id.text1, animationNames));

		listView = getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Scrolls to the saved index and checks it. An index of 0, the default, highlights
		// "Standard".
		listView.setSelection(prefs.getInt("ucs_anim_mode", 0));
		listView.setItemChecked(prefs.getInt("ucs_anim_mode", 0), true);

		listView.setOnItemClickListener(new AnimModeClickListener(this));

	}

}
