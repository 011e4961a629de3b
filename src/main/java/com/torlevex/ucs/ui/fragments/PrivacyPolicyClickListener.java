package com.torlevex.ucs.ui.fragments;

import android.app.AlertDialog;
import android.view.View;

import com.torlevex.ucs.R;

/**
 * Shows the privacy policy in a dialog, as the tips tile shows the tips.
 */
class PrivacyPolicyClickListener implements View.OnClickListener {
	final SettingsFragment fragment;

	PrivacyPolicyClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder policyDialog = new AlertDialog.Builder(fragment.getActivity());
		policyDialog.setTitle(R.string.privacy_policy_title);
		policyDialog.setMessage(R.string.privacy_policy);
		policyDialog.setPositiveButton("Ok", null);
		policyDialog.create().show();
	}
}
