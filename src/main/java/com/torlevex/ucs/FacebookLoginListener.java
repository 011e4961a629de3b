package com.torlevex.ucs;

import android.os.Bundle;

/**
 * Keeps the token and expiry of a completed Facebook login, where the picture downloads read
 * them. Cancel and errors change nothing.
 */
class FacebookLoginListener implements com.a.a.e {

	final FacebookPrefs owner;

	FacebookLoginListener(FacebookPrefs prefs) {
		owner = prefs;
	}

	@Override
	public void a(Bundle values) {
		owner.prefsEditor.putString("access_token", owner.facebookManager.getFacebook().b());
		owner.prefsEditor.putLong("access_expires", owner.facebookManager.getFacebook().c());
		owner.prefsEditor.commit();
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
