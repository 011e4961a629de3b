/*
 * Shows a sample message screen filled with test text, a fixed time, a placeholder contact name
 * and the photo chosen for contact id 0. onCreate reads the display preferences, sets window
 * flags, finds every view and fills in the texts and photo. It then calls applyTheme,
 * applyHideSettings and applyTextColors in that order, so the user's color override is applied
 * last and wins over theme colors. The static theme helpers look resources up by name in the theme
 * package's Resources. When a name is absent they return a marker value or leave the view
 * untouched.
 */
package com.torlevex.ucs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PreviewSmsActivity extends Activity {
	private static int buildTag = 1950582157;
	private String smsBody = null;
	private String fromName = "unknown";
	private String whenTime;
	/**
	 * Chooses the _CID_DEFAULT_UNKNOWN.jpg fallback over _CID_DEFAULT.jpg in loadContactPhoto.
	 */
	boolean useUnknownDefault = false;
	long defaultContactId = 9999;
	public boolean active = true;
	float density;
	float scaledDensity;
	FrameLayout smsFrame;
	ImageView smsImageView;
	ImageView buttonBackground;
	TextView smsText;
	TextView fromText;
	TextView whenText;
	
	Button dismissButton;
	Button callbackButton;
	Button nextButton;
	Button previousButton;
	Button replyButton;
	/**
	 * User colors read in onCreate; applyTextColors applies them only when overrideThemeColor is
	 * set.
	 */
	int smsColor;
	int contactColor;
	
	RelativeLayout buttonBlock;
	RelativeLayout privacyBlock;
	Button privacyDismissButton;
	Button privacyShowButton;
	
	/**
	 * Set by loadThemeFont; it stays null when the theme has no themeFont.ttf asset, and the views
	 * then keep their font.
	 */
	private Typeface customTypeface = null;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
    Context appContext;
	public BitmapDrawable defaultPhoto;
	boolean overrideThemeColor = false;
	
	/**
	 * Returns the theme integer of that name as a Gravity value. It falls back to Gravity.CENTER
	 * when res is null, the name is absent (id 0) or the lookup fails.
	 */
	public static int getThemeGravity(Resources res, String pkg, String name) {
		int gravity = Gravity.CENTER;
		if (res != null) {
			 int id = res.getIdentifier(name, "integer", pkg);
			 
			 if (id != 0) {				 
				 try {
					 gravity = res.getInteger(id);
				 } catch (NotFoundException e) {
					// We leave gravity as default if we cannot find the desired id 
				 }
			 }
		}
		return gravity;
	}
	
	/**
	 * Replaces the view's image when type is 1 and the view is an ImageView; for any other type or
	 * view it replaces the background instead. The view is left unchanged when the drawable name
	 * is missing or cannot be loaded.
	 */
	public static void applyThemeDrawable(Resources res, String pkg, String name, View view, int type) {
		final int SET_SOURCE_TYPE = 1;
		
		if (res != null) {
			 int id = res.getIdentifier(name, "drawable", pkg);
			 
			 if (id != 0) {				 
				 Drawable drawable = null;
				 
				 try {
					 drawable = res.getDrawable(id);
				 } catch (NotFoundException e) {
					 return;
				 }
				
				if ((type == SET_SOURCE_TYPE) && (view instanceof ImageView)) {
					 // Detaching the old drawable's callback stops it from keeping a reference to
					 // this view after it is replaced.
					 final Drawable replaceThis = ((ImageView)view).getDrawable();
					 if (replaceThis != null) { // Must clear the callback
						 replaceThis.setCallback(null);
					 }
					 ((ImageView)view).setImageDrawable(drawable);
				 }
				 
				 else {

					 final Drawable replaceThis = view.getBackground();
					 if (replaceThis != null) {
						 replaceThis.setCallback(null);
					 }					 
					 view.setBackgroundDrawable(drawable);
				 }
			}
		}
	}
	/**
	 * Returns the theme color of that name, or the android.R.attr.cacheColorHint constant as a
	 * marker that no color was found. Callers compare against the same constant, so a theme color
	 * equal to that value reads as absent.
	 */
	public static int getThemeColor(Resources res, String pkg, String name) {
		int color = android.R.attr.cacheColorHint;
		
		if (res != null) {
			int id = res.getIdentifier(name, "color", pkg);
			if (id != 0) {
				try {
					color = res.getColor(id);
				} catch (NotFoundException e) {
					//color was set to default above
				}
			}
		}
		 
		return color;
	}
	
	/**
	 * Returns the theme integer of that name, or -1 when it is absent. Callers test size > -1, so
	 * an explicit 0 can be told apart from no value.
	 */
	public static int getThemeSize(Resources res, String pkg, String name) {
		int size = -1; // As a reminder that we haven't explicity set to 0
		int id = 0;
		
		if (res != null){
			id = res.getIdentifier(name, "integer", pkg);
			if (id != 0) {
				try {
					size = res.getInteger(id);
				} catch (NotFoundException e) {
					//size was set to default above
				}
			}
		}
		
		return size;
	}
	
	/**
	 * Runs last in onCreate so the user's colors replace any theme colors; with overrideThemeColor
	 * false, the theme or layout colors stay.
	 */
	private void applyTextColors() {
		if (overrideThemeColor) {
			smsText.setTextColor(smsColor);
			fromText.setTextColor(contactColor);
			whenText.setTextColor(contactColor);
		}
	}
	
	/**
	 * Checks in this order: FB mode uses _CID_F_<id>.jpg, HD mode uses the path stored under
	 * <id>pic, then comes the saved or bundled default, then the provider photo. Inside each mode,
	 * a missing file falls back to the saved _CID_DEFAULT file, then to the bundled
	 * default_caller_pic. For id 7 with 7isFB true and no _CID_F_7.jpg, the saved default is used
	 * if present.
	 */
	public BitmapDrawable loadContactPhoto(ContentResolver cr, long id) {
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id); 

		InputStream photoStream;
		// After HONEYCOMB_MR2 the three-argument call asks for the high-resolution photo when one
		// exists; older platforms only offer the thumbnail.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			photoStream = Contacts.openContactPhotoInputStream(cr, uri, true);
		} else {
			photoStream = Contacts.openContactPhotoInputStream(cr, uri);
		}
		
		BitmapDrawable contactPhoto;
		String prefix;
		if(useUnknownDefault)
			prefix = new String("/_CID_DEFAULT_UNKNOWN.jpg");
		else
			prefix = new String("/_CID_DEFAULT.jpg");
		 
		// Per-contact mode flags are keyed by the id followed by isFB or isHD; FB is checked
		// first, so it wins when both are set.
		final boolean isFBPictureMode = prefs.getBoolean((String.valueOf(id)+"isFB"), false);
		final boolean isHDPictureMode = prefs.getBoolean((String.valueOf(id)+"isHD"),false);
		
		if(isFBPictureMode){
			//We are in FB mode
			File filePicFacebook = new File(new String(getApplicationContext().getFilesDir().toString() + ("/_CID_F_"+String.valueOf(id)+".jpg")));
			if(filePicFacebook.exists())
			{
				contactPhoto = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString() + ("/_CID_F_"+String.valueOf(id)+".jpg")));
			}
			else
			{
			File file = new File(new String(getApplicationContext().getFilesDir().toString() + prefix));
			if(file.exists())
				contactPhoto = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + prefix));
			else
				contactPhoto = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
			}
		}	
		
		else if (isHDPictureMode) {
			//We are in HD mode, quality picture was previously saved. Let's use the approriate image
			File file = new File(new String(getApplicationContext().getFilesDir().toString() + ("/_CID_"+String.valueOf(id)+".jpg")));
			if(file.exists())
				contactPhoto = (BitmapDrawable) Drawable.createFromPath(prefs.getString((String.valueOf(id)+"pic"), null));
			else
			{
				file = new File(new String(getApplicationContext().getFilesDir().toString() + prefix));
				if(file.exists())
					contactPhoto = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + prefix));
				else
					contactPhoto = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
			}
		}
			else if(prefs.getBoolean("default_photo_pref", true) || (photoStream == null))
			{
				//We are in common mode, let's use the default picture
				File file = new File(new String(getApplicationContext().getFilesDir().toString() + prefix));
				// The default is used when default_photo_pref is on (true when unset) or the
				// contact has no provider photo; it is also kept in defaultPhoto.
				if(file.exists()){
					defaultPhoto = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + prefix));
				}
				else
					defaultPhoto = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
					
				contactPhoto = defaultPhoto;
				}
			else
			{
				//We are in common mode and we have an avatar pecture, so let's use that
				contactPhoto = new BitmapDrawable(photoStream);
			}

		// Closed after whichever branch ran, whether the stream was decoded or not used; a close
		// failure is ignored.
		if (photoStream != null) {
			try {
				photoStream.close();
			} catch (IOException e) {
				// Nothing more to do if the stream cannot be closed
			}
		}
		return contactPhoto;
	}
		
	/**
	 * Loads the chosen theme package's resources and applies its backgrounds, colors, sizes,
	 * gravity, font and button drawables to the views that onCreate has already found. If the
	 * package is not installed, the stored theme falls back to the default and only the user's
	 * extra text size is applied.
	 */
	public void applyTheme() {
		final SharedPreferences theme = PreferenceManager.getDefaultSharedPreferences(this);
		final ThemeResolver themeResolver = ThemeResolver.getInstance(); 
		
		// sms_text_size is stored as a string and added to the theme or current size; a
		// non-numeric value makes Float.valueOf throw.
		final float smstextsize = Float.valueOf(theme.getString("sms_text_size", "0"));
		final String pkg = theme.getString("ucs_current_theme_package_sms", "com.ucs.theme.DEFAULT");
		int initialColor, con, sm, rep, dis, initialSize, size;
		
		Resources res = null;
		
		try {
			res = getPackageManager().getResourcesForApplication(pkg);
		} catch (final PackageManager.NameNotFoundException e) {
			// Later reads of these keys get the default theme package; res stays null, so the else
			// branch at the end runs.
			final SharedPreferences.Editor updatePreferences = theme.edit();
			
			updatePreferences.putString("ucs_current_theme_package_sms", "com.ucs.theme.DEFAULT");
			updatePreferences.putString("ucs_current_theme_sms", "DEFAULT");
			updatePreferences.commit();
		}

		if (res != null) {			
			applyThemeDrawable(res,pkg,"sms_btn_background", buttonBackground,0);
			applyThemeDrawable(res,pkg,"sms_background", smsText,0);
		
			// Each color lookup returns this marker when the theme lacks the color, so only colors
			// the theme defines are applied.
			initialColor = android.R.attr.cacheColorHint;
			con = getThemeColor(res, pkg, "sms_titletext_color");
			sm = getThemeColor(res, pkg, "sms_text_color");
			dis = getThemeColor(res, pkg, "sms_text_dismiss");
			rep = getThemeColor(res, pkg, "sms_text_reply");

			if (con != initialColor) {
				fromText.setTextColor(con);
				whenText.setTextColor(con);
			}
			
			if (sm != initialColor) {
				smsText.setTextColor(sm);				
			}
			if (dis != initialColor) {
				dismissButton.setTextColor(dis);
			}
			if (rep != initialColor) {
				replyButton.setTextColor(rep);
			}
			
			// getThemeSize returns -1 for a missing size, so size > initialSize applies any
			// defined size, including 0.
			initialSize = -1; 
			
			size = getThemeSize(res, pkg, "sms_titletext_size");
			if(size>initialSize){
			fromText.setTextSize(size);
			whenText.setTextSize(size);
			}
			
			// A theme size gets the user's extra added: theme 14 and preference 2 give 16 sp.
			// Without a theme size, the current pixel size is first turned into sp: 27 px at
			// scaledDensity 1.5 is 18 sp, plus 2 gives 20 sp.
			size = getThemeSize(res, pkg, "sms_text_size");
			if(size>initialSize)
				smsText.setTextSize(size+smstextsize);
			else
				smsText.setTextSize(smstextsize+(smsText.getTextSize()/scaledDensity));
			
			size = getThemeSize(res, pkg, "sms_dismiss_text_size");
			if(size>initialSize)
				dismissButton.setTextSize(size);
			
			size = getThemeSize(res, pkg, "sms_reply_text_size");
			if(size>initialSize)
				replyButton.setTextSize(size);
						
			// Must run before the typeface check below, which reads the customTypeface it sets.
			loadThemeFont(res);
			
			final int acceptGravity = getThemeGravity(res, pkg,"accept_gravity");
			final int discardGravity = getThemeGravity(res, pkg,"dismiss_gravity");
			
			dismissButton.setGravity(acceptGravity);
			replyButton.setGravity(discardGravity);
			
			if (customTypeface != null) {
				dismissButton.setTypeface(customTypeface);
				replyButton.setTypeface(customTypeface);
				smsText.setTypeface(customTypeface);
				fromText.setTypeface(customTypeface);
				whenText.setTypeface(customTypeface);
			}
	
			// Button images are set as backgrounds (type 0), so applyHideSettings, which runs
			// after this, can clear them.
			themeResolver.applyThemeDrawable(res,pkg,"sms_button_1", previousButton,0);
			themeResolver.applyThemeDrawable(res,pkg,"sms_button_2", dismissButton,0);
			themeResolver.applyThemeDrawable(res,pkg,"sms_button_3", callbackButton,0); 
			themeResolver.applyThemeDrawable(res,pkg,"sms_button_4", replyButton,0);
			themeResolver.applyThemeDrawable(res,pkg,"sms_button_5", nextButton,0);
		} else if(smstextsize>0)
			smsText.setTextSize((smstextsize+(smsText.getTextSize()/scaledDensity)));
		}
		
		/**
		 * Typeface.createFromAsset throws a RuntimeException when the asset is missing, which is
		 * why that type is caught.
		 */
		public void loadThemeFont(Resources res) {
			if (res != null) {
				try {
					customTypeface = Typeface.createFromAsset(res.getAssets(), "themeFont.ttf");
				} catch (RuntimeException e) {
					//Do nothing, customTypeface will still be set to NULL, 
					//and we'll just use the default instead.
				} 
			}			
		}
		
		/**
		 * When the button block is hidden, none of the other hide options are applied. Runs after
		 * applyTheme, so clearing backgrounds and text removes what the theme set.
		 */
		public void applyHideSettings() {
			if(prefs.getBoolean("sms_hide_button_block", false))
			((LinearLayout) findViewById(R.id.sms_hud_linear_layout)).setVisibility(View.GONE);
			else{
			if (prefs.getBoolean("sms_hide_button_background", false))
				buttonBackground.setVisibility(View.GONE);
		
			if (prefs.getBoolean("sms_hide_button_images", false)) {
				replyButton.setBackgroundDrawable(null);	
				dismissButton.setBackgroundDrawable(null);	
				callbackButton.setBackgroundDrawable(null);	
				nextButton.setBackgroundDrawable(null);	
				previousButton.setBackgroundDrawable(null);	
			}
			
			if (prefs.getBoolean("sms_hide_button_text", false)) { 
				replyButton.setText("");	
				dismissButton.setText("");	
				callbackButton.setText("");	
				nextButton.setText("");	
				previousButton.setText("");	
			}
			
			if(prefs.getBoolean("sms_hide_text_background", false)) {	
				smsText.setBackgroundDrawable(null);
				fromText.setBackgroundDrawable(null);
				whenText.setBackgroundDrawable(null);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		active = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences come from the application's default file, the same file applyTheme reads
		// through this activity.
		appContext = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
	    prefsEditor = prefs.edit();
	    
	    overrideThemeColor = prefs.getBoolean((String)"override_sms_theme_color", false);
	    contactColor = prefs.getInt((String)"sms_contact_color", Color.TRANSPARENT);
	    smsColor = prefs.getInt((String)"sms_color", Color.TRANSPARENT);
		
		Window window;
		window = this.getWindow();
		
		// sms_lockscreen_pref is true when unset: the window then turns the screen on, shows over
		// the lock screen and dismisses the keyguard.
		if(prefs.getBoolean("sms_lockscreen_pref", true))
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		// Applies only when the lock-screen flags are off. The ACQUIRE_CAUSES_WAKEUP lock turns
		// the screen on at acquire, and releasing it at once leaves no lock held.
		if (prefs.getBoolean("sms_screen_pref", true) && !prefs.getBoolean("sms_lockscreen_pref", true))
        {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			PowerManager.WakeLock mWakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP),"TAG");
			mWakeLock.acquire();
			mWakeLock.release();
        }
		
     	// Full screen when unset; otherwise the flag is cleared so the status bar shows.
     	if(prefs.getBoolean("sms_statusbar_pref", true))
     		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
     	else
     		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
     	
		
		// Views can only be found after setContentView, and every later step, applyTheme included,
		// uses them.
		setContentView(R.layout.sms_hud_frame);

				smsFrame = (FrameLayout) findViewById(R.id.sms_frame);
				smsImageView=(ImageView) findViewById(R.id.sms_image_view);
				buttonBackground=(ImageView) findViewById(R.id.button_background);
				smsText = (TextView) findViewById(R.id.smstext);
				fromText = (TextView) findViewById(R.id.smstext_from);
				whenText = (TextView) findViewById(R.id.smstext_when);
				
				dismissButton = (Button) findViewById(R.id.button_dismiss);
				replyButton = (Button) findViewById(R.id.button_sms);
				callbackButton = (Button) findViewById(R.id.button_callback);
				nextButton = (Button) findViewById(R.id.button_next);
				previousButton = (Button) findViewById(R.id.button_previous);
				
				buttonBlock=(RelativeLayout) findViewById(R.id.sms_buttonblock);
				
				privacyBlock=(RelativeLayout) findViewById(R.id.sms_privacy_block);
				privacyDismissButton=(Button) findViewById(R.id.sms_privacy_dismissbutton);
				privacyShowButton=(Button) findViewById(R.id.sms_privacy_show_button);
				
				if(prefs.getBoolean("haptic_feedback", true))
				{
				dismissButton.setHapticFeedbackEnabled(true);
				replyButton.setHapticFeedbackEnabled(true);
				privacyDismissButton.setHapticFeedbackEnabled(true);
				privacyShowButton.setHapticFeedbackEnabled(true);
				callbackButton.setHapticFeedbackEnabled(true);
				}
				else
				{
					dismissButton.setHapticFeedbackEnabled(false);
					replyButton.setHapticFeedbackEnabled(false);
					privacyDismissButton.setHapticFeedbackEnabled(false);
					privacyShowButton.setHapticFeedbackEnabled(false);
					callbackButton.setHapticFeedbackEnabled(false);
					
				}
			
				// Fixed sample content. Contact id 0 goes to loadContactPhoto, so its picture
				// modes are read from the keys 0isFB and 0isHD.
				smsBody=getText(R.string.test_sms).toString();
				whenTime="21:55";
				fromName=getString(R.string.string_YOUR_CONTACT);
				useUnknownDefault=false;
				smsImageView.setImageDrawable(loadContactPhoto(getContentResolver(), 0));
		
				smsText.setText(smsBody);
				
				fromText.setText(fromName);
				whenText.setText(whenTime);
				
				// Read before applyTheme, which divides by scaledDensity to turn a pixel text size
				// back into sp.
				density = appContext.getResources().getDisplayMetrics().density;
				scaledDensity = appContext.getResources().getDisplayMetrics().scaledDensity;
				
				applyTheme();
				applyHideSettings();
				applyTextColors();
		
	}
	@Override
	protected void onStop() {
		super.onStop(); 
	}

}
