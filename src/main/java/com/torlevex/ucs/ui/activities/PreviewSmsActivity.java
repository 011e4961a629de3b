/*
 * Shows a sample SMS popup with fixed message text, time and contact name, so the user can see how
 * the current SMS theme and display preferences will look. onCreate reads shared preferences, sets
 * window flags, binds the views, fills them with placeholder content and the photo from
 * loadContactPhoto, and then calls applyTheme, applyHideSettings and applyTextColors in that
 * order. Each later step can override what an earlier one set on the same view. The static helpers
 * look up a named resource in another package's Resources and fall back to a default when it is
 * missing. Fields hold the view references and preference values that these steps share.
 */
package com.torlevex.ucs.ui.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.ui.LayoutThemer;

import java.io.File;
import java.io.InputStream;

@SuppressWarnings("deprecation")
public class PreviewSmsActivity extends Activity {

    /**
     * Read in onCreate, loadContactPhoto and applyHideSettings. Theme selection and text-size
     * settings come from PrefsStore instead.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    FrameLayout smsFrame;
    ImageView pictureView;
    /**
     * Assigned only by the two default-picture branches of loadContactPhoto. The other branches
     * leave it unchanged.
     */
    public BitmapDrawable defaultPicture;
    Context appContext;

    private String messageText=null;
    private String timeText;
    private String contactName="unknown";
    boolean unknownContact=false;
    long contactId=9999;

    /**
     * Stays true until onBackPressed clears it.
     */
    public boolean showing=true;
    private static int signature=1950582157;
    private Typeface typeface=null;
    
    TextView bodyText;
    TextView fromText;
    TextView whenText;
    
    Button dismissButton;
    Button replyButton;
    Button callbackButton;
    Button nextButton;
    Button previousButton;
    Button privacyDismissButton;
    Button privacyShowButton;

    ImageView buttonBackground;

    /**
     * Both are set in onCreate before applyTheme runs. scaledDensity converts the pixel text sizes
     * reported by TextView back into sp.
     */
    float density;
	float scaledDensity;
	
	RelativeLayout buttonBlock;
	RelativeLayout privacyBlock;

	/**
	 * Loaded from preferences in onCreate. applyTextColors applies them after the theme, so when
	 * the override is on the user's colors win over the theme's.
	 */
	boolean overrideThemeColor=false;
	int contactColor;
	int textColor;
    
    
	/**
	 * Looks up an integer resource named arg in package pack. It returns Gravity.CENTER when the
	 * Resources are null, when the name resolves to id 0, or when the read throws. A theme value
	 * is returned unchecked and used as Gravity flags.
	 */
	public static int getResourceGravity(Resources themeResources, 
			 							 String pack, 
			 							 String arg)
	{
		int gravity_default=android.view.Gravity.CENTER;
		
		if (themeResources==null)
		{
			return gravity_default;
		}
		
		int gravityid=themeResources.getIdentifier(arg, "integer", pack);
		
		if (gravityid!=0)
		{
			try
			{
				gravity_default=themeResources.getInteger(gravityid);
			}
			catch (Resources.NotFoundException e)
			{}
		}
		
		return gravity_default;
	}
	

	
	/**
	 * With type 1 and an ImageView, the drawable replaces the image content; any other combination
	 * replaces the background. Nothing changes when the Resources are null or the drawable cannot
	 * be found or loaded.
	 */
	public static void setResourceDrawable(Resources themeResources, 
										   String pack, 
										   String arg, 
										   View view, 
										   int type)
	{
		if (themeResources==null)
		{
			return;
		}
				
		int resourceId=themeResources.getIdentifier(arg, "drawable", pack);
		
		if (resourceId!=0)
		{
			Drawable resource;
			
			try
			{
				resource=themeResources.getDrawable(resourceId);
			}
			catch (Resources.NotFoundException nfe)
			{
				return;
			}
			
			if (type==1)
			{
				if (view instanceof ImageView)
				{
					Drawable oldResources=((ImageView)view).getDrawable();
					
					if (oldResources!=null)
					{
						// Detaching the old drawable's callback stops it from referring back to
						// this view once it is replaced.
						oldResources.setCallback(null);
					}
					
					((ImageView)view).setImageDrawable(resource);
					
				}
				else
				{
					Drawable oldResources=view.getBackground();
					
					if (oldResources!=null)
					{
						oldResources.setCallback(null);
					}
					
					view.setBackgroundDrawable(resource);
				}
			}
			else
			{
				Drawable oldResources=view.getBackground();
				
				if (oldResources!=null)
				{
					oldResources.setCallback(null);
				}
				
				view.setBackgroundDrawable(resource);
			}
			
			
		}
	}

