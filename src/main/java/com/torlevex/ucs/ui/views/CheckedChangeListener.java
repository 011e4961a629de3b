package com.torlevex.ucs.ui.views;

/**
 * Told when a CheckBoxView is toggled by a click.
 */
public interface CheckedChangeListener {
	void onCheckedChanged(boolean isChecked);
}
