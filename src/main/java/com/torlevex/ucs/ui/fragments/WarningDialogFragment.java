/*
 * Shows an alert stating that a feature is for licensed users only. newInstance passes no
 * arguments because the title and text are fixed string resources, and the OK button gets a
 * WarningDismissListener bound to this fragment.
 */
package com.torlevex.ucs.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.torlevex.ucs.R;

public class WarningDialogFragment extends DialogFragment {
	public static WarningDialogFragment newInstance() {
		WarningDialogFragment frag = new WarningDialogFragment();

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.warning_licensed_only_title)
				.setMessage(R.string.warning_licensed_only_text)
				.setPositiveButton(R.string.button_ok, new WarningDismissListener(this))
				.create();
	}
}
