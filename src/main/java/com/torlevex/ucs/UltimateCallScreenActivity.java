/*
 * Shows a full-screen incoming-call screen over the lock screen, filled with the caller's name,
 * number and photo and styled from a theme package whose resources are looked up by name. onCreate
 * reads the number stored under "current_number" and resolves the contact. It then runs
 * applyTheme, which ends in applyButtonType, and then applyHideFlags, so hide preferences override
 * themed drawables and text. The slider, rotary, ring and swipe handlers answer or reject by
 * performing a click or long click on the two buttons, while tilt-to-reject calls CallEndHelper
 * directly. resetState puts back the ringer mode, speaker and mute, and both onDestroy and
 * onBackPressed call it; while active is true, onStop relaunches the screen.
 */
package com.torlevex.ucs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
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
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torlevex.ucs.core.CallEndHelper;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactRecord;
import com.torlevex.ucs.data.PhoneLookupResult;
import com.torlevex.ucs.ui.NameFormatter;
import com.torlevex.ucs.ui.callscreen.DialTriggerListener;
import com.torlevex.ucs.ui.callscreen.RingPicker;
import com.torlevex.ucs.ui.callscreen.RingTriggerListener;
import com.torlevex.ucs.ui.callscreen.RotarySelector;
import com.torlevex.ucs.ui.callscreen.SlidingTab;
import com.torlevex.ucs.ui.callscreen.TriggerListener;

import java.io.File;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * Acts as its own listener for the accelerometer, the sliding tab, the rotary selector and the
 * ring picker, so every control routes its events back into the methods below.
 */
public class UltimateCallScreenActivity extends Activity implements SensorEventListener, TriggerListener, DialTriggerListener, RingTriggerListener {

	/**
	 * Static, so this flag and micMuted are shared by every instance of the screen; resetState
	 * turns the speaker or microphone mute off only when its flag records that it was turned on.
	 */
	static Boolean speakerOn = false;
	static Boolean micMuted = false;
	/**
	 * Static; set true in onCreate and onResume and false in onPause.
	 */
	static boolean isForeground = true;
	AudioManager audioManager;
	Context appContext;
	
	private SensorManager mSensorManager;
	/**
	 * Pointer position recorded at ACTION_DOWN and compared at ACTION_UP to measure a swipe.
	 */
	private float touchStartX, touchStartY;
	/**
	 * System touch slop, read in onCreate; a swipe must travel more than ten times this value
	 * along its main axis before it acts.
	 */
	private int touchSlop;
	
	SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private ContactManager callMonitor; 
	/**
	 * Ringer mode captured in onCreate before any handler silences the phone; resetState writes it
	 * back.
	 */
	private int originalRingerMode;
	
	SlidingTab slidingTab;
	RotarySelector rotarySelector;
	RingPicker ringPicker;
	
	ToggleButton loudspeakerToggle;
	ToggleButton muteToggle;
	FrameLayout promptFrame;
	RelativeLayout buttonBlock, cidBlock;
	Button answerButton, rejectButton;
	TextView nameView, numberView, timerView;
	ImageView photoView, cidBackground, buttonBackground;
	/**
	 * Set by loadCallerPhoto whenever it falls back to a default picture, and returned as the
	 * photo in those cases.
	 */
	public BitmapDrawable  defaultPhotoDrawable;
	float density, scaledDensity;
	/**
	 * While true, onStop relaunches this screen. It is cleared by onBackPressed and by
	 * tilt-to-reject, and is also cleared when onCreate finds no call.
	 */
	public boolean active = false;
	
	CallEndHelper callRejector = new CallEndHelper();
	
	/**
	 * Gates the tilt-to-mute and tilt-to-reject actions, and the clearing of turnedDown after each
	 * sensor event.
	 */
	Boolean uiReady = false;
	/**
	 * Gates the tilt-to-speaker action; resetState sets it back to false.
	 */
	Boolean callActive = false;
	/**
	 * Orientation from the latest accelerometer event; it starts as true so that a phone already
	 * lying face down is not counted as being turned down.
	 */
	private Boolean faceUp = true;
	private Boolean wasFaceUp = false;
	/**
	 * Edge flags set by onSensorChanged on a change between face up and face down.
	 */
	private Boolean turnedDown = false;
	private Boolean turnedUp = false;

	/**
	 * Right-handle drawable taken from the theme by applyButtonType; the hangup methods reuse it
	 * when it is not null.
	 */
	Drawable handleDrawable = null;
	private Typeface themeTypeface = null;
	Handler handler = new Handler();
	
	Boolean isKnownContact = false;
	/**
	 * Keeps 9999 when no contact record matches; applyTheme uses it as the prefix of per-contact
	 * theme keys.
	 */
	long contactId = 9999;
	String contactName = null;
	String phoneNumber = null;
	long callStartTime;
	boolean pendingFinish = false;
	/**
	 * Once true, the ring slots and the tab and rotary answer handles all perform a reject long
	 * click instead.
	 */
	boolean buttonsSwapped = false;
	
	/**
	 * Read once in onCreate from "activate_swipe_pref"; onTouchEvent ignores gestures when it is
	 * false.
	 */
	Boolean swipeEnabled;
	
	/**
	 * Whether to keep the call screen on during an incoming call.
	 */
	boolean keepOnIncoming = true;
	
