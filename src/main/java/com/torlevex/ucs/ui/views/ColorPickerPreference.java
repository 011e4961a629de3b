package com.torlevex.ucs.ui.views;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference that lets the user pick a colour with four sliders (alpha, red, green, blue) and
 * stores it as an int under its key. The summary shows the stored colour as #AARRGGBB.
 */
public class ColorPickerPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private int color = 0;
	private SeekBar[] channels;
	private View swatch;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The colour as "#AARRGGBB". */
	public static String convertToARGB(int color) {
		return String.format("#%08X", color);
	}

	/** Runs only when a colour is stored (there is no default value): the summary shows it. */
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		color = getPersistedInt(color);
		setSummary(convertToARGB(color));
	}

	/** The swatch on top shows the colour the sliders make; channel i holds bits 24-8i..31-8i. */
	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		swatch = new View(getContext());
		swatch.setMinimumHeight(96);
		swatch.setBackgroundColor(color);
		layout.addView(swatch);
		channels = new SeekBar[4];
		for (int i = 0; i < 4; i++) {
			channels[i] = new SeekBar(getContext());
			channels[i].setMax(255);
			channels[i].setProgress((color >>> (24 - 8 * i)) & 0xFF);
			channels[i].setOnSeekBarChangeListener(this);
			layout.addView(channels[i]);
		}
		return layout;
	}

	private int pickedColor() {
		int picked = 0;
		for (int i = 0; i < 4; i++) picked |= channels[i].getProgress() << (24 - 8 * i);
		return picked;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		swatch.setBackgroundColor(pickedColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/** OK stores the picked colour if the change listener accepts it. */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			int picked = pickedColor();
			if (callChangeListener(picked)) {
				color = picked;
				persistInt(picked);
				setSummary(convertToARGB(color));
			}
		}
	}
}