	/**
	 * android.R.attr.cacheColorHint is returned as a sentinel meaning "no theme color". applyTheme
	 * compares each result against it before applying the color.
	 */
	public static int getResourceColor(Resources themeResources, 
									   String pack, 
									   String arg)
	{
		int color_default=android.R.attr.cacheColorHint;
		
		if (themeResources==null)
		{
			return color_default;
		}
		
		int colorid=themeResources.getIdentifier(arg, "color", pack);
		
		if (colorid!=0)
		{
			try
			{
				color_default=themeResources.getColor(colorid);
			}
			catch (Resources.NotFoundException e)
			{}
		}
		
		return color_default;
	}
	
	public static int getResourceSize(Resources themeResources, 
									  String pack, 
									  String arg)
	{
		// -1 means "no size given"; callers only apply results that are >= 0, so a theme value of
		// 0 is still applied.
		int size_default=-1;
		
		if (themeResources==null)
		{
			return size_default;
		}
		
		int sizeid=themeResources.getIdentifier(arg, "integer", pack);
		
		if (sizeid!=0)
		{
			try
			{
				size_default=themeResources.getInteger(sizeid);
			}
			catch (Resources.NotFoundException e)
			{}
		}
		
		return size_default;
	}
	
	private void applyTextColors()
	{
		// With the override off, the colors set by the layout or theme stay as they are.
		if (overrideThemeColor)
		{
			bodyText.setTextColor(textColor);
			fromText.setTextColor(contactColor);
			whenText.setTextColor(contactColor);
		}
	}
	
	/**
	 * Priority chain: the "<id>isFB" flag uses _CID_F_<id>.jpg; the "<id>isHD" flag uses the path
	 * stored under "<id>pic" when _CID_<id>.jpg exists; default_photo_pref (default true) uses the
	 * default picture even if the contact has a system photo; otherwise the system contact photo
	 * is used, then the default. The default picture is the custom file chosen by unknownContact,
	 * or the bundled default_caller_pic.
	 */
	public BitmapDrawable loadContactPhoto(ContentResolver cr, long contactId)
	{
		Uri contactUri=ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream photoDataStream;
		String mCustomContactPictureFileName;
		BitmapDrawable returnBitmap;
		
		// From API 14 the overload with preferHighres true asks for the full-size photo. Older
		// versions only offer the thumbnail variant.
		if (android.os.Build.VERSION.SDK_INT>13)
		{
			photoDataStream=ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri, true);
		}
		else
		{
			photoDataStream=ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
		}

		// Picks which custom default file name the fallback branches look for.
		if (unknownContact)
		{
			mCustomContactPictureFileName=new String("/_CID_DEFAULT_UNKNOWN.jpg");
		}
		else
		{
			mCustomContactPictureFileName=new String("/_CID_DEFAULT.jpg");
		}

