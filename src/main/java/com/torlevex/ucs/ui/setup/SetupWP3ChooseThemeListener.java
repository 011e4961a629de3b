package com.torlevex.ucs.ui.setup;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * "Find themes" button of the theme page: opens the store's search for theme packs
 * (packages named com.ucs.theme*), as the Themes tab's download tile does.
 */
class SetupWP3ChooseThemeListener implements View.OnClickListener{
	final SetupWP3 activity;
	
	SetupWP3ChooseThemeListener(SetupWP3 activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://search?q=com.ucs.theme"));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no app on this device can open the store link
		}
	}

}
