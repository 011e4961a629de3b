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
import android.content.pm.Signature;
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
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.speech.tts.TextToSpeech;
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
 * Implements the listener interfaces of all three end-call controls, so whichever control
 * applyButtonType makes visible reports back to this activity.
 */
public class OutCallActivity extends Activity implements SensorEventListener,
  TextToSpeech.OnInitListener, TriggerListener, DialTriggerListener, RingTriggerListener {
  
  // Sensor manager for moving phone to turn audio to speaker/earpiece
  private SensorManager               sensorManager;
  
  // global so pending callbacks can be removed
  Handler                             uiHandler        = new Handler();
  
  // Various controls
  Button                              rejectButton;
  ToggleButton						  loudspeakerToggle;
  ToggleButton						  muteToggle;
  ImageView                           buttonBackground;
  RelativeLayout                      buttonBlock;
  RelativeLayout                      cidBlock;
  ImageView                           cidBackground;
  TextView                            nameView;
  TextView                            numberView;
  TextView                            timerView;
  /**
   * Shared contact cache from ContactManager.getInstance(), loaded in onCreate and then queried by
   * number and by name.
   */
  private ContactManager              callManager;
  FrameLayout                         callPromptFrame;
  ImageView                           frameImage;
  /**
   * Set by loadContactPhoto whenever it falls back to a default picture, so it holds the last
   * default image it built.
   */
  public BitmapDrawable               defaultPhoto;
  
  // Slider handles
  SlidingTab						  tabSelector;
  RotarySelector					  rotarySelector;
  RingPicker						  ringPicker;
  
  /**
   * Taken from the "out_start_time" preference in onCreate; if that key is missing, the current
   * uptime is used, so elapsed time counts from screen creation.
   */
  long                                outStartTime     = 0L;
  Boolean                             knownCaller      = false;
  /**
   * Keeps 9999 when no contact record matches the caller, so applyTheme then looks up per-contact
   * keys such as "9999isThemed".
   */
  long                                contactId        = 9999L;

  // General tracking variables
  AudioManager                        audioManager;
  boolean                             screenVisible    = false;
  /**
   * Created with the activity; no code in this class reads it.
   */
  CallEndHelper                       transientState   = new CallEndHelper();
  
  // Hold states for sensor handling
  private Boolean                     faceUp           = true;
  /**
   * Starting with lastFaceUp false and faceUp true makes the first face-up reading count as a flip
   * up, which turns the speakerphone off when turn_to_speaker_pref is on.
   */
  private Boolean                     lastFaceUp       = false;
  private Boolean                     flippedDown      = false;
  private Boolean                     flippedUp        = false;
  
  /**
   * Static, so every instance of this activity shares these flags, including one started again by
   * onStop; resetCallState reverses only the audio changes whose flag is set.
   */
  static Boolean                      speakerOnByFlip  = false;
  static Boolean                      micMutedByApp    = false;
  
  // Touch-related instance vars
  private float                       touchStartX;
  private float                       touchStartY;
  private int                         touchSlop;
  
  Context                             appContext;
  private SharedPreferences           prefs;
  private SharedPreferences.Editor    prefsEditor;
  float                               density;
  float                               scaledDensity;
  
  private static String               prefsName        = "UCS_PM";
  
  // CRC-32 of the expected signing certificate
  private static int                  expectedSignatureCrc = 1950582157;
  
  // Theme font (if loaded)
  private Typeface                    themeFont        = null;
  
  /**
   * Starts the screen from any context; FLAG_ACTIVITY_NEW_TASK is required when the context is not
   * an Activity, and FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as the user
   * leaving the current activity.
   */
  public static void launch(Context ctx) {
    Intent dialogIntent = new Intent(ctx, OutCallActivity.class);
    // Also used by onStop to bring the screen back, so these flags apply to every relaunch.
    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                          Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    ctx.startActivity(dialogIntent);    
  }
  
  @Override
  public void onInit(int status) {
  }
  
  // type 1 sets the image of an ImageView, anything else sets the background
  public static void applyDrawable(Resources r, String pkg, String name, View targetView, int type) {
    // Looks the drawable up by name in the theme package; a null Resources leaves the view as it
    // is.
    if (r != null) {
      int resId = r.getIdentifier(name, "drawable", pkg);
      // An id of 0 means the theme defines no drawable of that name, so the view keeps its layout
      // default.
      if (resId != 0) {
        Drawable item = null;
        try {
          item = r.getDrawable(resId);
        } catch (Resources.NotFoundException e) {
          return;
        }
        
        // apply image
        if (type == 1 && (targetView instanceof ImageView)) {
          Drawable d = ((ImageView)targetView).getDrawable();
          // Detaches the outgoing drawable's callback so it no longer points at this view once it
          // is replaced.
          if (d != null)
            d.setCallback(null);
          ((ImageView)targetView).setImageDrawable(item);
        }
        else {
          Drawable d = targetView.getBackground();
          if (d != null)
            d.setCallback(null);
          targetView.setBackgroundDrawable(item);
        }
      }
    }
  }

  /**
   * Returns -1 when the theme has no integer of that name or it cannot be read; callers treat any
   * negative value as "not set", so a theme cannot use -1 as a real value.
   */
  public static int getThemeInteger(Resources r, String pkg, String name) {
    int val = -1;
    
    if (r != null) {
      int resId = r.getIdentifier(name, "integer", pkg);
      if (resId != 0) {
        try {
          val = r.getInteger(resId);
        } catch (Resources.NotFoundException e) {
          val = -1;
        }
      }
    }
    
    return val;
  }
  
  /**
   * Uses the numeric id of android.R.attr.cacheColorHint as a "no colour" marker; applyTheme
   * compares each result with the same value and skips setTextColor when they are equal.
   */
  public static int getThemeColor(Resources r, String pkg, String name) {
    int val = android.R.attr.cacheColorHint; // default
    
    if (r != null) {
      int resId = r.getIdentifier(name, "color", pkg);
      if (resId != 0) {
        try {
          val = r.getColor(resId);
        } catch (Resources.NotFoundException e) {
          val = android.R.attr.cacheColorHint;
        }
      }
    }
    
    return val;
  }

  /**
   * Gravity is read from an integer resource, so the theme stores the Gravity bit flags as a
   * number; a missing entry yields Gravity.CENTER.
   */
  public static int getThemeGravity(Resources r, String pkg, String name) {
    // default
    int val = Gravity.CENTER;
    
    if (r != null) {
      int resId = r.getIdentifier(name, "integer", pkg);
      if (resId != 0) {
        try {
          val = r.getInteger(resId);
        } catch (Resources.NotFoundException e) {
            val = Gravity.CENTER;
        }
      }
    }
    
    return val;
  }
  
  // Compares the CRC-32 of the signing certificate with the expected value;
  // after too many mismatches the install is flagged and false is returned
  boolean verifyInstallSignature(Context c) {
      // skip the check once the result is known
      if (prefs.getBoolean("ccid", false))
          return true;
      else if (prefs.getBoolean("ccif", false))
          return false;
      
      // Reads the prefs and prefsEditor fields, so it can only run after onCreate assigns them.
      // Each mismatch raises "ccic" by one: mismatches 1 through 12 store counts 1 to 12 and
      // return true, and the next call sees 12 > 11, stores "ccif" and returns false from then on.
      Integer cic = prefs.getInt("ccic", 0);
      if (cic > 11) {
          // register package integrity failure
    	  prefsEditor.putBoolean("ccif", true);
    	  prefsEditor.commit();
    	  
          return false;
      }
      else {
          try {
              // Only the first signing certificate is checked, and its bytes feed a CRC-32
              // checksum.
              PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
              Signature sig = packageInfo.signatures[0];
              
              byte[] signatureBytes = sig.toByteArray();
              
              Checksum cc32 = new CRC32();
              cc32.update(signatureBytes, 0, signatureBytes.length);
              
              // getValue returns the checksum as a long between 0 and 2^32-1; the int cast keeps
              // the low 32 bits so the value can be compared with the int constant, and checksums
              // above Integer.MAX_VALUE become negative.
              boolean isKnownInstall = (((int)cc32.getValue()) == expectedSignatureCrc);
              
              if (isKnownInstall) {
                  prefsEditor.putBoolean("ccid", true);
                  prefsEditor.commit();
              } else {
                  prefsEditor.putInt("ccic", ++cic);
                  prefsEditor.commit();
              }
          } catch (PackageManager.NameNotFoundException e) {
          }
      }
      
      // Returns true on a match, on a mismatch still under the limit, and when the package lookup
      // fails; a match sets "ccid", which skips every later check.
      return true;
  }
  
  /**
   * Chooses a caller image in this order: a "_CID_F_<id>.jpg" file when "<id>isFB" is set; the
   * path stored in "<id>pic" when "<id>isHD" is set; otherwise the default picture or the
   * contact's system photo. Each branch falls back to a default file in app storage and then to
   * the bundled default_caller_pic.
   */
  public BitmapDrawable loadContactPhoto(ContentResolver contentResolver, long contactId) {
    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
    
    InputStream is;
    // The three-argument overload with preferHighres set to true exists from API 14, so newer
    // platforms ask for the high-resolution contact photo.
    if (Build.VERSION.SDK_INT > 13)
      is = Contacts.openContactPhotoInputStream(contentResolver, uri, true);
    else
      is = Contacts.openContactPhotoInputStream(contentResolver, uri);
    
    String unknownPicureName;
    // Depends on the knownCaller field, so callers set it before this call; onCreate does this for
    // the matched-contact and unknown-caller paths.
    if (knownCaller)
      unknownPicureName = new String("/_CID_DEFAULT.jpg");
    else
      unknownPicureName = new String("/_CID_DEFAULT_UNKNOWN.jpg");
    
    BitmapDrawable img = null;
    
    // Keys are the contact id followed by a suffix, e.g. contactId 42 reads "42isFB" and loads
    // "<files dir>/_CID_F_42.jpg".
    if (PrefsStore.getBoolean(contactId + "isFB", false)) {
      File f = new File(new String(getApplicationContext().getFilesDir().toString() + "/_CID_F_" + String.valueOf(contactId) + ".jpg"));
      if (f.exists())
        img = (BitmapDrawable)Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString() + "/_CID_F_" + String.valueOf(contactId) + ".jpg"));
      else {
        File dp = new File(new String(getApplicationContext().getFilesDir().toString() + unknownPicureName));
        if (dp.exists())
          img = (BitmapDrawable)Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + unknownPicureName));
        else
          img = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
      }
    }
    else if (PrefsStore.getBoolean(contactId + "isHD", false)) {
      File f = new File(new String(getApplicationContext().getFilesDir().toString() + "/_CID_" + String.valueOf(contactId) + ".jpg"));
      // The existence test checks "_CID_<id>.jpg", but the image is loaded from the path saved
      // under "<id>pic".
      if (f.exists())
        img = (BitmapDrawable)Drawable.createFromPath(PrefsStore.getString(String.valueOf(contactId) + "pic", null));
      else {
        File dp = new File(new String(getApplicationContext().getFilesDir().toString() + unknownPicureName));
        if (dp.exists())
          img = (BitmapDrawable)Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + unknownPicureName));
        else
          img = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
      }
    }
    else {
      // default_photo_pref defaults to true, so the system contact photo in the stream is used
      // only when the user has turned this preference off.
      if (PrefsStore.getBoolean("default_photo_pref", true)) {
        File f = new File(new String(getApplicationContext().getFilesDir().toString() + unknownPicureName));
        if (f.exists())
          defaultPhoto = (BitmapDrawable)Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString() + unknownPicureName));
        else
          defaultPhoto = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
        img = defaultPhoto;
      }
      else if (is != null)
        img = new BitmapDrawable(is);
      else {
        File f = new File(new String(getApplicationContext().getFilesDir().toString() + unknownPicureName));
        if (f.exists())
          defaultPhoto = (BitmapDrawable)Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString() + unknownPicureName));
        else
          defaultPhoto = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
        img = defaultPhoto;
      }
    }
    
    // The stream opened at the top is passed to ContactUtils.closeQuietly on every path, including
    // branches that never read it.
    ContactUtils.closeQuietly(is);
    
    return img;
  }
  
  /**
   * Called from both onBackPressed and onDestroy; a second call finds the flags already cleared
   * and changes no audio setting.
   */
  protected void resetCallState() {
    // Any exception from unregistering the sensor listener is swallowed so that the audio and
    // callback cleanup below still runs.
    try {
      sensorManager.unregisterListener(this);
    } catch (Exception e) {
    }
    
    faceUp = true;
    lastFaceUp = false;
    flippedDown = false;
    flippedUp = false;
    
    // Only settings this app changed are reverted, so a speakerphone the user switched on in
    // another way is left alone.
    if (OutCallActivity.speakerOnByFlip) {
      audioManager.setSpeakerphoneOn(false);
      OutCallActivity.speakerOnByFlip = false;
    }
    if (OutCallActivity.micMutedByApp) {
      audioManager.setMicrophoneMute(false);
      OutCallActivity.micMutedByApp = false;
    }
   
    // kill any pending updates
    uiHandler.removeCallbacks(refreshRunnable);
  }
  
  /**
   * Loads "themeFont.ttf" from the theme package's assets; createFromAsset throws a
   * RuntimeException when the asset is missing, which leaves themeFont unchanged (null unless set
   * earlier).
   */
  public void loadThemeFont(Resources r)
  {
    if (r != null) {
      try {
        themeFont = Typeface.createFromAsset(r.getAssets(), "themeFont.ttf");
      } catch (RuntimeException e) {
      }
    }
  }

  // button types: 0 = plain button, 1 = sliding tab, 2 = rotary dial, 3 = ring picker
  void applyButtonType(Resources r, String pkg) {
    // A missing preference selects the ring picker ("3"), and "0" keeps the plain reject button.
    // The other types hide the plain button and show their control with bundled images even when r
    // is null. A NotFoundException while reading any theme drawable returns at once and skips the
    // remaining theme images.
    String type = PrefsStore.getString("button_type", null);
    if (type == null)
      type = "3";
    
    // equalsIgnoreCase on a digit string behaves like equals; any value other than "0" to "3"
    // leaves the plain button in place.
    if (!type.equalsIgnoreCase("0")) {
      if (type.equalsIgnoreCase("1")) {
        buttonBackground.setVisibility(View.GONE);
        rejectButton.setVisibility(View.GONE);
        
        tabSelector.setVisibility(View.VISIBLE);
        tabSelector.setLeftTab(R.drawable.ic_jog_dial_decline,
        		                           R.drawable.jog_tab_target_red,
        		                           R.drawable.jog_tab_bar_left_decline,
        		                           R.drawable.jog_tab_left_decline);
		tabSelector.setRightTab(R.drawable.ic_jog_dial_decline,
				                   R.drawable.jog_tab_target_red,
				                   R.drawable.jog_tab_bar_right_decline,
				                   R.drawable.jog_tab_right_decline);
		
        tabSelector.setTriggerListener(this);
        
        if (r != null) {
          int resId = r.getIdentifier("dial_handle_right", "drawable", pkg);
          if (resId != 0) {
            Drawable item = null;
            try {
              item = r.getDrawable(resId);
            } catch (Resources.NotFoundException e) {
              return;
            }
            
            tabSelector.setRightHandle(item);
          }
          
          resId = r.getIdentifier("dial_handle_right", "drawable", pkg);
          if (resId != 0) {
            Drawable item = null;
            try {
              item = r.getDrawable(resId);
            } catch (Resources.NotFoundException e) {
              return;
            }
            
            tabSelector.setLeftHandle(item);
          }
        }
      }
      else if (type.equalsIgnoreCase("2")) {
        buttonBackground.setVisibility(View.GONE);
        rejectButton.setVisibility(View.GONE);
        
        rotarySelector.setVisibility(View.VISIBLE);
        rotarySelector.setTopBitmapResource(R.drawable.ic_jog_dial_decline);
        rotarySelector.setBottomBitmapResource(R.drawable.ic_jog_dial_decline);
        rotarySelector.setListener(this);

        if (r != null) {
          int resId = r.getIdentifier("dial_background", "drawable", pkg);
          if (resId != 0) {
            Drawable item = null;
            try {
              item = r.getDrawable(resId);
            } catch (Resources.NotFoundException e) {
              return;
            }
            
            rotarySelector.setDialDrawable(appContext, item);
          }

          resId = r.getIdentifier("dial_handle_right", "drawable", pkg);
          if (resId != 0) {
            Drawable item = null;
            try {
              item = r.getDrawable(resId);
            } catch (Resources.NotFoundException e) {
              return;
            }
            
            rotarySelector.setBottomDrawable(item);
          }

          resId = r.getIdentifier("dial_handle_right", "drawable", pkg);
          if (resId != 0) {
            Drawable item = null;
            try {
              item = r.getDrawable(resId);
            } catch (Resources.NotFoundException e) {
              return;
            }
            
            rotarySelector.setTopDrawable(item);
          }
        }
      }
      else if (type.equalsIgnoreCase("3")) {
        buttonBackground.setVisibility(View.GONE);
        rejectButton.setVisibility(View.GONE);
        
        ringPicker.setVisibility(View.VISIBLE);
        ringPicker.setRingTriggerListener(this);

        // rejectButton is hidden in this branch and its haptic feedback is turned off either way;
        // only the ring picker follows the haptic_feedback preference.
        if (PrefsStore.getBoolean("haptic_feedback", true)) {
          rejectButton.setHapticFeedbackEnabled(false);
          ringPicker.setHapticEnabled(true);
        }
        else {
          rejectButton.setHapticFeedbackEnabled(false);
          ringPicker.setHapticEnabled(false);
        }
        // The stock end-call target until a theme gives its own.
        ringPicker.setTarget(0, getResources().getDrawable(R.drawable.right_target));
        ringPicker.setTarget(2, getResources().getDrawable(R.drawable.right_target));

        if (r != null) {
          int resId = r.getIdentifier("ring_right_target", "drawable", pkg);
          if (resId != 0) {
            Drawable item = null;
            try {
              item = r.getDrawable(resId);
            } catch (Resources.NotFoundException e) {
              return;
            }
            
            // Indices 0 and 2 are the same targets onRingTrigger acts on.
            ringPicker.setTarget(0, item);
          }
          
          resId = r.getIdentifier("ring_left_chevron", "drawable", pkg);
          if (resId != 0) {
            Drawable item = null;
            try {
              item = r.getDrawable(resId);
            } catch (Resources.NotFoundException e) {
              return;
            }
            
            ringPicker.setChevron(0, item);
          }

          resId = r.getIdentifier("ring_right_target", "drawable", pkg);
          if (resId != 0) {
            Drawable item = null;
            try {
              item = r.getDrawable(resId);
            } catch (Resources.NotFoundException e) {
              return;
            }
            
            ringPicker.setTarget(2, item);
          }
          
          resId = r.getIdentifier("ring_right_chevron", "drawable", pkg);
          if (resId != 0) {
            Drawable item = null;
            try {
              item = r.getDrawable(resId);
            } catch (Resources.NotFoundException e) {
              return;
            }
            
            ringPicker.setChevron(2, item);
          }

          resId = r.getIdentifier("ring_outer_ring", "drawable", pkg);
          if (resId != 0) {
            Drawable item = null;
            try {
              item = r.getDrawable(resId);
            } catch (Resources.NotFoundException e) {
              return;
            }
            
            ringPicker.setOuterRing(item);
          }

          resId = r.getIdentifier("ring_handle", "drawable", pkg);
          if (resId != 0) {
            Drawable item = null;
            try {
              item = r.getDrawable(resId);
            } catch (Resources.NotFoundException e) {
              return;
            }
            
            ringPicker.setHandle(item);
          }
        }
      }
    }
  }

  // a theme value of -2 means match parent
  public void applyHeight(Resources r, String pkg, String name, View view) {
    // Reads a dp value from the theme and writes it as pixels into the view's layout height.
    if (r != null) {
      int h;
      boolean wfull = false;
      // A theme value of -2 equals WRAP_CONTENT and is turned into MATCH_PARENT; for example, 40
      // at density 2.0 becomes 80 px.
      int resId = r.getIdentifier(name, "integer", pkg);
      if (resId != 0) {
        try {
          h = r.getInteger(resId);
          if (h == ViewGroup.LayoutParams.WRAP_CONTENT)
            wfull = true;
          // The -1 test sees the already scaled value, so it returns early only when the product
          // is exactly -1, e.g. a theme value of -1 at density 1.0.
          h = (int)(density * h);
          if (h == -1) {
            return;
          }
        } catch (Resources.NotFoundException e) {
          return;
        }
        
        ViewGroup.MarginLayoutParams n;
        // The cast needs the view's parent to supply MarginLayoutParams; other parameter types
        // would throw ClassCastException here.
        n = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        
        if (wfull)
          n.height = ViewGroup.LayoutParams.MATCH_PARENT;
        else
          n.height = h;
        
        view.requestLayout();
      }
    }
  }

  // a theme value of -2 means match parent
  public void applyWidth(Resources r, String pkg, String name, View view) {
    // Same steps as applyHeight, but writes the width: -2 in the theme gives MATCH_PARENT, and
    // other values are dp scaled by density.
    if (r != null) {
      int w;
      boolean wfull = false;
      int resId = r.getIdentifier(name, "integer", pkg);
      if (resId != 0) {
        try {
          w = r.getInteger(resId);
          if (w == ViewGroup.LayoutParams.WRAP_CONTENT)
            wfull = true;
          w = (int)(density * w);
          if (w == -1) {
            return;
          }
        } catch (Resources.NotFoundException e) {
          return;
        }
        
        ViewGroup.MarginLayoutParams n;
        n = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        
        if (wfull)
          n.width = ViewGroup.LayoutParams.MATCH_PARENT;
        else
          n.width = w;
        
        view.requestLayout();
      }
    }
  }

  // edge: 0 = top, 1 = left, 2 = right, 3 = bottom
  public void applyMargin(Resources r, String pkg, String name, View targetView, int edge) {
    // Values are dp scaled by density, e.g. 10 at density 1.5 gives 15 px; an edge outside 0 to 3
    // changes no margin but still requests a layout pass.
    if (r != null) {
      int dist = 0;
      int resId = r.getIdentifier(name, "integer", pkg);
      if (resId != 0) {
        try {
          dist = (int)(density * r.getInteger(resId));
          if (dist == -1)
            return;
        } catch (Resources.NotFoundException e) {
          return;
        }
        
        ViewGroup.MarginLayoutParams n;
        n = (ViewGroup.MarginLayoutParams)targetView.getLayoutParams();
        switch (edge) {
          case 0:
            n.topMargin = dist;
            break;
            
          case 1:
            n.leftMargin = dist;
            break;
            
          case 2:
            n.rightMargin = dist;
            break;

          case 3:
            n.bottomMargin = dist;
            break;
        }
        
        targetView.requestLayout();
      }
    }
  }

  /**
   * Applies the selected theme package (per contact if themed) to the views.
   * @param knownCaller whether the caller is a known contact
   */
  public void applyTheme(boolean knownCaller) {
    // Uses the default shared preferences here, the same store onCreate assigns to the prefs
    // field.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OutCallActivity.this);
    // call_text_size is stored as a string and parsed as a float; it is added in sp to each text
    // size and also grows the caller-id background.
    float addtlSize = Float.valueOf(prefs.getString("call_text_size", "0"));

    String package_key;
    String theme_key;

    Resources r = null;
    
    if (knownCaller) {
      package_key = "ucs_current_theme_package";
      theme_key = "ucs_current_theme";
    }
    else {
      package_key = "ucs_current_theme_package_unknown";
      theme_key = "ucs_current_theme_unknown";
    }

    String selectedTheme = null;
    // When the contact is themed, both keys get the contact id as a prefix (e.g.
    // "42ucs_current_theme_package"), so the reset below rewrites the per-contact entries rather
    // than the global ones.
    if (prefs.getBoolean(String.valueOf(contactId) + "isThemed", false)) {
      selectedTheme = prefs.getString(String.valueOf(contactId) + package_key, "com.ucs.theme.DEFAULT");
      package_key = String.valueOf(contactId) + package_key;
      theme_key = String.valueOf(contactId) + theme_key;
    }
    else
      selectedTheme = prefs.getString(package_key, "com.ucs.theme.DEFAULT");

    PackageManager pm = getPackageManager();
    try {
      // Loads the Resources of the installed theme package; if the package is not installed, the
      // stored choice is reset to the default theme and r stays null.
      r = pm.getResourcesForApplication(selectedTheme);
    } catch (PackageManager.NameNotFoundException e) {
      SharedPreferences.Editor pkgEdit = prefs.edit();
      pkgEdit.putString(package_key,
                           "com.ucs.theme.DEFAULT");
      pkgEdit.putString(theme_key,
                           "DEFAULT");
      pkgEdit.commit();
      
      r = null;
    }
    
    // With no theme Resources, only the extra text size is applied in the else branch below, and
    // applyButtonType runs with null Resources.
    if (r != null) {
      applyDrawable(r, selectedTheme, "item_background_btn", buttonBackground, 0);
      applyDrawable(r, selectedTheme, "item_background_cid", cidBackground, 0);
      applyDrawable(r, selectedTheme, "phone_btn_end", rejectButton, 0);
      applyDrawable(r, selectedTheme, "speaker_btn", loudspeakerToggle, 0);
      applyDrawable(r, selectedTheme, "mic_btn", muteToggle, 0);
      
      int colr;
      colr = getThemeColor(r, selectedTheme, "incoming_name");
      // Each colour is applied only when the theme actually defines it, using the sentinel that
      // getThemeColor returns.
      if (colr != android.R.attr.cacheColorHint) nameView.setTextColor(colr);
      colr = getThemeColor(r, selectedTheme, "incoming_number");
      if (colr != android.R.attr.cacheColorHint) numberView.setTextColor(colr);
      colr = getThemeColor(r, selectedTheme, "reject");
      if (colr != android.R.attr.cacheColorHint) rejectButton.setTextColor(colr);
      int themeFontSize = -1;
      themeFontSize = getThemeInteger(r, selectedTheme, "incoming_name_size");
      // getTextSize returns pixels and setTextSize takes sp, so the current size is divided by
      // scaledDensity first; for example, 24 px at scaledDensity 1.5 is 16 sp, and adding 2 gives
      // 18 sp.
      if (themeFontSize >= 0) nameView.setTextSize(themeFontSize + addtlSize); else nameView.setTextSize((nameView.getTextSize() / scaledDensity) + addtlSize);
      themeFontSize = getThemeInteger(r, selectedTheme, "incoming_number_size");
      if (themeFontSize >= 0) numberView.setTextSize(themeFontSize + addtlSize); else numberView.setTextSize((numberView.getTextSize() / scaledDensity) + addtlSize);
      themeFontSize = getThemeInteger(r, selectedTheme, "reject_text_size");
      if (themeFontSize >= 0) rejectButton.setTextSize(themeFontSize + addtlSize); else rejectButton.setTextSize((rejectButton.getTextSize() / scaledDensity) + addtlSize);
      
      applyMargin(r, selectedTheme, "cid_offset", cidBlock, 0);
      applyMargin(r, selectedTheme, "button_offset", buttonBlock, 3);
      applyMargin(r, selectedTheme, "reject_margin", rejectButton, 1);
      applyWidth(r, selectedTheme, "reject_width", rejectButton);
      applyHeight(r, selectedTheme, "reject_height", rejectButton);
      applyHeight(r, selectedTheme, "cidblock_height", cidBackground);
      applyHeight(r, selectedTheme, "buttonblock_height", buttonBackground);
      
      // Grows a fixed-height caller-id background by 3 × addtlSize dp; for example, 2 × 3 at
      // density 1.5 adds 9 px. A negative height (MATCH_PARENT or WRAP_CONTENT) is left alone.
      if (addtlSize > 0) {
    	  ViewGroup.MarginLayoutParams n;
          n = (ViewGroup.MarginLayoutParams)cidBackground.getLayoutParams();
          if (n.height >= 0)
            n.height = n.height + (int)(3 * addtlSize * density);
          cidBackground.requestLayout();
      }
      
      loadThemeFont(r);
      // Both gravities fall back to centred text when the theme omits them.
      int gravity = getThemeGravity(r, selectedTheme, "name_gravity");
      int gravity2 = getThemeGravity(r, selectedTheme, "number_gravity");
      nameView.setGravity(gravity);
      numberView.setGravity(gravity2);
      
      if (themeFont != null) {
        nameView.setTypeface(themeFont);
        numberView.setTypeface(themeFont);
        rejectButton.setTypeface(themeFont);
      }
    }
    else {
      if (addtlSize > 0) {
        nameView.setTextSize((nameView.getTextSize() / scaledDensity) + addtlSize);
        numberView.setTextSize((numberView.getTextSize() / scaledDensity) + addtlSize);
        rejectButton.setTextSize((rejectButton.getTextSize() / scaledDensity) + addtlSize);
        ViewGroup.MarginLayoutParams n;
        n = (ViewGroup.MarginLayoutParams)cidBackground.getLayoutParams();
        if (n.height >= 0)
          n.height = n.height + (int)(3 * addtlSize * density);
        cidBackground.requestLayout();
      }
    }
      
    // Runs after the theme styles the plain button, because for types 1 to 3 it hides that button
    // and shows the chosen control instead.
    applyButtonType(r, selectedTheme);
  }
  
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
  
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    
    // The flag is cleared so that the onStop that follows leaving the screen does not relaunch it.
    screenVisible = false;
    
    // clean up
    resetCallState();
  }
  
  @Override
  public void onGrabStateChanged(View v, int whichButton) {
  }

  @Override
  public void onRingRelease(View v, int whichButton) {
	}

  /**
   * "0" does nothing, "1" calls the empty onNoAction, "2" acts as the end-call button, and "3"
   * goes back, which also clears screenVisible; other values have no effect. The setting must not
   * be null, which is why onTouchEvent passes "0" in place of a missing preference.
   */
  void dispatchSwipeAction(String setting) {
    if (setting.equalsIgnoreCase("0")) {
    		// do nothing - disabled
    }
    else if (setting.equalsIgnoreCase("1")) {
      // Take no action
      onNoAction();
    }
    else if (setting.equalsIgnoreCase("2")) {
      // Press the reject button
      triggerRejectButton();
    }
    else if (setting.equalsIgnoreCase("3")) {
      // Go back
      goBack();
    }
  }

  void onNoAction() {
  }

  void goBack() {
    onBackPressed();
  }
  
  @Override
  public void onCreate(Bundle bundle) {
    // The setup order matters: PrefsStore must be initialised before any PrefsStore.getBoolean or
    // getString call, and the views and densities must be in place before applyTheme and
    // applyHideSettings.
    super.onCreate(bundle);
    
    appContext = getApplicationContext();
    
    // get settings cache
    PrefsStore.getInstance().init(appContext);
    
    TelephonyManager tm = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
    // finish() only asks for the activity to close, so the setup below still runs when no call is
    // active.
    if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
      finish();
    }
    
    // start a timeout before we kill the activity
    uiHandler.postDelayed(timeoutRunnable, 1000 * 2);
    
    touchSlop = ViewConfiguration.getTouchSlop();
    // Must be assigned before touch events arrive, because onTouchEvent unboxes this Boolean.
    swipeEnabled = PrefsStore.getBoolean("activate_swipe_pref", true);
    
    // register for sensor inputs
    sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
    // Only the first accelerometer is registered, and on a device without one no orientation
    // events arrive.
    if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
      Sensor accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
      sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    // Registered once, paired with the unregister in onDestroy, so a relaunch does not add another.
    IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    registerReceiver(phoneStateReceiver, filter);

    audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    callManager = ContactManager.getInstance();
    callManager.loadAllContacts(this);
    
    // show over the lock screen and dismiss the keyguard
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

    if (PrefsStore.getBoolean("hide_status_bar", true))
    	window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else
    	window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
    // Assigns the prefs fields that onSensorChanged and verifyInstallSignature read.
    prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    prefsEditor = prefs.edit();
    
    // Read after the preference store is available; the fallback value makes the elapsed time
    // start at zero.
    outStartTime = prefs.getLong("out_start_time", SystemClock.uptimeMillis());
    setContentView(R.layout.old_one_button_frame);

    loudspeakerToggle = (ToggleButton)findViewById(R.id.loudspeaker);
    if (!PrefsStore.getBoolean("show_loudspeaker", true))
      loudspeakerToggle.setVisibility(View.GONE);
    
    muteToggle = (ToggleButton)findViewById(R.id.mutecall);
    if (!PrefsStore.getBoolean("show_mic", true))
      muteToggle.setVisibility(View.GONE);

    loudspeakerToggle.setOnCheckedChangeListener(new LoudspeakerCheckListener(this));
    muteToggle.setOnCheckedChangeListener(new MuteCheckListener(this));

    rejectButton = (Button)findViewById(R.id.rejectbutton);
    if (PrefsStore.getBoolean("haptic_feedback", true)) {
      rejectButton.setHapticFeedbackEnabled(true);
      loudspeakerToggle.setHapticFeedbackEnabled(true);
      muteToggle.setHapticFeedbackEnabled(true);
    }
    else {
      rejectButton.setHapticFeedbackEnabled(false);
      loudspeakerToggle.setHapticFeedbackEnabled(false);
      muteToggle.setHapticFeedbackEnabled(false);
    }
    
    rejectButton.setOnClickListener(new OutCallRejectClickListener(this));
    rejectButton.setOnLongClickListener(new OutCallRejectLongClickListener(this));
    
    loudspeakerToggle.setOnClickListener(new OutCallLoudspeakerClickListener(this));
    muteToggle.setOnClickListener(new OutCallMuteClickListener(this));
    
    buttonBlock = (RelativeLayout)findViewById(R.id.buttonblock);
    cidBlock = (RelativeLayout)findViewById(R.id.cidblock);
    
    nameView = (TextView)findViewById(R.id.phonename);
    numberView = (TextView)findViewById(R.id.phonenumber);
    callPromptFrame = (FrameLayout)findViewById(R.id.callprompt_frame);
    frameImage = (ImageView)findViewById(R.id.frame_image_view);
    cidBackground = (ImageView)findViewById(R.id.cid_background);
    buttonBackground = (ImageView)findViewById(R.id.button_background);
    
    timerView = (TextView)findViewById(R.id.timer);
    if (!PrefsStore.getBoolean("show_timer", true))
      timerView.setVisibility(View.GONE);
    
    // Removing first keeps a single pending refresh even if an earlier post is still queued.
    uiHandler.removeCallbacks(refreshRunnable);
    uiHandler.postDelayed(refreshRunnable, 100);

    Boolean didFindPerson = false;
    String name = null;
    String number;
    
    // The contact lookup falls back to the text "Unknown", while the displayed number uses
    // "Unknown number" when current_number is missing.
    PhoneLookupResult callerEntry = callManager.lookupContactByNumber(prefs.getString("current_number", "Unknown"), this);
    if (callerEntry != null)
      name = callerEntry.name;
    
    number = prefs.getString("current_number", "Unknown number");
    
    // A name from the number lookup marks the caller as found. knownCaller becomes true only when
    // the contact record lookup by that name also succeeds.
    if (name != null) {
      didFindPerson = true;
      
      // check if we invert names
        if (prefs.getBoolean("invert_caller_names", false)) {
            NameFormatter formatter = NameFormatter.getInstance();
            nameView.setText(formatter.reorderName(name));
        }
        else
          nameView.setText(name);
        
      // see if we have contact info record
      ContactRecord contactInfo = callManager.getContactByName(name);
      // knownCaller is set before loadContactPhoto, which picks the known-caller default picture
      // from it; without a record, id 0 is passed and knownCaller keeps its current value.
      if (contactInfo != null) {
          knownCaller = true;
          frameImage.setImageDrawable(loadContactPhoto(getContentResolver(), contactInfo.id));
          contactId = contactInfo.id;
      }
      else
    	  frameImage.setImageDrawable(loadContactPhoto(getContentResolver(), 0));
      
      callPromptFrame.invalidate();
    }

    if (!didFindPerson) {
      nameView.setText(R.string.contact_unknown_caller_text);
      knownCaller = false;
      
      frameImage.setImageDrawable(loadContactPhoto(getContentResolver(), 0));
    }
    
    numberView.setText(number);
    
    // Read here and used by applyTheme, applyMargin, applyWidth and applyHeight to turn theme dp
    // values into pixels.
    density = appContext.getResources().getDisplayMetrics().density;
    scaledDensity = appContext.getResources().getDisplayMetrics().scaledDensity;
    
    // These views must be found before applyTheme, because applyButtonType configures them.
    tabSelector = (SlidingTab)findViewById(R.id.tab_selector);
    rotarySelector = (RotarySelector)findViewById(R.id.rotary_selector);
    ringPicker = (RingPicker)findViewById(R.id.ring_picker);

    applyTheme(knownCaller);
    // Runs after applyTheme, so hiding a background or blanking the text overrides whatever the
    // theme set.
    applyHideSettings(knownCaller);
    
    // From here on, onStop relaunches the screen until the back handler clears the flag.
    screenVisible = true;
  }
  
  @Override
  protected void onDestroy() {
    // clean up remaining callbacks
    resetCallState();
    
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
    try {
      unregisterReceiver(phoneStateReceiver);
    } catch (Exception e) {
    }

    super.onDestroy();
  }
  
  @Override
  public void onSensorChanged(SensorEvent event) {
    // The listener stays registered; turning sensors_enable_pref off only makes each event return
    // early.
    if (!prefs.getBoolean("sensors_enable_pref", false))
      return;
    
    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
      float x = event.values[0];
      float y = event.values[1];
      // z >= 0 counts as face up; z < 0 counts as face down only while |x| and |y| are both under
      // 3 (lying flat), so a tilted phone with negative z keeps its previous state.
      float z = event.values[2];
      
      // flattened on a surface?
      Boolean flat = (Math.abs(x) < 3 &&
                      Math.abs(y) < 3);
      
      // track face up / face down transitions
      if (z >= 0)
        faceUp = true;
        else if (z <= 0 && flat)
          faceUp = false;
        
      // The flipped flags stay set until the opposite transition, so every later event applies the
      // same speaker state again while turn_to_speaker_pref is on.
      if (!faceUp && lastFaceUp) {
        flippedDown = true;
        flippedUp = false;
      }
      if (faceUp && !lastFaceUp) {
        flippedUp = true;
        flippedDown = false;
      }
      
      lastFaceUp = faceUp;
      
      // speakerOnByFlip records that this app turned the speaker on, which lets resetCallState
      // turn it off again.
      if (prefs.getBoolean("turn_to_speaker_pref", false)) {
        if (flippedDown) {
          audioManager.setSpeakerphoneOn(true);
          OutCallActivity.speakerOnByFlip = true;
        }
        if (flippedUp) {
          audioManager.setSpeakerphoneOn(false);
          OutCallActivity.speakerOnByFlip = false;
        }
      }

    }
  }
  
  // relaunch while the call screen should stay visible
  @Override
  protected void onStop() {
    super.onStop();
    
    // Because the call screen stays visible, leaving it for another app (e.g. pressing Home)
    // brings it back at once.
    if (screenVisible)
      launch(getApplicationContext());
  }
  
  @Override
  public void onSideSelected(View ringSelector, int whichTrigger) {
    // Both sides of the rotary dial act the same, as a long click on the end-call button; other
    // trigger values are ignored.
    if (whichTrigger == 1)
      rejectButton.performLongClick();
    else if (whichTrigger == 2)
      rejectButton.performLongClick();
  }
  
	@Override
	public void onTrigger(View view, int whichTab) {
      // Both tabs act as a long click on the end-call button; other tab values are ignored.
      if (whichTab == 1)
          rejectButton.performLongClick();
      else if (whichTab == 2)
          rejectButton.performLongClick();
	}

	@Override
	public void onGrabbed(View view, int whichTab) {
	}

	@Override
	public void onRingTrigger(View view, int whichRing) {
		// Only rings 0 and 2 respond; applyButtonType puts the end-call target images on these
		// same indices.
		switch (whichRing)
        {
          case 0:
          rejectButton.performLongClick();
          break;
          
          case 2:
          rejectButton.performLongClick();
          break;
        }

	}
	
	/**
	 * Known and unknown callers use separate preference sets. Caller-id parts become INVISIBLE and
	 * keep their space, while button-block parts become GONE and free theirs.
	 */
	public void applyHideSettings(boolean knownCaller) {
		if (knownCaller) {
			if (PrefsStore.getBoolean("hide_cid_block", false)) {
			    cidBackground.setVisibility(View.INVISIBLE);
			    nameView.setVisibility(View.INVISIBLE);
			    numberView.setVisibility(View.INVISIBLE);
			}
			else {
			    if (PrefsStore.getBoolean("hide_cid_name", false))
			      nameView.setVisibility(View.INVISIBLE);
			    if (PrefsStore.getBoolean("hide_cid_number", false))
			      numberView.setVisibility(View.INVISIBLE);
			    if (PrefsStore.getBoolean("hide_cid_background", false))
			        cidBackground.setVisibility(View.INVISIBLE);
			}
			
			if (PrefsStore.getBoolean("hide_button_block", false)) {
			    buttonBackground.setVisibility(View.GONE);
			    rejectButton.setVisibility(View.GONE);
			}
			else {
				if (PrefsStore.getBoolean("hide_button_background", false))
				    buttonBackground.setVisibility(View.GONE);
				// Removing the background also removes any button image the theme applied.
				if (PrefsStore.getBoolean("hide_button_images", false))
				    rejectButton.setBackgroundDrawable(null);
				if (PrefsStore.getBoolean("hide_button_text", false))
				    rejectButton.setText("");
			}
		}
		else {
		    if (PrefsStore.getBoolean("hide_cid_block_unknown", false)) {
		      cidBackground.setVisibility(View.INVISIBLE);
		      nameView.setVisibility(View.INVISIBLE);
		      numberView.setVisibility(View.INVISIBLE);
		    }
		    else {
		      if (PrefsStore.getBoolean("hide_cid_name_unknown", false))
		        nameView.setVisibility(View.INVISIBLE);
		      if (PrefsStore.getBoolean("hide_cid_number_unknown", false))
		        numberView.setVisibility(View.INVISIBLE);
		      if (PrefsStore.getBoolean("hide_cid_background_unknown", false))
		        cidBackground.setVisibility(View.INVISIBLE);
		    }
		    
		    if (PrefsStore.getBoolean("hide_button_block_unknown", false)) {
                buttonBackground.setVisibility(View.GONE);
                rejectButton.setVisibility(View.GONE);
            }
            else {
                if (PrefsStore.getBoolean("hide_button_background_unknown", false))
                    buttonBackground.setVisibility(View.GONE);
                if (PrefsStore.getBoolean("hide_button_images_unknown", false))
                    rejectButton.setBackgroundDrawable(null);
                if (PrefsStore.getBoolean("hide_button_text_unknown", false))
                    rejectButton.setText("");
            }
		}
	}
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
      // Every touch is consumed, even when swipes are turned off.
      if (!swipeEnabled)
          return true;
          
      int action = event.getAction();
      float evX = event.getX();
      float evY = event.getY();
        
      switch (action)
      {
        case MotionEvent.ACTION_DOWN:
        touchStartX = evX;
        touchStartY = evY;
        break;
        
        case MotionEvent.ACTION_UP:
          // Distances are measured from the ACTION_DOWN point to the ACTION_UP point; moves in
          // between are ignored.
          final int absoluteDeltaX = (int)Math.abs(evX - touchStartX);
          final int absoluteDeltaY = (int)Math.abs(evY - touchStartY);

          // A swipe needs more than 5 × touchSlop on either axis, and an action fires only above
          // 10 × touchSlop along the dominant axis; if touchSlop were 8, that would be 40 px and
          // then 80 px. A move of 60 px therefore counts as a swipe but triggers nothing.
          Boolean swipeDetected = absoluteDeltaX > touchSlop*5 ||
  		                        absoluteDeltaY > touchSlop*5;

          if (swipeDetected) {
            // The larger axis decides the direction; equal distances count as vertical.
            if (absoluteDeltaX > absoluteDeltaY) {
              // horizontal swipe
              if (evX - touchStartX > 0) {
                // swipe right
                float distance = Math.abs(evX - touchStartX);
                if (distance > touchSlop*10) {
                  String setting = PrefsStore.getString("swipe_right_pref_l", null);
                  if (setting == null)
                	setting = "0"; // default to off so never get nulls here
                  dispatchSwipeAction(setting);
                }
              }
              else {
                // swipe left
                float distance = Math.abs(evX - touchStartX);
                if (distance > touchSlop*10) {
                  String setting = PrefsStore.getString("swipe_left_pref_l", null);
                  if (setting == null)
                	setting = "0"; // default to off so never get nulls here
                  dispatchSwipeAction(setting);
                }
              }
            }
            else {
              // vertical swipe
              if (evY - touchStartY > 0) {
                // swipe down
                float distance = Math.abs(evY - touchStartY);
                if (distance > touchSlop*10) {
                  String setting = PrefsStore.getString("swipe_down_pref_l", null);
                  if (setting == null)
                	setting = "0"; // default to off so never get nulls here
                  dispatchSwipeAction(setting);
                }
              }
              else {
            	// swipe up
            	float distance = Math.abs(evY - touchStartY);
            	if (distance > touchSlop*10) {
            	  String setting = PrefsStore.getString("swipe_up_pref_l", null);
            	  if (setting == null)
            		setting = "0"; // default to off so never get nulls here
            	  dispatchSwipeAction(setting);
            	}
              }
            }
          }
          break;
      }
  	  
  	  return true;
  }

	/**
	 * The button_longpress preference decides whether a swipe fires the button's long-click
	 * listener or its click listener.
	 */
	void triggerRejectButton() {
    if (PrefsStore.getBoolean("button_longpress", false)) {
      // long click
      rejectButton.performLongClick();
    }
    else {
      // short click
      rejectButton.performClick();
    }
	}

  // phone state receiver
  BroadcastReceiver phoneStateReceiver = new OutCallPhoneStateReceiver(this);
  
  // refresh runnable
  private Runnable  refreshRunnable   = new RefreshRunnable(this);
  
  // timeout runnable
  private Runnable  timeoutRunnable    = new TimeoutRunnable(this);
  
  // swipe mode
  Boolean           swipeEnabled;
}
