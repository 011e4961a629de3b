package com.torlevex.ucs;

import android.content.Intent;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.torlevex.ucs.core.PrefsStore;

/**
 * A plain click on the reject button does what its long click does, unless "button_longpress" is
 * set: then only a long press acts.
 */
class RejectClickListener implements View.OnClickListener {

	final UltimateCallScreenActivity activity;

	RejectClickListener(UltimateCallScreenActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View view) {
		if (!PrefsStore.getBoolean("button_longpress", false)) {
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			// Checks once itself rather than through the long click; a failed check opens the
			// licence's market page instead.
			if (!activity.verifySignature(activity.appContext)) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.torlevex.ucshdlicense"));
				activity.startActivity(goToMarket);
			} else {
				activity.callRejector.declineCall(activity.appContext);
			}
		}
	}
}
