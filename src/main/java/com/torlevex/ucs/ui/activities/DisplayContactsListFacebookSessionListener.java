/*
 * Receives the outcome of a Facebook login dialog for the contact list; only completion has an
 * effect, while cancel and both error callbacks do nothing.
 */
package com.torlevex.ucs.ui.activities;

import android.os.Bundle;

import com.torlevex.ucs.core.PrefsStore;

class DisplayContactsListFacebookSessionListener implements com.facebook.android.Facebook.DialogListener {
    // Stores the auth token and expiry once the dialog completes
    final DisplayContactsList activity;

    DisplayContactsListFacebookSessionListener(
            final DisplayContactsList act) {
        activity = act;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete(Bundle values) {
        // Token and expiry come from the helper's Facebook object, not from the returned bundle,
        // and both are saved before the picture download starts.
        PrefsStore.putString("access_token", activity.facebookHelper
                .getFacebook().getAccessToken());
        PrefsStore.putLong("access_expires", activity.facebookHelper
                .getFacebook().getAccessExpires());
        activity.downloadFacebookPicture();
    }

    @Override
    public void onFacebookError(com.facebook.android.FacebookError error) {
    }

    @Override
    public void onError(com.facebook.android.DialogError error) {
    }
}
