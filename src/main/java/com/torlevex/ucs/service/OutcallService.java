/*
 * Shows a full-screen overlay window during an outgoing call, filling it with caller name, number,
 * photo or video and an end-call control picked by preference, styled from an installed theme
 * package's resources. onCreate builds the window, binds its views (rebinding several fields to
 * HUD views when button_type is 4), themes it and wires the listeners. Each onStart intent
 * carrying the extra show loads the caller details, chooses video or photo, reapplies a
 * per-contact theme, starts the elapsed-time ticker and accelerometer, and attaches the window
 * last. The slider, dial and ring callbacks all end in a long click on rejectButton, and
 * accelerometer readings can turn the speakerphone on when the phone is laid face down. onDestroy
 * detaches the window and undoes only the speaker and mute changes recorded in static flags,
 * which, like callWindowAttached, outlive a single service instance.
 */
package com.torlevex.ucs.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.CallEndHelper;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.ui.LayoutThemer;
import com.torlevex.ucs.ui.NameFormatter;
import com.torlevex.ucs.ui.callscreen.DialTriggerListener;
import com.torlevex.ucs.ui.callscreen.RingPicker;
import com.torlevex.ucs.ui.callscreen.RingTriggerListener;
import com.torlevex.ucs.ui.callscreen.RotarySelector;
import com.torlevex.ucs.ui.callscreen.SlidingTab;
import com.torlevex.ucs.ui.callscreen.TriggerListener;
import com.torlevex.ucs.ui.views.CallWindowView;
import com.torlevex.ucs.ui.views.SuperVideoView;

import java.io.File;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * Outcall overlay window and control
 */
public class OutcallService extends Service implements SensorEventListener, TriggerListener, DialTriggerListener, RingTriggerListener {

    static String TAG = "UCS_OCS";

    Context appContext;

    private SensorManager sensorManager;
    private Sensor accelerometer;

	/**
	 * CRC32 that the first signing certificate of this package must produce for hasValidSignature
	 * to record a pass; the int is widened to long when compared with getValue().
	 */
	private static int expectedSignatureCrc = 1950582157;
	
	float touchStart_X;
	float touchStart_Y;
    int touchSlop;
    Boolean swipeEnabled;

	WindowManager windowManager;
	CallWindowView callWindow;
	LayoutInflater inflater;
	WindowManager.LayoutParams windowParams;
	AudioManager audioManager;
	
	ToggleButton loudspeakerToggle;
	ToggleButton muteToggle;
	Button rejectButton;
    Button answerButton;
    Button hudDeclineButton;
    Button declineButton;

	RelativeLayout buttonBlock;
	RelativeLayout cidBlock;
	TextView nameView;
	TextView numberView;
    TextView timerView;
	
	FrameLayout promptFrame;
	ImageView frameImage;
    SuperVideoView videoView;

	public BitmapDrawable callerPhoto;

	/* Call Screen with Sliding Tab Button */
	SlidingTab	slidingTab;
	/* Call Screen with Rotary Selector	*/
	RotarySelector	rotarySelector;
	/* Call Screen with Ring Picker	*/
	RingPicker ringPicker;
	
	RelativeLayout callPromptLayout;
	RelativeLayout selectorContainer;
	
	CallEndHelper prefsCache = new CallEndHelper();
	
	int timeColor;
    int nameColor;
    int numberColor;

    int buttonType;

    int hudPosition;

	long	contactId;
	/**
	 * 9999 marks no contact: onStart resets it before each call and sets the real id only for a
	 * known contact, so per-contact keys such as currentContactId plus isThemed are read under
	 * 9999 for unknown callers.
	 */
	long	currentContactId = 9999L;

    boolean showMic;
    boolean showLoudspeaker;
	boolean showTimer;
    boolean invertCallerNames;
    boolean hapticFeedback;

    boolean overrideThemeColor;
    boolean	overrideOutgoingUnknown;
    boolean smartInfo;
    boolean hasPhoto;

    ImageView cidBackground;
    ImageView buttonBackground;

	float density;
	float scaledDensity;
	/** The name, number and end button text sizes in px, and the caller block height, as laid out. */
	float[] layoutTextSizes;
	/**
	 * Height from cidBackground's layout params, captured with layoutTextSizes on the first
	 * applyTheme pass and restored on every later pass.
	 */
	int layoutCidHeight;

	/**
	 * Static, so it outlives one service instance; onCreate clears it, addCallWindow sets it,
	 * removeCallWindow clears it, and both of those take it as an argument rather than reading it.
	 */
	static boolean callWindowAttached = false;

	Handler handler = new Handler();
	/**
	 * Call start in uptime milliseconds, read from out_start_time in onStart, or the current
	 * uptime when that key is absent.
	 */
	long startTime = 0;
	
	private Typeface themeTypeface = null;
	
	/**
	 * Both flags record audio changes this service made so onDestroy reverts only those; static so
	 * they persist across instances.
	 */
	static Boolean micMutedByApp = false;
	static Boolean speakerOnByTilt = false;

    Boolean hasContact = false;

    /**
     * Adds the overlay only when told it is not yet attached, then sets the flag, so a repeated
     * onStart does not call addView a second time, which WindowManager rejects with an
     * IllegalStateException.
     */
    private void addCallWindow(boolean windowAttached) {
		/* Display the window */
		if (!windowAttached) {
			windowManager.addView(callWindow, windowParams);			
			callWindowAttached = true;	
		}
	}

    private void setupCallWindow() {
		// MATCH_PARENT both ways with TYPE_SYSTEM_ERROR places the opaque window above other apps
		// and, with FLAG_SHOW_WHEN_LOCKED, above the keyguard; FLAG_KEEP_SCREEN_ON keeps the
		// display lit while it is attached.
		windowParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, 
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				PixelFormat.OPAQUE);
    		
		// Default true lets the window lay out over the status bar area; turning it off lowers the
		// type to TYPE_SYSTEM_ALERT, which sits beneath the status bar.
		if (PrefsStore.getBoolean("hide_status_bar", true)) {
			 /* Hide the status bar */ 
			 windowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		} else {
			/* Permit the status bar */
			windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}		

		windowParams.gravity = Gravity.BOTTOM;
		
		// 1.0f overrides the user's brightness while this window shows; leaving the default of -1
		// means no override.
		if (PrefsStore.getBoolean("force_full_brightness", true)) {
			windowParams.screenBrightness = 1.0f;
		}

		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so windowParams decide the size. This must run before
        // onCreate's findViewById calls, which all search this view.
        callWindow = (CallWindowView)layoutInflater.inflate(R.layout.one_button_frame, null);
        callWindow.setActionListener(new OutcallActionListener(this));
        
