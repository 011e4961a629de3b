package com.torlevex.ucs;

import android.os.Bundle;

/**
 * Keeps the token and expiry of a completed Facebook login, which the picture download reads.
 * Cancel and errors change nothing.
 */
class FacebookAuthListener implements com.a.a.e {

	final DisplayContactsDirectFb activity;

	FacebookAuthListener(DisplayContactsDirectFb act) {
		activity = act;
	}

	@Override
	public void a(Bundle values) {
		activity.prefsEditor.putString("access_token", activity.facebookHelper.getFacebook().b());
		activity.prefsEditor.putLong("access_expires", activity.facebookHelper.getFacebook().c());
		activity.prefsEditor.commit();
	}

	@Override
	public void a() {
	}

	@Override
	public void a(com.a.a.b error) {
	}

	@Override
	public void a(com.a.a.f error) {
	}
}
