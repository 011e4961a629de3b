/*
 * Dialog click handler that stores the EditText's current text in SetupWP4's prefs under
 * default_oneshot_sms_text, for any button index it receives.
 */
package com.torlevex.ucs.ui.setup;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

class SetupWp4SaveSmsTextListener implements DialogInterface.OnClickListener{

	final SetupWP4 activity;
	final EditText input;
	SetupWp4SaveSmsTextListener(SetupWP4 activity, EditText input){
		this.activity = activity;
		this.input = input;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Empty input is still saved, as an empty default_oneshot_sms_text.
		String value = input.getText().toString();
		final SharedPreferences.Editor edit = activity.prefs.edit();
		edit.putString("default_oneshot_sms_text", value);
		// commit writes synchronously, so the text is stored before the dialog callback returns.
		edit.commit();
	}


}
