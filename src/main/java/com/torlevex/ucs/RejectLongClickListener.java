package com.torlevex.ucs;

import android.content.Intent;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Ends the call. The screen closes when the phone goes idle (see the phone-state receiver).
 */
class RejectLongClickListener implements View.OnLongClickListener {

	final UltimateCallScreenActivity activity;

	RejectLongClickListener(UltimateCallScreenActivity act) {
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
			activity.callRejector.declineCall(activity.appContext);
		}
		return true;
	}
}
