/*
 * Preference whose row shows an icon and a status image taken from styled attributes, drawn into
 * R.layout.plugin_layout when the list binds the row. The constructor reads both drawables,
 * onBindView places them in the row's icon and status ImageViews, and setIcon changes the icon
 * later, redrawing it only if a row view was kept during binding.
 */
package com.torlevex.ucs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PluginPreference extends Preference {

    private Drawable iconDrawable = null;
    private Drawable statusDrawable = null;
    private View boundView = null;

    public PluginPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PluginPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.plugin_layout);
        TypedArray a = context.obtainStyledAttributes(attrs,
                Styleable.PluginPreference, defStyle, 0);
        // Index 0 is read as the icon and index 1 as the status image; either one is null when its
        // attribute is absent.
        iconDrawable = a.getDrawable(0);
        statusDrawable = a.getDrawable(1);
        a.recycle();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        if (imageView != null && iconDrawable != null) {
            imageView.setImageDrawable(iconDrawable);
            // The row is kept only when an icon was drawn, so setIcon can redraw the row only
            // after such a binding.
            boundView = view;
        }
ImageView statusView = (ImageView) view.findViewById(R.id.status);
		
		if (statusView != null && statusDrawable!= null) {
			statusView.setImageDrawable(statusDrawable);
		} 
    }

    @Override
    public void setIcon(Drawable icon) {
        // Same as icon != iconDrawable: it acts only when the reference changes, including to or
        // from null.
        if ((icon == null && iconDrawable != null) || (icon != null && iconDrawable != icon)) {
            iconDrawable = icon;
            if (boundView != null) {
                ImageView imageView = (ImageView) boundView.findViewById(R.id.icon);
                imageView.setImageDrawable(iconDrawable);
            }
        }
    }
}
