/*
 * Reads theme values by name from a given Resources and package and applies them to views.
 * Colours, integers and gravity are returned with a fallback. Width, height and margins are scaled
 * by the stored factor and written into the view's MarginLayoutParams, and drawables replace a
 * background or an image. Each lookup goes through getIdentifier; an id of 0 or a
 * NotFoundException leaves the default value or the view unchanged.
 */
package com.torlevex.ucs.ui;

import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;

public class LayoutThemer {
	
	private static String logTag = "UCS_THEMER";
	private static LayoutThemer instance = null;
	/**
	 * Multiplier for width, height and margin integers; it stays 0 until setScale runs, so any
	 * size read before that becomes 0.
	 */
	private float scale;
    
    public static LayoutThemer getInstance() {
    	
    	if (instance == null) {
    		
    		instance = new LayoutThemer();
    		
    	}
    	
    	return instance;
    }
	
	public int getColor(Resources res, String packageName, String identifier) {
		
		// The fallback is the attribute constant android.R.attr.cacheColorHint, returned as is
		// when res is null or no colour resource matches.
		int resultingColour = android.R.attr.cacheColorHint;
		if (res == null) return resultingColour;
		int colorId = 0;
		// getIdentifier returns 0 when packageName has no color resource with that name.
		colorId = res.getIdentifier(identifier, "color", packageName);
		if (colorId != 0) {
			try {
				
				resultingColour = res.getColor(colorId);
				
			}
			catch (NotFoundException nfe) {
				
				// keep the default colour
			}
		}
		
		
		return resultingColour;
	}
	
	public void setScale(float buttonScale) {
		
		this.scale = buttonScale;
	}
	
	/**
	 * Reads an integer resource as a width in pixels. WRAP_CONTENT (-2) becomes MATCH_PARENT, and
	 * -1 after scaling keeps the current layout. Any other value is multiplied by scale, so 100 at
	 * scale 1.5 gives 150.
	 */
	public void setWidth(Resources res, String packageName, String identifier, View toBeSized) {
		
		if (res == null) return;
		int widthId = 0;
		int setToWidth = 0;
		boolean wrapContent = false;
		widthId = res.getIdentifier(identifier, "integer", packageName);
		if (widthId != 0) {
			try {
				setToWidth = res.getInteger(widthId);
				// WRAP_CONTENT is checked before scaling, because scaling would change the -2.
				if (setToWidth == ViewGroup.LayoutParams.WRAP_CONTENT) wrapContent = true;
				setToWidth = (int)(setToWidth * this.scale);
				// At scale 1 a stored -1 stays -1 and returns here.
				if (setToWidth == -1) return; // parameter was not defined - keep standard settings
			}
			catch (NotFoundException nfe) {
				
				return;
			}
		}
		else return;
		// The cast requires the view's layout params to be MarginLayoutParams or a subclass;
		// anything else throws ClassCastException.
		MarginLayoutParams params = (MarginLayoutParams)(toBeSized.getLayoutParams());
		if (wrapContent) {
				
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				
		}
		else {
				
				params.width = setToWidth;
				
		}
		
		// requestLayout makes the new size apply on the next layout pass.
		toBeSized.requestLayout();
	}
	
	/**
	 * modificationType 1 on an ImageView replaces its image; any other type or view replaces the
	 * background instead.
	 */
	public void setBackground(Resources res, String packageName, String identifier, View toBeModified, int modificationType) {
		
		if (res == null) return;
		int bmpId = 0;
		Drawable background = null;
		bmpId = res.getIdentifier(identifier, "drawable", packageName);
		if (bmpId != 0) {
			
			try {
				
				background = res.getDrawable(bmpId);
			}
			catch (NotFoundException nfe) {
				
				return;
			}
		}
		else return;
		
		if (modificationType == 1 && toBeModified instanceof ImageView) {
			
			Drawable oldIcon = ((ImageView)toBeModified).getDrawable();
			// Clearing the old drawable's callback stops it referring back to this view.
			if (oldIcon != null) oldIcon.setCallback(null);
			((ImageView)toBeModified).setImageDrawable(background);
		}
		else {
		
			Drawable oldBackground = toBeModified.getBackground();
			if (oldBackground != null) oldBackground.setCallback(null);
			toBeModified.setBackgroundDrawable(background);
		}
	}
	
