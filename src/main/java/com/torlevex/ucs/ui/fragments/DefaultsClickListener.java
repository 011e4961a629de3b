/*
 * Opens the defaults screen from the themes tab, passing the themes mode as a string extra.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Intent;
import android.view.View;

class DefaultsClickListener implements View.OnClickListener {
    final ThemesFragment fragment;

    DefaultsClickListener(ThemesFragment themesFragment) {
        this.fragment = themesFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("com.torlevex.ucs.defaults");
        // Concatenation gives "3" when licensed and "0" otherwise, the same text form the call,
        // privacy and phone syncer listeners send.
        intent.putExtra("mode", "" + ThemesFragment.mode);
        this.fragment.startActivity(intent);
    }
}
