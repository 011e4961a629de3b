/*
 * Preference row drawn with plugin_layout that carries two images, an icon and a status badge,
 * both read from styled attributes when the row is constructed. onBindView copies whichever
 * drawables are non-null into the row's icon and status ImageViews. setStatusIcon replaces the
 * badge and requests a rebind. setIcon changes the icon image in place on a row that is already
 * bound.
 */
package com.torlevex.ucs.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.StyleableAttrs;

/**
 * 
 * A preference UI for Plugin Viewer
 * 
 */
public class PluginPreference extends Preference {
	/**
	 * Read from index 0 of StyleableAttrs.tabAttrs; stays null when the attribute is not given.
	 */
	private Drawable iconDrawable;
	private Drawable statusDrawable;
	/**
	 * The last row view whose icon was set in onBindView; setIcon writes through it so that no
	 * rebind is needed.
	 */
	private View boundView;

	public PluginPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PluginPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.plugin_layout);

		// Indexes 0 and 1 follow the order of StyleableAttrs.tabAttrs, and recycle must come after
		// both reads because the array is not usable once recycled.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.tabAttrs, defStyle, 0);
		iconDrawable = a.getDrawable(0);
		statusDrawable = a.getDrawable(1);
		a.recycle();
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		// boundView is recorded only on this branch, so a row that was bound with no icon drawable
		// is never updated directly by setIcon.
		if (icon != null && iconDrawable != null) {
			icon.setImageDrawable(iconDrawable);
			boundView = view;
		}

		ImageView status = (ImageView) view.findViewById(R.id.status);
		if (status != null && statusDrawable != null) {
			status.setImageDrawable(statusDrawable);
		}
	}

	/**
	 * Replaces the status image with the given drawable, for example to mark a plugin installed;
	 * the row is redrawn on its next bind.
	 */
	public void setStatusIcon(Context context, int resId) {
		statusDrawable = context.getResources().getDrawable(resId);
		notifyChanged();
	}

	@Override
	public void setIcon(Drawable icon) {
		// The icon is replaced when null replaces a non-null icon or when a different non-null
		// drawable arrives. For example, setIcon(null) while the icon is already null does
		// nothing.
		if ((icon == null && iconDrawable != null) || (icon != null && iconDrawable != icon)) {
			iconDrawable = icon;
			if (boundView != null) {
				ImageView imageView = (ImageView) boundView.findViewById(R.id.icon);
				imageView.setImageDrawable(iconDrawable);
			}
		}
	}
}
