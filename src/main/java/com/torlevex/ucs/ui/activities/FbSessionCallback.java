/*
 * Receives the outcome of a Facebook dialog for DisplayContactsDirectFbS. On success it saves the
 * session's access token and expiry time to preferences, then applies the Facebook photo. Errors
 * and cancel do nothing.
 */
package com.torlevex.ucs.ui.activities;

import android.os.Bundle;

import com.torlevex.ucs.core.PrefsStore;

class FbSessionCallback implements com.facebook.android.Facebook.DialogListener {
    final DisplayContactsDirectFbS activity;
    FbSessionCallback(DisplayContactsDirectFbS activity){
        this.activity = activity;
    }
    @Override
    public void onComplete(Bundle values) {
        // Both values are written before applyFbPhoto runs.
        PrefsStore.putString("access_token", activity.facebookHelper.getFacebook().getAccessToken());
        PrefsStore.putLong("access_expires", activity.facebookHelper.getFacebook().getAccessExpires());
        activity.applyFbPhoto();
    }

    @Override
    public void onFacebookError(com.facebook.android.FacebookError error) {
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(com.facebook.android.DialogError error) {

    }
}