		// Preference keys are the contact id followed by a suffix, e.g. id 42 gives "42isFB".
		if (prefs.getBoolean(String.valueOf(contactId)+"isFB", false))
		{
			String HDFileName=new String(this.getApplicationContext().getFilesDir().toString()+"/_CID_F_"+String.valueOf(contactId)+".jpg");
			
			File HDPhoto=new File(HDFileName);
			
			if (HDPhoto.exists())
			{
				returnBitmap=(BitmapDrawable)Drawable.createFromPath(HDFileName);
			}
			else
			{
				String DefaultFileName=new String(this.getApplicationContext().getFilesDir().toString()+mCustomContactPictureFileName);
				
				File DefaultPhoto=new File(DefaultFileName);
				
				if (DefaultPhoto.exists())
				{
					returnBitmap=(BitmapDrawable)Drawable.createFromPath(DefaultFileName);
				}
				else
				{
					returnBitmap=new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
				}
			}
		}
		else if (prefs.getBoolean(String.valueOf(contactId)+"isHD", false))
		{
			String HDFileName=new String(this.getApplicationContext().getFilesDir().toString()+"/_CID_"+String.valueOf(contactId)+".jpg");
			
			File HDPhoto=new File(HDFileName);
			
			if (HDPhoto.exists())
			{
				returnBitmap=(BitmapDrawable)Drawable.createFromPath(prefs.getString(String.valueOf(contactId)+"pic",null));
			}
			else
			{
				String DefaultFileName=new String(this.getApplicationContext().getFilesDir().toString()+mCustomContactPictureFileName);
				
				File DefaultPhoto=new File(DefaultFileName);
				
				if (DefaultPhoto.exists())
				{
					returnBitmap=(BitmapDrawable)Drawable.createFromPath(DefaultFileName);
				}
				else
				{
					returnBitmap=new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
				}
			}
		}
		else if (prefs.getBoolean("default_photo_pref", true))
		{
			String DefaultFileName=new String(this.getApplicationContext().getFilesDir().toString()+mCustomContactPictureFileName);
			
			File DefaultPhoto=new File(DefaultFileName);
			
			if (DefaultPhoto.exists())
			{
				defaultPicture=(BitmapDrawable)Drawable.createFromPath(DefaultFileName);
			}
			else
			{
				defaultPicture=new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
			}
			
			returnBitmap=defaultPicture;			
		}
		else if (photoDataStream!=null)
		{
			returnBitmap=new BitmapDrawable(photoDataStream);
		}
		else
		{
			String DefaultFileName=new String(this.getApplicationContext().getFilesDir().toString()+mCustomContactPictureFileName);
			
			File DefaultPhoto=new File(DefaultFileName);
			
			if (DefaultPhoto.exists())
			{
				defaultPicture=(BitmapDrawable)Drawable.createFromPath(DefaultFileName);
			}
			else
			{			
				defaultPicture=new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
			}
			
			returnBitmap=defaultPicture;
		}

		// The stream is opened before the branches, so it is closed here whichever branch produced
		// the picture.
		ContactUtils.closeQuietly(photoDataStream);

