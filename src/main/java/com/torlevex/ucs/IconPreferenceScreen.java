package com.torlevex.ucs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class IconPreferenceScreen extends Preference {

    private Drawable icon;

    public IconPreferenceScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLayoutResource(R.layout.preference_icon);

        // The icon is taken from the first attribute of StyleableAttrs.iconAttrs. recycle
        // returns the TypedArray for reuse, so it must not be read afterwards.
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableAttrs.iconAttrs, defStyle, 0);
        icon = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        final ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        // Without an icon view or icon attribute, the layout's own image stays in place.
        if (iconView != null && icon != null)
            iconView.setImageDrawable(icon);
    }
}
