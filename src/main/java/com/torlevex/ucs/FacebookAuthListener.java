package com.torlevex.ucs;

import android.os.Bundle;

/**
 * Keeps the token and expiry of a completed Facebook login, which the picture download reads.
 * Cancel and errors change nothing.
 */
class FacebookAuthListener implements com.facebook.android.Facebook.DialogListener {

	final DisplayContactsDirectFb activity;

	FacebookAuthListener(DisplayContactsDirectFb act) {
		activity = act;
	}

	@Override
	public void onComplete(Bundle values) {
		activity.prefsEditor.putString("access_token", activity.facebookHelper.getFacebook().getAccessToken());
		activity.prefsEditor.putLong("access_expires", activity.facebookHelper.getFacebook().getAccessExpires());
		activity.prefsEditor.commit();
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
