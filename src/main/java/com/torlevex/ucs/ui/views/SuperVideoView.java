package com.torlevex.ucs.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that lays the video out as the caller's video setting says.
 */
public class SuperVideoView extends VideoView {
	private int videoWidth;
	private int videoHeight;
	private int scaleType;

	public SuperVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the video's size and how it fills the view: 0 keeps its proportions inside the view,
	 * 1 stretches it over the whole view, 2 keeps its proportions and fills the view, cut at the
	 * sides.
	 */
	public void setVideoSize(int width, int height, int scaleType) {
		this.videoWidth = width;
		this.videoHeight = height;
		this.scaleType = scaleType;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0 && scaleType != 1) {
			boolean wider = videoWidth * height > width * videoHeight;
			if (wider == (scaleType == 0)) {
				height = width * videoHeight / videoWidth;
			} else {
				width = height * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}
}
