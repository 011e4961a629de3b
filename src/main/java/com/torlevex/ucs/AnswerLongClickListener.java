package com.torlevex.ucs;

import android.content.Intent;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Answers the ringing call through the headset hook. The screen turns into a hang-up screen when
 * the phone goes off hook (see PhoneStateReceiver).
 */
class AnswerLongClickListener implements View.OnLongClickListener {

	final UltimateCallScreenActivity activity;

	AnswerLongClickListener(UltimateCallScreenActivity act) {
		activity = act;
	}

	@Override
	public boolean onLongClick(View view) {
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		// A failed signing check opens the licence's market page instead.
		if (!activity.verifySignature(activity.appContext)) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.torlevex.ucshdlicense"));
			activity.startActivity(goToMarket);
		} else {
			activity.callRejector.pressHeadsetHook(activity.appContext);
		}
		return true;
	}
}
