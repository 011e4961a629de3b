/*
 * Covers the screen during a call with a themed privacy frame showing a default private photo and
 * two buttons. It can also mute or reject the call when the phone is turned face down. onCreate
 * checks the call state, registers callStateReceiver and the first accelerometer, saves the ringer
 * mode and sets lock-screen window flags; resetCallState later restores the ringer, drops the
 * sensor listener and clears the orientation flags. When the current_number preference contains
 * PRIVATEPREVIEW, the activity runs as a preview: the telephony, sensor, audio and window setup is
 * skipped and the buttons get no-op listeners. onStop starts a fresh instance while relaunchOnStop
 * is true.
 */
package com.torlevex.ucs.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.CallEndHelper;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.ui.LayoutThemer;

import java.io.File;

public class UltimateCallPrivacy extends Activity implements SensorEventListener
{
	/**
	 * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context such as the application
	 * context, which onStop passes in. FLAG_ACTIVITY_NO_USER_ACTION suppresses the user-leave-hint
	 * callback on the activity being left.
	 */
	public static void launch(Context context)
	{
		 Intent intent = new Intent (context,UltimateCallPrivacy.class);
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		 context.startActivity(intent);
	}
	
	Context appContext;
	private SensorManager sensorManager;
	
	/**
	 * When true, onStop brings the screen straight back. A back press, an idle call state at start
	 * and a sensor rejection each set it false.
	 */
	public boolean relaunchOnStop=false;

	/* The real "work-horses" */
	CallEndHelper rejecter = new CallEndHelper();
	private AudioManager audioManager;
	/* The current ringer mode is stored so that it can
	 * be restored when the call state is reset */
	private int ringerMode;
	
	/*  The various views and objects defined as members. */
	Button unlockButton,rejectButton;
	ImageView cidBackground, buttonBackground, frameBackground;
	TextView phoneNameView;
	
	/*  The various "start-up" state members. Mainly used
	 * to detect the orientation and the changes to the orientation. */
	Boolean sensorsArmed=false ,ringing=false;
	/**
	 * Orientation flags updated on each accelerometer event; wasUpright starts false, so a
	 * face-down turn needs at least one upright reading first.
	 */
	private Boolean isUpright=true,wasUpright=false,turnedFaceDown=false,turnedFaceUp=false;
	Boolean callActive=false;
	/**
	 * Set when a face-down turn declines the call.
	 */
	boolean rejectedBySensor=false;
	String logTag="UCS_UCP";
	Boolean isPreview=false;
	BitmapDrawable defaultPhoto;
	float density,scaledDensity;
		
	/*  Whether the activity is currently in the foreground */
	static boolean isForeground = true;
	
	
	
	    
	private Typeface themeFont=null;

	
	/**
	 * Registered in onCreate only outside preview and unregistered in onDestroy under the same
	 * condition.
	 */
	BroadcastReceiver callStateReceiver = new UltimateCallPrivacyPhoneStateReceiver(this);
	
	private void bindPreviewClicks()
	{
		unlockButton.setOnClickListener(new UltimateCallPrivacyUnlockNoOpClickListener(this));
		unlockButton.setOnLongClickListener(new UltimateCallPrivacyUnlockNoOpLongClickListener(this));
		rejectButton.setOnClickListener(new UltimateCallPrivacyRejectNoOpClickListener(this));
		rejectButton.setOnLongClickListener(new UltimateCallPrivacyRejectNoOpLongClickListener(this));
	}
	
    /**
     * Sends the INDIRECT_CALL action as an implicit broadcast with no extras through the
     * application context.
     */
    final void sendIndirectCallBroadcast()
	{
		Intent indirectCallIntent = new Intent();
		indirectCallIntent.setAction("com.torlevex.ucs.action.INDIRECT_CALL");
		appContext.sendBroadcast(indirectCallIntent);
	}
	
	/**
	 * Returns the user-supplied _CID_DEFAULTPRIVATE.jpg from the files directory when present,
	 * else the bundled default caller picture, and also stores the result in defaultPhoto.
	 */
	private BitmapDrawable loadDefaultPhoto()
	{ 
		String fileElements="/_CID_DEFAULTPRIVATE.jpg";
		File file = new File(new String(getApplicationContext().getFilesDir().toString()+fileElements));
		if(file.exists())
        {
        	defaultPhoto=(BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString()+fileElements));
        	
        }
        else
        	defaultPhoto=new BitmapDrawable(getResources(), 
        			BitmapFactory.decodeResource(getResources(),R.drawable.default_caller_pic));
			
