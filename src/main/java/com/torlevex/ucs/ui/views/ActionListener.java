package com.torlevex.ucs.ui.views;

/**
 * Told when the user leaves a {@link CallWindowView} with Back.
 */
public interface ActionListener {
	void onAction();
}
