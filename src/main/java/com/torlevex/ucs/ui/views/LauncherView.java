/*
 * Builds a clickable tile that stacks an icon over a centred label in a vertical, centred layout,
 * and fills both from the layout's attributes. The tile colour is kept in a field and painted as
 * the background. The label colour lives only in the text view.
 */
package com.torlevex.ucs.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlevex.ucs.R;

/**
 * A tile of the main screen: an icon above a label on a coloured square. Icon, label and both
 * colours come from the layout's attributes; the colours can be changed later.
 */
public class LauncherView extends LinearLayout {
	private final ImageView iconView;
	private final TextView labelView;
	private int tileColor;

	public LauncherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);

		iconView = new ImageView(context);
		labelView = new TextView(context);
		labelView.setGravity(Gravity.CENTER);
		addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Read only after both children are added, so the setters below have views to act on; a
		// missing colour attribute falls back to white for the label and dark grey for the tile.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LauncherView);
		iconView.setImageDrawable(a.getDrawable(R.styleable.LauncherView_tileIcon));
		labelView.setText(a.getText(R.styleable.LauncherView_tileLabel));
		setLabelColor(a.getColor(R.styleable.LauncherView_labelColor, Color.WHITE));
		setTileColor(a.getColor(R.styleable.LauncherView_tileColor, Color.DKGRAY));
		a.recycle();
	}

	public int getLabelColor() {
		// No field backs this: it reads the colour the text view currently uses.
		return labelView.getCurrentTextColor();
	}

	public void setLabelColor(int color) {
		labelView.setTextColor(color);
	}

	public int getTileColor() {
		return tileColor;
	}

	/**
	 * The field must change together with the background, or getTileColor would report a colour
	 * the tile no longer shows.
	 */
	public void setTileColor(int color) {
		tileColor = color;
		setBackgroundColor(color);
	}
}
