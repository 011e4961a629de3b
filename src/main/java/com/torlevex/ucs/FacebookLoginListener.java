package com.torlevex.ucs;

import android.os.Bundle;

/**
 * Keeps the token and expiry of a completed Facebook login, where the picture downloads read
 * them. Cancel and errors change nothing.
 */
class FacebookLoginListener implements com.facebook.android.Facebook.DialogListener {

	final FacebookPrefs owner;

	FacebookLoginListener(FacebookPrefs prefs) {
		owner = prefs;
	}

	@Override
	public void onComplete(Bundle values) {
		owner.prefsEditor.putString("access_token", owner.facebookManager.getFacebook().getAccessToken());
		owner.prefsEditor.putLong("access_expires", owner.facebookManager.getFacebook().getAccessExpires());
		owner.prefsEditor.commit();
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onFacebookError(com.facebook.android.FacebookError error) {
	}

	@Override
	public void onError(com.facebook.android.DialogError error) {
	}
}