		/* Get the window manager */
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);		
	}
	
	/**
	 * The flag is cleared even when the view had no window token, so the next addCallWindow adds
	 * it again.
	 */
	private void removeCallWindow(boolean windowAttached) {
		/* Remove window if present */
		if (windowAttached) {
            if (callWindow.getWindowToken() != null) {
				windowManager.removeView(callWindow);
            }
			callWindowAttached = false;
		}
	}

    // Returns false once the signature check has failed for good
    boolean hasValidSignature(Context context) {

		// The outcome is cached in preferences: ccid true means a match was seen, ccif true makes
		// failure final, ccic counts mismatches. Only ccif yields false; a mismatch under the
		// limit still returns true. With ccic starting at 0, calls 1 to 12 each mismatch and raise
		// it to 12, and call 13 sets ccif and returns false.
		if (PrefsStore.getBoolean("ccid", false)) {	
			// already fine
			return true;
		}

		if (PrefsStore.getBoolean("ccif", false)) {	
			// already decided to fail this
			return false;
		}

		if (PrefsStore.getInteger("ccic", 0) > 11) {		
			// too many attempts
			PrefsStore.putBoolean("ccif", true);	
			return false;
		}

		try {
			// GET_SIGNATURES is needed for signatures to be filled; only the first certificate is
			// checksummed. A missing package lands in the empty catch and returns true without
			// counting an attempt.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			byte[] signatureBytes = packageInfo.signatures[0].toByteArray();
			Checksum crc = new CRC32();
			crc.update(signatureBytes, 0, signatureBytes.length);    		
    		
			if (expectedSignatureCrc == crc.getValue()) {
				// good signature
				PrefsStore.putBoolean("ccid", true);
			} else {
				// invalid signature	
				PrefsStore.putInteger("ccic", PrefsStore.getInteger("ccic", 0) + 1);
			}			
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		
		return true;
		
	}
    
    /**
     * Picks the caller image by per-contact flags in order: the isFB file, then isHD, then the
     * Contacts provider photo unless default_photo_pref (default true) is set. Sets hasPhoto when
     * an image is loaded and returns null otherwise, and onStart then keeps whatever frameImage
     * already shows. The provider stream is opened on every path and closed at the end.
     */
    public BitmapDrawable loadContactPhoto(ContentResolver cr, long contactId) {

    	InputStream input;
    	BitmapDrawable photo = null;
    	
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        
    	// From API 14 the three-argument form with preferHighres true asks for the full-size photo
    	// rather than the thumbnail.
    	if (Build.VERSION.SDK_INT > 13) {
			input = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri, true);	
		} else {
			input = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
		}
    	
    	// Keys and files use the contact id with a suffix: id 42 reads 42isFB and loads
    	// _CID_F_42.jpg from the files directory.
    	if (PrefsStore.getBoolean(String.valueOf(contactId)+"isFB", false)) { //FB photo option for user
			if (new File (new String (getApplicationContext().getFilesDir().toString() + "/" + "_CID_F_" + String.valueOf(contactId) + ".jpg")).exists()) {
				photo = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString() + "/" + "_CID_F_" + String.valueOf(contactId) + ".jpg"));		
    			hasPhoto = true;
    		}
    	} else if (PrefsStore.getBoolean(String.valueOf(contactId)+"isHD", false)) { // HD cid activated for user
    		if (new File (new String (getApplicationContext().getFilesDir().toString() + "/" + "_CID_" + String.valueOf(contactId) + ".jpg")).exists()) {
    			photo = (BitmapDrawable) Drawable.createFromPath(PrefsStore.getString(String.valueOf(contactId)+"pic", null));    		
    			hasPhoto = true;
    		}
    	} else {
			if (PrefsStore.getBoolean("default_photo_pref", true)) { // default photo applied	
				photo = null;
			} else { //no HD photo or applied 
				if (input != null) {
					hasPhoto = true;
					// BitmapDrawable(InputStream) decodes the stream in the constructor, so
					// closing input afterwards does not affect the drawable.
					photo = new BitmapDrawable(input);
				} 
			}
    	}
    	ContactUtils.closeQuietly(input);
    	return photo;
    }
    
    /**
     * Known contacts use _CID_DEFAULT.jpg; unknown callers use _CID_DEFAULT_UNKNOWN.jpg, or
     * _CID_DEFAULT_UNKNOWN_OUTGOING.jpg when override_outgoing_unknown was on at onCreate. Each
     * falls back to the bundled default_caller_pic when its file is absent from the files
     * directory.
     */
    public BitmapDrawable loadDefaultPhoto(boolean contactIsKnown) {
    	
    	String defaultPicPath;
    	BitmapDrawable defPhoto = null;
    	
        if (contactIsKnown) {
        	defaultPicPath = new String("/" + "_CID_DEFAULT" +".jpg");
        	if (new File (new String (getApplicationContext().getFilesDir().toString() + defaultPicPath)).exists()) {
        		defPhoto = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + defaultPicPath));
        	} else {
        		defPhoto = new BitmapDrawable (getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
        	}
        } else {
        	if (!overrideOutgoingUnknown) 
        	{
            	defaultPicPath = new String("/" + "_CID_DEFAULT_UNKNOWN" +".jpg");
            	if (new File (new String (getApplicationContext().getFilesDir().toString() + defaultPicPath)).exists()) {
            		defPhoto = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + defaultPicPath));
            	} else {
            		defPhoto = new BitmapDrawable (getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
            	}
            		
        	} else {
            	defaultPicPath = new String("/" + "_CID_DEFAULT_UNKNOWN_OUTGOING" +".jpg");
            	if (new File (new String (getApplicationContext().getFilesDir().toString() + defaultPicPath)).exists()) {
            		defPhoto = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + defaultPicPath));
            	} else {
            		defPhoto = new BitmapDrawable (getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
            	}    			
        	}
        }
    	
    	return defPhoto;
    }
	
	/**
	 * Undoes hideCidViews and the hide preferences for the caller block; the reject button and its
	 * background come back only for the plain style (buttonType 0), since the other styles replace
	 * them.
	 */
	public void showCidViews() {
		cidBackground.setVisibility(View.VISIBLE);
		nameView.setVisibility(View.VISIBLE);
		numberView.setVisibility(View.VISIBLE);
		if (buttonType == 0) {
			buttonBackground.setVisibility(View.VISIBLE);
			rejectButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The HUD (buttonType 4) is left alone: its name and number fields point at HUD views and
	 * cidBackground was already set GONE in onCreate.
	 */
	public void hideCidViews() {
		if(!(buttonType == 4)) {
			cidBackground.setVisibility(View.GONE);
			nameView.setVisibility(View.GONE);
			numberView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * themeTypeface changes only on success; createFromAsset throws a RuntimeException when the
	 * theme has no themeFont.ttf, so an earlier theme's font stays in use.
	 */
	public void loadThemeFont(Resources resources) {

	    if (resources != null) {
		    try {
		        themeTypeface = Typeface.createFromAsset(resources.getAssets(), "themeFont.ttf");
		    }
		    catch (RuntimeException e) {
		    	// missing font: keep the current typeface
		    }
	    }
	}

    /**
     * Sets up the end-call control for buttonType, then swaps in drawables looked up by name in
     * the theme package; an identifier of 0 keeps the bundled image. A NotFoundException returns
     * from the whole method and skips every later drawable. Types 1 to 3 use views that exist only
     * if onCreate inflated their layout, so buttonType must not change between the two.
     */
    void applyThemeDrawables(Resources themeResources, String packageName) {

        if (buttonType == 0) {
        	// defaults
		}
        else if (buttonType == 1) { 
        	// set up the slider button
    		buttonBackground.setVisibility(View.GONE);
    		rejectButton.setVisibility(View.GONE);
    		slidingTab.setVisibility(View.VISIBLE);
    		// Both sides carry the decline icon, so a drag either way ends in onTrigger.
    		slidingTab.setLeftTab(R.drawable.ic_jog_dial_decline, R.drawable.jog_tab_target_red, R.drawable.jog_tab_bar_left_decline, R.drawable.jog_tab_left_decline);
    		slidingTab.setRightTab(R.drawable.ic_jog_dial_decline, R.drawable.jog_tab_target_red, R.drawable.jog_tab_bar_right_decline, R.drawable.jog_tab_right_decline);
    		slidingTab.setTriggerListener(this);		    
    		// now apply resources
			if (themeResources != null) {
				int id;
				id = themeResources.getIdentifier("dial_handle_right", "drawable", packageName);
				if (id != 0) {
					Drawable drawable;
					try {
						drawable = themeResources.getDrawable(id);
					}
					catch (Resources.NotFoundException e) { return; }								
					slidingTab.setRightHandle(drawable);
				}
				id = themeResources.getIdentifier("dial_handle_right", "drawable", packageName);
				if (id != 0) {
					Drawable drawable;
					try {
						drawable = themeResources.getDrawable(id);
					}
					catch (Resources.NotFoundException e) { return; }					
					slidingTab.setLeftHandle(drawable);
				}
			}
		}
        else if (buttonType == 2) {
        	// set up the rotary dial button
    		buttonBackground.setVisibility(View.GONE);
    		rejectButton.setVisibility(View.GONE);
    		rotarySelector.setVisibility(View.VISIBLE);
    		rotarySelector.setTopBitmapResource(R.drawable.ic_jog_dial_decline);
    		rotarySelector.setBottomBitmapResource(R.drawable.ic_jog_dial_decline);
    		rotarySelector.setListener(this);			    
    		// now apply resources
			if (themeResources != null) {
				int id;
				id = themeResources.getIdentifier("dial_background", "drawable", packageName);
				if (id != 0) {
					Drawable drawable;
					try {
						drawable = themeResources.getDrawable(id);
					}
					catch (Resources.NotFoundException e) { return; }								
					rotarySelector.setDialDrawable(appContext, drawable);
				}
				id = themeResources.getIdentifier("dial_handle_right", "drawable", packageName);
				if (id != 0) {
					Drawable drawable;
					try {
						drawable = themeResources.getDrawable(id);
					}
					catch (Resources.NotFoundException e) { return; }						
					rotarySelector.setBottomDrawable(drawable);						
				}
				id = themeResources.getIdentifier("dial_handle_right", "drawable", packageName);
				if (id != 0) {
					Drawable drawable;
					try {
						drawable = themeResources.getDrawable(id);
					}
					catch (Resources.NotFoundException e) { return; }							
					rotarySelector.setTopDrawable(drawable);
				}
			}
		}
        else if (buttonType == 3) { 
        	// set up the ring button
    		buttonBackground.setVisibility(View.GONE);
    		rejectButton.setVisibility(View.GONE);
    		ringPicker.setVisibility(View.VISIBLE);
    		ringPicker.setRingTriggerListener(this);
    		// Ring picker haptics follow the haptic_feedback preference; the hidden reject button
    		// has haptics off in both cases.
    		if (hapticFeedback) {
    			rejectButton.setHapticFeedbackEnabled(false);
    			ringPicker.setHapticEnabled(true);
    		} else {
    			rejectButton.setHapticFeedbackEnabled(false);
    			ringPicker.setHapticEnabled(false);
    		}
			// Targets 0 and 2 are the ones onRingTrigger acts on; bundled images go in first so a
			// theme lacking them still shows both.
			ringPicker.setTarget(0, getResources().getDrawable(R.drawable.right_target));
			ringPicker.setTarget(2, getResources().getDrawable(R.drawable.right_target));
			if (themeResources != null) {
				int id;
				
				id = themeResources.getIdentifier("ring_right_target", "drawable", packageName);
				if (id != 0) {
					Drawable drawable;
					try {
						drawable = themeResources.getDrawable(id);
					}
					catch (Resources.NotFoundException e) { return; }								
					ringPicker.setTarget(0, drawable);
				}
				
				id = themeResources.getIdentifier("ring_left_chevron", "drawable", packageName);
				if (id != 0) {
					Drawable drawable;
					try {
						drawable = themeResources.getDrawable(id);
					}
					catch (Resources.NotFoundException e) { return; }								
					ringPicker.setChevron(0, drawable);
				}
				
				id = themeResources.getIdentifier("ring_right_target", "drawable", packageName);
				if (id != 0) {
					Drawable drawable;
					try {
						drawable = themeResources.getDrawable(id);
					}
					catch (Resources.NotFoundException e) { return; }					
					ringPicker.setTarget(2, drawable);
				}
				
				id = themeResources.getIdentifier("ring_right_chevron", "drawable", packageName);
				if (id != 0) {
					Drawable drawable;
					try {
						drawable = themeResources.getDrawable(id);
					}
					catch (Resources.NotFoundException e) { return; }					
					ringPicker.setChevron(2, drawable);
				}
				
				id = themeResources.getIdentifier("ring_outer_ring", "drawable", packageName);
				if (id != 0) {
					Drawable drawable;
					try {
						drawable = themeResources.getDrawable(id);
					}
					catch (Resources.NotFoundException e) { return; }					
					ringPicker.setOuterRing(drawable);
				}
				
				id = themeResources.getIdentifier("ring_handle", "drawable", packageName);
				if (id != 0) {
					Drawable drawable;
					try {
						drawable = themeResources.getDrawable(id);
					}
					catch (Resources.NotFoundException e) { return; }								
					ringPicker.setHandle(drawable);
				}
			}
		}
        else if (buttonType == 4) {
    		buttonBackground.setVisibility(View.GONE);
    		rejectButton.setVisibility(View.GONE);
    		// The HUD decline button takes the place of the plain reject button; the themed
    		// decline drawable also goes to declineButton, which onCreate hid.
    		hudDeclineButton.setVisibility(View.VISIBLE);
			if (themeResources != null) {
				int id;
				id = themeResources.getIdentifier("hud_button_answer", "drawable", packageName);
				if (id != 0) {
					Drawable drawable;
					try {
						drawable = themeResources.getDrawable(id);
					}
					catch (Resources.NotFoundException e) { return; }								
					answerButton.setBackgroundDrawable(drawable);
				}
				id = themeResources.getIdentifier("hud_button_decline", "drawable", packageName);
				if (id != 0) {
					Drawable drawable;
					try {
						drawable = themeResources.getDrawable(id);
					}
					catch (Resources.NotFoundException e) { return; }								
					hudDeclineButton.setBackgroundDrawable(drawable);
					declineButton.setBackgroundDrawable(drawable);
				}
				id = themeResources.getIdentifier("hud_button_speaker_r1", "drawable", packageName);
				if (id != 0) {
					Drawable drawable;
					try {
						drawable = themeResources.getDrawable(id);
					}
					catch (Resources.NotFoundException e) { return; }								
					loudspeakerToggle.setBackgroundDrawable(drawable);
				}
				id = themeResources.getIdentifier("hud_button_mute_r1", "drawable", packageName);
				if (id != 0) {
					Drawable drawable;
					try {
						drawable = themeResources.getDrawable(id);
					}
					catch (Resources.NotFoundException e) { return; }								
					muteToggle.setBackgroundDrawable(drawable);
				}
			}
        }
	}

	/**
	 * Either sliding-tab handle, 1 or 2, performs a long click on the hidden rejectButton, so the
	 * end-call work stays in its long-click listener; any other value does nothing.
	 */
	@Override
	public void onTrigger (View v, int whichHandle) {
		/* Call Screen with Sliding Tab button */
		if (whichHandle == 1) {
			rejectButton.performLongClick();
		} else if (whichHandle == 2) {
			rejectButton.performLongClick();
		} 
	}

	
	@Override
	public void onGrabbed (View v, int handle) {
		/* Call Screen with Sliding Tab button */
		return;
	}
	
	
	/**
	 * Positions 0 and 2 hold the decline targets set in applyThemeDrawables and both trigger the
	 * same long click; other positions are ignored.
	 */
	@Override
	public void onRingTrigger(View v, int whichHandle) {
		/* Call Screen with Ring Picker button */
		switch (whichHandle) {
		case 0:
			rejectButton.performLongClick();
			break;
		case 2:
			rejectButton.performLongClick();
			break;
		default:
			break;
		}
	}


	@Override
	public void onRingRelease (View v, int whichHandle) {
		/* Call Screen with Ring Picker button */
		return;
	}

	
	@Override
	public void onGrabStateChanged(View v, int whichHandle) {
		/* Call Screen with Rotary Selector button */
		return;
	}


	@Override
	public void onSideSelected(View v, int whichHandle) {
		/* Call Screen with Rotary Selector button */
		if (whichHandle == 1) {
			// The rotary selector acts on the selected side. onGrabStateChanged() does nothing.
			rejectButton.performLongClick();
		} else if (whichHandle == 2) {
			rejectButton.performLongClick();
		}
	}
	
	/**
	 * Tilt state for onSensorChanged: tiltUp is the current reading, wasTiltUp the previous one,
	 * and the two event flags latch the last transition until the opposite one occurs; onStart and
	 * onDestroy reset all four.
	 */
	private Boolean tiltUp = true;
	private Boolean wasTiltUp = false;	
	private Boolean tiltDownEvent = false;
	private Boolean tiltUpEvent = false;
    
    /**
     * Posted 100 ms after each shown call in onStart and removed in onDestroy; it is built with
     * this service.
     */
    private Runnable timerTick = new OutcallElapsedTimeTicker(this);
    
    /**
     * Plays the contact's own video only when both the id plus _videoUri key is stored and the id
     * plus isVideoID flag is true, and the media row still points at an existing file. The photo
     * view is cleared and hidden first so the video fills the same frame; true tells onStart to
     * skip the photo.
     */
    boolean playContactVideo(long contactId) {
    	Boolean videoPlaying = false;
        String videoLocation;
    	videoLocation = PrefsStore.getString(contactId+"_videoUri", null);
    	if ((videoLocation != null ) && (PrefsStore.getBoolean(contactId+"isVideoID", false))) {
            Uri  videoUri = Uri.parse(videoLocation);

            if (uriFileExists(videoUri)) {
                frameImage.setImageDrawable(null);
                frameImage.setVisibility(View.GONE);        	 
                videoView.setOnPreparedListener(new OutcallVideoPreparedListener(this));
                videoView.setVisibility(View.VISIBLE);        	     	        	 
                videoView.setVideoURI(videoUri);
                videoView.start();
                promptFrame.invalidate();
                videoPlaying = true;            	
            }

    	}
		return videoPlaying;

    }

    /**
     * Works like playContactVideo but uses the shared DEFAULT or DEFAULT_UNKNOWN URI, each gated
     * by its own preference that defaults to off.
     */
    boolean playDefaultVideo(boolean contactIsKnown) {

    	boolean videoPlaying = false;
    	
        String videoLocation;
    	  
        /* check if the default video is enabled */
        boolean playVideoOn;

    	if (contactIsKnown) {
    		playVideoOn = PrefsStore.getBoolean("video_default_for_known", false);
    		if(playVideoOn) {
    			videoLocation = PrefsStore.getString("DEFAULT"+"_videoUri", null);
    		} else {
    			videoLocation = null;
    		}
    	} else {
    		playVideoOn = PrefsStore.getBoolean("video_default_for_unknown", false);
    		if(playVideoOn) {
    			videoLocation = PrefsStore.getString("DEFAULT_UNKNOWN"+"_videoUri", null);
    		} else {
    			videoLocation = null;
    		}
    	}

        if (videoLocation != null) {
            
            Uri  videoUri = Uri.parse(videoLocation);
            
            if (uriFileExists(videoUri)) {
                frameImage.setImageDrawable(null);
                frameImage.setVisibility(View.GONE);        	 
                videoView.setOnPreparedListener(new OutcallDefaultVideoPreparedListener(this));
                videoView.setVisibility(View.VISIBLE);        	     	        	 
                videoView.setVideoURI(videoUri);
                videoView.start();
                promptFrame.invalidate();
                videoPlaying = true;            	
            }
        } 
		
		return videoPlaying;

    }
 
    /**
     * Resolves a content URI through MediaStore's DATA column to a path and checks that the file
     * exists on disk. A null cursor, zero rows or a null path all count as missing, and the cursor
     * is closed on each path.
     */
    boolean uriFileExists(Uri uri) {
    	
    	Cursor cursor = getContentResolver().query(uri, new String[]{android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String mediaFilePath = cursor.getString(0);
            if (mediaFilePath != null && new File(mediaFilePath).exists()) {
            	cursor.close();
    			return true;
    		}
            else {
            	cursor.close();
    			return false;            	
            }
    	} else {
            if (cursor != null) {
            	cursor.close();
            }
    		return false;
        }    
    }
    
    /**
     * Rebuilds sizes, colours, margins and drawables from a theme package: the global one, or the
     * one stored under currentContactId when themedContact is true. A missing package resets the
     * stored keys to DEFAULT and falls back to bundled looks. call_text_size is an sp offset added
     * to each size and must parse as a float.
     */
    public void applyTheme(boolean themedContact) {
    	
    	float offset = 0.0f;
    	
    	offset = Float.valueOf(PrefsStore.getString("call_text_size", "0"));
    	// Each pass starts from the laid-out sizes, so a contact's theme applied after the global
    	// one adds the offset once.
    	ViewGroup.MarginLayoutParams cidParams = (ViewGroup.MarginLayoutParams)cidBackground.getLayoutParams();
    	// With a 2 sp offset and 30 px name text at scaledDensity 1.5, every pass yields 20 + 2 =
    	// 22 sp instead of reaching 24 sp on a second pass.
    	if (layoutTextSizes == null) {
    		layoutTextSizes = new float[] { nameView.getTextSize(), numberView.getTextSize(), rejectButton.getTextSize() };
    		layoutCidHeight = cidParams.height;
    	}
    	nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutTextSizes[0]);
    	numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutTextSizes[1]);
    	rejectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutTextSizes[2]);
    	cidParams.height = layoutCidHeight;
    	
        String themePackageKey = "ucs_current_theme_package";
        String currentThemeKey = "ucs_current_theme"; 
        
    	LayoutThemer layoutThemer = LayoutThemer.getInstance();
    	
    	layoutThemer.setScale(density);

    	String currentThemePackage;
		
		if (!themedContact) {
			currentThemePackage = PrefsStore.getString(themePackageKey, "com.ucs.theme.DEFAULT");
		} else {
	        // Per-contact keys prefix the id, so contact 42 reads 42ucs_current_theme_package, and
	        // the DEFAULT fallback is written under these prefixed keys too.
	        themePackageKey = currentContactId + "ucs_current_theme_package";
	        currentThemeKey = currentContactId + "ucs_current_theme"; 
			currentThemePackage = PrefsStore.getString(themePackageKey, "com.ucs.theme.DEFAULT");
		}

    	/* Get the themes local PackageManager  */
    	PackageManager themePackageManager = getPackageManager();

    	Resources themeResources = null;
    	try {
    		// Yields the theme APK's own Resources, so identifiers below are looked up by name in
    		// currentThemePackage rather than in this app's R.
    		themeResources = themePackageManager.getResourcesForApplication(currentThemePackage); 
    	}
    	catch (PackageManager.NameNotFoundException e) {
    		/* Not found use DEFAULT */ 
        	PrefsStore.putString(themePackageKey, "com.ucs.theme.DEFAULT");
        	PrefsStore.putString(currentThemeKey, "DEFAULT");
    	}    	
    	
       	if (themeResources != null) {	
       		           		            
       		layoutThemer.setBackground(themeResources, currentThemePackage, "item_background_btn", buttonBackground, 0);  

            // For the HUD the cid background drawable covers the whole hud_layout, and the speaker
            // and mic backgrounds come from the HUD names in applyThemeDrawables.
            if (buttonType != 4) {
            	layoutThemer.setBackground(themeResources, currentThemePackage, "item_background_cid", cidBackground, 0); 
            } else {
            	layoutThemer.setBackground(themeResources, currentThemePackage, "item_background_cid", (RelativeLayout)callWindow.findViewById(R.id.hud_layout), 0);
            }
            
       		layoutThemer.setBackground(themeResources, currentThemePackage, "phone_btn_end", rejectButton, 0);
       		
            if (buttonType != 4) {
	       		
	       		layoutThemer.setBackground(themeResources, currentThemePackage, "speaker_btn", loudspeakerToggle, 0);
	       		layoutThemer.setBackground(themeResources, currentThemePackage, "mic_btn", muteToggle, 0);
	
            }
       		
       		/* read the current text color data */
       		int phoneNameColor = layoutThemer.getColor(themeResources, currentThemePackage, "incoming_name");
       		int phoneNumberColor = layoutThemer.getColor(themeResources, currentThemePackage, "incoming_number");
       		int endButtonColor = layoutThemer.getColor(themeResources, currentThemePackage, "reject");
       		int timerColor = layoutThemer.getColor(themeResources, currentThemePackage, "call_time");     
       		
       		/* Apply Text Colors */
       		if (phoneNameColor != android.R.attr.cacheColorHint) { nameView.setTextColor(phoneNameColor); }
       		if (phoneNumberColor != android.R.attr.cacheColorHint) { numberView.setTextColor(phoneNumberColor); }            		       		
       		if (endButtonColor != android.R.attr.cacheColorHint) { rejectButton.setTextColor(endButtonColor); }
       		if (timerColor != android.R.attr.cacheColorHint) { timerView.setTextColor(timerColor); }
       		
            if (buttonType != 4) {
	       		/* Apply Text Sizes */
	       		int nameSize = layoutThemer.getInteger(themeResources, currentThemePackage, "incoming_name_size");
	       		// setTextSize(float) takes sp. A negative theme size keeps the current size,
	       		// converted from px back to sp with scaledDensity before adding the offset.
	       		if (nameSize >= 0) { nameView.setTextSize(nameSize + offset); }
	       		else { nameView.setTextSize((nameView.getTextSize() / scaledDensity) + offset); }
	       		int numberSize = layoutThemer.getInteger(themeResources, currentThemePackage, "incoming_number_size");
	       		if (numberSize >= 0) { numberView.setTextSize(numberSize + offset); }
	       		else { numberView.setTextSize((numberView.getTextSize() / scaledDensity) + offset); }
       		}
       		
       		int buttonSize = layoutThemer.getInteger(themeResources, currentThemePackage, "reject_text_size");
       		if (buttonSize >= 0) { rejectButton.setTextSize(buttonSize + offset); }
       		else { rejectButton.setTextSize((rejectButton.getTextSize() / scaledDensity) + offset); }   
       		
       		
       		/* Layout the Buttons */
       		layoutThemer.setMargin(themeResources, currentThemePackage, "cid_offset", cidBlock, 0);
       		layoutThemer.setMargin(themeResources, currentThemePackage, "button_offset", buttonBlock, 3);
       		layoutThemer.setMargin(themeResources, currentThemePackage, "reject_margin", rejectButton, 1);          		
       		layoutThemer.setWidth(themeResources, currentThemePackage, "reject_width", rejectButton);        		
       		layoutThemer.setHeight(themeResources, currentThemePackage, "reject_height", rejectButton); 
       		layoutThemer.setHeight(themeResources, currentThemePackage, "cidblock_height", cidBackground); 
       		layoutThemer.setHeight(themeResources, currentThemePackage, "buttonblock_height", buttonBackground); 
       		       		
       		/* Grow the CID block with the text size offset */
       		if (offset > 0) {
       			if (buttonType != 4) {
	       			ViewGroup.MarginLayoutParams newParams = (ViewGroup.MarginLayoutParams)cidBackground.getLayoutParams();
	       			// Each sp of offset adds 3 density-scaled px to a fixed block height: offset 2
	       			// at density 2 adds (int)(2*3*2) = 12 px. MATCH_PARENT and WRAP_CONTENT are
	       			// negative and stay as they are.
	       			int height = (((int)(offset * 3f * density)) + newParams.height);
	    			if (newParams.height >= 0)
	    				newParams.height = height;
	            	cidBackground.requestLayout();
       			}
       		}

       		
       		// Runs after the layout steps; a missing font leaves the previous typeface, which is
       		// applied again below.
       		loadThemeFont(themeResources);	
       		
       		int nameGravity = layoutThemer.getGravity(themeResources, currentThemePackage, "name_gravity");
       		int numberGravity = layoutThemer.getGravity(themeResources, currentThemePackage, "number_gravity");
       		nameView.setGravity(nameGravity);
       		numberView.setGravity(numberGravity);
       		
       		if (themeTypeface != null) {
       			nameView.setTypeface(themeTypeface);
       			numberView.setTypeface(themeTypeface);
       			rejectButton.setTypeface(themeTypeface);
       			timerView.setTypeface(themeTypeface);
       		}

       		
       	} else { // no theme resources default theme Drawables will apply 
       		// apply user defined text resize if any
       		if (offset > 0.0f) {
       			if (buttonType != 4) {
	       			// Without a theme the offset applies only when positive, while the themed path
	       			// adds it whatever its sign.
	       			nameView.setTextSize((nameView.getTextSize() / scaledDensity) + offset);
	       			numberView.setTextSize((numberView.getTextSize() / scaledDensity) + offset);
	       			rejectButton.setTextSize((rejectButton.getTextSize() / scaledDensity) + offset);
	       			ViewGroup.MarginLayoutParams newParams = (ViewGroup.MarginLayoutParams)cidBackground.getLayoutParams();
	       			/* Grow the CID block with the text size offset */
	       			int height = (((int)(offset * 3f * density)) + newParams.height);
	    			if (newParams.height >= 0)
	    				newParams.height = height;
	            	cidBackground.requestLayout();
       			}
       		} 
       	}
       	
       	// Runs for both paths; with null themeResources it still switches to the chosen button
       	// style but keeps the bundled images.
       	applyThemeDrawables(themeResources, currentThemePackage);		

    }

	
	  /* No action on idle */  
	  void onIdleAction() {
	}


	int expansionWidth = 0;
	int expansionHeight = 0;
	
	/**
	 * The HUD ignores these preferences. Other styles reset visibility through showCidViews and
	 * then apply the known or _unknown set; GONE frees the space while INVISIBLE keeps it. A
	 * cleared button background or text is not put back by showCidViews.
	 */
	public void applyHideOptions(boolean contactIsKnown) {
		
        if (buttonType != 4) {
    		/* Reset Views */
    		showCidViews();

    		if (contactIsKnown) {
    			if (PrefsStore.getBoolean("hide_cid_block", false))	{ 
    				cidBackground.setVisibility(View.GONE);
    				nameView.setVisibility(View.GONE);
    				numberView.setVisibility(View.GONE);
    			} else {
    				if (PrefsStore.getBoolean("hide_cid_name", false)) { nameView.setVisibility(View.INVISIBLE); }
    				if (PrefsStore.getBoolean("hide_cid_number", false)) { numberView.setVisibility(View.INVISIBLE); }
    				if (PrefsStore.getBoolean("hide_cid_background", false)) { cidBackground.setVisibility(View.INVISIBLE); }
    			}
    			
    			if (PrefsStore.getBoolean("hide_button_block", false)) {
    				buttonBackground.setVisibility(View.GONE);
    				rejectButton.setVisibility(View.GONE);
    			} else {
    				if (PrefsStore.getBoolean("hide_button_background", false)) { buttonBackground.setVisibility(View.GONE); }
    				if (PrefsStore.getBoolean("hide_button_images", false)) { rejectButton.setBackgroundDrawable(null); }
    				if (PrefsStore.getBoolean("hide_button_text", false)) { rejectButton.setText(""); }
    			}
    		} else {
    			if (PrefsStore.getBoolean("hide_cid_block_unknown", false))	{ 
    				cidBackground.setVisibility(View.GONE);
    				nameView.setVisibility(View.GONE);
    				numberView.setVisibility(View.GONE);
    			} else {
    				if (PrefsStore.getBoolean("hide_cid_name_unknown", false)) { nameView.setVisibility(View.INVISIBLE); }
    				if (PrefsStore.getBoolean("hide_cid_number_unknown", false)) { numberView.setVisibility(View.INVISIBLE); }
    				if (PrefsStore.getBoolean("hide_cid_background_unknown", false)) { cidBackground.setVisibility(View.INVISIBLE); }
    			}
    			
    			if (PrefsStore.getBoolean("hide_button_block_unknown", false)) {
    				buttonBackground.setVisibility(View.GONE);
    				rejectButton.setVisibility(View.GONE);
    			} else {
    				if (PrefsStore.getBoolean("hide_button_background_unknown", false)) { buttonBackground.setVisibility(View.GONE); }
    				if (PrefsStore.getBoolean("hide_button_images_unknown", false)) { rejectButton.setBackgroundDrawable(null); }
    				if (PrefsStore.getBoolean("hide_button_text_unknown", false)) { rejectButton.setText(""); }
    			}    			
    		}
        }
	          
    }
	
    
    /**
     * button_longpress selects which reject listener runs, the long-click one or the plain click
     * one.
     */
    void triggerRejectClick() {
		/* Longpress if turned on */
		if (PrefsStore.getBoolean("button_longpress", false)) {
			rejectButton.performLongClick();
		} else {
			rejectButton.performClick();
		}	
    }
    
    /**
     * Maps a preference code to an action: 0 and 1 do nothing, 2 clicks reject, 3 starts the call
     * UI, and any other string is ignored. action must not be null.
     */
    void dispatchButtonAction(String action) {
		if(!action.equalsIgnoreCase("0")) {
			if(action.equalsIgnoreCase("1")) {
				onIdleAction();
			} else if (action.equalsIgnoreCase("2")) {
				triggerRejectClick();
			} else if (action.equalsIgnoreCase("3")) {
		    	 launchCallUi();	    	 
			}
		}	
    }
    
    void launchCallUi() {
    	ContactUtils.startSlaveService(appContext);
    }

    /* ------------------------ HUD Buttons ------------------- */

    void setupHudButtons() {
    	hudDeclineButton.setOnClickListener(new OutcallPrimaryProxyClickListener(this));
        hudDeclineButton.setOnLongClickListener(new OutcallPrimaryProxyLongClickListener(this));
    }
    
    /**
     * hudPosition 0 keeps the layout's bottom placement; 1 pins hud_layout to the top and 2
     * centres it, both 120 dp tall rounded to px, so density 2 gives (int)(240 + 0.5) = 240. Other
     * values keep the default.
     */
    void layoutHudPrompt() {

		if (hudPosition == 0) { // bottom: keep the default layout
    	} else if (hudPosition == 1) {
            RelativeLayout hudLayout = (RelativeLayout)callWindow.findViewById(R.id.hud_layout);
            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
    	            RelativeLayout.LayoutParams.MATCH_PARENT,
    	            (int)((density * 120.0f)+0.5f));
          	lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          	hudLayout.setLayoutParams(lparams);
          	hudLayout.requestLayout();	
		} else if (hudPosition == 2) {
            RelativeLayout hudLayout = (RelativeLayout)callWindow.findViewById(R.id.hud_layout);
            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
    	            RelativeLayout.LayoutParams.MATCH_PARENT,
    	            (int)((density * 120.0f)+0.5f));
          	lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
          	hudLayout.setLayoutParams(lparams);
          	hudLayout.requestLayout();	
		}
    	
    }
    
 
    /* ---------------------- App Lifecycle ------------------- */
 
    @Override
	public void onCreate() {

		// Reset because a fresh service owns a new, unattached callWindow.
		callWindowAttached = false; 
        hasPhoto = false;
    	callWindow = null;

    	appContext = getApplicationContext();
    	
        inflater = (LayoutInflater.from(this));
    	
    	timeColor = PrefsStore.getInteger("time_color", 0);
    	nameColor = PrefsStore.getInteger("name_color", 0);
    	numberColor = PrefsStore.getInteger("number_color", 0);
    	showMic = PrefsStore.getBoolean("show_mic", true);
    	showLoudspeaker = PrefsStore.getBoolean("show_loudspeaker", true);
    	showTimer = PrefsStore.getBoolean("show_timer", true);
    	invertCallerNames = PrefsStore.getBoolean("invert_caller_names", false);
    	hapticFeedback = PrefsStore.getBoolean("haptic_feedback", true);
    	overrideThemeColor = PrefsStore.getBoolean("override_theme_color", false);
    	overrideOutgoingUnknown = PrefsStore.getBoolean("override_outgoing_unknown", false);
    	smartInfo = PrefsStore.getBoolean("smart_info", false);  
    	// hud_position and button_type are stored as strings; a non-numeric value throws
    	// NumberFormatException here.
    	hudPosition = Integer.valueOf(PrefsStore.getString("hud_position", "0"));
    	
        // density turns dp into px for layout; scaledDensity also carries the user's font scale
        // and turns text px back into sp.
        density = appContext.getResources().getDisplayMetrics().density;
    	scaledDensity = appContext.getResources().getDisplayMetrics().scaledDensity;
    	
    	// Must come before the findViewById calls below, which search the view it inflates.
    	setupCallWindow();
    	
    	audioManager = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
    	
    	loudspeakerToggle = (ToggleButton)callWindow.findViewById(R.id.loudspeaker);
    	muteToggle = (ToggleButton)callWindow.findViewById(R.id.mutecall);
    	rejectButton = (Button)callWindow.findViewById(R.id.rejectbutton);
    	buttonBlock = (RelativeLayout)callWindow.findViewById(R.id.buttonblock);	
		cidBlock = (RelativeLayout)callWindow.findViewById(R.id.cidblock);
		nameView = (TextView) callWindow.findViewById(R.id.phonename);
		numberView = (TextView) callWindow.findViewById(R.id.phonenumber);
		promptFrame = (FrameLayout)callWindow.findViewById(R.id.callprompt_frame);
    	frameImage = (ImageView)callWindow.findViewById(R.id.frame_image_view);
    	videoView = (SuperVideoView)callWindow.findViewById(R.id.video_id);
    	callPromptLayout = (RelativeLayout)callWindow.findViewById(R.id.callprompt);
        cidBackground = (ImageView) callWindow.findViewById(R.id.cid_background);
        buttonBackground = (ImageView) callWindow.findViewById(R.id.button_background);
    	
        // Default 4 selects the HUD. Types 1 to 3 inflate their selector into callPromptLayout;
        // inflate with a root attaches the layout and returns that root, so selectorContainer is
        // callPromptLayout itself.
        buttonType = Integer.valueOf(PrefsStore.getString("button_type", "4"));
        /* Sliding Tab Ring */
        if (buttonType == 1) 
    	{
    		selectorContainer = (RelativeLayout) inflater.inflate(R.layout.sliding_tab_layout, callPromptLayout);
    		slidingTab = (SlidingTab)callWindow.findViewById(R.id.tab_selector);
    	}
        /* Rotary Selector */
        if (buttonType == 2) 
    	{
    		selectorContainer = (RelativeLayout) inflater.inflate(R.layout.rotary_selector_layout, callPromptLayout);
    		rotarySelector = (RotarySelector)callWindow.findViewById(R.id.rotary_selector);
    	}
        /* Ring Picker */
        if (buttonType == 3) 
    	{
    		selectorContainer = (RelativeLayout) inflater.inflate(R.layout.ring_picker_layout, callPromptLayout);
    		ringPicker = (RingPicker)callWindow.findViewById(R.id.ring_picker);
    	}
    	
    	/* HUD */
        if (buttonType == 4)
    	{
        	// The HUD hides the layout's own toggles, name, number and cid background, then
        	// rebinds those fields to HUD views, so every later use of loudspeakerToggle,
        	// muteToggle, nameView and numberView reaches the HUD copies.
        	muteToggle.setVisibility(View.GONE);
        	loudspeakerToggle.setVisibility(View.GONE);

    		selectorContainer = (RelativeLayout) inflater.inflate(R.layout.hud_super_layout, callPromptLayout);
    		
    		answerButton = (Button)callWindow.findViewById(R.id.button_1);
    		loudspeakerToggle = (ToggleButton)callWindow.findViewById(R.id.button_2);
    		hudDeclineButton = (Button)callWindow.findViewById(R.id.button_3);   		
    		muteToggle = (ToggleButton)callWindow.findViewById(R.id.button_4);
        	declineButton = (Button)callWindow.findViewById(R.id.button_5);
        	timerView = (TextView)callWindow.findViewById(R.id.hud_calltime);
        	
        	answerButton.setVisibility(View.GONE);
        	declineButton.setVisibility(View.GONE);
        	cidBackground.setVisibility(View.GONE);
        	nameView.setVisibility(View.GONE);
        	numberView.setVisibility(View.GONE);
    
    		nameView = (TextView) callWindow.findViewById(R.id.hud_name);
    		numberView = (TextView) callWindow.findViewById(R.id.hud_number);
    		
    		setupHudButtons();
    		layoutHudPrompt();
    	}
        
    	// Attached after the HUD rebinding so the listeners land on whichever toggles are live.
    	loudspeakerToggle.setOnClickListener(new OutcallSpeakerHapticClickListener(this));
    	muteToggle.setOnClickListener(new OutcallMuteHapticClickListener(this));
    	loudspeakerToggle.setOnCheckedChangeListener(new OutcallSpeakerToggleListener(this));
    	muteToggle.setOnCheckedChangeListener(new OutcallMuteToggleListener(this));
    	
        if(buttonType != 4) {
        	// timerView must be bound before applyTheme, which colours it and sets its typeface.
        	timerView = (TextView)callWindow.findViewById(R.id.timer);
        }
              
        /* Set initial background and theme color if any */
        applyTheme(false);
        // Passing true applies the known-contact set; onStart applies the unknown set only for
        // unknown callers.
        applyHideOptions(true); // show views that might be hidden from last theme
        
        if (overrideThemeColor) {
    		/* Set the colors from the options */
    		timerView.setTextColor(timeColor);
    		nameView.setTextColor(nameColor);
    		numberView.setTextColor(numberColor);
        	
		}
		
		/* Prepare for sensor readings */
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        // Only the first accelerometer is used; without one accelerometer stays null and onStart
        // skips registration.
        if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
        	 accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        } 
        
    	touchSlop = ViewConfiguration.getTouchSlop();
 
    	/* swipe gesture preference */
        swipeEnabled = PrefsStore.getBoolean("activate_swipe_pref", true);

    	callWindow.setOnTouchListener(new OutcallSwipeTouchListener(this));
    	callWindow.setOnKeyListener(new OutcallBackKeyListener(this));
    	// These listeners hold the end-call behaviour that triggerRejectClick and every selector
    	// callback reach through performClick or performLongClick.
    	rejectButton.setOnClickListener(new OutcallPurchaseClickListener(this));
        rejectButton.setOnLongClickListener(new OutcallPurchaseLongClickListener(this));
       
    	// Starts with the known-contact default image; onStart replaces it for each call.
    	frameImage.setImageDrawable(loadDefaultPhoto(true));
    	
    	
    	if (showMic) {
    		muteToggle.setVisibility(View.VISIBLE);
    	} else {
    		muteToggle.setVisibility(View.GONE);
    	}
    	
    	if (showLoudspeaker) {
    		loudspeakerToggle.setVisibility(View.VISIBLE);
    	} else {
    		loudspeakerToggle.setVisibility(View.GONE);
    	
    	}
    	
    	if (hapticFeedback) {
    		rejectButton.setHapticFeedbackEnabled(true);
    		loudspeakerToggle.setHapticFeedbackEnabled(true);
    		muteToggle.setHapticFeedbackEnabled(true);
    	} else {
    		rejectButton.setHapticFeedbackEnabled(false);
    		loudspeakerToggle.setHapticFeedbackEnabled(false);
    		muteToggle.setHapticFeedbackEnabled(false);
    	}
    
    }
   
	@Override
	public IBinder onBind(Intent intent) {
		// Started, not bound: binding returns no interface.
		return null;
	}

	@Override
	public void onDestroy() {
		// The window comes off first; unregistering a listener that onStart never registered has
		// no effect.
		removeCallWindow(callWindowAttached);
		try {
			sensorManager.unregisterListener(this);  			
		}
		catch (Exception e) { } 
  
        handler.removeCallbacks(timerTick);
		
        tiltUp = true;
        wasTiltUp = false; 
        tiltDownEvent = false;
        tiltUpEvent = false;

		// Only routing this service changed is reverted; a speakerphone or mute turned on
		// elsewhere stays as it is.
		if (speakerOnByTilt) {
			audioManager.setSpeakerphoneOn(false);
			speakerOnByTilt = false;
		}
		
		if (micMutedByApp) {
			audioManager.setMicrophoneMute(false);
			micMutedByApp = false;
		}
		
		/* Release resources */
		frameImage.setImageDrawable(null);
		callerPhoto = null;

		System.gc();
	}
	
	
	  @Override  
	    public void onSensorChanged(SensorEvent event) {    
	        // Readings are acted on only with sensors_enable_pref on; registration in onStart does
	        // not check it.
	        if (PrefsStore.getBoolean("sensors_enable_pref", false)) {    

	            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {    

	            	float xVal = event.values[0];  
	            	float yVal = event.values[1];  
	            	float zVal = event.values[2];  
	            
	                // Face down and flat, such as x 0.5, y 1.0, z -9.6, sets tiltUp false; a
	                // negative z while x or y reaches 3 in size keeps the previous value, so
	                // holding the phone on edge does not flip state.
	                Boolean flatPlane = (Math.abs(xVal) < 3) && (Math.abs(yVal) < 3);
	        
	                if (zVal >= 0) {
	                	tiltUp = true;
	                } else if (zVal <= 0) {
	                	if (flatPlane) {
	                		tiltUp = false;
	                	}
	                } 
	                
	                if (!tiltUp && wasTiltUp) {
                		tiltDownEvent = true;
                		tiltUpEvent = false;
	                }
	                
	                if (tiltUp && !wasTiltUp) {
                		tiltUpEvent = true;
                		tiltDownEvent = false;
	                }	
	  
	                wasTiltUp = tiltUp;
	                
                // While an event flag stays latched the speakerphone call repeats on each reading;
                // speakerOnByTilt lets onDestroy switch it back off.
                if (PrefsStore.getBoolean("turn_to_speaker_pref", false)) { //applies to loudspeaker

	                if (tiltDownEvent) {
	                	/* Turn on speaker */
	                	audioManager.setSpeakerphoneOn(true);
	                	speakerOnByTilt = true;
	                }
	                
	                if (tiltUpEvent) {
	                	/* Turn off speaker */
	                	audioManager.setSpeakerphoneOn(false);
	                	speakerOnByTilt = false;
	                }	
	                
                }

	            }  
	          
	        }  
	    }    

	  @Override  
	  public void onAccuracyChanged(Sensor sensor, int accuracy) {  
	 
	  }  

	@Override
	public void onStart(Intent intent, int startId) {
		// Only intents with extra show set do anything; each resets per-call state, fills caller
		// details, and attaches the window last so it appears fully filled in.
		if (intent != null) {

			Bundle extras = intent.getExtras();
			if (extras != null) {
				
				if (extras.getBoolean("show")) {
					System.gc();
					 startTime = PrefsStore.getLong("out_start_time", SystemClock.uptimeMillis());
					 currentContactId = 9999;
					 hasPhoto = false;
					/* Reset timer */
					if (!showTimer) {
						timerView.setVisibility(View.GONE);
					} else {
						timerView.setVisibility(View.VISIBLE);
						// Removing first ensures a repeated show does not run two tickers at once.
						handler.removeCallbacks(timerTick);
						handler.postDelayed(timerTick, 100);
					}
					
					String cidName;
					String cidNumber;
					
					cidNumber = extras.getString("rec_number");
					if (cidNumber == null) { cidNumber = "Unknown"; }
					
					/* Recover contact id and name for photo*/
					contactId = extras.getLong("rec_id", -1);				
					cidName = extras.getString("rec_name");
					if (cidName == null) { cidName = "Unknown Name"; } 
					
					if (contactId > -1) {
						
						if (cidName != null) {
							if (invertCallerNames) {
								NameFormatter cFormatter = NameFormatter.getInstance();
								nameView.setText(cFormatter.reorderName(cidName));                    		
	                    	} else {
								nameView.setText(cidName);
	                    	}
						}
    					hasContact = true;
						
						/* contact video first, then the default video, then the photo */
						if (!playContactVideo(contactId) && !playDefaultVideo(true)) {
            				callerPhoto = loadContactPhoto(this.getContentResolver(), contactId);
            				if (callerPhoto != null) {
            					frameImage.setImageDrawable(callerPhoto);
            				}
            			}
						currentContactId = contactId;

					} else {

						nameView.setText(R.string.contact_unknown_caller_text);
						hasContact = false;
						if (!playDefaultVideo(false)) {
    						frameImage.setImageDrawable(loadDefaultPhoto(false));	
						}

				    	// Known callers are not reset here, so they keep whatever visibility the
				    	// last applyHideOptions call left.
				    	applyHideOptions(false); // show views that may have been hidden by last theme
				    
					}
					promptFrame.invalidate();
					
                	if (PrefsStore.getBoolean("format_numbers", true)) {
                		// formatNumber(String) formats by the device locale; formatting is on by
                		// default.
                		String formattedPhoneNumber = PhoneNumberUtils.formatNumber(cidNumber);
        				numberView.setText(formattedPhoneNumber);                    		
                	} else {
        				numberView.setText(cidNumber);
                	}
                	
                	/* Apply theme */
                	if (PrefsStore.getBoolean(currentContactId +"isThemed", false)) {
	                	applyTheme(true);	
					
						if (overrideThemeColor) {
							/* Set the colors */
							timerView.setTextColor(timeColor);
							nameView.setTextColor(nameColor);
							numberView.setTextColor(numberColor);
						}
					}
					
					// Hides the caller block only when a known contact's own photo was loaded; a
					// playing video leaves hasPhoto false, and hideCidViews does nothing for the
					// HUD.
					if (hasContact && smartInfo && hasPhoto) {
						hideCidViews();
					}
					
					/* Enable accelerometer if present */
					tiltUp = true;
		            wasTiltUp = false; 
		            tiltDownEvent = false;
		            tiltUpEvent = false;
					if (accelerometer != null) {
						sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
					}
										
					addCallWindow(callWindowAttached);	
					// Focus lets the key listener set in onCreate receive key events while the
					// overlay is up.
					callWindow.setFocusable(true);
    				callWindow.setFocusableInTouchMode(true);
    				callWindow.requestFocus();
					
				} 
   
			}
		}
	}

}
