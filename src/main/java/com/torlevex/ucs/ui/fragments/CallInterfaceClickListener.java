/*
 * Opens the screen registered for the com.torlevex.ucs.mci action from the themes tab, with no
 * extras, so unlike the call theme and defaults listeners it passes no mode.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

class CallInterfaceClickListener implements View.OnClickListener {
    final ThemesFragment fragment;

    CallInterfaceClickListener(ThemesFragment themesFragment) {
        this.fragment = themesFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.startActivity(new Intent("com.torlevex.ucs.mci"));
    }
}