	/**
	 * Returns -1 when res is null or the integer is missing, the same value the size setters treat
	 * as undefined.
	 */
	public int getInteger(Resources res, String packageName, String identifier) {
		
		if (res == null) return -1;
		int responseId = 0;
		int resultingInteger = -1;
		responseId = res.getIdentifier(identifier, "integer", packageName);
		if (responseId != 0) {
			try {
				
				resultingInteger = res.getInteger(responseId);
				
			}
			catch (NotFoundException nfe) {
				
				// keep the default value
			}
		}
		
		
		return resultingInteger;
	}
	
	/**
	 * Same steps as setWidth, written to params.height.
	 */
	public void setHeight(Resources res, String packageName, String identifier, View toBeSized) {
		
		if (res == null) return;
		int heightId = 0;
		int setToHeight = 0;
		boolean wrapContent = false;
		heightId = res.getIdentifier(identifier, "integer", packageName);
		if (heightId != 0) {
			try {
				setToHeight = res.getInteger(heightId);
				if (setToHeight == ViewGroup.LayoutParams.WRAP_CONTENT) wrapContent = true;
				setToHeight = (int)(setToHeight * this.scale);
				if (setToHeight == -1) return; // parameter was not defined - keep standard settings
			}
			catch (NotFoundException nfe) {
				
				return;
			}
		}
		else return;
		MarginLayoutParams params = (MarginLayoutParams)(toBeSized.getLayoutParams());
		if (wrapContent) {
				
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				
		}
		else {
				
				params.height = setToHeight;
				
		}
		
		toBeSized.requestLayout();
	}
	
	
	/**
	 * modificationType picks the side: 0 top, 1 left, 2 right, 3 bottom. Other values change
	 * nothing but still call requestLayout. The value is scaled like the sizes, with no
	 * WRAP_CONTENT case.
	 */
	public void setMargin(Resources res, String packageName, String identifier, View toBeModified, int modificationType) {
		
		if (res == null) return;
		int marginId = 0;
		int setToMargin = 0;
		marginId = res.getIdentifier(identifier, "integer", packageName);
		if (marginId != 0) {
			try {
				setToMargin = res.getInteger(marginId);

				setToMargin = (int)(setToMargin * this.scale);
				if (setToMargin == -1) return; // parameter was not defined - keep standard settings
			}
			catch (NotFoundException nfe) {
				
				return;
			}
		}
		else return;
		MarginLayoutParams params = (MarginLayoutParams)(toBeModified.getLayoutParams());
		
		switch (modificationType) {
		
			case 0:
				
				params.topMargin = setToMargin;
				break;
				
			case 1:
				
				params.leftMargin = setToMargin;
				break;
				
			case 2:
				
				params.rightMargin = setToMargin;
				break;
				
			case 3:
				
				params.bottomMargin = setToMargin;
				break;
				
			default:
				break;
		}
		
		toBeModified.requestLayout();
	}
	
	/**
	 * The integer is used as Gravity flags as is, with Gravity.CENTER as the fallback.
	 */
	public int getGravity(Resources res, String packageName, String identifier) {
		
		if (res == null) return Gravity.CENTER;
		int responseId = 0;
		int resultingGravity = Gravity.CENTER;
		responseId = res.getIdentifier(identifier, "integer", packageName);
		if (responseId != 0) {
			try {
				
				resultingGravity = res.getInteger(responseId);
				
			}
			catch (NotFoundException nfe) {
				
				// keep the default gravity
			}
		}
		
		
		return resultingGravity;
	}

}
