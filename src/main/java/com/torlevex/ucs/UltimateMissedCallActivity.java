/*
 * Shows a full-screen card for missed calls, one call at a time, with the caller's name, number,
 * time and photo, plus buttons and swipe gestures to move between calls, dismiss, call back or
 * send a text. onCreate and onNewIntent choose one of three entry paths: a privacy view that hides
 * caller details, a quick view of the single number stored under "current_number", or browser
 * mode, which posts refreshRunnable. refreshDisplay draws the call at index from missedCalls,
 * clamped against missedCount, and rebinds the normal or privacy button listeners each time.
 * Photos come from loadContactPhoto, which relies on contactFound being set by the caller first.
 * Swipes map through preferences to the same actions as the buttons.
 */
package com.torlevex.ucs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.format.Time;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class UltimateMissedCallActivity extends Activity {

    static String logTag = "UCS_MC";
    
    /**
     * Static, so these flags are shared by every instance of this activity and keep their last
     * value between launches; onCreate and onNewIntent both reassign them.
     */
    static boolean privacyMode = false;
    static boolean browserMode = false;

    private MissedCall currentCall;
    private ContactLookup contactLookup;

	SharedPreferences prefs;

	private SharedPreferences.Editor prefsEditor;

	private Context appContext;

	TextView titleView;
	ImageView cidBackground;
	
	Button nextButton;
	Button previousButton;

	Button callbackButton;
	Button dismissButton;
	Button smsButton;
	Button showButton;

	TextView nameView;
	TextView dateView;
	TextView countView;
	TextView numberView;
	
	ImageView backgroundView;
	BitmapDrawable defaultPhoto;


	
	/**
	 * Raw list of MissedCall items that refreshDisplay reads at index; missedCount must match its
	 * size, because refreshDisplay clamps index against missedCount, not against the list itself.
	 */
	ArrayList missedCalls;
	String currentNumber;
	CallTimer callTimer;
	
	int missedCount;
	int index = 0;
	
	/**
	 * Platform touch slop, scaled by five in onTouchEvent to decide whether a finger movement
	 * counts as a swipe.
	 */
	private int touchSlop;
    private float touchDownX;
    private float touchDownY;
	
	Handler handler = new Handler();
	/**
	 * Set by each display path just before loadContactPhoto, which reads it to choose between the
	 * known-contact and unknown-caller fallback images.
	 */
	boolean contactFound = false;
	boolean newOnly = true;
	/**
	 * True while the empty browser-mode placeholder is shown; onTouchEvent ignores swipes while it
	 * is set.
	 */
	boolean busy = false;

	private Typeface typeface=null;
	
	Runnable refreshRunnable = new RefreshRunnable(this);

	
	/**
	 * The index may move past either end here; refreshDisplay clamps it, so showPrevious on the
	 * first call simply redraws call 0.
	 */
	final void showPrevious() {
        index--;
        refreshDisplay();
    }
    
    final void showNext() {
        index++;
        refreshDisplay();
    }
    
    /**
     * With newOnly, the current call's timestamp goes to callTimer and the list is redrawn one
     * second later through refreshRunnable; after showFirstMissedCall currentCall is null, so no
     * timestamp is recorded then. Without newOnly the screen simply closes.
     */
    final void dismissCall() {
       	if(newOnly) {
       			if(currentCall != null) {
       				callTimer.record(currentCall.timestamp);
       			}
       			handler.postDelayed(refreshRunnable, 1000);
        }
        else {
        	finish();
        }
    }

    
    /**
     * Dials currentNumber directly with ACTION_CALL rather than opening the dialer; auto-dismiss
     * is on when the preference has never been set.
     */
    final void callBack() {
    	Uri number = Uri.parse("tel:" + currentNumber);
    	Intent callIntent = new Intent(Intent.ACTION_CALL, number);
    	startActivity(callIntent);
    	if(prefs.getBoolean("missed_call_autodismiss_pref", true)) {
    		dismissCall();
    	}
    }
    
    final void sendSms() {
		// Below API 19 the older mms-sms content type with an "address" extra opens the messaging
		// app; from API 19 on, an ACTION_SENDTO intent with an smsto: URI is used instead.
		if(Build.VERSION.SDK_INT<19){
        	Intent sendIntent = new Intent(Intent.ACTION_VIEW); 
        	sendIntent.setType("vnd.android-dir/mms-sms");
        	sendIntent.putExtra("address", currentNumber);
        	startActivity(sendIntent);
		}
		else{
        	Uri sendUri = Uri.parse("smsto:"+currentNumber);
    		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, sendUri);
    		startActivity(sendIntent);
		}
    	if(prefs.getBoolean("missed_call_autodismiss_pref", true)) {
    		dismissCall();
    	}
    }
    
    /**
     * Prefers a private default image saved in the app's files directory and falls back to the
     * bundled default_caller_pic; the result is also stored in defaultPhoto.
     */
    private BitmapDrawable loadDefaultPhoto() {
	       String fileName = "/_CID_DEFAULTPRIVATE.jpg";
	       if(new File(new String(getApplicationContext().getFilesDir().toString()+fileName)).exists())
	       {
	    	   defaultPhoto=(BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString()+fileName));
	       }
	       else {
	    	   defaultPhoto = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
	       }
	       return defaultPhoto;
    }
    
    
    /**
     * Picks the caller photo from per-contact preferences keyed by the id, checked in order: for
     * id 42, "42isFB", then "42isHD", then the global "default_photo_pref", which defaults to
     * true. Only when all three are off is the system contact photo used. Each branch falls back
     * to a default file in the files directory and then to the bundled image.
     */
    public BitmapDrawable loadContactPhoto(ContentResolver cr, long  id) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        InputStream input;
        // The three-argument overload, which asks for the high-resolution photo, exists only from
        // API 14 on.
        if (Build.VERSION.SDK_INT > 13) {
        	input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri,true);
        }
        else {
        	input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
        }
        String fileName;
        BitmapDrawable result;
        // contactFound must already be set by the caller, because it selects between the
        // known-contact and unknown-caller fallback files.
        if(contactFound) {
        	 fileName = new String("/_CID_DEFAULT.jpg");
        }
 	   else {fileName = new String("/_CID_DEFAULT_UNKNOWN.jpg");
 	   }
       if(prefs.getBoolean(String.valueOf(id)+"isFB", false)==true ) {
    	   if(new File(new String(getApplicationContext().getFilesDir().toString()+"/_CID_F_"+String.valueOf(id)+".jpg")).exists()){
	    	   result=(BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString()+"/_CID_F_"+String.valueOf(id)+".jpg"));
	       }
	       else if(new File(new String(getApplicationContext().getFilesDir().toString()+fileName)).exists()){
	    	   result=(BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir()+fileName));
	       }
	       else {
	    	   result=new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
	       }
       }
       else if (prefs.getBoolean(String.valueOf(id)+"isHD", false)==true ) {
    	   if(new File(new String(getApplicationContext().getFilesDir().toString()+"/_CID_"+String.valueOf(id)+".jpg")).exists()){
	    	   // Once the _CID_<id>.jpg file is found, the image is loaded from the path stored
	    	   // under the "<id>pic" preference.
	    	   result=(BitmapDrawable) Drawable.createFromPath(prefs.getString(String.valueOf(id)+"pic",null));
	       }
	       else if(new File(new String(getApplicationContext().getFilesDir().toString()+fileName)).exists()){
	    	   result=(BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir()+fileName));
	       }
	       else {
	    	   result=new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
	       }
       }
       else if (prefs.getBoolean("default_photo_pref", true)==true) {
	       if(new File(new String(getApplicationContext().getFilesDir().toString()+fileName)).exists()) {
	    	   defaultPhoto=(BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString()+fileName));
	       }
	       else {
	    	   defaultPhoto = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
	       }
	       result=defaultPhoto;
       }
       else {
    	   // This is the only branch that uses the system contact photo; with no stored photo the
    	   // stream is null and the default image is used.
    	   if(input!=null) {
    		   result=new BitmapDrawable(input);
    	   }
    	   else {
    	       if(new File(new String(getApplicationContext().getFilesDir().toString()+fileName)).exists())
    	       {
    	    	   defaultPhoto=(BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString()+fileName));
    	       }
    	       else {
    	    	   defaultPhoto = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
    	       }
    	       result=defaultPhoto;   
    	   }
        }
        // The stream is opened before the branches whichever one wins, so it is closed here in
        // every case; close errors are ignored.
        if(input!=null) {
        	try {
        		input.close();
        	} catch(IOException e) {
        		// do nothing
        	}
        }
    	return result;
}
    
    /**
     * Each listener receives this activity; refreshDisplay calls this again whenever calls are
     * shown, replacing the privacy listeners bound for the empty view.
     */
    void bindButtons() {
    	showButton.setOnClickListener(new ShowButtonClickListener(this));
    	previousButton.setOnClickListener(new PreviousButtonClickListener(this));
		nextButton.setOnClickListener(new NextButtonClickListener(this));
		dismissButton.setOnClickListener(new DismissButtonClickListener(this));
		callbackButton.setOnClickListener(new CallbackButtonClickListener(this));
		smsButton.setOnClickListener(new SmsButtonClickListener(this));

		showButton.setOnLongClickListener(new ShowButtonLongClickListener(this));
    	previousButton.setOnLongClickListener(new PreviousButtonLongClickListener(this));
		nextButton.setOnLongClickListener(new NextButtonLongClickListener(this));
		dismissButton.setOnLongClickListener(new DismissButtonLongClickListener(this));
		callbackButton.setOnLongClickListener(new CallbackButtonLongClickListener(this));
		smsButton.setOnLongClickListener(new SmsButtonLongClickListener(this));
	}

    /**
     * Reads "themeFont.ttf" from the theme package's assets; if that fails, the runtime exception
     * is swallowed and typeface keeps its previous value.
     */
    public void loadThemeFont(Resources themeResources) {
       	if(themeResources!=null) {
    		try{
    			typeface = Typeface.createFromAsset(themeResources.getAssets(), "themeFont.ttf");
    		} catch(RuntimeException e) {
    			// do nothing
    		}
    	}
    }

	/**
	 * Codes come from the swipe preferences: "0" does nothing, "1" shows the previous call, "2"
	 * the next, "3" dismisses, "4" calls back and "5" sends a text; any other value is ignored.
	 * Haptic feedback for every action goes through nextButton.
	 */
	void performSwipeAction(String swipeAction) {
	    if(!swipeAction.equalsIgnoreCase("0")) {
		    if(swipeAction.equalsIgnoreCase("1")) {
		    	nextButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		    	showPrevious();
		    }
		    else if(swipeAction.equalsIgnoreCase("2")) {
		    	nextButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		    	showNext();
		    }
		    else if(swipeAction.equalsIgnoreCase("3")) {
		    	nextButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		    	dismissCall();
		    }
		    else if(swipeAction.equalsIgnoreCase("4")) {
		    	nextButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		    	callBack();
		    }
		    else if(swipeAction.equalsIgnoreCase("5")) {
		    	nextButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		    	sendSms();
		    }
	    }
 	}
	
	
    /**
     * Bound both for the privacy view and for the empty browser-mode view.
     */
    void bindPrivacyButtons() {
    	showButton.setOnClickListener(new PrivacyShowClickListener(this));
    	previousButton.setOnClickListener(new PrivacyPreviousClickListener(this));
		nextButton.setOnClickListener(new PrivacyNextClickListener(this));
		dismissButton.setOnClickListener(new PrivacyDismissClickListener(this));
		callbackButton.setOnClickListener(new PrivacyCallbackClickListener(this));
		smsButton.setOnClickListener(new PrivacySmsClickListener(this));

		showButton.setOnLongClickListener(new PrivacyShowLongClickListener(this));
    	previousButton.setOnLongClickListener(new PrivacyPreviousLongClickListener(this));
		nextButton.setOnLongClickListener(new PrivacyNextLongClickListener(this));
		dismissButton.setOnLongClickListener(new PrivacyDismissLongClickListener(this));
		callbackButton.setOnLongClickListener(new PrivacyCallbackLongClickListener(this));
		smsButton.setOnLongClickListener(new PrivacySmsLongClickListener(this));
	}

    private Runnable privacyRefreshRunnable = new PrivacyRefreshRunnable(this);
	
	/**
	 * Hides caller details and every action button except showButton, shows "--" as the count and
	 * the default private photo, then posts privacyRefreshRunnable after one second.
	 */
	void showPrivacyView() {
    	nameView.setVisibility(View.INVISIBLE);
		numberView.setVisibility(View.INVISIBLE);
		dateView.setVisibility(View.GONE);
		previousButton.setVisibility(View.GONE);
		callbackButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		smsButton.setVisibility(View.GONE);
		dismissButton.setVisibility(View.GONE);
		countView.setText("--");
    	backgroundView.setImageDrawable(loadDefaultPhoto());
		showButton.setVisibility(View.VISIBLE);
		handler.postDelayed(privacyRefreshRunnable, 1000);
	}
    
	/**
	 * Shows only the number stored under "current_number" with the current time, so the count is
	 * fixed at "1" and currentCall stays null; refreshRunnable is posted one second later.
	 */
	void showFirstMissedCall() {
    	index = 0;
    	currentCall = null;
        String number = prefs.getString("current_number", "unknown");
        currentNumber = number;
        ContactInfo contactInfo = contactLookup.findInfo(number);
        countView.setText("1");
    	Time currentTime = new Time();
    	currentTime.setToNow();
    	// Minutes below ten get a leading zero, so 9 h 5 min shows as "9:05"; the hour is not
    	// padded.
    	dateView.setText(currentTime.hour+":"+(currentTime.minute<10?"0":"")+currentTime.minute);
        if (contactInfo == null) {
        	contactFound = false;
        	nameView.setText(number);
        	numberView.setText("");
    		// Id 0 with contactFound false makes loadContactPhoto fall back to the unknown-caller
    		// image.
    		backgroundView.setImageDrawable(loadContactPhoto(getContentResolver(), 0));
        }
        else {
        	ContactRecord contactRecord = contactLookup.findRecord(contactInfo.contactId);
        	if(contactRecord != null) {
        		contactFound = true;
            	nameView.setText(contactRecord.displayName);
            	numberView.setText(number);
        		backgroundView.setImageDrawable(loadContactPhoto(getContentResolver(), contactRecord.id));
        	}
        	else {
        		contactFound = false;
        		nameView.setText(number);
            	numberView.setText("");
        		backgroundView.setImageDrawable(loadContactPhoto(getContentResolver(), 0));
        	}
        }
        handler.postDelayed(refreshRunnable, 1000);
	}

    /**
     * Clamps index into 0..missedCount-1 first; with three calls, an index of 5 becomes 2 and -1
     * becomes 0.
     */
    void refreshDisplay() {
    	if(index<0) index = 0;
    	if(index>missedCount-1) index = missedCount-1;
    	// With no calls, a normal launch closes the screen, while browser mode shows a
    	// placeholder, sets busy to block swipes and binds the privacy listeners.
    	if(missedCount == 0) {
        	if(browserMode==false) {
        		finish();
        	}
        	else {
             	nameView.setText(R.string.no_missed_calls_warning);
            	numberView.setText("");
           		backgroundView.setImageDrawable(loadContactPhoto(getContentResolver(), 0));
        		dateView.setText("----");
        		if(newOnly==true) {
        			countView.setText("0 "+getResources().getString(R.string.missed_call_type_new));
        		}
        		else {
        			countView.setText("0 "+getResources().getString(R.string.missed_call_type_all));
        		}
        		busy = true;
        		bindPrivacyButtons();
        	}
        }
        else {
        	// Clearing busy and rebinding the normal listeners restores swipes and buttons after
        	// the empty placeholder.
        	busy = false;
        	bindButtons();
           	currentCall = (MissedCall) missedCalls.get(index);
        	String number = currentCall.number;
        	String numberStringTemp = "("+number+")";
        	currentNumber = number;
        	ContactInfo contactInfo = contactLookup.findInfo(number);
            if(newOnly==true) {
               	countView.setText(missedCount+" "+getResources().getString(R.string.missed_call_type_new));
            }
            else {
            	countView.setText(missedCount+" "+getResources().getString(R.string.missed_call_type_all));
            }
            // The timestamp is a string of milliseconds since the epoch; a non-numeric value
            // throws NumberFormatException.
            Date date=new Date(Long.parseLong(currentCall.timestamp));
            String dateString = date.toLocaleString();
            dateView.setText(dateString);

	    	if (contactInfo == null) {
	    		contactFound = false;
	    		nameView.setText(number);
	    		numberView.setText("");
	    		backgroundView.setImageDrawable(loadContactPhoto(getContentResolver(), 0));
	    	}
	    	else {
	        	ContactRecord contactRecord = contactLookup.findRecord(contactInfo.contactId);
	        	if(contactRecord != null) {
	        		contactFound = true;
	            	nameView.setText(contactRecord.displayName);
	            	// For a known contact the number appears in parentheses under the name;
	            	// unknown callers show the number as the name and leave this line empty.
	            	numberView.setText(numberStringTemp);
	        		backgroundView.setImageDrawable(loadContactPhoto(getContentResolver(), contactRecord.id));
	        	}
	        	else {
	        		contactFound = false;
	        		nameView.setText(number);
	            	numberView.setText("");
	        		backgroundView.setImageDrawable(loadContactPhoto(getContentResolver(), 0));
	        	}
	    	}
        }
    }

    /**
     * Theme resources are loaded from the package named in preferences; if that package is not
     * installed, the preferences are reset to the default theme and no theming is applied on this
     * pass.
     */
    public void applyTheme() {
		ThemeResolver res = ThemeResolver.getInstance();
		Resources themeResources = null;
		String themePackage = prefs.getString(
				"ucs_current_theme_package", "com.ucs.theme.DEFAULT");
		PackageManager pm = getPackageManager();
		try {
			themeResources = pm.getResourcesForApplication(themePackage);
		} catch (PackageManager.NameNotFoundException e) {
			prefsEditor.putString("ucs_current_theme_package",
					"com.ucs.theme.DEFAULT");
			prefsEditor.putString("ucs_current_theme", "DEFAULT");
			prefsEditor.commit();
		}
		if (themeResources != null) {
			res.applyDrawable(themeResources, themePackage, "item_background_cid", cidBackground, 0);
			int drawableColor = res.getColor(themeResources, themePackage, "incoming_name");
    		// Text colour is applied only when getColor returns something other than
    		// android.R.attr.cacheColorHint.
    		if(drawableColor != android.R.attr.cacheColorHint) {
    			titleView.setTextColor(drawableColor);
    			nameView.setTextColor(drawableColor);
    			dateView.setTextColor(drawableColor);
    			numberView.setTextColor(drawableColor);
    		}
	    	loadThemeFont(themeResources);
	    	if(typeface!=null) {
	    		titleView.setTypeface(typeface);
	    		nameView.setTypeface(typeface);
	    		dateView.setTypeface(typeface);
	    		countView.setTypeface(typeface);
	    		numberView.setTypeface(typeface);
	    	}

			// Button images mc_button_1 to mc_button_5 map, in that order, to previous, dismiss,
			// call back, SMS and next.
			res.applyDrawable(themeResources, themePackage, "mc_button_1", previousButton, 0);
			res.applyDrawable(themeResources, themePackage, "mc_button_2", dismissButton, 0);
			res.applyDrawable(themeResources, themePackage, "mc_button_3", callbackButton, 0);
			res.applyDrawable(themeResources, themePackage, "mc_button_4", smsButton, 0);
			res.applyDrawable(themeResources, themePackage, "mc_button_5", nextButton, 0);
			
		}
    }

    
    /**
     * Order matters here: preferences are needed before the window flags, the window flags are set
     * before setContentView, views must be found before applyTheme styles them, and newOnly must
     * be set before any display path runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
    	appContext = getApplicationContext();
    	prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		prefsEditor = prefs.edit();
		touchSlop = ViewConfiguration.getTouchSlop();
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null) {
			browserMode=bundle.getBoolean("browser_mode", false);
		}
		else {
			browserMode = false;
		}
		Window window = getWindow();
		// Lets the card turn the screen on and appear over the lock screen; both window
		// preferences default to true.
		if(prefs.getBoolean("missed_call_lockscreen_pref", true)) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | 
	                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
	                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		if (prefs.getBoolean("missed_call_statusbar_pref", true)) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
        setContentView(R.layout.missed_call_frame);
        previousButton = (Button) findViewById(R.id.button_previous);
        nextButton = (Button) findViewById(R.id.button_next);
        
        dismissButton = (Button) findViewById(R.id.button_dismiss);
        callbackButton = (Button) findViewById(R.id.button_callback);
        smsButton = (Button) findViewById(R.id.button_sms);
        
        nameView = (TextView) findViewById(R.id.missedcallname);
        dateView = (TextView) findViewById(R.id.missedcalldate);
        countView = (TextView) findViewById(R.id.missedcallcount);
        numberView = (TextView) findViewById(R.id.missedcallnumber);
        backgroundView = (ImageView) findViewById(R.id.missed_call_frame_background);
        showButton = (Button) findViewById(R.id.button_show);
        titleView = (TextView) findViewById(R.id.missedcalltitle);
		cidBackground = (ImageView) findViewById(R.id.cid_background);
		
		applyTheme();

        
        contactLookup = ContactLookup.getInstance();
        // The lookup and timer singletons are attached to this activity before use; only the
        // lookup is loaded here, and onNewIntent does not reload it.
        contactLookup.attach(this);
        contactLookup.load();
        callTimer = CallTimer.getInstance();
        callTimer.attach(this);
        if(prefs.getBoolean("haptic_feedback", true)) {
        	previousButton.setHapticFeedbackEnabled(true);
        	nextButton.setHapticFeedbackEnabled(true);
        	dismissButton.setHapticFeedbackEnabled(true);
        	callbackButton.setHapticFeedbackEnabled(true);
        	smsButton.setHapticFeedbackEnabled(true);
        }
        else {
        	previousButton.setHapticFeedbackEnabled(false);
        	nextButton.setHapticFeedbackEnabled(false);
        	dismissButton.setHapticFeedbackEnabled(false);
        	callbackButton.setHapticFeedbackEnabled(false);
        	smsButton.setHapticFeedbackEnabled(false);
        }
        if(prefs.getBoolean("missed_call_new_only", true)) {
        	newOnly = true;
        }
        else {
        	newOnly = false;
        }

        // Normal listeners are bound first; the privacy and empty-list paths replace them later.
        bindButtons();
        if(browserMode==false) {
        	if( prefs.getBoolean("activate_call_privacy_missed_call_pref", false) ) {
        		privacyMode = true;
        		showPrivacyView();
        	}
        	else {
        		privacyMode= false;
        		showFirstMissedCall();
        	}
        }
        else {
        	// browser mode
    		handler.post(refreshRunnable);
        }
    }

    
    /**
     * Runs when the activity is already open and receives a new launch. setIntent stores the new
     * intent so later getIntent calls see it, then the same three entry paths as in onCreate are
     * chosen, without reapplying the theme or the window flags.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
       	Bundle bundle = intent.getExtras();
       	if(bundle!=null) {
       		browserMode=bundle.getBoolean("browser_mode", false);	
       	}
       	else {
       		browserMode=false;
       	}
        setIntent(intent);
        if (prefs.getBoolean("missed_call_new_only", true) == true) {
        	newOnly = true;
        }
        else {
      		newOnly = false;
        }
      if(browserMode==false) {
        	if( prefs.getBoolean("activate_call_privacy_missed_call_pref", false) ) {
        		privacyMode = true;
        		showPrivacyView();
        	}
        	else {
        		privacyMode= false;
        		showFirstMissedCall();
        	}
        }
        else {
        	// browser mode
    		handler.post(refreshRunnable);
        }
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
	}

    
 
    /**
     * Swipes are ignored in privacy mode and while the empty placeholder is shown; the event is
     * always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if( privacyMode==false && busy==false) {
        	final int action = event.getAction();
            final float xMove = event.getX();
            final float yMove = event.getY();
            int swipeSlop;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
            	    touchDownX = xMove;
            	    touchDownY = yMove;
            	    break;
                }
                case MotionEvent.ACTION_UP: {
                    int traverseX = (int) Math.abs(xMove - touchDownX);
                    int traverseY = (int) Math.abs(yMove - touchDownY);
                    // Two thresholds apply: the movement must first exceed five times the touch
                    // slop on either axis, then exceed twice that along the dominant axis. With a
                    // slop of 8 pixels, a 90-pixel move to the right with 20 pixels of vertical
                    // drift passes both 40 and 80 and triggers the right-swipe action.
                    swipeSlop = touchSlop * 5;
                    if(traverseX > swipeSlop || traverseY > swipeSlop) {
	                    // A tie between the two axes counts as a vertical swipe.
	                    if (traverseX > traverseY) {
	                        if(xMove - touchDownX > 0) {
	                        	if((Math.abs(xMove - touchDownX) > (2* swipeSlop))) {
	                        		performSwipeAction(prefs.getString("missed_call_swipe_right_pref_l","0"));
	                        	}
	                        }
	                        else {
	                        	if((Math.abs(xMove - touchDownX) > (2* swipeSlop))) {
	                        		performSwipeAction(prefs.getString("missed_call_swipe_left_pref_l","0"));
	                        	}
	                        }
	                    } else {
	                        if(yMove - touchDownY > 0) {
	                        	if((Math.abs(yMove - touchDownY) > (2* swipeSlop))) {                        	
	                        		performSwipeAction(prefs.getString("missed_call_swipe_down_pref_l","0"));
	                        	}
	                        }
	                        else {
	                        	if((Math.abs(yMove - touchDownY) > (2* swipeSlop))) {
	                        		performSwipeAction(prefs.getString("missed_call_swipe_up_pref_l","0"));
	                        	}	                        	
	                        }
	                    }
                    }
	                break;
	            }
                default:
                	break;
            }
        }
        return true;
    }

   
}
