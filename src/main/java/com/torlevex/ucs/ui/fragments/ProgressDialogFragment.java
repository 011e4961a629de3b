package com.torlevex.ucs.ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;

/**
 * A progress dialog the user cannot dismiss. newInstance puts title, message and style into a
 * Bundle, and onCreateDialog reads them back by the same keys.
 */
public class ProgressDialogFragment extends DialogFragment {
	/**
	 * Null until onCreateDialog builds the dialog, so setProgress and setMax calls made before that are
	 * ignored.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * title is a string resource id; style goes straight to ProgressDialog.setProgressStyle.
	 */
	public static ProgressDialogFragment newInstance(int title, CharSequence message, int style) {
		
		ProgressDialogFragment frag = new ProgressDialogFragment();
		Bundle args = new Bundle();
		
		args.putInt("title", title);
		args.putCharSequence("message", message);
		args.putInt("style", style);

		frag.setArguments(args);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");
		int style = getArguments().getInt("style");
		CharSequence msg = getArguments().getCharSequence("message");

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(title);
		// Outside touches, cancel and the back key (see ProgressKeyListener) all leave it open.
		// The screen stays on while it is shown.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(false);

		progressDialog.setProgressStyle(style);
		ProgressKeyListener progressKeyListener = new ProgressKeyListener( this );
		progressDialog.setOnKeyListener(progressKeyListener);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		return progressDialog;
	}

	public void setProgress(int progress) {
		if (progressDialog != null) {
			progressDialog.setProgress(progress);
		}
	}

	public void setMax(int max) {
		if (progressDialog != null) {
			progressDialog.setMax(max);
		}
	}
}
