package com.torlevex.ucs.ui.activities;

import android.os.Bundle;

import com.torlevex.ucs.core.PrefsStore;

class DisplayContactsListFacebookSessionListener implements com.a.a.e {
    // Stores the auth token and expiry once the dialog completes
    final DisplayContactsList activity;

    DisplayContactsListFacebookSessionListener(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void a() {
    }

    /**
     * Only this overload acts. It writes both prefs from facebookHelper, then calls
     * downloadFacebookPicture. The other three callbacks are empty.
     */
    @Override
    public void a(Bundle values) {
        PrefsStore.putString("access_token", activity.facebookHelper
                .getFacebook().b());
        PrefsStore.putLong("access_expires", activity.facebookHelper
                .getFacebook().c());
        activity.downloadFacebookPicture();
    }

    @Override
    public void a(com.a.a.b error) {
    }

    @Override
    public void a(com.a.a.f error) {
    }
}
