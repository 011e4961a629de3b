/*
 * Flips the stored whitetheme flag on each tap, reading false when unset, then casts the host
 * activity to Revolution and calls openMainApp so the change shows.
 */
package com.torlevex.ucs.ui.fragments;

import android.view.View;

import com.torlevex.ucs.core.PrefsStore;

class AppThemeClickListener implements View.OnClickListener {
    final ThemesFragment fragment;

    AppThemeClickListener(ThemesFragment themesFragment) {
        this.fragment = themesFragment;
    }

    @Override
    public void onClick(View v) {
        PrefsStore.putBoolean("whitetheme", !PrefsStore.getBoolean("whitetheme", false));
        ((Revolution) this.fragment.getActivity()).openMainApp();
    }
}
