/*
 * Final wizard page. It applies the white theme when the whitetheme preference is set, shows the
 * finish layout and wires three buttons: next closes the wizard, previous returns to page 7, and
 * the manager button opens the contact list.
 */
package com.torlevex.ucs.ui.setup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import com.torlevex.ucs.R;

public class SetupWP8 extends Activity {

	ImageButton nextButton;
	ImageButton previousButton;
	ImageButton managerButton;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The theme is set before super.onCreate so the layout inflates with it.
		if (preferences.getBoolean("whitetheme", false))
			setTheme(R.style.AppThemeWhiteFullscreen);

		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.swizard_layout_finish);
		getIntent().getExtras();
	
		
		nextButton=(ImageButton)findViewById(R.id.button_next);
		nextButton.setHapticFeedbackEnabled(true);
		nextButton.setOnClickListener(new SetupWp8FinishListener(this));

		previousButton=(ImageButton)findViewById(R.id.button_previous);
		previousButton.setHapticFeedbackEnabled(true);
		previousButton.setOnClickListener(new SetupWp8GoP7Listener(this));
		
		managerButton=(ImageButton)findViewById(R.id.button_c_manager);
		managerButton.setHapticFeedbackEnabled(true);
		managerButton.setOnClickListener(new SetupWp8OpenContactsListener(this));
	}

}
