/*
 * Custom layout that inflates R.layout.pluginview_layout into itself and fills its icon, status,
 * title and summary views from styled attributes. A view whose attribute is missing stays as the
 * layout defines it. After construction only the status image can change, through setStatusIcon or
 * setStatusDrawable.
 */
package com.torlevex.ucs.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.StyleableAttrs;

public class PluginView extends RelativeLayout {
	private LayoutInflater inflater;

	private Drawable iconDrawable = null;
	private ImageView iconView = null;

	private Drawable statusDrawable = null;
	private ImageView statusView = null;

	private CharSequence titleText = null;
	private TextView titleView = null;

	private CharSequence summaryText = null;
	private TextView summaryView = null;

	public PluginView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PluginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view lets the findViewById calls below find the inflated children.
		inflater.inflate(R.layout.pluginview_layout, this, true);

		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableAttrs.dimenAttrs, defStyle, 0);
		// StyleableAttrs.dimenAttrs indices used here are 0 for icon, 4 for status, 1 for title and 2
		// for summary.
		iconDrawable = a.getDrawable(0);
		statusDrawable = a.getDrawable(4);
		
		titleText = a.getText(1);
		summaryText = a.getText(2);		

		iconView = (ImageView) findViewById(R.id.icon);
		statusView = (ImageView) findViewById(R.id.status);
		
		if (iconDrawable != null) {
			iconView.setImageDrawable(iconDrawable);
		}
		
		titleView = (TextView) findViewById(R.id.title);
		
		if (titleText != null) {
			titleView.setText(titleText);
		}
		
		summaryView = (TextView) findViewById(R.id.summary);
		
		if (summaryText != null) {
			summaryView.setText(summaryText);
		}
		
		if (statusDrawable != null) {
			statusView.setImageDrawable(statusDrawable);
		}
		
		// Recycled only after every value is read, since the TypedArray cannot be used afterwards.
		a.recycle();
	}

	/**
	 * Loads the drawable by resource id through the given context, then hands it to
	 * setStatusDrawable.
	 */
	public void setStatusIcon(Context context, int resource) {
		setStatusDrawable(context.getResources().getDrawable(resource));
	}

	/**
	 * A null drawable is ignored and the current status image stays.
	 */
	public void setStatusDrawable(Drawable status) {
		if (status != null && statusView != null) {
			statusDrawable = status;
			statusView.setImageDrawable(statusDrawable);
		}
	}
}
