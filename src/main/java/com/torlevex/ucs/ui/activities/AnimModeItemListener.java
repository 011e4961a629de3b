/*
 * Saves the position of the tapped list row as the ucs_anim_mode integer preference, then returns
 * RESULT_OK and closes the AnimMode activity that owns the list.
 */
package com.torlevex.ucs.ui.activities;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.torlevex.ucs.core.PrefsStore;

class AnimModeItemListener implements AdapterView.OnItemClickListener {
    final AnimMode activity;
    AnimModeItemListener(AnimMode activity){
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView parent, View v, int position,
                            long id) {

        // The raw row index is what gets stored, so the order of rows in the list decides the
        // value each mode maps to.
        PrefsStore.putInteger("ucs_anim_mode",position);
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
}
