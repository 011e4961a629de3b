/*
 * First wizard page. It shows a toast, applies the white fullscreen theme when whitetheme is set,
 * loads the welcome layout and the swp1 preferences, keeps the "mode" extra, and hands this
 * activity to SetupWP1NextClickListener for the Next button.
 */
package com.torlevex.ucs;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.Toast;

public class SetupWP1 extends PreferenceActivity {

	String mode;
	ImageButton nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
     	final String str = "apps-portal.example";
		final Toast t1 = Toast.makeText(this,str,Toast.LENGTH_LONG);
		t1.show();
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("whitetheme", false)) {
        	// setTheme must run before super.onCreate to affect the window.
        	setTheme(R.style.AppThemeWhiteFullscreen);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swizard_layout_welcome);
        addPreferencesFromResource(R.xml.swp1);
        
        
		Bundle i = getIntent().getExtras();
		// The launching intent must carry extras, since getExtras is dereferenced directly.
		mode = i.getString("mode");

		nextButton = (ImageButton) findViewById(R.id.button_next);
    	nextButton.setHapticFeedbackEnabled(true);
        nextButton.setOnClickListener(new SetupWP1NextClickListener (this));
        
    }


     
}