		return returnBitmap;
	}	
	
	/**
	 * Reads the SMS theme package name from PrefsStore, loads that package's Resources through the
	 * PackageManager, and applies each named color, size, drawable, gravity and font the theme
	 * defines. Anything the theme does not define is left as set by the layout.
	 */
	public void applyTheme()
	{
		LayoutThemer layoutThemer=LayoutThemer.getInstance();
		
		// The user's text-size delta in sp, added on top of the body text size. It is stored as a
		// string, so a non-numeric value makes Float.valueOf throw NumberFormatException.
		float deltaTextSize=(float)Float.valueOf(PrefsStore.getString("sms_text_size", "0"));
		
		final String pack=PrefsStore.getString("ucs_current_theme_package_sms", "com.ucs.theme.DEFAULT");
	
		Resources themeResources=null;
		
		PackageManager pm=this.getPackageManager();
		
		try
		{
			themeResources=pm.getResourcesForApplication(pack);
		}
		catch (PackageManager.NameNotFoundException nfe)
		{
			PrefsStore.putString("ucs_current_theme_package_sms", "com.ucs.theme.DEFAULT");
			PrefsStore.putString("ucs_current_theme_sms", "DEFAULT");
		}
	
		if (themeResources!=null)
		{
			setResourceDrawable(themeResources, pack, "sms_btn_background", buttonBackground, 0);
			setResourceDrawable(themeResources, pack, "sms_background", bodyText, 0);
			
			int contactNameColor=getResourceColor(themeResources, pack, "sms_titletext_color");
			// This local shadows the textColor field. The field's user color is applied later by
			// applyTextColors.
			int textColor=getResourceColor(themeResources, pack, "sms_text_color");
			int dismissTextColor=getResourceColor(themeResources, pack, "sms_text_dismiss");
			int replyTextColor=getResourceColor(themeResources, pack, "sms_text_reply");

			// The sentinel means the theme has no such color, so the layout's color is kept.
			if (contactNameColor!=android.R.attr.cacheColorHint)
			{
				fromText.setTextColor(contactNameColor);
				whenText.setTextColor(contactNameColor);
			}
			
			if (textColor!=android.R.attr.cacheColorHint)
			{
				bodyText.setTextColor(textColor);
			}
			
			if (dismissTextColor!=android.R.attr.cacheColorHint)
			{
				dismissButton.setTextColor(dismissTextColor);
			}

			if (replyTextColor!=android.R.attr.cacheColorHint)
			{
				replyButton.setTextColor(replyTextColor);
			}
			
			int contactNameSize=getResourceSize(themeResources, pack, "sms_titletext_size");

			if (contactNameSize>=0)
			{
				fromText.setTextSize((float)contactNameSize);
				whenText.setTextSize((float)contactNameSize);
			}

			int textSize=getResourceSize(themeResources, pack, "sms_text_size");

			if (textSize>=0)
			{
				// The theme size and the delta are both in sp, e.g. theme 14 with delta 2 gives
				// 16sp.
				bodyText.setTextSize(deltaTextSize+(float)textSize);
			}
			else
			{
				// getTextSize returns pixels, and setTextSize(float) takes sp, so the value is
				// divided by scaledDensity first. E.g. 24px at scaledDensity 1.5 is 16sp, and with
				// delta 2 the result is 18sp.
				bodyText.setTextSize(deltaTextSize+(bodyText.getTextSize()/scaledDensity));
			}
			
			int dismissTextSize=getResourceSize(themeResources, pack, "sms_dismiss_text_size");

			if (dismissTextSize>=0)
			{
				dismissButton.setTextSize((float)dismissTextSize);
			}
			
			int replyTextSize=getResourceSize(themeResources, pack, "sms_reply_text_size");

			if (replyTextSize>=0)
			{
				replyButton.setTextSize((float)replyTextSize);
			}


			// Must run before the typeface check below, which reads the field this sets.
			loadThemeFont(themeResources);
			
			int dismissGravity=getResourceGravity(themeResources, pack, "accept_gravity");
			int replyGravity=getResourceGravity(themeResources, pack, "dismiss_gravity");

			dismissButton.setGravity(dismissGravity);
			replyButton.setGravity(replyGravity);
			
			if (typeface!=null)
			{
				dismissButton.setTypeface(typeface);
				replyButton.setTypeface(typeface);

				bodyText.setTypeface(typeface);
				fromText.setTypeface(typeface);
				whenText.setTypeface(typeface);
			}
			
			layoutThemer.setBackground(themeResources, pack, "sms_button_1", previousButton, 0);
			layoutThemer.setBackground(themeResources, pack, "sms_button_2", dismissButton, 0);
			layoutThemer.setBackground(themeResources, pack, "sms_button_3", callbackButton, 0);
			layoutThemer.setBackground(themeResources, pack, "sms_button_4", replyButton, 0);
			layoutThemer.setBackground(themeResources, pack, "sms_button_5", nextButton, 0);
		}
		else
		{
			// Without theme Resources only a positive delta is applied; a zero or negative delta
			// leaves the layout size.
			if (deltaTextSize>0)
			{
				bodyText.setTextSize(deltaTextSize+(bodyText.getTextSize()/scaledDensity));
			}
		}
	}
	
	
	public void loadThemeFont(Resources themeResources)
	{
		if (themeResources!=null)
		{
			try
			{
				// Reads themeFont.ttf from the theme package's assets. A missing or unreadable
				// font throws a RuntimeException, which leaves typeface unchanged (null if nothing
				// was loaded before).
				typeface=Typeface.createFromAsset(themeResources.getAssets(), "themeFont.ttf");
			}
			catch (RuntimeException e)
			{}
		}
	}
	
	/**
	 * Runs after applyTheme, so nulling backgrounds or text here also discards what the theme set.
	 * When the whole button block is hidden, every other hide option, including the
	 * text-background one, is skipped.
	 */
	public void applyHideSettings()
	{
		if (prefs.getBoolean("sms_hide_button_block", false))
		{
			LinearLayout buttonLayout=(LinearLayout)findViewById(R.id.sms_hud_linear_layout);

			buttonLayout.setVisibility(View.GONE);
		}
		else
		{
			if (prefs.getBoolean("sms_hide_button_background", false))
			{
				buttonBackground.setVisibility(View.GONE);
			}

			if (prefs.getBoolean("sms_hide_button_images", false))
			{
				replyButton.setBackgroundDrawable(null);
				dismissButton.setBackgroundDrawable(null);
				callbackButton.setBackgroundDrawable(null);
				nextButton.setBackgroundDrawable(null); 
				previousButton.setBackgroundDrawable(null);
			}

			if (prefs.getBoolean("sms_hide_button_text", false))
			{
				replyButton.setText("");
				dismissButton.setText("");
				callbackButton.setText("");
				nextButton.setText("");
				previousButton.setText("");
			}

			if (prefs.getBoolean("sms_hide_text_background", false))
			{
				bodyText.setBackgroundDrawable(null);
				fromText.setBackgroundDrawable(null);
				whenText.setBackgroundDrawable(null);
			}
		}
	}

	@Override
    public void onBackPressed()
	{
		super.onBackPressed();
		// The flag is cleared only after the superclass has handled the back press.
		showing=false;
	}

    @Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		appContext=getApplicationContext();
		
		prefs=PreferenceManager.getDefaultSharedPreferences(appContext);
		prefsEditor=prefs.edit();

		overrideThemeColor=prefs.getBoolean("override_sms_theme_color", false);
		
		contactColor=prefs.getInt("sms_contact_color", 0);
		textColor=prefs.getInt("sms_color", 0);

		Window window=getWindow();

		// With this preference on (the default), the window shows over the keyguard, dismisses it
		// and turns the screen on.
		if (prefs.getBoolean("sms_lockscreen_pref", true))
		{ 
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}

		// Runs only when the lockscreen flags were not added, since those already turn the screen
		// on. The lock is acquired with ACQUIRE_CAUSES_WAKEUP and released at once, so the screen
		// comes on and the normal timeout then applies.
		if ((prefs.getBoolean("sms_screen_pref", true)) && (!prefs.getBoolean("sms_lockscreen_pref", true)))
		{
			// Briefly wake the screen
			PowerManager power=(PowerManager)getSystemService(Context.POWER_SERVICE);
			
			PowerManager.WakeLock wakelock=power.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP),"TAG");
			wakelock.acquire();
			wakelock.release();
		}

		// Set before setContentView so the first layout already uses the chosen window mode.
		if (prefs.getBoolean("sms_statusbar_pref", true))
		{
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		}

		// Every findViewById call below depends on this layout having been inflated first.
		setContentView(R.layout.sms_hud_frame);

		smsFrame=(FrameLayout)findViewById(R.id.sms_frame);

		pictureView=(ImageView)findViewById(R.id.sms_image_view);

		buttonBackground=(ImageView)findViewById(R.id.button_background);
		
		bodyText=(TextView)findViewById(R.id.smstext);
		fromText=(TextView)findViewById(R.id.smstext_from);
	    whenText=(TextView)findViewById(R.id.smstext_when);
	    
		dismissButton=(Button)findViewById(R.id.button_dismiss);
		replyButton=(Button)findViewById(R.id.button_sms);
		callbackButton=(Button)findViewById(R.id.button_callback);
		nextButton=(Button)findViewById(R.id.button_next);
		previousButton=(Button)findViewById(R.id.button_previous);

		buttonBlock=(RelativeLayout)findViewById(R.id.sms_buttonblock);
		privacyBlock=(RelativeLayout)findViewById(R.id.sms_privacy_block);
	    
	    privacyDismissButton=(Button)findViewById(R.id.sms_privacy_dismissbutton);
	    privacyShowButton=(Button)findViewById(R.id.sms_privacy_show_button);
	    
	   	// Only these five buttons are switched; the next and previous buttons keep their layout
	   	// setting.
	   	if (prefs.getBoolean("haptic_feedback", true))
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

		// Fixed placeholder content. The photo loader is given contact id 0, so its per-contact
		// preference keys become "0isFB", "0isHD" and "0pic".
		messageText=this.getText(R.string.test_sms).toString();
		timeText="21:55";
		contactName=this.getString(R.string.string_YOUR_CONTACT);
		
		// Keeps loadContactPhoto on the known-contact default file name.
		unknownContact=false;
		
		pictureView.setImageDrawable(loadContactPhoto(this.getContentResolver(), 0L)); 
		
		bodyText.setText(messageText);
		
	    fromText.setText(contactName);
    	whenText.setText(timeText);
    	
	    // Must be set before applyTheme, which divides by scaledDensity.
	    density=appContext.getResources().getDisplayMetrics().density;
		scaledDensity=appContext.getResources().getDisplayMetrics().scaledDensity;

		// The order matters: hide settings then override theme drawables and text, and user colors
		// override theme colors.
		applyTheme();
		applyHideSettings();
		applyTextColors();
	}

	    
	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
