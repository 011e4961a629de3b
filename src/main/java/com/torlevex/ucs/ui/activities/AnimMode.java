/*
 * Shows the fixed list of animation mode names as a single-choice list and checks the entry whose
 * position is stored under "ucs_anim_mode", or the first entry if nothing is stored. Item clicks
 * go to AnimModeItemListener, which is given this activity.
 */
package com.torlevex.ucs.ui.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.PrefsStore;

/**
 * The activity that lets the user pick an animation mode.
 */
public class AnimMode extends ListActivity {
    /**
     * The list view object that will be displaying the modes.
     */
    ListView listView;

    /**
     * The list of animation modes.
     */
    String[] modes = new String[] { "Standard", "Tablet", "Cube In",
            "Cube Out", "Flip Vertical", "Flip Horizontal", "Stack", "Zoom In",
            "Zoom Out", "Rotate Up", "Rotate Down", "Accordion" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before the content view is inflated so the list is styled with it.
        PrefsStore.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.animmode_layout);
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice,
                android.R.id.text1, modes));

        listView = getListView();

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The stored value is used as a list position, so it is read twice to both scroll to and
        // check that row.
        listView.setSelection(PrefsStore.getInteger(
                "ucs_anim_mode", 0));
        listView.setItemChecked(
                PrefsStore.getInteger("ucs_anim_mode", 0), true);
        listView.setOnItemClickListener(new AnimModeItemListener(this));
    }
}
