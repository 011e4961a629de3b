package com.torlevex.ucs.ui.activities;

import android.os.Bundle;

import com.torlevex.ucs.core.PrefsStore;

class FbSessionCallback implements com.a.a.e {
    final DisplayContactsDirectFbS activity;
    FbSessionCallback(DisplayContactsDirectFbS activity){
        this.activity = activity;
    }
    @Override
    public void a(Bundle values) {
        PrefsStore.putString("access_token", activity.facebookHelper.getFacebook().b());
        PrefsStore.putLong("access_expires", activity.facebookHelper.getFacebook().c());
        activity.applyFbPhoto();
    }

    @Override
    public void a(com.a.a.b error) {
    }

    @Override
    public void a() {

    }

    @Override
    public void a(com.a.a.f error) {

    }
}
