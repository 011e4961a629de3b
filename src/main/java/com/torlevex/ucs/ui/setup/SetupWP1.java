/*
 * Shows the setup wizard's welcome page. It adds the swp1 preferences under the welcome layout and
 * wires the next button to a listener built with this activity.
 */
package com.torlevex.ucs.ui.setup;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.ImageButton;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.PrefsStore;

public class SetupWP1 extends PreferenceActivity{
	
	ImageButton nextButton;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that the activity's views are built with
		// it.
		PrefsStore.applyTheme(this);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.swizard_layout_welcome);
        
        addPreferencesFromResource(R.xml.swp1);
        
        nextButton = (ImageButton)findViewById(R.id.button_next);
		nextButton.setHapticFeedbackEnabled(true); 
		nextButton.setOnClickListener(new SetupWp1GoP11Listener(this));
	}
}
