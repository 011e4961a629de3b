package com.torlevex.ucs;

import android.view.View;

import com.torlevex.ucs.core.PrefsStore;

/**
 * A plain click on the answer button does what its long click does, unless "button_longpress" is
 * set: then only a long press acts.
 */
class AnswerClickListener implements View.OnClickListener {

	final UltimateCallScreenActivity activity;

	AnswerClickListener(UltimateCallScreenActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View view) {
		if (!PrefsStore.getBoolean("button_longpress", false)) {
			view.performLongClick();
		}
	}
}