		return defaultPhoto;
	}
	
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Cleared after super.onBackPressed has finished the activity, so the onStop that follows
		// does not relaunch it.
		this.relaunchOnStop=false;
		resetCallState();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		
		
	}

	@Override
	protected void onDestroy()
	{
		// Restores the ringer and stops sensor updates before the receiver is removed; the catch
		// absorbs unregisterReceiver's exception when the receiver is not registered.
		resetCallState();
		try
		{
			if(!isPreview)
				unregisterReceiver(callStateReceiver);
		}catch(Exception ex){}
		super.onDestroy();
	}

	@Override
    public void onCreate(Bundle saveInstance)
	{
        super.onCreate(saveInstance);
        
        appContext = getApplicationContext();
        
        if(PrefsStore.getString("current_number", "Unknown").contains("PRIVATEPREVIEW"))
        {
        	this.isPreview=true;
        }
        
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
        
        if(!isPreview)
        {
        	/* Quit early if for some reason the telephony manager has no record of a call */
        	TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		
        	// finish() does not return from onCreate, so the remaining setup still runs in this
        	// case and is undone by resetCallState and the unregister in onDestroy.
        	if(telephony.getCallState()==TelephonyManager.CALL_STATE_IDLE)
        	{
        		this.relaunchOnStop=false;
        		finish();/* Bail out if there is no call to handle or support */
        	}
        	/* Assume by default that the phone is upright, then assume it is not upright
        	 * once the sensor tells you otherwise as well as the instant the phone changes from
        	 * upright to not-upright. */
        	isUpright=true;wasUpright=false;turnedFaceDown=false;turnedFaceUp=false;
        
        	/* Once activated assume that the sensor are now ready to use.*/
        	sensorsArmed=true;
        	// Registered once and kept until onDestroy, so the call end is seen while stopped too.
        	IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        	registerReceiver(callStateReceiver, intentFilter);
        	sensorManager=(SensorManager) getSystemService(SENSOR_SERVICE);
        
        	/* Set a listener to listen for the accelerometer */
        	if(sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size()!=0)
        	{
        		// Only the first accelerometer is used, at the normal rate; on a device without
        		// one no sensor events arrive and the turn actions never fire.
        		Sensor gravity = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        		sensorManager.registerListener(this, gravity,SensorManager.SENSOR_DELAY_NORMAL);
			}
        	
        	audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        	// Saved before any turn-to-mute change so resetCallState can put it back.
        	ringerMode = audioManager.getRingerMode();
        
        	Window window = getWindow(); // Get the Window
        	// Set Flags before setting content
        	window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
        			| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        			| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	
        	if(PrefsStore.getBoolean("hide_status_bar", true))
        		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	else
        		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; the lock is
			// released right away, so it does not hold the screen on afterwards.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
			wl.acquire();
			wl.release();
        }        
		
		setContentView(R.layout.privacy_call_frame);
		
		// isForeground is static, so it reflects the most recent instance to be created, resumed
		// or paused.
		isForeground = true;
		
		frameBackground = (ImageView) findViewById(R.id.default_privacy_frame_background);
		frameBackground.setImageDrawable(loadDefaultPhoto());
        
	    /*  Find them views! */
	    unlockButton = (Button) findViewById(R.id.button_unlock);
	    rejectButton = (Button) findViewById(R.id.button_reject);
	    cidBackground = (ImageView) findViewById(R.id.cid_background);
	    buttonBackground = (ImageView) findViewById(R.id.button_background);
	    phoneNameView = (TextView) findViewById(R.id.phonename);
	    if (PrefsStore.getBoolean("haptic_feedback", true))
		{
	    	unlockButton.setHapticFeedbackEnabled(true);
	    	rejectButton.setHapticFeedbackEnabled(true);
		}
	    else
	    {
	    	unlockButton.setHapticFeedbackEnabled(false);
	    	rejectButton.setHapticFeedbackEnabled(false);
		}
	   
	    // Real button handlers are attached only outside preview; preview gets no-op listeners
	    // instead.
	    if(!isPreview)
	    {
	    	unlockButton.setOnClickListener(new UltimateCallPrivacyUnlockClickListener(this));
		    unlockButton.setOnLongClickListener(new UltimateCallPrivacyUnlockLongClickListener(this));
		   
		    rejectButton.setOnClickListener(new UltimateCallPrivacyRejectClickListener(this));
			rejectButton.setOnLongClickListener(new UltimateCallPrivacyRejectLongClickListener(this));
	    }
	   
	   if(isPreview)
		   this.bindPreviewClicks();
	   
	   applyTheme();
	}

	@Override
	protected void onPause()
	{
		
	    isForeground = false;
	    super.onPause();
	}

	@Override
	protected void onResume()
	{	
	    isForeground = true;
	    super.onResume();
	}
	
	/**
	 * Runs from both onBackPressed and onDestroy, so a back press resets twice. The isPreview
	 * checks matter because sensorManager and audioManager are never set in preview mode. Any
	 * exception from unregistering the sensor listener is swallowed.
	 */
	protected void resetCallState()
	{
		/* No more need for it at all */
		try
		{
			if(!isPreview)
				sensorManager.unregisterListener(this);
			
		}catch(Exception ex){}
		
		sensorsArmed=false ;
		ringing=false;
		isUpright=true;wasUpright=false;turnedFaceDown=false;turnedFaceUp=false;
		if(!isPreview)
		{
			audioManager.setRingerMode(this.ringerMode);
			// Speakerphone is switched off only when callActive is set.
			if(callActive)
				audioManager.setSpeakerphoneOn(false);
		}
		
	}
	
	/**
	 * Applies the theme package named in preferences through LayoutThemer, then adds the
	 * call_text_size offset in sp to the name and button texts. If that package is not installed,
	 * the preferences are reset to the default theme. In that case only the size offset is
	 * applied, to the sizes already in the layout.
	 */
	void applyTheme()
	{
		// call_text_size is stored as a string. A value of 4 adds 4 sp to each text and, at
		// density 2, adds 4*3*2 = 24 px to the caller-id block height.
		float size = Float.valueOf(PrefsStore.getString("call_text_size", "0"));
		String themePackage = PrefsStore.getString("ucs_current_theme_package", "com.ucs.theme.DEFAULT");
		
		LayoutThemer themer = LayoutThemer.getInstance();
		themer.setScale(density);
		
		Resources resources=null;
		PackageManager manager = this.getPackageManager();
		try
		{
			resources = manager.getResourcesForApplication(themePackage);
		}
		catch(PackageManager.NameNotFoundException ex)//theme package missing: fall back to the default theme
		{
			PrefsStore.putString("ucs_current_theme_package", "com.ucs.theme.DEFAULT");
			PrefsStore.putString("ucs_current_theme", "DEFAULT");
		}
		if(resources!=null)
		{
			themer.setBackground(resources,themePackage, "item_background_btn", this.buttonBackground,0);
			themer.setBackground(resources,themePackage, "item_background_cid", this.cidBackground,0);
			themer.setBackground(resources,themePackage, "phone_btn_answer", this.unlockButton,0);
			themer.setBackground(resources,themePackage, "phone_btn_end", this.rejectButton,0);
			
			int texColor1 = themer.getColor(resources,themePackage, "reject");
			int texColor2 = themer.getColor(resources,themePackage, "answer");
			int texColor3 = themer.getColor(resources,themePackage, "incoming_name");
			// A color equal to android.R.attr.cacheColorHint is skipped, leaving the layout's text
			// color.
			if(texColor1!=android.R.attr.cacheColorHint)
				this.rejectButton.setTextColor(texColor1);
			if(texColor2!=android.R.attr.cacheColorHint)
				this.unlockButton.setTextColor(texColor2);
			if(texColor3!=android.R.attr.cacheColorHint)
				this.phoneNameView.setTextColor(texColor3);
			int textSize = themer.getInteger(resources,themePackage, "incoming_name_size");
			// A negative theme size keeps the current size, converted from pixels back to sp by
			// dividing by scaledDensity. For example, 36 px at scaledDensity 2 with size 4 becomes
			// 18 + 4 = 22 sp.
			if(textSize>=0)
				this.phoneNameView.setTextSize(textSize+size);
			else
				this.phoneNameView.setTextSize((this.phoneNameView.getTextSize()/scaledDensity)+size);
			textSize = themer.getInteger(resources,themePackage, "reject_text_size");
			if(textSize>=0)
				this.rejectButton.setTextSize(textSize+size);
			else
				this.rejectButton.setTextSize((this.rejectButton.getTextSize()/scaledDensity)+size);
			textSize = themer.getInteger(resources,themePackage, "answer_text_size");
			if(textSize>=0)
				this.unlockButton.setTextSize(textSize+size);
			else
				this.unlockButton.setTextSize((this.unlockButton.getTextSize()/scaledDensity)+size);
			
			themer.setMargin(resources,themePackage, "answer_margin", this.unlockButton,2);
			themer.setMargin(resources,themePackage, "reject_margin", this.rejectButton,1);
			
			themer.setWidth(resources,themePackage, "answer_width", this.unlockButton);
			themer.setWidth(resources, themePackage, "reject_width", this.rejectButton);
			
			themer.setHeight(resources,themePackage, "answer_height", this.unlockButton);
			themer.setHeight(resources,themePackage, "reject_height", this.rejectButton);
			themer.setHeight(resources,themePackage, "cidblock_height", this.cidBackground);
			themer.setHeight(resources,themePackage, "buttonblock_height", this.buttonBackground);
			
			/* correct for font size greater that 0 */
			if(size>0)
			{
				ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) this.cidBackground.getLayoutParams();
				// Negative heights such as MATCH_PARENT and WRAP_CONTENT are left alone; only
				// fixed heights grow by the extra pixels.
				if(layout.height>=0)
					layout.height=layout.height+((int)((size*3)*density));
				this.cidBackground.requestLayout();
			}
			
			
			int answerGravity = themer.getGravity(resources,themePackage, "accept_gravity");
			int rejectGravity = themer.getGravity(resources,themePackage, "dismiss_gravity");
			int nameGravity = themer.getGravity(resources,themePackage, "name_gravity");
			
			this.unlockButton.setGravity(answerGravity);
			this.rejectButton.setGravity(rejectGravity);
			this.phoneNameView.setGravity(nameGravity);
			
			// loadThemeFont leaves themeFont null when the package has no themeFont.ttf asset, and
			// then the default typefaces stay.
			this.loadThemeFont(resources);
			
			if(this.themeFont!=null)
			{
				this.phoneNameView.setTypeface(themeFont);
				this.unlockButton.setTypeface(themeFont);
				this.rejectButton.setTypeface(themeFont);
			}
		
		}
		else
		{
			if(size>0)
			{
				this.phoneNameView.setTextSize((this.phoneNameView.getTextSize()/scaledDensity)+size);
				this.rejectButton.setTextSize((this.rejectButton.getTextSize()/scaledDensity)+size);
				this.unlockButton.setTextSize((this.unlockButton.getTextSize()/scaledDensity)+size);
				ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) this.cidBackground.getLayoutParams();
				layout.height=layout.height+((int)((size*3)*density));
				this.cidBackground.requestLayout();
			}
		}
		
		
		
	}
	
	/**
	 * createFromAsset throws a RuntimeException when the asset is missing; it is swallowed, so
	 * themeFont keeps its previous value.
	 */
	public void loadThemeFont(Resources resources)
	{
		if(resources!=null)
		{
			try
			{
				this.themeFont=Typeface.createFromAsset(resources.getAssets(), "themeFont.ttf");
				
			}
			catch(RuntimeException ex)//font does not exist
			{}
		}
	}
	/**
	 * Handles the accelerometer events and decides between a muting
	 * or rejecting action based on the orientation of the phone.*/
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Turn actions run only while sensors_enable_pref is set; otherwise events are ignored but
		// the listener stays registered.
		if(PrefsStore.getBoolean("sensors_enable_pref",false))
		{
			if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER)
			{
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				
				boolean XY_in_range=false;
		       
				// x and y both under 3 m/s² mean the phone lies nearly flat, with gravity mostly
				// on z.
				if(Math.abs(x)<3 && Math.abs(y)<3)
					XY_in_range=true;
				/* If the z-axis is positive the phone is upright. */
				if(z>=0)
				{
					isUpright=true;
				}
				/* Should the z-axis be "0" or negative, only handle it if XY is in range.
				   otherwise it might be a false alarm */
				else if(z<=0)
				{
					// A reading of x 0.5, y 1, z -9.8 marks the phone face down, while z -5 with x
					// 8 leaves isUpright unchanged.
					if(XY_in_range)
					isUpright=false;
				}
				/* Monitor for "instant" changes. */
				if(isUpright==false && wasUpright==true)
				{
					turnedFaceDown=true;
					turnedFaceUp=false;
				}
				if(isUpright==true && wasUpright==false )
				{
					turnedFaceUp=true;
					turnedFaceDown=false;
				}
				// Storing the state after each event makes turnedFaceDown true only on the event
				// where upright changes to not upright.
				wasUpright=isUpright;
				/* If the phone was just turned on its face and the turn-to-mute
				 * preference is checked, silence the ringer. */
				if(PrefsStore.getBoolean("turn_to_mute_pref",false))
				{
					if(sensorsArmed && turnedFaceDown)
					{
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}
				}
				if(PrefsStore.getBoolean("turn_to_reject_pref",false))
				{
					if(sensorsArmed && turnedFaceDown)
					{
						// Declines through CallEndHelper and clears relaunchOnStop so the screen
						// is not brought back when it stops.
						rejecter.declineCall(getApplicationContext());
						rejectedBySensor=true;
						this.relaunchOnStop=false;
					}
				}
				// Reset on every event, so mute and reject fire once per turn rather than on each
				// later reading while face down.
				turnedFaceDown=false;
				
			}
		}
	}
	
	@Override
    protected void onStop()
	{
		super.onStop();
		// Starts a new instance through launch while relaunchOnStop is still true, so stopping the
		// screen brings it back.
		if(this.relaunchOnStop)
			launch(getApplicationContext());   
   }

}