	/**
	 * Registered for PHONE_STATE broadcasts in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver(this);
	
	/**
	 * Returns android.R.attr.cacheColorHint as a "no colour" marker when the theme has no colour
	 * resource by that name. applyTheme compares results against that marker before it sets a text
	 * colour.
	 */
	public static int getColorFromTheme(Resources themeResources, String themePackage, String name) {
		int autoPickColor = android.R.attr.cacheColorHint;
		if (themeResources != null) {
			int customId = themeResources.getIdentifier(name, "color", themePackage);
			if (customId != 0) {
				try {
					autoPickColor = themeResources.getColor(customId);
				} catch (Resources.NotFoundException nsfe) {
				}
			}
		}
		return autoPickColor;
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK allows the start from a non-activity context such as the application
	 * context used in onStop. FLAG_ACTIVITY_NO_USER_ACTION marks the switch as not caused by the
	 * user.
	 */
	public static void launchActivity(Context context) {
		// Create an Intent to start this activity
		Intent popup = new Intent(context, UltimateCallScreenActivity.class);
		popup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(popup);
	}
	
	/**
	 * Looks up a drawable by name in the theme package. With type 1 on an ImageView it replaces
	 * the image; every other case replaces the background. The replaced drawable has its callback
	 * cleared so that it no longer refers to the view. A missing name leaves the view unchanged.
	 */
	public static void applyDrawable(Resources themeResources, String themePackage, String name, View view, int type) {
		if (themeResources != null) {
			int customId = themeResources.getIdentifier(name, "drawable", themePackage);
			if (customId != 0) {
				Drawable customDrawable;
				try {
					customDrawable = themeResources.getDrawable(customId);
				} catch (Resources.NotFoundException nsfe) {
					return;
				}
	            if (type == 1 && view instanceof ImageView) {
	                Drawable old=((ImageView) view).getDrawable();
	                if (old!=null) {
	                  old.setCallback(null);
	                }
	                ((ImageView) view).setImageDrawable(customDrawable);
	            } else {
                    Drawable old=view.getBackground();
                    if (old!=null) {
                      old.setCallback(null);
                    }
	            	view.setBackgroundDrawable(customDrawable);
	            }
			}
		}
	}
	
	/**
	 * Returns -1 when the theme has no integer by that name; applyTheme treats any negative result
	 * as "keep the current size".
	 */
	public static int getIntegerFromTheme(Resources themeResources, String themePackage, String name) {
		int autoPickInt = -1;
		if (themeResources != null) {
			int customId = themeResources.getIdentifier(name, "integer", themePackage);
			if (customId != 0) {
				try {
					autoPickInt = themeResources.getInteger(customId);
				} catch (Resources.NotFoundException nsfe) {
				}
			}
		}
		return autoPickInt;
	}
	
	/**
	 * Expected CRC32 value, compared with the checksum of the app's first signing certificate in
	 * verifySignature.
	 */
	private static int signatureCrc = 1950582157;
	
	/**
	 * Caches its outcome in preferences: "ccid" records a match, "ccif" a final failure, and
	 * "ccic" counts mismatches. It returns false only when "ccif" is set or the count is above 11.
	 * A mismatch just raises the count and still returns true, so the twelfth mismatch is followed
	 * on the next call by the final failure. prefs and prefsEditor must already be set by
	 * onCreate.
	 */
	boolean verifySignature(Context context) {
		boolean result = true;
		if (prefs.getBoolean("ccid", false)) {
			return result;
		}
		if (prefs.getBoolean("ccif", false)) {
			return false;
		}
		if (Integer.valueOf(prefs.getInt("ccic", 0)) > 11) {
			//On the 12th time failing the crc test...give up
			prefsEditor.putBoolean("ccif", true);
			prefsEditor.commit();
			result = false;
			return result;
		}
		try {
			// Only the first signature in the package info is checksummed.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			byte[] sigchars = pi.signatures[0].toByteArray();
			Checksum checksum = new CRC32();
			checksum.update(sigchars, 0, sigchars.length);
			// checksum.getValue() is a long holding the unsigned 32-bit CRC; the int constant is
			// widened to long for the comparison.
			if (signatureCrc == checksum.getValue()) {
				prefsEditor.putBoolean("ccid", true);
				prefsEditor.commit();
			} else {
				int ciTest = prefs.getInt("ccic", 0);
				ciTest += 1;
				prefsEditor.putInt("ccic", ciTest);
				prefsEditor.commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}
	
	/**
	 * Same lookup as getIntegerFromTheme, but the default is Gravity.CENTER, so views get centred
	 * text when the theme gives no gravity.
	 */
	public static int getGravityFromTheme(Resources themeResources, String themePackage, String name) {
		int autoPickInt = Gravity.CENTER;
		if (themeResources != null) {
			int customId = themeResources.getIdentifier(name, "integer", themePackage);
			if (customId != 0) {
				try {
					autoPickInt = themeResources.getInteger(customId);
				} catch (Resources.NotFoundException nsfe) {
				}
			}
		}
		return autoPickInt;
	}
	
	/**
	 * The first branch whose check passes wins. The order is: the "isFB" file for this id, the
	 * "isHD" file, the "default_photo_pref" branch, the contact's own photo stream, then the
	 * default file in app storage and finally the bundled picture. Id 0 is passed for callers with
	 * no contact.
	 */
	public BitmapDrawable loadCallerPhoto(ContentResolver cr, long id) {
	    // The contact photo stream is opened before any branch is chosen and closed at the end
	    // whichever branch wins; it is read only in the contact-stream branch.
	    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
	    InputStream input;
		// On API 14 and later the three-argument call asks for the high-resolution photo.
		if (Build.VERSION.SDK_INT > 13) {
			input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri, true);
		} else {
			input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
		}
		String defFile;
		BitmapDrawable returnDrawable = null;
		// isKnownContact chooses which default picture file in app storage is used, so onCreate
		// has to set it before calling this method.
		if (isKnownContact) {
			defFile = new String("/_CID_DEFAULT.jpg");
		} else {
			defFile = new String("/_CID_DEFAULT_UNKNOWN.jpg");
		}
		if (PrefsStore.getBoolean(String.valueOf(id) + "isFB", false)) {
			// The "_CID_F_<id>.jpg" file is tried first, then the default file, then the bundled
			// picture.
			if (new File(new String(getApplicationContext().getFilesDir().toString() + "/_CID_F_" + String.valueOf(id) + ".jpg")).exists()) {
				returnDrawable = (BitmapDrawable)Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString() + "/_CID_F_" + String.valueOf(id) + ".jpg"));
			} else if (new File(new String(getApplicationContext().getFilesDir().toString() + defFile)).exists()) {
				returnDrawable = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + defFile));
			} else {
				returnDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
			}
		} else if (PrefsStore.getBoolean(String.valueOf(id) + "isHD", false)) {
			// The existence check is made on "_CID_<id>.jpg", but the picture is loaded from the
			// path stored under the "<id>pic" preference.
			if (new File(new String(getApplicationContext().getFilesDir().toString() + "/_CID_" + String.valueOf(id) + ".jpg")).exists()) {
				returnDrawable = (BitmapDrawable)Drawable.createFromPath(PrefsStore.getString(String.valueOf(id) + "pic", null));
			} else if (new File(new String(getApplicationContext().getFilesDir().toString() + defFile)).exists()) {
				returnDrawable = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + defFile));
			} else {
				returnDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
			}
		} else if (PrefsStore.getBoolean("default_photo_pref", true)) {
			if (new File(new String(getApplicationContext().getFilesDir().toString() + defFile)).exists()) {
				defaultPhotoDrawable = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString() + defFile));
			} else {
				defaultPhotoDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
			}
			returnDrawable = defaultPhotoDrawable;
		} else if (input != null) {
			returnDrawable = new BitmapDrawable(input);
		} else {
			if (new File(new String(getApplicationContext().getFilesDir().toString() + defFile)).exists()) {
				defaultPhotoDrawable = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString() + defFile));
			} else {
				defaultPhotoDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
			}
			returnDrawable = defaultPhotoDrawable;
		}
		// Closes the stream on every branch, including the one that decoded from it.
		ContactUtils.closeQuietly(input);
		return returnDrawable;
	}
	
	/**
	 * Undoes this screen's effects on the device: the sensor listener, the tilt state, the ringer
	 * mode, the speakerphone and microphone mute. onDestroy and onBackPressed both call it.
	 */
	protected void resetState() {
		try {
		// Any exception from the unregister is swallowed so that the rest of the reset still runs.
		mSensorManager.unregisterListener(this);
		} catch (Exception e) {
		}
		uiReady = false;
		callActive = false;
		faceUp = true;
		wasFaceUp = false;
		turnedDown = false;
        turnedUp = false;
		// Restores the mode saved in onCreate, which undoes silencing by the ring slot or by
		// tilt-to-mute.
		audioManager.setRingerMode(originalRingerMode);
		if (speakerOn) {
			audioManager.setSpeakerphoneOn(false);
			speakerOn = false;
		}
		if (micMuted) {
			audioManager.setMicrophoneMute(false);
			micMuted = false;
		}
	}
	
	/**
	 * Loads "themeFont.ttf" from the theme's assets. A RuntimeException (for example a missing
	 * asset) is swallowed, which leaves themeTypeface as it was, and applyTheme then keeps the
	 * default fonts.
	 */
	public void loadThemeFont(Resources themeResources) {
		if (themeResources != null) {
			try {
				themeTypeface = Typeface.createFromAsset(themeResources.getAssets(), "themeFont.ttf");
			} catch (RuntimeException rt) {
			}
		}
	}
	
	/**
	 * Reads "button_type": 0 keeps the plain buttons, 1 shows the sliding tab, 2 the rotary
	 * selector and 3 the ring picker, and any other value changes nothing. The styles other than 0
	 * hide the plain buttons but keep them as the targets of performClick. A failed drawable
	 * lookup returns from the whole method, so later theme drawables are skipped.
	 */
	void applyButtonType(Resources themeResources, String themePackage) {
		String buttonStyle = PrefsStore.getString("button_type", null);
		if (buttonStyle == null) {
			// With no stored choice the ring picker is used.
			buttonStyle = "3";
		}
		if (buttonStyle.equalsIgnoreCase("0")) { //Normal Buttons
			//Nothing to do
		} else if (buttonStyle.equalsIgnoreCase("1")) { //Sliding Tab
			buttonBackground.setVisibility(View.GONE);
			answerButton.setVisibility(View.GONE);
			rejectButton.setVisibility(View.GONE);
			slidingTab.setVisibility(View.VISIBLE);
			slidingTab.setLeftTab(R.drawable.ic_jog_dial_answer,
					R.drawable.jog_tab_target_green,
					R.drawable.jog_tab_bar_left_answer,
					R.drawable.jog_tab_left_answer);
			slidingTab.setRightTab(R.drawable.ic_jog_dial_decline,
					R.drawable.jog_tab_target_red,
					R.drawable.jog_tab_bar_right_decline,
					R.drawable.jog_tab_right_decline);
			slidingTab.setTriggerListener(this);
			Drawable customDrawable;
			if (themeResources != null) {
				int customId = themeResources.getIdentifier("dial_handle_right", "drawable", themePackage);
				if (customId != 0) {
					try {
						customDrawable = themeResources.getDrawable(customId);
					} catch (Resources.NotFoundException nsfe) {
						return;
					}
					slidingTab.setRightHandle(customDrawable);
					// Stored so that setSlidingTabHangup can later put the decline handle on the
					// left side.
					handleDrawable = customDrawable;
				}
				customId = themeResources.getIdentifier("dial_handle_left", "drawable", themePackage);
				if (customId != 0) {
					try {
						customDrawable = themeResources.getDrawable(customId);
					} catch (Resources.NotFoundException nsfe) {
						return;
					}
					slidingTab.setLeftHandle(customDrawable);
				}
			}
		} else if (buttonStyle.equalsIgnoreCase("2")) { //Rotary
			buttonBackground.setVisibility(View.GONE);
			answerButton.setVisibility(View.GONE);
			rejectButton.setVisibility(View.GONE);
			rotarySelector.setVisibility(View.VISIBLE);
			rotarySelector.setTopBitmapResource(R.drawable.ic_jog_dial_answer);
			rotarySelector.setBottomBitmapResource(R.drawable.ic_jog_dial_decline);
			rotarySelector.setListener(this);
			Drawable customDrawable;
			if (themeResources != null) {
				int customId = themeResources.getIdentifier("dial_background", "drawable", themePackage);
				if (customId != 0) {
					try {
						customDrawable = themeResources.getDrawable(customId);
					} catch (Resources.NotFoundException nsfe) {
						return;
					}
					rotarySelector.setDialDrawable(appContext, customDrawable);
				}
				customId = themeResources.getIdentifier("dial_handle_right", "drawable", themePackage);
				if (customId != 0) {
					try {
						customDrawable = themeResources.getDrawable(customId);
					} catch (Resources.NotFoundException nsfe) {
						return;
					}
					rotarySelector.setBottomDrawable(customDrawable);
					// Kept for setRotaryHangup, which puts this handle on the top position.
					handleDrawable = customDrawable;
				}
				customId = themeResources.getIdentifier("dial_handle_left", "drawable", themePackage);
				if (customId != 0) {
					try {
						customDrawable = themeResources.getDrawable(customId);
					} catch (Resources.NotFoundException nsfe) {
						return;
					}
					rotarySelector.setTopDrawable(customDrawable);
				}
			}
		} else if (buttonStyle.equalsIgnoreCase("3")) { //Ring
			buttonBackground.setVisibility(View.GONE);
			answerButton.setVisibility(View.GONE);
			rejectButton.setVisibility(View.GONE);
			ringPicker.setVisibility(View.VISIBLE);
			ringPicker.setRingTriggerListener(this);
			// The hidden buttons never vibrate in ring mode; only the ring picker follows the
			// "haptic_feedback" preference.
			if (PrefsStore.getBoolean("haptic_feedback", true)) {
				rejectButton.setHapticFeedbackEnabled(false);
				answerButton.setHapticFeedbackEnabled(false);
				ringPicker.setHapticEnabled(true);
			} else {
				rejectButton.setHapticFeedbackEnabled(false);
				answerButton.setHapticFeedbackEnabled(false);
				ringPicker.setHapticEnabled(false);
			}
			// The stock targets, in the slots onRingTrigger acts on, until a theme gives its own.
			ringPicker.setTarget(0, getResources().getDrawable(R.drawable.left_target));
			ringPicker.setTarget(1, getResources().getDrawable(R.drawable.down_target));
			ringPicker.setTarget(2, getResources().getDrawable(R.drawable.right_target));
			ringPicker.setTarget(3, getResources().getDrawable(R.drawable.top_target));
			Drawable customDrawable;
			if (themeResources != null) {
				int customId = themeResources.getIdentifier("ring_left_target", "drawable", themePackage);
				if (customId != 0) {
					try {
						customDrawable = themeResources.getDrawable(customId);
					} catch (Resources.NotFoundException nsfe) {
						return;
					}
					// Ring slot indices: 0 left, 1 down, 2 right, 3 up. setTarget() takes the
					// target drawable and setChevron() the chevron.
					ringPicker.setTarget(0, customDrawable);
				}
				customId = themeResources.getIdentifier("ring_left_chevron", "drawable", themePackage);
				if (customId != 0) {
					try {
						customDrawable = themeResources.getDrawable(customId);
					} catch (Resources.NotFoundException nsfe) {
						return;
					}
					ringPicker.setChevron(0, customDrawable);
				}
				customId = themeResources.getIdentifier("ring_down_target", "drawable", themePackage);
				if (customId != 0) {
					try {
						customDrawable = themeResources.getDrawable(customId);
					} catch (Resources.NotFoundException nsfe) {
						return;
					}
					ringPicker.setTarget(1, customDrawable);
				}
				customId = themeResources.getIdentifier("ring_down_chevron", "drawable", themePackage);
				if (customId != 0) {
					try {
						customDrawable = themeResources.getDrawable(customId);
					} catch (Resources.NotFoundException nsfe) {
						return;
					}
					ringPicker.setChevron(1, customDrawable);
				}
				customId = themeResources.getIdentifier("ring_right_target", "drawable", themePackage);
				if (customId != 0) {
					try {
						customDrawable = themeResources.getDrawable(customId);
					} catch (Resources.NotFoundException nsfe) {
						return;
					}
					ringPicker.setTarget(2, customDrawable);
				}
				customId = themeResources.getIdentifier("ring_right_chevron", "drawable", themePackage);
				if (customId != 0) {
					try {
						customDrawable = themeResources.getDrawable(customId);
					} catch (Resources.NotFoundException nsfe) {
						return;
					}
					ringPicker.setChevron(2, customDrawable);
				}
				customId = themeResources.getIdentifier("ring_up_target", "drawable", themePackage);
				if (customId != 0) {
					try {
						customDrawable = themeResources.getDrawable(customId);
					} catch (Resources.NotFoundException nsfe) {
						return;
					}
					ringPicker.setTarget(3, customDrawable);
				}
				customId = themeResources.getIdentifier("ring_up_chevron", "drawable", themePackage);
				if (customId != 0) {
					try {
						customDrawable = themeResources.getDrawable(customId);
					} catch (Resources.NotFoundException nsfe) {
						return;
					}
					ringPicker.setChevron(3, customDrawable);
				}
				customId = themeResources.getIdentifier("ring_outer_ring", "drawable", themePackage);
				if (customId != 0) {
					try {
						customDrawable = themeResources.getDrawable(customId);
					} catch (Resources.NotFoundException nsfe) {
						return;
					}
					ringPicker.setOuterRing(customDrawable);
				}
				customId = themeResources.getIdentifier("ring_handle", "drawable", themePackage);
				if (customId != 0) {
					try {
						customDrawable = themeResources.getDrawable(customId);
					} catch (Resources.NotFoundException nsfe) {
						return;
					}
					ringPicker.setHandle(customDrawable);
				}
			}
		}
	}
	
	/**
	 * Theme integers are in dp and are scaled by density, for example 100 at density 1.5 gives 150
	 * px. A theme value equal to WRAP_CONTENT (-2) sets the width to MATCH_PARENT. The view's
	 * layout params must be MarginLayoutParams or the cast throws.
	 */
	public void applyWidth(Resources themeResources, String themePackage, String name, View view) {
		if (themeResources != null) {
			int customId = themeResources.getIdentifier(name, "integer", themePackage);
			if (customId != 0) {
				boolean fill = false;
				int marCount;
				try {
					int orgWidth = themeResources.getInteger(customId);
					if (orgWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
							fill = true;
						}
					marCount = (int)(orgWidth * density);
				} catch (Resources.NotFoundException nsfe) {
					return;
				}
				// A scaled result of exactly -1 leaves the layout params unchanged.
				if (marCount == -1) {return;};
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
				switch (fill ? 1 : 0) {
				case 1:
					 params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					 break;
				 default:
					 params.width = marCount;
					break;
		    	}
				view.requestLayout();
			}
		}
	}
	
	/**
	 * Works like applyWidth but sets the height: a theme value of -2 gives MATCH_PARENT, and any
	 * other value is scaled by density.
	 */
	public void applyHeight(Resources themeResources, String themePackage, String name, View view) {
		if (themeResources != null) {
			int customId = themeResources.getIdentifier(name, "integer", themePackage);
			if (customId != 0) {
				boolean fill = false;
				int marCount;
				try {
					int orgHeight = themeResources.getInteger(customId);
					if (orgHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
							fill = true;
						}
					marCount = (int)(orgHeight * density);
				} catch (Resources.NotFoundException nsfe) {
					return;
				}
				if (marCount == -1) {return;};
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
				switch (fill ? 1 : 0) {
				case 1:
					 params.height= ViewGroup.LayoutParams.MATCH_PARENT;
					 break;
				 default:
					 params.height = marCount;
					break;
		    	}
				view.requestLayout();
			}
		}
	}
	
	/**
	 * marginCode chooses the side: 0 top, 1 left, 2 right, 3 bottom. Any other code changes
	 * nothing but still requests a layout. The value is scaled from dp like the widths.
	 */
	public void applyMargin(Resources themeResources, String themePackage, String name, View view, int marginCode) {
		if (themeResources != null) {
			int customId = themeResources.getIdentifier(name, "integer", themePackage);
			if (customId != 0) {
				int marCount;
				try {
					marCount = (int)(themeResources.getInteger(customId) * density);
				} catch (Resources.NotFoundException nsfe) {
					return;
				}
				if (marCount == -1) {return;};
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
				switch (marginCode) {
					case 0:
						params.topMargin = marCount;
						break;
					case 1:
						params.leftMargin = marCount;
						break;
					case 2:
						params.rightMargin = marCount;
						break;
					case 3:
						params.bottomMargin = marCount;
						break;
			    	}
				view.requestLayout();
			}
		}
	}
	
	/**
	 * With "button_longpress" on, the long-click listener is fired, otherwise the click listener;
	 * triggerReject makes the same choice for the reject button.
	 */
	void triggerAnswer() {
		if (PrefsStore.getBoolean("button_longpress", false)) {
			answerButton.performLongClick();
		} else {
			answerButton.performClick();
		}
	}
	
	void triggerReject() {
		if (PrefsStore.getBoolean("button_longpress", false)) {
			rejectButton.performLongClick();
		} else {
			rejectButton.performClick();
		}
	}
	
	/**
	 * Leaves through onBackPressed, so the screen ends up inactive and reset without rejecting the
	 * call.
	 */
	void dismiss() {
		onBackPressed();
	}
	
	/**
	 * Opens a messaging activity with the caller's number and the text from "default_sms_text",
	 * falling back to the bundled default string.
	 */
	void sendSmsReply() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address", phoneNumber);
        intent.putExtra("sms_body", prefs.getString("default_sms_text", getString(R.string.dialog_default_sms_dialog_text)));
        startActivity(intent);
	}

	@Override
	public void onRingTrigger(View v, int whichHandle) {
		switch(whichHandle) {
		case 0:
			if (buttonsSwapped) {
				rejectButton.performLongClick();
			} else {
				answerButton.performLongClick();
			}
			break;
		case 1:
			if (buttonsSwapped) {
				rejectButton.performLongClick();
			} else {
				sendSmsReply();
				rejectButton.performLongClick();
			}
			break;
		case 2:
			rejectButton.performLongClick();
			break;
		case 3:
			if (buttonsSwapped) {
				rejectButton.performLongClick();
			} else {
				// Only the ringer is silenced; the call keeps ringing on screen, and resetState
				// restores the saved mode later.
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			}
			break;
		}
	}
	
	@Override
	public void onGrabbed(View v, int whichHandle) {
	}

	@Override
	public void onRingRelease(View v, int whichHandle) {
	}
	
	@Override
	public void onTrigger(View v, int whichHandle) {
		if (whichHandle == 1) {
			if (!buttonsSwapped) {
				answerButton.performLongClick();
			} else {
				rejectButton.performLongClick();
			}
		} else if (whichHandle == 2) {
			rejectButton.performLongClick();
		}
	}
	
	@Override
	public void onSideSelected(View v, int whichHandle) {
		if (whichHandle == 1) {
			if (!buttonsSwapped) {
				answerButton.performLongClick();
			} else {
				rejectButton.performLongClick();
			}
		} else if (whichHandle == 2) {
			rejectButton.performLongClick();
		}
	}
	
	@Override
	public void onGrabStateChanged(View v, int whichHandle) {
	}
	
	/**
	 * Action codes stored as strings: "0" none, "1" answer, "2" reject, "3" dismiss, "4" SMS reply
	 * then reject. Unknown codes do nothing.
	 */
	void performSwipeAction(String action) {
		if (action.equalsIgnoreCase("0")) { //None
			//Do nothing
		} else if (action.equalsIgnoreCase("1")) { //Answer
			triggerAnswer();
		} else if (action.equalsIgnoreCase("2")) { //Reject
			triggerReject();
		} else if (action.equalsIgnoreCase("3")) { //Dismiss
			dismiss();
		} else if (action.equalsIgnoreCase("4")) { //Send SMS Reply
			sendSmsReply();
			rejectButton.performLongClick();
		}
	}
	
	/**
	 * Known and unknown callers read separate preference sets, the unknown ones carrying an
	 * "_unknown" suffix. A hidden block overrides its individual flags. Caller-ID parts become
	 * INVISIBLE and keep their space, while the button parts become GONE.
	 */
	public void applyHideFlags(boolean isKnown) {
		if (isKnown) {
			if (PrefsStore.getBoolean("hide_cid_block", false)) {
				cidBackground.setVisibility(View.INVISIBLE);
				nameView.setVisibility(View.INVISIBLE);
				numberView.setVisibility(View.INVISIBLE);
			} else {
				if (PrefsStore.getBoolean("hide_cid_name", false)) {
					nameView.setVisibility(View.INVISIBLE);
				}
				if (PrefsStore.getBoolean("hide_cid_number", false)) {
					numberView.setVisibility(View.INVISIBLE);
				}
				if (PrefsStore.getBoolean("hide_cid_background", false)) {
					cidBackground.setVisibility(View.INVISIBLE);
				}
			}
			if (PrefsStore.getBoolean("hide_button_block", false)) {
				buttonBackground.setVisibility(View.GONE);
				answerButton.setVisibility(View.GONE);
				rejectButton.setVisibility(View.GONE);
			} else {
				if (PrefsStore.getBoolean("hide_button_background", false)) {
					buttonBackground.setVisibility(View.GONE);
				}
				if (PrefsStore.getBoolean("hide_button_images", false)) {
					// Clearing the background removes any themed button image, so this has to run
					// after applyTheme.
					answerButton.setBackgroundDrawable(null);
					rejectButton.setBackgroundDrawable(null);
				}
				if (PrefsStore.getBoolean("hide_button_text", false)) {
					answerButton.setText("");
			    	rejectButton.setText("");
				}
			}
		} else {
			if (PrefsStore.getBoolean("hide_cid_block_unknown", false)) {
				cidBackground.setVisibility(View.INVISIBLE);
				nameView.setVisibility(View.INVISIBLE);
				numberView.setVisibility(View.INVISIBLE);
			} else {
				if (PrefsStore.getBoolean("hide_cid_name_unknown", false)) {
					nameView.setVisibility(View.INVISIBLE);
				}
				if (PrefsStore.getBoolean("hide_cid_number_unknown", false)) {
					numberView.setVisibility(View.INVISIBLE);
				}
				if (PrefsStore.getBoolean("hide_cid_background_unknown", false)) {
					cidBackground.setVisibility(View.INVISIBLE);
				}
			}
			if (PrefsStore.getBoolean("hide_button_block_unknown", false)) {
				buttonBackground.setVisibility(View.GONE);
				answerButton.setVisibility(View.GONE);
				rejectButton.setVisibility(View.GONE);
			} else {
				if (PrefsStore.getBoolean("hide_button_background_unknown", false)) {
					buttonBackground.setVisibility(View.GONE);
				}
				if (PrefsStore.getBoolean("hide_button_images_unknown", false)) {
					answerButton.setBackgroundDrawable(null);
					rejectButton.setBackgroundDrawable(null);
				}
				if (PrefsStore.getBoolean("hide_button_text_unknown", false)) {
					answerButton.setText("");
			    	rejectButton.setText("");
				}
			}
		}
	}
	
	/**
	 * Hides the answer button and centres the reject button as a hang-up button.
	 */
	public void showHangupButton() {
		answerButton.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rejectButton.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// An anchor of 0 removes the RIGHT_OF rule, so the reject button is no longer placed
		// beside the hidden answer button.
		params.addRule(RelativeLayout.RIGHT_OF, 0);
		rejectButton.setLayoutParams(params);
		rejectButton.setText(R.string.button_hangup_call);
		rejectButton.setGravity(Gravity.CENTER);
		rejectButton.requestLayout();
	}
	
	/**
	 * Turns the left tab into a decline tab, using the themed handle when applyButtonType found
	 * one.
	 */
	public void setSlidingTabHangup() {
		slidingTab.setLeftTab(R.drawable.ic_jog_dial_decline,
				R.drawable.jog_tab_target_red,
				R.drawable.jog_tab_bar_left_decline,
				R.drawable.jog_tab_left_decline);
		if (handleDrawable != null) {
			slidingTab.setLeftHandle(handleDrawable);
		}
	}
	
	/**
	 * Puts the decline image on the top position, or the themed right handle when there is one.
	 */
	public void setRotaryHangup() {
		if (handleDrawable == null) {
			rotarySelector.setTopBitmapResource(R.drawable.ic_jog_dial_decline);
		} else {
			rotarySelector.setTopDrawable(handleDrawable);
		}
	}
	
	/**
	 * Leaves only slots 0 and 2 with the decline target and clears the targets and chevrons of
	 * slots 1 and 3. This matches onRingTrigger once buttonsSwapped is true.
	 */
	public void setRingHangup() {
		if (handleDrawable == null) {
			Drawable target = appContext.getResources().getDrawable(R.drawable.right_target);
			ringPicker.setTarget(0, target);
			ringPicker.setTarget(2, target);
		} else {
			ringPicker.setTarget(0, handleDrawable);
			ringPicker.setTarget(2, handleDrawable);
		}
		ringPicker.setChevron(1, null);
		ringPicker.setChevron(3, null);
		ringPicker.setTarget(1, null);
		ringPicker.setTarget(3, null);
	}
	
	/**
	 * Picks the theme package from preferences, loads its resources and applies drawables,
	 * colours, sizes, margins, gravities and font. It finishes with applyButtonType. density and
	 * scaledDensity must already be set, because margins and sizes are scaled by them.
	 */
	public void applyTheme(boolean isKnown) {
		// This local shadows the prefs field; both point at the default shared preferences.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Extra text size in sp, stored as a string preference; it is added to every text size
		// below, and "0" means no change.
		float curLen = Float.valueOf(prefs.getString("call_text_size", "0"));
		String themePackageStr = "ucs_current_theme_package";
		String themeNameStr = "ucs_current_theme";
		boolean unknownCaller;
		String themePackage;
		if (isKnown) {
			unknownCaller = false;
		} else {
			unknownCaller = true;
		}
		if (unknownCaller) {
			themePackageStr += "_unknown";
			themeNameStr += "_unknown";
		}
		// A contact flagged "<id>isThemed" gets per-contact keys. For example, contact 42 reads
		// "42ucs_current_theme_package", and an unknown caller with that flag reads the same key
		// with "_unknown" appended.
		if (!prefs.getBoolean(String.valueOf(contactId) + "isThemed", false)) {
			themePackage = prefs.getString(themePackageStr, "com.ucs.theme.DEFAULT");
		} else {
			themePackage = prefs.getString(String.valueOf(contactId) + themePackageStr, "com.ucs.theme.DEFAULT");
			themePackageStr = String.valueOf(contactId) + themePackageStr;
			themeNameStr = String.valueOf(contactId) + themeNameStr;
		}
		PackageManager pm = getPackageManager();
		Resources themeResources = null;
		try {
			themeResources = pm.getResourcesForApplication(themePackage);
		} catch (PackageManager.NameNotFoundException e) {
			SharedPreferences.Editor defaultThemeEditor = prefs.edit();
			defaultThemeEditor.putString(themePackageStr, "com.ucs.theme.DEFAULT");
			defaultThemeEditor.putString(themeNameStr, "DEFAULT");
			defaultThemeEditor.commit();
		}
		if (themeResources != null) {
			applyDrawable(themeResources, themePackage, "item_background_btn", buttonBackground, 0);
			applyDrawable(themeResources, themePackage, "item_background_cid", cidBackground, 0);
			applyDrawable(themeResources, themePackage, "phone_btn_answer", answerButton, 0);
			applyDrawable(themeResources, themePackage, "phone_btn_end", rejectButton, 0);
			applyDrawable(themeResources, themePackage, "speaker_btn", loudspeakerToggle, 0);
			applyDrawable(themeResources, themePackage, "mic_btn", muteToggle, 0);
			int inNameColor = getColorFromTheme(themeResources, themePackage, "incoming_name");
			int inNumberColor = getColorFromTheme(themeResources, themePackage, "incoming_number");
			int rejectColor = getColorFromTheme(themeResources, themePackage, "reject");
			int answerColor = getColorFromTheme(themeResources, themePackage, "answer");
			// A matching theme colour is applied only when it differs from the marker returned by
			// getColorFromTheme.
			if (inNameColor != android.R.attr.cacheColorHint) {
				nameView.setTextColor(inNameColor);
			}
			if (inNumberColor != android.R.attr.cacheColorHint) {
				numberView.setTextColor(inNumberColor);
			}
			if (rejectColor != android.R.attr.cacheColorHint) {
				rejectButton.setTextColor(rejectColor);
			}
			if (answerColor != android.R.attr.cacheColorHint) {
				answerButton.setTextColor(answerColor);
			}
			int inNameSize = getIntegerFromTheme(themeResources, themePackage, "incoming_name_size");
			if (inNameSize >= 0) {
				nameView.setTextSize((float)inNameSize + curLen);
			} else {
				// getTextSize is in pixels, so dividing by scaledDensity gives sp before curLen is
				// added. For example, 18 px at scaledDensity 1.5 is 12 sp, and with curLen 2 it
				// becomes 14 sp.
				nameView.setTextSize(nameView.getTextSize()/scaledDensity + curLen);
			}
			int inNumberSize = getIntegerFromTheme(themeResources, themePackage, "incoming_number_size");
			if (inNumberSize >= 0) {
				numberView.setTextSize((float)inNumberSize + curLen);
			} else {
				numberView.setTextSize(numberView.getTextSize()/scaledDensity + curLen);
			}
			int rejectSize = getIntegerFromTheme(themeResources, themePackage, "reject_text_size");
			if (rejectSize >= 0) {
				rejectButton.setTextSize((float)rejectSize + curLen);
			} else {
				rejectButton.setTextSize(rejectButton.getTextSize()/scaledDensity + curLen);
			}
			int answerSize = getIntegerFromTheme(themeResources, themePackage, "answer_text_size");
			if (answerSize >= 0) {
				answerButton.setTextSize((float)answerSize + curLen);
			} else {
				answerButton.setTextSize(answerButton.getTextSize()/scaledDensity + curLen);
			}
			applyMargin(themeResources, themePackage, "cid_offset", cidBlock, 0);
			applyMargin(themeResources, themePackage, "button_offset", buttonBlock, 3);
			applyMargin(themeResources, themePackage, "answer_margin", answerButton, 2);
			applyMargin(themeResources, themePackage, "reject_margin", rejectButton, 1);
			applyWidth(themeResources, themePackage, "answer_width", answerButton);
			applyWidth(themeResources, themePackage, "reject_width", rejectButton);
			applyHeight(themeResources, themePackage, "answer_height", answerButton);
			applyHeight(themeResources, themePackage, "reject_height", rejectButton);
			applyHeight(themeResources, themePackage, "cidblock_height", cidBackground);
			applyHeight(themeResources, themePackage, "buttonblock_height", buttonBackground);
			// The caller-ID background grows by three times the extra size in dp. For example,
			// curLen 2 at density 1.5 adds 9 px, but only when the height is fixed (non-negative)
			// rather than MATCH_PARENT or WRAP_CONTENT.
			if (curLen > 0) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cidBackground.getLayoutParams();
				if (params.height >= 0)
					params.height = (int) (curLen * 3 * density) + params.height;
				cidBackground.requestLayout();
			}
			loadThemeFont(themeResources);
			int inNameGravity = getGravityFromTheme(themeResources, themePackage, "name_gravity");
			int inNumberGravity = getGravityFromTheme(themeResources, themePackage, "number_gravity");
			nameView.setGravity(inNameGravity);
			numberView.setGravity(inNumberGravity);
			int answerGravity = getGravityFromTheme(themeResources, themePackage, "accept_gravity");
			int rejectGravity = getGravityFromTheme(themeResources, themePackage, "dismiss_gravity");
			answerButton.setGravity(answerGravity);
			rejectButton.setGravity(rejectGravity);
			if (themeTypeface != null) {
				nameView.setTypeface(themeTypeface);
				numberView.setTypeface(themeTypeface);
				answerButton.setTypeface(themeTypeface);
				rejectButton.setTypeface(themeTypeface);
			}
		} else {
			// Without theme resources only the extra text size is applied, and only when it is
			// above zero.
			if (curLen > 0) {
				nameView.setTextSize(nameView.getTextSize()/scaledDensity + curLen);
				numberView.setTextSize(numberView.getTextSize()/scaledDensity + curLen);
				rejectButton.setTextSize(rejectButton.getTextSize()/scaledDensity + curLen);
				answerButton.setTextSize(answerButton.getTextSize()/scaledDensity + curLen);
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cidBackground.getLayoutParams();
				if (params.height >= 0)
					params.height = (int) (curLen * 3 * density) + params.height;
				cidBackground.requestLayout();
			}
		}
		// Runs even with null theme resources, so the chosen button style still appears with its
		// stock drawables.
		applyButtonType(themeResources, themePackage);
	}

	/**
	 * Runnable that will time out the incoming call 
	 */
	Runnable timeoutRunnable = new Runnable() {
		public void run() {
			// Rejects only when "caller_timeout" holds (on unless set off).
			if (PrefsStore.getBoolean("caller_timeout", true)) {
				triggerReject();
			}
		}
	};
	
	/**
	 * Runnable that marks the start sequence as complete.
	 */
	private Runnable startupRunnable = new Runnable() {
		// Sets uiReady, unless pendingFinish is set. When the screen is not kept on for incoming
		// calls, it also briefly wakes the screen.
		public void run() {
			if (!pendingFinish) {
				uiReady = true;
				if (!keepOnIncoming) {
					PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
					@SuppressWarnings("deprecation")
					PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
							PowerManager.ACQUIRE_CAUSES_WAKEUP , "TAG");
					// Acquiring and at once releasing a wake lock with ACQUIRE_CAUSES_WAKEUP turns
					// the screen on without holding it.
					wl.acquire();
					wl.release();
				}
			}
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order of steps matters. Preferences are loaded first, then the contact lookup sets
		// isKnownContact and contactId, then the density fields, and only then applyTheme and
		// applyHideFlags.
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		PrefsStore.getInstance().init(appContext);
		touchSlop = ViewConfiguration.getTouchSlop();
		swipeEnabled = PrefsStore.getBoolean("activate_swipe_pref", true); 
		keepOnIncoming = PrefsStore.getBoolean("KeepCallscreenOnIncoming", true);
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// finish() does not stop this method, so the rest of onCreate still runs when there is no
		// call.
		if (telManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			active = false;
			finish();
		}
		// Mark the start sequence complete after 2 seconds
		handler.postDelayed(startupRunnable, 2000);
		
		//Register the accelerometer if the device has one
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Only the first accelerometer is registered; devices without one never get sensor events.
		if (mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
			Sensor mAccelerometer = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
		// Registered once, paired with the unregister in onDestroy, so a relaunch does not add another.
		IntentFilter intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
		registerReceiver(phoneStateReceiver, intentFilter);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Saved before anything changes the ringer, so resetState can put it back.
		originalRingerMode = audioManager.getRingerMode();
		callMonitor = ContactManager.getInstance();
		callMonitor.loadAllContacts(this);
		Window wind = getWindow();
		// These flags let the window turn the screen on and appear over the keyguard.
		wind.addFlags(
			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
		);
		if (PrefsStore.getBoolean("hide_status_bar", true)) {
			wind.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			wind.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		wl.acquire();
		wl.release();
		// The field used by onSensorChanged, sendSmsReply and verifySignature is set here.
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		prefsEditor = prefs.edit();
		// The layout has to be set before any of the findViewById calls below.
		setContentView(R.layout.old_two_button_frame);
		isForeground = true;
		loudspeakerToggle = (ToggleButton)findViewById(R.id.loudspeaker);
		if (!PrefsStore.getBoolean("show_loudspeaker", true)) {
			loudspeakerToggle.setVisibility(View.GONE);
		}
		muteToggle = (ToggleButton)findViewById(R.id.mutecall);
		if (!PrefsStore.getBoolean("show_mic", true)) {
			muteToggle.setVisibility(View.GONE);
		}
		answerButton = (Button)findViewById(R.id.answerbutton);
		loudspeakerToggle.setOnCheckedChangeListener(new SpeakerToggleListener(this));
		muteToggle.setOnCheckedChangeListener(new MuteToggleListener(this));
		rejectButton = (Button)findViewById(R.id.rejectbutton);
		if (PrefsStore.getBoolean("haptic_feedback", true)) {
			answerButton.setHapticFeedbackEnabled(true);
			rejectButton.setHapticFeedbackEnabled(true);
			loudspeakerToggle.setHapticFeedbackEnabled(true);
			muteToggle.setHapticFeedbackEnabled(true);
		} else {
			answerButton.setHapticFeedbackEnabled(false);
			rejectButton.setHapticFeedbackEnabled(false);
			loudspeakerToggle.setHapticFeedbackEnabled(false);
			muteToggle.setHapticFeedbackEnabled(false);
		}
		answerButton.setOnClickListener(new AnswerClickListener(this));
		answerButton.setOnLongClickListener(new AnswerLongClickListener(this));
		rejectButton.setOnClickListener(new RejectClickListener(this));
		rejectButton.setOnLongClickListener(new RejectLongClickListener(this));
		loudspeakerToggle.setOnClickListener(new LoudspeakerClickListener(this));
		muteToggle.setOnClickListener(new MuteClickListener(this));
		buttonBlock = (RelativeLayout)findViewById(R.id.buttonblock);
		cidBlock = (RelativeLayout)findViewById(R.id.cidblock);
		nameView = (TextView)findViewById(R.id.phonename);
		numberView = (TextView)findViewById(R.id.phonenumber);
		promptFrame = (FrameLayout)findViewById(R.id.callprompt_frame);
		photoView = (ImageView)findViewById(R.id.frame_image_view);
		cidBackground = (ImageView)findViewById(R.id.cid_background);
		buttonBackground = (ImageView)findViewById(R.id.button_background);
		timerView = (TextView)findViewById(R.id.timer);
		if (!PrefsStore.getBoolean("show_timer", true)) {
			timerView.setVisibility(View.GONE);
		}
		// The contact lookup falls back to "Unknown" when no number is stored, while the number
		// shown falls back to "Unknown number".
		PhoneLookupResult callerEntry = callMonitor.lookupContactByNumber(prefs.getString("current_number", "Unknown"), this);
		if (callerEntry != null) {
			contactName = callerEntry.name;
		}
		phoneNumber = prefs.getString("current_number", "Unknown number");
		if (contactName != null) {
			if (prefs.getBoolean("invert_caller_names", false)) {
				NameFormatter formatter = NameFormatter.getInstance();
				nameView.setText(formatter.reorderName(contactName));
			} else {
				nameView.setText(contactName);
			}
			// isKnownContact is set before loadCallerPhoto because it chooses the default picture
			// file. A name with no record still counts as unknown and loads with id 0.
			ContactRecord info = callMonitor.getContactByName(contactName);
			if (info != null) {
				isKnownContact = true;
				photoView.setImageDrawable(loadCallerPhoto(getContentResolver(), info.id));
				// Stored after the photo load; applyTheme uses it for per-contact theme keys.
				contactId = info.id;
			} else {
				photoView.setImageDrawable(loadCallerPhoto(getContentResolver(), 0));
			}
			promptFrame.invalidate();
		} else {
			nameView.setText(R.string.contact_unknown_caller_text);
			isKnownContact = false;
			photoView.setImageDrawable(loadCallerPhoto(getContentResolver(), 0));
		}
		numberView.setText(phoneNumber);
		// Needed before applyTheme, which scales theme dp values and text sizes by these factors.
		density = appContext.getResources().getDisplayMetrics().density;
		scaledDensity = appContext.getResources().getDisplayMetrics().scaledDensity;
		slidingTab = (SlidingTab)findViewById(R.id.tab_selector);
		rotarySelector = (RotarySelector)findViewById(R.id.rotary_selector);
		ringPicker = (RingPicker)findViewById(R.id.ring_picker);
		// applyHideFlags comes last so that its hidden parts and cleared images are not
		// overwritten by theme drawables.
		applyTheme(isKnownContact);
		applyHideFlags(isKnownContact);
		uiReady = true;
		active = true;
	}
	
	@Override
	protected void onDestroy(){
		// Resets device state before unregistering the receiver; an unregister failure is
		// swallowed.
		resetState();
		try {
			unregisterReceiver(phoneStateReceiver);
        } catch (Exception e) {
        }
		super.onDestroy();
		
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Does nothing unless "sensors_enable_pref" is on. Each event updates the face-up state,
		// then runs the mute, reject and speaker actions enabled in preferences.
		if (prefs.getBoolean("sensors_enable_pref", false)) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float x = event.values[0];
		        float y = event.values[1];
		        float z = event.values[2];
				boolean flat = false;
				// "Flat" means both x and y are under 3 m/s² in magnitude.
				if (Math.abs(x) < 3.0f && Math.abs(y) < 3.0f) {
					flat = true;
				}
				// A non-negative z counts as face up, and a negative z counts as face down only
				// when the phone is flat; a tilted phone keeps its last state. For example, x 1, y
				// 2, z -9.5 gives face down.
				if (z >= 0.0f) {
					faceUp = true;
				} else if (z <= 0.0f && flat) {
					faceUp = false;
				}
				// turnedDown and turnedUp flip only on a transition. turnedDown is cleared once the
				// screen is ready and the checks below have seen it, so mute and reject act once.
				if (!faceUp && wasFaceUp) {
					turnedDown = true;
					turnedUp = false;
				}
				if (faceUp && !wasFaceUp) {
					turnedUp = true;
					turnedDown = false;
				}
				wasFaceUp = faceUp;
				if (prefs.getBoolean("turn_to_mute_pref", false)) {
					if (uiReady && turnedDown) {
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}
				}
				if (prefs.getBoolean("turn_to_reject_pref", false)) {
					if (uiReady && turnedDown) {
						// Declines through CallEndHelper instead of the buttons, then sets
						// buttonsSwapped so later triggers reject, and sets active false so that
						// onStop does not relaunch.
						callRejector.declineCall(getApplicationContext());
						buttonsSwapped = true;
						active = false;
					}
				}
				if (prefs.getBoolean("turn_to_speaker_pref", false)) {
					// The speaker follows the tilt only while callActive is true: face down turns
					// it on and face up turns it off.
					if (callActive) {
						if (turnedDown) {
							audioManager.setSpeakerphoneOn(true);
							speakerOn = true;
						}
						if (turnedUp) {
							audioManager.setSpeakerphoneOn(false);
							speakerOn = false;
						}
					}
				}
				// Once the UI is ready, clearing turnedDown means mute and reject act on a single
				// event per turn.
				if (uiReady) {
					turnedDown = false;
				}
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// While the call screen is still active, leaving the foreground starts it again.
		if (active) {
			launchActivity(getApplicationContext());
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity; active is cleared before onStop runs, so the
		// screen is not relaunched.
		super.onBackPressed();
		active = false;
		resetState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP acts. The move has to exceed 5 × touchSlop on either axis, and the larger
		// axis picks the direction. That axis must then exceed 10 × touchSlop. For example, with a
		// slop of 8, a rightward move of 90 px and vertical drift of 20 px runs
		// "swipe_right_pref_l".
		if (swipeEnabled) {
			final int action = event.getAction();
		    final float x = event.getX();
		    final float y = event.getY();
		    switch (action) {
		        case MotionEvent.ACTION_DOWN:
		            touchStartX = x;
		            touchStartY = y;
		            break;
		        case MotionEvent.ACTION_MOVE:
		            break;
		        case MotionEvent.ACTION_UP:
		            int dx =(int) Math.abs(x-touchStartX);
		            int dy =(int) Math.abs(y-touchStartY);
		            if (dx > touchSlop*5 || dy > touchSlop*5) {
		            	if (dx > dy) {
		            		if (x - touchStartX > 0) {
		            			if (Math.abs(x - touchStartX) > touchSlop*5*2) {
		            				String swipeAction = PrefsStore.getString("swipe_right_pref_l", null);
		            				// A missing preference is treated as "0", so the swipe does
		            				// nothing.
		            				if (swipeAction == null) {
		            					swipeAction = "0";
		            				}
		            				performSwipeAction(swipeAction);
		            			}
		            		} else {
		            			if (Math.abs(x - touchStartX) > touchSlop*5*2) {
		            				String swipeAction = PrefsStore.getString("swipe_left_pref_l", null);
		            				if (swipeAction == null) {
		            					swipeAction = "0";
		            				}
		            				performSwipeAction(swipeAction);
		            			}
		            		}
		            	} else {
		            		if (y - touchStartY > 0) {
		            			if (Math.abs(y - touchStartY) > touchSlop*5*2) {
		            				String swipeAction = PrefsStore.getString("swipe_down_pref_l", null);
		            				if (swipeAction == null) {
		            					swipeAction = "0";
		            				}
		            				performSwipeAction(swipeAction);
		            			}
		            		} else {
		            			if (Math.abs(y - touchStartY) > touchSlop*5*2) {
		            				String swipeAction = PrefsStore.getString("swipe_up_pref_l", null);
		            				if (swipeAction == null) {
		            					swipeAction = "0";
		            				}
		            				performSwipeAction(swipeAction);
		            			}
		            		}
		            	}
		            }
		            break;
		    }
		}
		// Every touch event is consumed, whether or not swiping is enabled.
		return true;
	}
}
