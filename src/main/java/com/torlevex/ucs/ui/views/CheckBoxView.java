/*
 * A row view made of an icon, a title, a summary and a checkbox, inflated from checkboxview_layout
 * and set up from styled attributes. The inner CheckBox is made unclickable, so a tap anywhere on
 * the row goes to onClick. onClick toggles the box, updates checked and notifies the
 * CheckedChangeListener. setChecked changes the state without notifying it.
 */
package com.torlevex.ucs.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.StyleableAttrs;

public class CheckBoxView extends RelativeLayout implements View.OnClickListener {

	private LayoutInflater inflater;

	private ImageView iconView;
	private TextView titleView;
	private TextView summaryView;
	private CheckBox checkBox;

	private Drawable icon;
	private CharSequence title;
	private CharSequence summary;
	private boolean checked;
	private boolean initialChecked;

	private CheckedChangeListener listener;

	public CheckBoxView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The third argument is the default style, passed both to the superclass and to
	 * obtainStyledAttributes.
	 */
	public CheckBoxView(Context context, AttributeSet attrs, int theme) {
		super(context, attrs, theme);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.checkboxview_layout, this, true);

		TypedArray array = context.obtainStyledAttributes(attrs,
				StyleableAttrs.colorAttrs, theme, 0);

		// attribute indexes: icon, title, summary, checked
		icon = array.getDrawable(0);
		title = array.getText(1);
		summary = array.getText(2);
		// Indexes 0 to 3 follow the order of StyleableAttrs.colorAttrs. A missing checked
		// attribute defaults to false.
		initialChecked = array.getBoolean(3, false);

		checked = initialChecked;

		iconView = (ImageView) findViewById(R.id.icon);
		checkBox = (CheckBox) findViewById(R.id.checkbox);

		// The array is recycled after all four reads, and it must not be read again afterwards.
		array.recycle();

		if (icon != null) {
			iconView.setImageDrawable(icon);
		}

		titleView = (TextView) findViewById(R.id.title);
		if (title != null) {
			titleView.setText(title);
		}

		summaryView = (TextView) findViewById(R.id.summary);
		if (summary != null) {
			summaryView.setText(summary);
		}

		if (checkBox != null) {
			checkBox.setChecked(initialChecked);
			// With the box unclickable, the row receives every tap, so state changes and
			// notifications all go through onClick.
			checkBox.setClickable(false);
		}

		this.setClickable(true);
		this.setOnClickListener(this);
	}

	public void setOnCheckedChangeListener(CheckedChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * The listener is not called here. When the layout has no checkbox, neither the box nor
	 * checked changes.
	 */
	public void setChecked(boolean b) {
		if (checkBox != null) {
			checkBox.setChecked(b);
			checked = b;
		}
	}

	@Override
	public void onClick(View view) {
		if (checkBox != null) {
			// The value is read back from the box after toggling, so checked always follows what
			// is shown.
			checkBox.setChecked(!checkBox.isChecked());
			checked = checkBox.isChecked();

			if (listener != null) {
				listener.onCheckedChanged(checked);
			}
		}

	}

	/**
	 * Only this view's own enabled flag changes, and children keep theirs. A disabled view does
	 * not deliver taps to onClick, so the box cannot be toggled.
	 */
	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
	}

}
