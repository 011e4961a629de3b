package com.torlevex.ucs.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * The root of the call screens' overlay windows. Back leaves the overlay: its action listener is
 * told.
 */
public class CallWindowView extends RelativeLayout {
	private ActionListener actionListener;

	public CallWindowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && actionListener != null) {
			actionListener.onAction();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
