/*
 * Shows a full-screen incoming-call overlay through WindowManager, styles it from PrefsStore
 * settings and an optional theme package, and turns user gestures into clicks on the answer and
 * reject buttons. onCreate inflates the window, finds its views, picks one of five control styles
 * from button_type and applies the global theme. onStart, given a "show" extra, fills in the
 * caller's name, number, photo or video, may apply a per-contact theme, registers the
 * accelerometer and adds the window. Selector widgets, ring actions and accelerometer flips all
 * end as performClick or performLongClick on answerButton and rejectButton, whose listeners are
 * separate classes built with this service. onDestroy removes the window, restores audio state and
 * may start a missed-call or post-call activity depending on callScreenIdle.
 */
package com.torlevex.ucs.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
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
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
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
 * Takes accelerometer callbacks for flip gestures and the three trigger listener interfaces for
 * the sliding tab, rotary selector and ring picker. Most fields are package-private, so the
 * listener classes constructed with this instance can reach them.
 */
public class InCallService extends Service implements SensorEventListener, TriggerListener, DialTriggerListener,
    RingTriggerListener {

  // Compares the CRC of the signing certificate with the stored value; failed checks are
  // counted and after too many the check gives up and reports invalid.
  boolean isSignatureValid(Context context) {
    boolean isValid = true;
    // Once ccid has been stored as true, the check is skipped and every later call returns true.
    if (PrefsStore.getBoolean("ccid", false)) {
    } else {
      // Once ccif is set, every later call returns false without recomputing anything.
      boolean invalid = PrefsStore.getBoolean("ccif", false);
      if (invalid) {
        isValid = false;
      } else {
        Integer count = PrefsStore.getInteger("ccic", 0);
        int counter = count.intValue();
        // The stored count allows twelve mismatching checks. Example: the count goes 0, 1, … 12
        // over twelve mismatches, and the thirteenth call sees 12 > 11, stores ccif and returns
        // false from then on. A single mismatch only raises the count; that call still returns
        // true.
        if (counter > 11) {
          PrefsStore.putBoolean("ccif", true);
          isValid = false;
        } else {
          try {
            // GET_SIGNATURES fills packageInfo.signatures, and only its first entry is hashed
            // below.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            byte[] sig0 = packageInfo.signatures[0].toByteArray();
            final Checksum checksum = new CRC32();
            checksum.update(sig0, 0, sig0.length);

            // signatureCrc is widened from int to long for the comparison with the 32-bit CRC
            // value that getValue returns.
            if (signatureCrc == checksum.getValue()) {
              PrefsStore.putBoolean("ccid", true);
            } else {
              counter++;
              PrefsStore.putInteger("ccic", counter);
            }
          } catch (PackageManager.NameNotFoundException e) {
          }
        }
      }
    }
    return isValid;
  }

  /**
   * Static entry point to the signature check, so other classes in this package
   * can run it with a given Context.
   */
  static boolean access$300(InCallService service, Context context) {
    return service.isSignatureValid(context);
  }

  /**
   * Expected CRC32 of the first signing certificate, compared in isSignatureValid.
   */
  private static int signatureCrc = 1950582157;
  /**
   * windowManager, windowParams and callWindow are set up in initWindow, which onCreate runs
   * before any findViewById call.
   */
  WindowManager windowManager;
  WindowManager.LayoutParams windowParams;
  CallWindowView callWindow;
  boolean showMicButton;
  boolean showLoudspeakerButton;
  boolean showTimer;
  boolean invertCallerNames;
  boolean hapticFeedback;
  int timeColor, nameColor, numberColor;
  boolean overrideThemeColor;
  boolean smartInfo;
  boolean hasContactPhoto;
  boolean invertSlidingTab;
  boolean invertRotary;
  boolean invertButtons;
  LayoutInflater layoutInflater;
  RelativeLayout callPromptLayout;
  /**
   * Control style parsed from button_type: 0 plain buttons, 1 sliding tab, 2 rotary selector, 3
   * ring picker and 4 HUD. Theme, visibility, gesture and restore methods all branch on it.
   */
  int buttonType;
  RelativeLayout selectorLayout;
  Button hudAnswerButton;
  Button hudSmsButton;
  Button hudRejectButton;
  /**
   * HUD placement from hud_position, read by applyHudPosition: 0 keeps the layout's own position,
   * 1 is top and 2 is centred.
   */
  int hudPosition;
  MediaPlayer mediaPlayer;
  /**
   * Contact row id from the rec_id extra. It is -1 when the extra is absent, which onStart treats
   * as an unknown caller.
   */
  long contactId;
  Context appContext;
  private SensorManager sensorManager;
  AudioManager audioManager;
  /**
   * Ringer mode captured in onCreate and again on every show. onDestroy puts it back only if
   * ringerMuted was set.
   */
  private int originalRingerMode;
  float lastTouchX;
  float lastTouchY;
  /**
   * Photo from loadContactPhoto. onDestroy clears it together with photoView.
   */
  public BitmapDrawable contactPhoto;
  Button answerButton;
  Button rejectButton;
  ImageView cidBackground;
  ImageView buttonBackground;
  ToggleButton speakerButton;
  ToggleButton muteButton;
  TextView nameView;
  TextView numberView;
  FrameLayout callPromptFrame;
  ImageView photoView;
  RelativeLayout buttonBlock;
  RelativeLayout cidBlock;
  SlidingTab slidingTab;
  RotarySelector rotarySelector;
  RingPicker ringPicker;
  SuperVideoView videoView;
  /**
   * touchSlop, density and scaledDensity are read in onCreate. density converts dp to px;
   * scaledDensity converts px text sizes back to sp.
   */
  int touchSlop;
  float density;
  float scaledDensity;
  /** The name, number, reject and answer text sizes in px, and the caller block height, as laid out. */
  float[] layoutTextSizes;
  int layoutCidHeight;
  long lastUpdateTime;
  TextView callTimerView;
  /**
   * Read from activate_swipe_pref in onCreate, within reach of the touch listener built with this
   * instance.
   */
  Boolean swipeEnabled;
  CallEndHelper rejectHelper = new CallEndHelper();
  /**
   * Set true on each show. Turn-to-mute and turn-to-reject act only while it is true;
   * turn-to-speaker does not check it.
   */
  Boolean callActive = false;
  Boolean callInProgress = false;
  /**
   * Flip-detection state for onSensorChanged. onStart resets all four before it registers the
   * accelerometer.
   */
  private Boolean faceUp = true;
  private Boolean wasFaceUp = false;
  private Boolean flippedDown = false;
  private Boolean flippedUp = false;
  /**
   * Theme drawable for the decline side of the current control style. The restore methods reuse it
   * and fall back to built-in resources when it is null.
   */
  Drawable ringTargetDrawable = null;
  Boolean ringerMuted = false;
  int ringCount = 0;
  int pendingAction = 0;
  private Typeface themeTypeface = null;
  Handler handler = new Handler();
  Boolean isKnownContact = false;
  /**
   * Contact id used as a prefix in per-contact preference keys such as cid + "isThemed". It holds
   * 9999 until onStart finds a known contact, so unknown callers read the keys that begin with
   * 9999.
   */
  long cid = 9999;
  String contactName = null;
  String contactNumber = null;
  boolean pendingRestore = false;
  /**
   * False while a shown call has not yet been marked as handled. Gesture handlers choose reject
   * over answer when it is true, and onDestroy starts the missed-call activity when it is still
   * false.
   */
  boolean callScreenIdle = true;
  boolean keepOnIncoming = true;
  boolean keepOnIncomingWorkaround = true;
  /**
   * speakerphoneOn and microphoneMuted are static, so every instance of the service shares them.
   * onDestroy turns the speaker and mute off again when they are set.
   */
  static Boolean speakerphoneOn = false;
  static Boolean microphoneMuted = false;
  private Sensor accelerometer;
  /**
   * Removed from handler in onDestroy so it cannot run after the service is gone.
   */
  Runnable hideRunnable = new InCallElapsedTimeTicker(this);
  /**
   * Static flag that guards showWindow against a second addView and tells hideWindow whether to
   * remove the view.
   */
  static boolean windowShown = false;
  /**
   * Registered in onStart only when a headset is in use. onDestroy unregisters it inside a try,
   * because unregistering a receiver that was never registered throws.
   */
  BroadcastReceiver phoneStateReceiver = new OffhookReceiver(this);
  /**
   * Static, read from the isPreview extra on each show. It switches onStart to setupCallControls
   * and makes onRingTrigger acknowledge first.
   */
  static boolean previewMode;

  /**
   * Adds the window only when override is false. onStart passes windowShown, so a second show
   * while the window is up does not call addView again on a view that is already attached.
   */
  private void showWindow(boolean override) {
    if (override) {
    } else {
      windowManager.addView(callWindow, windowParams);
      windowShown = true;
    }
  }

  /**
   * onDestroy passes windowShown. The window-token check skips removeView when the view is not
   * attached to any window.
   */
  private void hideWindow(boolean force) {
    if (force) {
      if (callWindow.getWindowToken() != null) {
        windowManager.removeView(callWindow);
      }
      windowShown = false;
    }
  }

  private void initWindow() {
    // Width and height of MATCH_PARENT make the call screen cover the whole display.
    windowParams = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        PixelFormat.OPAQUE
    );
    boolean hideStatusBar = PrefsStore.getBoolean("hide_status_bar", true);
    // TYPE_SYSTEM_ALERT is used only when the status bar stays visible. Otherwise the type from the
    // constructor is kept and FLAG_LAYOUT_IN_SCREEN lets the window extend under the status bar.
    if (hideStatusBar) {
      windowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    } else {
      windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }
    // Gravity.BOTTOM anchors the window to the bottom edge of the screen.
    windowParams.gravity = Gravity.BOTTOM;
    // A screenBrightness of 1.0 asks for full brightness while this window is shown; without the
    // preference, the system brightness applies.
    if (PrefsStore.getBoolean("force_full_brightness", true)) {
      windowParams.screenBrightness = 1.0F;
    }
    LayoutInflater inflater = (LayoutInflater) getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent, so the XML root's layout params are dropped and windowParams
    // supplies the window size when showWindow adds the view.
    callWindow = (CallWindowView) inflater.inflate(
        R.layout.two_button_frame, null);
    callWindow.setActionListener(new InCallActionListener(this));
    windowManager = (WindowManager) getSystemService(
        Context.WINDOW_SERVICE);
  }

  /**
   * Runs only for preview shows, from onStart. It replaces the click listeners set in onCreate
   * with acknowledge variants, so the buttons in a preview do not act on a real call.
   */
  private void setupCallControls() {
    speakerButton.setOnClickListener(new InCallSpeakerAcknowledgeClickListener(this));

    muteButton.setOnClickListener(new InCallMuteAcknowledgeClickListener(this));

    rejectButton.setOnClickListener(new InCallRejectClickListener(this));

    rejectButton.setOnLongClickListener(new InCallRejectLongClickListener(this));

    answerButton.setOnClickListener(new InCallAnswerAcknowledgeClickListener(this));

    answerButton.setOnLongClickListener(new InCallAnswerAcknowledgeLongClickListener(this));
    // Only the HUD style has hudSmsButton; in other styles it is null and must not be touched.
    if (buttonType == 4) {
      hudSmsButton.setOnClickListener(new InCallSecondaryClickListener(this));

      hudSmsButton.setOnLongClickListener(new InCallSecondaryLongClickListener(this));
    }
    // The number "555" is handled as a known contact and "777" as an unknown one for the name, the
    // default video or picture, and the visibility rules. Any other number keeps what onStart
    // already set.
    if (contactNumber.equalsIgnoreCase("555")) {
      nameView.setText(R.string.string_YOUR_CONTACT);
    } else {
      if (contactNumber.equalsIgnoreCase("777")) {
        nameView.setText(R.string.contact_unknown_caller_text);
      }
    }
    if (contactNumber.equalsIgnoreCase("555")) {
      // The default video is tried first. The default picture is set only when no video started,
      // because playDefaultVideo hides photoView when it plays.
      boolean playing = playDefaultVideo(true);
      if (!playing) {
        photoView.setImageDrawable(getDefaultCallerPicture(true));
      }
    } else {
      if (contactNumber.equalsIgnoreCase("777")) {
        boolean playingUnknown = playDefaultVideo(false);
        if (!playingUnknown) {
          photoView.setImageDrawable(getDefaultCallerPicture(false));
        }
      }
    }
    if (contactNumber.equalsIgnoreCase("555")) {
      applyVisibilityRules(true);
    } else {
      if (contactNumber.equalsIgnoreCase("777")) {
        applyVisibilityRules(false);
      }
    }
    if (showTimer) {
      callTimerView.setText("0:00");
      callTimerView.setVisibility(View.VISIBLE);
    }
    // The accelerometer is unregistered so flip gestures cannot mute, reject or switch the speaker
    // during a preview. The try absorbs any exception from the sensor manager.
    try {
      sensorManager.unregisterListener(this);
    } catch (Exception ex) {
    }
    callWindow.setOnKeyListener(new InCallKeyHandlerListener(this));

    // Marks the preview as handled, so onDestroy does not start the missed-call activity for it.
    callScreenIdle = true;
  }

  /**
   * Maps a ring-picker position index to an action code stored as a string preference. Defaults:
   * index 0 (left) gives 0, index 1 (down) gives 2, index 2 (right) gives 1, index 3 (up) gives 3.
   * Any other index returns -1. A stored value that is not a number makes Integer.valueOf throw
   * NumberFormatException.
   */
  int getRingAction(int index) {
    int result = -1;
    switch (index) {
      case 0:
        String pref = PrefsStore.getString("ring_actions_left", "0");
        result = Integer.valueOf(pref);
        break;

      case 1:
        String pref3 = PrefsStore.getString("ring_actions_down", "2");
        result = Integer.valueOf(pref3);
        break;

      case 2:
        String pref2 = PrefsStore.getString("ring_actions_right", "1");
        result = Integer.valueOf(pref2);
        break;

      case 3:
        String pref4 = PrefsStore.getString("ring_actions_up", "3");
        result = Integer.valueOf(pref4);
        break;

      default:
    }
    return result;
  }

  /**
   * Chooses the caller picture in priority order: the file named by id+"isFB", then the one named
   * by id+"isHD", then the provider photo. It returns null when none applies, setting
   * hasContactPhoto only when a drawable was produced.
   */
  public BitmapDrawable loadContactPhoto(ContentResolver cr, long id) {
    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
    InputStream input = null;
    int apiLevel = Build.VERSION.SDK_INT;
    // From API 14 the overload with preferHighres true is used, to get the larger photo when one
    // exists.
    if (apiLevel > 13) {
      input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri, true);
    } else {
      input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
    }
    BitmapDrawable drawable = null;
    String defaultPhoto = null;
    if (isKnownContact) {
      defaultPhoto = new String("/_CID_DEFAULT.jpg");
    } else {
      defaultPhoto = new String("/_CID_DEFAULT_UNKNOWN.jpg");
    }
    // Per-contact flag keys are the contact id followed by a suffix; for id 42 the key is
    // "42isFB".
    boolean hd = PrefsStore.getBoolean(id + "isFB", false);
    if (hd) {
      defaultPhoto = new String(this.getApplicationContext().getFilesDir()
          .toString()
          + "/_CID_F_" + id + ".jpg");
      File file = new File(defaultPhoto);
      // When the file is missing, drawable stays null and hasContactPhoto is left as it was.
      if (file.exists()) {
        drawable = (BitmapDrawable) Drawable.createFromPath(defaultPhoto);
        hasContactPhoto = true;
      }
    } else {
      hd = PrefsStore.getBoolean(id + "isHD", false);
      if (hd) {
        defaultPhoto = new String(this.getApplicationContext().getFilesDir()
            .toString()
            + "/_CID_" + id + ".jpg");
        File file = new File(defaultPhoto);
        // Existence is checked on the _CID_ file, but the drawable is decoded from the path saved
        // under id+"pic".
        if (file.exists()) {
          String phototime = String.valueOf(id);
          String pic = phototime + "pic";
          defaultPhoto = PrefsStore.getString(pic, null);
          drawable = (BitmapDrawable) Drawable.createFromPath(defaultPhoto);
          hasContactPhoto = true;
        }
      } else {
        // default_photo_pref defaults to true, so the provider photo is used only when the user
        // has turned this preference off.
        boolean aokcpref = PrefsStore.getBoolean("default_photo_pref", true);
        if (aokcpref) {
          drawable = null;
        } else {
          if (input != null) {
            hasContactPhoto = true;
            drawable = new BitmapDrawable(input);
          }
        }
      }
    }
    // The stream opened above is closed here on every branch, including those that never read from
    // it.
    ContactUtils.closeQuietly(input);
    return drawable;
  }

  /**
   * Replaces the built-in control visuals with drawables from the theme package. The package comes
   * from the per-contact key for cid, or from the global key when the per-contact value is the
   * default. If the package cannot be loaded, the global theme preferences are reset to DEFAULT
   * and only the built-in visuals and layout changes apply.
   */
  void applyThemeResources() {
    String folder = "com.ucs.theme.DEFAULT";
    PackageManager pm = getPackageManager();
    Resources themeResources;
    String lfolder = cid + "ucs_current_theme_package";
    folder = PrefsStore.getString(lfolder, "com.ucs.theme.DEFAULT");
    if (folder.equalsIgnoreCase("com.ucs.theme.DEFAULT")) {
      folder = PrefsStore.getString("ucs_current_theme_package", "com.ucs.theme.DEFAULT");
    }
    try {
      themeResources = pm.getResourcesForApplication(folder);
    } catch (NameNotFoundException e2) {
      PrefsStore.putString("ucs_current_theme_package", "com.ucs.theme.DEFAULT");
      PrefsStore.putString("ucs_current_theme", "DEFAULT");
      themeResources = null;
    }
    Drawable drawable = null;
    // Inverted plain buttons trade sides around mid_b: reject goes LEFT_OF (rule 0) and answer
    // RIGHT_OF (rule 1). The opposite rule is cleared with anchor 0, and 20 dp of margin becomes
    // 40 px at density 2.0.
    if (buttonType == 0) {
      if (this.invertButtons) {
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) rejectButton.getLayoutParams();
        layout.addRule(14);
        layout.addRule(15);
        layout.addRule(0, R.id.mid_b);
        layout.addRule(1, 0);
        layout.setMargins(0, 0, Math.round(20 * density), 0);
        rejectButton.setLayoutParams(layout);
        rejectButton.setGravity(Gravity.CENTER);
        rejectButton.requestLayout();
        RelativeLayout.LayoutParams layout2 = (RelativeLayout.LayoutParams) answerButton.getLayoutParams();
        layout2.addRule(14);
        layout2.addRule(15);
        layout2.addRule(1, R.id.mid_b);
        layout2.addRule(0, 0);
        layout2.setMargins(Math.round(20 * density), 0, 0, 0);
        answerButton.setLayoutParams(layout2);
        answerButton.setGravity(Gravity.CENTER);
        answerButton.requestLayout();
      }
    } else if (buttonType == 1) {
      // Selector styles hide the standard buttons, but gestures still end in performClick or
      // performLongClick on them, which reach their listeners.
      buttonBackground.setVisibility(View.GONE);
      answerButton.setVisibility(View.GONE);
      rejectButton.setVisibility(View.GONE);
      slidingTab.setVisibility(View.VISIBLE);
      if (this.invertSlidingTab) {
        // Inverting puts the decline icon on the left tab and the answer icon on the right.
        slidingTab.setLeftTab(R.drawable.ic_jog_dial_decline, R.drawable.jog_tab_target_red, R.drawable.jog_tab_bar_left_answer, R.drawable.jog_tab_left_answer);
        slidingTab.setRightTab(R.drawable.ic_jog_dial_answer, R.drawable.jog_tab_target_green, R.drawable.jog_tab_bar_right_decline, R.drawable.jog_tab_right_decline);
      } else {
        slidingTab.setLeftTab(R.drawable.ic_jog_dial_answer, R.drawable.jog_tab_target_green, R.drawable.jog_tab_bar_left_answer, R.drawable.jog_tab_left_answer);
        slidingTab.setRightTab(R.drawable.ic_jog_dial_decline, R.drawable.jog_tab_target_red, R.drawable.jog_tab_bar_right_decline, R.drawable.jog_tab_right_decline);
      }
      slidingTab.setTriggerListener(this);
      // Theme drawables are found by name in the theme package. An identifier of 0 means the theme
      // lacks that drawable, and the built-in one set above stays.
      if (themeResources != null) {
        int resource = themeResources.getIdentifier("dial_handle_right", "drawable", folder);
        if (resource != 0) {
          try {
            drawable = themeResources.getDrawable(resource);
          } catch (NotFoundException e8) {
            // A NotFoundException returns from the whole method, so every later theming step for
            // this style is skipped.
            return;
          }
          if (this.invertSlidingTab) {
            slidingTab.setLeftHandle(drawable);
          } else {
            slidingTab.setRightHandle(drawable);
          }
          // dial_handle_right always goes on the decline side, whether that is right or left after
          // inverting. It is stored for restoreSlidingTabDecline.
          this.ringTargetDrawable = drawable;
        }
        int adresource = themeResources.getIdentifier("dial_handle_left", "drawable", folder);
        if (adresource != 0) {
          try {
            drawable = themeResources.getDrawable(adresource);
          } catch (NotFoundException e9) {
            return;
          }
          if (this.invertSlidingTab) {
            slidingTab.setRightHandle(drawable);
          } else {
            slidingTab.setLeftHandle(drawable);
          }
        }
      }
    } else if (buttonType == 2) {
      buttonBackground.setVisibility(View.GONE);
      answerButton.setVisibility(View.GONE);
      rejectButton.setVisibility(View.GONE);
      rotarySelector.setVisibility(View.VISIBLE);
      // Top is answer and bottom is decline unless invertRotary swaps them; the themed handles
      // below follow the same swap.
      if (this.invertRotary) {
        rotarySelector.setBottomBitmapResource(R.drawable.ic_jog_dial_answer);
        rotarySelector.setTopBitmapResource(R.drawable.ic_jog_dial_decline);
      } else {
        rotarySelector.setTopBitmapResource(R.drawable.ic_jog_dial_answer);
        rotarySelector.setBottomBitmapResource(R.drawable.ic_jog_dial_decline);
      }
      rotarySelector.setListener(this);
      if (themeResources != null) {
        int resource = themeResources.getIdentifier("dial_background", "drawable", folder);
        if (resource != 0) {
          try {
            drawable = themeResources.getDrawable(resource);
          } catch (NotFoundException e10) {
            return;
          }
          rotarySelector.setDialDrawable(appContext, drawable);
        }
        int adresource = themeResources.getIdentifier("dial_handle_right", "drawable", folder);
        if (adresource != 0) {
          try {
            drawable = themeResources.getDrawable(adresource);
          } catch (NotFoundException e11) {
            return;
          }
          if (this.invertRotary) {
            rotarySelector.setTopDrawable(drawable);
          } else {
            rotarySelector.setBottomDrawable(drawable);
          }
          // As with the sliding tab, dial_handle_right marks the decline side and is kept for
          // restoreRotaryDecline.
          this.ringTargetDrawable = drawable;
        }
        int acdresource = themeResources.getIdentifier("dial_handle_left", "drawable", folder);
        if (acdresource != 0) {
          try {
            drawable = themeResources.getDrawable(acdresource);
          } catch (NotFoundException e12) {
            return;
          }
          if (this.invertRotary) {
            rotarySelector.setBottomDrawable(drawable);
          } else {
            rotarySelector.setTopDrawable(drawable);
          }
        }
      }
    } else if (buttonType == 3) {
      buttonBackground.setVisibility(View.GONE);
      answerButton.setVisibility(View.GONE);
      rejectButton.setVisibility(View.GONE);
      ringPicker.setVisibility(View.VISIBLE);
      ringPicker.setRingTriggerListener(this);
      // The standard buttons lose haptic feedback here in both branches; only the ring picker
      // follows hapticFeedback.
      if (hapticFeedback) {
        rejectButton.setHapticFeedbackEnabled(false);
        answerButton.setHapticFeedbackEnabled(false);
        ringPicker.setHapticEnabled(true);
      } else {
        rejectButton.setHapticFeedbackEnabled(false);
        answerButton.setHapticFeedbackEnabled(false);
        ringPicker.setHapticEnabled(false);
      }
      if (themeResources != null) {
        int resource = themeResources.getIdentifier("ring_left_chevron", "drawable", folder);
        if (resource != 0) {
          try {
            drawable = themeResources.getDrawable(resource);
          } catch (NotFoundException e13) {
            return;
          }
          // Chevron indices follow getRingAction's position order: 0 left, 1 down, 2 right, 3 up.
          ringPicker.setChevron(0, drawable);
        }
        int chRight = themeResources.getIdentifier("ring_down_chevron", "drawable", folder);
        if (chRight != 0) {
          try {
            drawable = themeResources.getDrawable(chRight);
          } catch (NotFoundException e15) {
            return;
          }
          ringPicker.setChevron(1, drawable);
        }
        int chLeft = themeResources.getIdentifier("ring_right_chevron", "drawable", folder);
        if (chLeft != 0) {
          try {
            drawable = themeResources.getDrawable(chLeft);
          } catch (NotFoundException e17) {
            return;
          }
          ringPicker.setChevron(2, drawable);
        }
        int chUp = themeResources.getIdentifier("ring_up_chevron", "drawable", folder);
        if (chUp != 0) {
          try {
            drawable = themeResources.getDrawable(chUp);
          } catch (NotFoundException e19) {
            return;
          }
          ringPicker.setChevron(3, drawable);
        }
        int outring = themeResources.getIdentifier("ring_outer_ring", "drawable", folder);
        if (outring != 0) {
          try {
            drawable = themeResources.getDrawable(outring);
          } catch (NotFoundException e21) {
            return;
          }
          ringPicker.setOuterRing(drawable);
        }
        int ringtarget = themeResources.getIdentifier("ring_handle", "drawable", folder);
        if (ringtarget != 0) {
          try {
            drawable = themeResources.getDrawable(ringtarget);
          } catch (NotFoundException e23) {
            return;
          }
          ringPicker.setHandle(drawable);
        }
        int action;
        // Each position gets the target drawable of the action assigned to it, not of its own
        // direction. With the defaults, position 1 (down) has action 2 and shows ring_down_target.
        // The drawable for action 1 is kept as ringTargetDrawable.
        for (int i = 0; i < 4; i++) {
          action = getRingAction(i);
          switch (action) {
            case 0:
              ringtarget = themeResources.getIdentifier("ring_left_target", "drawable", folder);
              break;

            case 1:
              ringtarget = themeResources.getIdentifier("ring_right_target", "drawable", folder);
              break;

            case 2:
              ringtarget = themeResources.getIdentifier("ring_down_target", "drawable", folder);
              break;

            case 3:
              ringtarget = themeResources.getIdentifier("ring_up_target", "drawable", folder);
              break;
          }
          try {
            // If the theme lacks a target, getIdentifier returned 0 and getDrawable(0) throws
            // NotFoundException. The method then returns, leaving this and the remaining positions
            // with their built-in targets.
            drawable = themeResources.getDrawable(ringtarget);
            if (action == 1) {
              ringTargetDrawable = drawable;
            }
          } catch (NotFoundException e30) {
            return;
          }
          ringPicker.setTarget(i, drawable);
        }
      }
    } else if (buttonType == 4) {
      // HUD buttons are themed directly. speakerButton and muteButton refer to the HUD toggles
      // here, because onCreate reassigned them.
      buttonBackground.setVisibility(View.GONE);
      rejectButton.setVisibility(View.GONE);
      answerButton.setVisibility(View.GONE);
      if (themeResources != null) {
        int res = themeResources.getIdentifier("hud_button_answer", "drawable", folder);
        if (res != 0) {
          try {
            drawable = themeResources.getDrawable(res);
          } catch (NotFoundException e35) {
            return;
          }
          hudAnswerButton.setBackgroundDrawable(drawable);
        }
        res = themeResources.getIdentifier("hud_button_decline", "drawable", folder);
        if (res != 0) {
          try {
            drawable = themeResources.getDrawable(res);
          } catch (NotFoundException e32) {
            return;
          }
          hudRejectButton.setBackgroundDrawable(drawable);
          // The decline drawable is kept so restoreHudDecline can put it on hudAnswerButton later.
          ringTargetDrawable = drawable;
        }
        res = themeResources.getIdentifier("hud_button_speaker_r1", "drawable", folder);
        if (res != 0) {
          try {
            drawable = themeResources.getDrawable(res);
          } catch (NotFoundException e34) {
            return;
          }
          speakerButton.setBackgroundDrawable(drawable);
        }
        res = themeResources.getIdentifier("hud_button_mute_r1", "drawable", folder);
        if (res != 0) {
          try {
            drawable = themeResources.getDrawable(res);
          } catch (NotFoundException e33) {
            return;
          }
          muteButton.setBackgroundDrawable(drawable);
        }
        res = themeResources.getIdentifier("hud_button_sms", "drawable", folder);
        if (res != 0) {
          try {
            drawable = themeResources.getDrawable(res);
          } catch (NotFoundException e36) {
            return;
          }
          hudSmsButton.setBackgroundDrawable(drawable);
        }
      }
    }
  }

  /**
   * Loads themeFont.ttf from the theme package's assets. createFromAsset throws a RuntimeException
   * when the font is missing, and that is ignored, so a typeface loaded for an earlier theme stays
   * in use.
   */
  public void loadThemeFont(Resources r) {
    try {
      if (r != null) {
        themeTypeface = Typeface.createFromAsset(r.getAssets(), "themeFont.ttf");
      }
    } catch (RuntimeException e) {
    }
  }

  @Override
  public void onTrigger(View v, int whichHandle) {
    // Handle 1 is the answer side unless invertSlidingTab swaps it. An answer gesture while
    // callScreenIdle is true falls back to a reject long click; handle 2 mirrors this.
    switch (whichHandle) {
      case 1:
        if (this.invertSlidingTab) {
          this.rejectButton.performLongClick();
          break;
        } else if (!callScreenIdle) {
          answerButton.performLongClick();
        } else {
          rejectButton.performLongClick();
        }
        break;
      case 2:
        if (this.invertSlidingTab) {
          if (!callScreenIdle) {
            answerButton.performLongClick();
          } else {
            rejectButton.performLongClick();
          }
        } else {
          this.rejectButton.performLongClick();
        }
        break;
    }

  }


  /**
   * Runs a ring action given as a string code: "0" does nothing, "1" answers, "2" rejects, "3"
   * acknowledges, and "4" opens an SMS reply and then long-clicks reject. These codes differ from
   * the integer codes that performActionAt uses.
   */
  void performRingAction(String action) {
    if (action.equalsIgnoreCase("0")) {
    } else if (action.equalsIgnoreCase("1")) {
      answerCall();
    } else if (action.equalsIgnoreCase("2")) {
      rejectCall();
    } else if (action.equalsIgnoreCase("3")) {
      acknowledgeCall();
    } else if (action.equalsIgnoreCase("4")) {
      replyWithSms();
      rejectButton.performLongClick();
    }
  }

  public void applyCallTheme(boolean contactTheme) {
    String folder = "com.ucs.theme.DEFAULT";
    String cfolder = "ucs_current_theme";
    String lfolder = "ucs_current_theme_package";
    // call_text_size is an offset in sp added to every text size; "0" leaves sizes unchanged. A
    // value that is not a number makes Float.valueOf throw NumberFormatException.
    String sfontSize = PrefsStore.getString("call_text_size", "0");
    float fontSize = Float.valueOf(sfontSize);
    // Each pass starts from the laid-out sizes, so a contact's theme applied after the global one
    // adds the offset once.
    ViewGroup.MarginLayoutParams cidParams = (ViewGroup.MarginLayoutParams) cidBackground.getLayoutParams();
    // The first call records the px sizes and the caller-block height as inflated. Later calls
    // restore these before adding anything.
    if (layoutTextSizes == null) {
      layoutTextSizes = new float[] { nameView.getTextSize(), numberView.getTextSize(),
          rejectButton.getTextSize(), answerButton.getTextSize() };
      layoutCidHeight = cidParams.height;
    }
    nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutTextSizes[0]);
    numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutTextSizes[1]);
    rejectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutTextSizes[2]);
    answerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutTextSizes[3]);
    cidParams.height = layoutCidHeight;
    LayoutThemer layoutThemer = LayoutThemer.getInstance();
    layoutThemer.setScale(density);
    // A per-contact theme reads and, on failure, resets keys prefixed with cid. The global theme
    // uses the plain keys.
    if (!contactTheme) {
      folder = PrefsStore.getString("ucs_current_theme_package", "com.ucs.theme.DEFAULT");
    } else {
      folder = PrefsStore.getString(cid + "ucs_current_theme_package", "com.ucs.theme.DEFAULT");
      lfolder = cid + "ucs_current_theme_package";
      cfolder = cid + "ucs_current_theme";
    }
    PackageManager pm = getPackageManager();
    Resources themeResources = null;
    try {
      themeResources = pm.getResourcesForApplication(folder);
    } catch (NameNotFoundException e) {
      PrefsStore.putString(lfolder, "com.ucs.theme.DEFAULT");
      PrefsStore.putString(cfolder, "DEFAULT");
    }
    if (themeResources != null) {
      layoutThemer
          .setBackground(
              themeResources,
              folder,
              "item_background_btn",
              buttonBackground, 0);
      // The HUD draws its caller background on hud_layout instead of cidBackground.
      if (buttonType != 4) {
        layoutThemer
            .setBackground(
                themeResources,
                folder,
                "item_background_cid",
                cidBackground, 0);
      } else {
        layoutThemer
            .setBackground(
                themeResources,
                folder,
                "item_background_cid",
                (RelativeLayout) callWindow.findViewById(R.id.hud_layout),
                0);
      }
      layoutThemer.setBackground(themeResources, folder,
          "phone_btn_answer", answerButton, 0);
      layoutThemer.setBackground(themeResources, folder,
          "phone_btn_end", rejectButton, 0);
      if (buttonType != 4) {
        layoutThemer.setBackground(themeResources, folder,
            "speaker_btn", speakerButton, 0);

        layoutThemer.setBackground(themeResources, folder, "mic_btn",
            muteButton, 0);
      }
      int inc_name_col = layoutThemer
          .getColor(themeResources, folder, "incoming_name");
      int inc_number_col = layoutThemer
          .getColor(themeResources, folder, "incoming_number");
      int reject_btn_col = layoutThemer
          .getColor(themeResources, folder, "reject");
      int answer_btn_col = layoutThemer
          .getColor(themeResources, folder, "answer");
      int call_time_col = layoutThemer
          .getColor(themeResources, folder, "call_time");
      // A value equal to android.R.attr.cacheColorHint is treated as no colour and leaves the
      // view's colour as it was.
      if (inc_name_col != android.R.attr.cacheColorHint) {
        nameView.setTextColor(inc_name_col);
      }
      if (inc_number_col != android.R.attr.cacheColorHint) {
        numberView.setTextColor(inc_number_col);
      }
      if (reject_btn_col != android.R.attr.cacheColorHint) {
        rejectButton.setTextColor(reject_btn_col);
      }
      if (answer_btn_col != android.R.attr.cacheColorHint) {
        answerButton.setTextColor(answer_btn_col);
      }
      if (call_time_col != android.R.attr.cacheColorHint) {
        callTimerView.setTextColor(call_time_col);
      }
      if (buttonType != 4) {
        // A non-negative theme size is taken as sp and the offset is added: a theme size of 20
        // with offset 4 gives 24 sp. Otherwise the current px size is converted back to sp. For
        // example, 36 px at scaledDensity 2.0 with offset 4 gives 18 + 4 = 22 sp, which is 44 px.
        int textsize = layoutThemer
            .getInteger(themeResources, folder, "incoming_name_size");
        if (textsize >= 0) {
          nameView.setTextSize(textsize + fontSize);
        } else {
          nameView.setTextSize(nameView.getTextSize() / scaledDensity
              + fontSize);
        }
        textsize = layoutThemer.getInteger(themeResources, folder,
            "incoming_number_size");
        if (textsize >= 0) {
          numberView.setTextSize(textsize + fontSize);
        } else {
          numberView.setTextSize(numberView.getTextSize()
              / scaledDensity + fontSize);
        }
      }
      int textsize = layoutThemer.getInteger(themeResources, folder,
          "reject_text_size");
      if (textsize >= 0) {
        rejectButton.setTextSize(textsize + fontSize);
      } else {
        rejectButton.setTextSize(rejectButton.getTextSize()
            / scaledDensity + fontSize);
      }
      textsize = layoutThemer.getInteger(themeResources, folder,
          "answer_text_size");
      if (textsize >= 0) {
        answerButton.setTextSize(textsize + fontSize);
      } else {
        answerButton.setTextSize(answerButton.getTextSize()
            / scaledDensity + fontSize);
      }
      layoutThemer.setMargin(themeResources, folder, "cid_offset",
          cidBlock, 0);
      layoutThemer.setMargin(themeResources, folder, "button_offset",
          buttonBlock, 3);
      layoutThemer.setMargin(themeResources, folder, "answer_margin",
          answerButton, 2);
      layoutThemer.setMargin(themeResources, folder, "reject_margin",
          rejectButton, 1);
      layoutThemer.setWidth(themeResources, folder, "answer_width",
          answerButton);
      layoutThemer.setWidth(themeResources, folder, "reject_width",
          rejectButton);
      layoutThemer.setHeight(themeResources, folder, "answer_height",
          answerButton);
      layoutThemer.setHeight(themeResources, folder, "reject_height",
          rejectButton);
      layoutThemer.setHeight(themeResources, folder, "cidblock_height",
          cidBackground);
      layoutThemer.setHeight(themeResources, folder,
          "buttonblock_height", buttonBackground);
      // Larger text also gets a taller caller block: 3 dp per sp of offset, so offset 4 at density
      // 2.0 adds 24 px. A negative height (MATCH_PARENT or WRAP_CONTENT) is left unchanged.
      if (fontSize > 0 && buttonType != 4) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cidBackground
            .getLayoutParams();
        if (mlp.height >= 0)
          mlp.height = (int) (3 * fontSize * density) + mlp.height;
        cidBackground.requestLayout();
      }
      // Runs on every themed pass, so the typeface applied below comes from the theme in use or,
      // if that theme has no font, from an earlier one.
      loadThemeFont(themeResources);
      int ngravity = layoutThemer.getGravity(themeResources, folder,
          "name_gravity");
      int pgravity = layoutThemer.getGravity(themeResources, folder,
          "number_gravity");
      nameView.setGravity(ngravity);
      numberView.setGravity(pgravity);
      int ag = layoutThemer.getGravity(themeResources, folder,
          "accept_gravity");
      int dg = layoutThemer.getGravity(themeResources, folder,
          "dismiss_gravity");
      answerButton.setGravity(ag);
      rejectButton.setGravity(dg);
      if (themeTypeface != null) {
        nameView.setTypeface(themeTypeface);
        numberView.setTypeface(themeTypeface);
        answerButton.setTypeface(themeTypeface);
        rejectButton.setTypeface(themeTypeface);
        callTimerView.setTypeface(themeTypeface);
      }
    } else {
      // Without a theme, only a positive offset changes anything, using the same px-to-sp
      // conversion and block growth as the themed path.
      if (fontSize > 0 && buttonType != 4) {
        nameView.setTextSize(nameView.getTextSize() / scaledDensity + fontSize);
        numberView.setTextSize(numberView.getTextSize() / scaledDensity + fontSize);
        rejectButton.setTextSize(rejectButton.getTextSize() / scaledDensity + fontSize);
        answerButton.setTextSize(answerButton.getTextSize() / scaledDensity + fontSize);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cidBackground.getLayoutParams();
        if (mlp.height >= 0)
          mlp.height = (int) (3 * fontSize * density) + mlp.height;
        cidBackground.requestLayout();
      }
    }
    // Runs after the text and colour theming and resolves the theme package again on its own, from
    // cid.
    applyThemeResources();
    if (buttonType == 0) {
      // With inverted plain buttons, the answer margin and gravity go to rejectButton and the
      // reject ones to answerButton, because applyThemeResources swapped the buttons' places.
      if (this.invertButtons && themeResources != null) {
        layoutThemer.setMargin(themeResources, folder, "answer_margin",
            rejectButton, 2);
        layoutThemer.setMargin(themeResources, folder, "reject_margin",
            answerButton, 1);
        int ag = layoutThemer.getGravity(themeResources, folder,
            "accept_gravity");
        int dg = layoutThemer.getGravity(themeResources, folder,
            "dismiss_gravity");
        rejectButton.setGravity(ag);
        answerButton.setGravity(dg);
      }
    }
  }

  /**
   * Needs both cid+"_videoUri" and a true cid+"isVideoID", and the video file must exist. On
   * success it hides photoView and starts the video; otherwise it returns false and the views stay
   * as they were. The parameter shadows the cid field.
   */
  boolean showVideoForContact(long cid) {
    Boolean foundVideo = false;
    String key = cid + "_videoUri";
    String videoAsString = PrefsStore.getString(key, null);
    if (videoAsString != null) {
      key = cid + "isVideoID";
      Boolean isVideoID = PrefsStore.getBoolean(key, false);
      if (isVideoID) {
        Uri videoUri = Uri.parse(videoAsString);
        if (fileExistsForUri(videoUri)) {
          photoView.setImageDrawable(null);
          photoView.setVisibility(View.GONE);
          videoView.setOnPreparedListener(new AccountVideoPreparedListener(this));

          videoView.setVisibility(View.VISIBLE);
          videoView.setVideoURI(videoUri);
          videoView.start();
          callPromptFrame.invalidate();
          foundVideo = true;
        }
      }
    } else {
      foundVideo = false;
    }
    return foundVideo;
  }

  /**
   * Resolves the URI through its provider's MediaStore DATA column to a file path and checks that
   * the file exists. The cursor is closed on every branch, and a null or empty cursor counts as
   * missing.
   */
  boolean fileExistsForUri(Uri uri) {
    Boolean exists = false;
    String defaultPhoto = null;
    String[] proj = {
        MediaStore.Images.Media.DATA
    };
    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
    if ((cursor != null) && (cursor.getCount() > 0)) {
      cursor.moveToFirst();
      defaultPhoto = cursor.getString(0);
      File file = new File(defaultPhoto);
      if (file.exists()) {
        exists = true;
        cursor.close();
        cursor = null;
      } else {
        exists = false;
        cursor.close();
        cursor = null;
      }
    } else {
      exists = false;
      if (cursor != null) {
        cursor.close();
      }
    }
    return exists;
  }

  /**
   * Sets built-in ring-picker targets by the action assigned to each position. onCreate runs it
   * before applyCallTheme, so themed targets can replace these.
   */
  void updateRingTargets() {
    int resource = 0;
    if (buttonType == 3) {
      for (int i = 0; i < 4; i++) {
        int action = getRingAction(i);
        switch (action) {
          case 0:
            resource = R.drawable.left_target;
            break;
          case 1:
            resource = R.drawable.right_target;
            break;
          case 2:
            resource = R.drawable.down_target;
            break;
          case 3:
            resource = R.drawable.top_target;
            break;
        }
        Drawable drawable = null;
        try {
          drawable = getResources().getDrawable(resource);
          if (action == 1) {
            ringTargetDrawable = drawable;
          }
        } catch (NotFoundException e) {
          // A missing built-in drawable returns early and leaves the remaining positions without
          // targets.
          return;
        }
        ringPicker.setTarget(i, drawable);
      }
    }
  }

  /**
   * Looks up the action for a ring position and runs it: 0 answer, 1 reject, 2 SMS reply, 3 mute.
   * Example with defaults: index 2, read from ring_actions_right, gives code 1 and
   * handleRejectAction. Codes outside 0–3 do nothing.
   */
  void performActionAt(int index) {
    int actionCode = getRingAction(index);
    switch (actionCode) {
      case 0:
        handleAnswerAction();
        break;
      case 1:
        handleRejectAction();
        break;
      case 2:
        handleSmsAction();
        break;
      case 3:
        handleMuteAction();
        break;
    }
  }

  @Override
  public void onGrabbed(View v, int whichHandle) {
  }

  /**
   * Begins from showCallerBlock and then applies the hide preferences; unknown callers use the
   * keys ending in _unknown. Hiding a whole block uses GONE, while hiding a single part uses
   * INVISIBLE, so the rest of the layout keeps its place. The HUD is excluded. showCallerBlock
   * resets only visibility, not cleared texts or backgrounds.
   */
  public void applyVisibilityRules(boolean knownContact) {
    if (buttonType != 4) {
      showCallerBlock();
      if (knownContact) {
        boolean visibility = PrefsStore.getBoolean("hide_cid_block", false);
        if (visibility) {
          cidBackground.setVisibility(View.GONE);
          nameView.setVisibility(View.GONE);
          numberView.setVisibility(View.GONE);
        } else {
          visibility = PrefsStore.getBoolean("hide_cid_name", false);
          if (visibility) {
            nameView.setVisibility(View.INVISIBLE);
          }
          visibility = PrefsStore.getBoolean("hide_cid_number", false);
          if (visibility) {
            numberView.setVisibility(View.INVISIBLE);
          }
          visibility = PrefsStore.getBoolean("hide_cid_background", false);
          if (visibility) {
            cidBackground.setVisibility(View.INVISIBLE);
          }
        }
        visibility = PrefsStore.getBoolean("hide_button_block", false);
        if (visibility) {
          buttonBackground.setVisibility(View.GONE);
          rejectButton.setVisibility(View.GONE);
          answerButton.setVisibility(View.GONE);
        } else {
          visibility = PrefsStore.getBoolean("hide_button_background", false);
          if (visibility) {
            buttonBackground.setVisibility(View.GONE);
          }
          visibility = PrefsStore.getBoolean("hide_button_images", false);
          if (visibility) {
            rejectButton.setBackgroundDrawable(null);
            answerButton.setBackgroundDrawable(null);
          }
          visibility = PrefsStore.getBoolean("hide_button_text", false);
          if (visibility) {
            rejectButton.setText("");
            answerButton.setText("");
          }
        }
      } else {
        boolean visibility = PrefsStore.getBoolean("hide_cid_block_unknown", false);
        if (visibility) {
          cidBackground.setVisibility(View.GONE);
          nameView.setVisibility(View.GONE);
          numberView.setVisibility(View.GONE);
        } else {
          visibility = PrefsStore.getBoolean("hide_cid_name_unknown", false);
          if (visibility) {
            nameView.setVisibility(View.INVISIBLE);
          }
          visibility = PrefsStore.getBoolean("hide_cid_number_unknown", false);
          if (visibility) {
            numberView.setVisibility(View.INVISIBLE);
          }
          visibility = PrefsStore.getBoolean("hide_cid_background_unknown", false);
          if (visibility) {
            cidBackground.setVisibility(View.INVISIBLE);
          }
        }
        visibility = PrefsStore.getBoolean("hide_button_block_unknown", false);
        if (visibility) {
          buttonBackground.setVisibility(View.GONE);
          rejectButton.setVisibility(View.GONE);
          answerButton.setVisibility(View.GONE);
        } else {
          visibility = PrefsStore.getBoolean("hide_button_background_unknown", false);
          if (visibility) {
            buttonBackground.setVisibility(View.GONE);
          }
          visibility = PrefsStore.getBoolean("hide_button_images_unknown", false);
          if (visibility) {
            rejectButton.setBackgroundDrawable(null);
            answerButton.setBackgroundDrawable(null);
          }
          visibility = PrefsStore.getBoolean("hide_button_text_unknown", false);
          if (visibility) {
            rejectButton.setText("");
            answerButton.setText("");
          }
        }
      }
    }
  }

  /**
   * Uses the user's default picture from the app files directory when the file exists:
   * _CID_DEFAULT.jpg for known callers and _CID_DEFAULT_UNKNOWN.jpg for unknown ones. Both cases
   * fall back to the same built-in default_caller_pic.
   */
  public BitmapDrawable getDefaultCallerPicture(boolean knownContact) {
    BitmapDrawable drawable;
    if (knownContact) {
      String defaultPhoto = new String("/_CID_DEFAULT.jpg");
      File file = new File(new String(this.getApplicationContext()
          .getFilesDir()
          .toString() + defaultPhoto));
      if (file.exists()) {
        drawable = (BitmapDrawable) Drawable.createFromPath(new String(this.getApplicationContext()
            .getFilesDir() + defaultPhoto));
      } else {
        drawable = new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(this.getResources(),
                R.drawable.default_caller_pic));
      }
    } else {
      String defaultPhoto = new String("/_CID_DEFAULT_UNKNOWN.jpg");
      File file = new File(new String(this.getApplicationContext()
          .getFilesDir()
          .toString() + defaultPhoto));
      if (file.exists()) {
        drawable = (BitmapDrawable) Drawable.createFromPath(new String(this.getApplicationContext()
            .getFilesDir() + defaultPhoto));
      } else {
        drawable = new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(this.getResources(),
                R.drawable.default_caller_pic));
      }
    }
    return drawable;
  }

  /**
   * button_longpress selects whether the reject button's long-click or its click listener handles
   * the action; answerCall makes the same choice for answer.
   */
  void rejectCall() {
    boolean longpress = PrefsStore.getBoolean("button_longpress", false);
    if (longpress) {
      rejectButton.performLongClick();
    } else {
      rejectButton.performClick();
    }
  }

  @Override
  public void onSideSelected(View v, int whichHandle) {
    // Works like onTrigger for the rotary selector, with invertRotary deciding which handle means
    // answer.
    switch (whichHandle) {
      case 1:
        if (this.invertRotary) {
          rejectButton.performLongClick();
        } else if (!callScreenIdle) {
          answerButton.performLongClick();
        } else {
          rejectButton.performLongClick();
        }
        break;
      case 2:
        if (this.invertRotary) {
          if (!callScreenIdle) {
            answerButton.performLongClick();
          } else {
            rejectButton.performLongClick();
          }
        } else {
          rejectButton.performLongClick();
        }
        break;
    }

  }

  /**
   * Marks the call as handled, so onDestroy skips the missed-call activity, and passes the
   * application context to ContactUtils.startSlaveService.
   */
  void acknowledgeCall() {
    callScreenIdle = true;
    ContactUtils.startSlaveService(appContext);
  }

  @Override
  public void onGrabStateChanged(View v, int whichHandle) {
  }

  /**
   * Plays the user's default video for a known or unknown caller. For a known caller it does so
   * only when no contact photo was found, so a real photo wins. It returns true only when the
   * video file exists and playback started.
   */
  boolean playDefaultVideo(boolean known) {
    Boolean result = false;
    Boolean defaultVideo = false;
    if (known) {
      defaultVideo = PrefsStore.getBoolean("video_default_for_known", false);
      if (defaultVideo) {
        if (!hasContactPhoto) {
        } else {
          defaultVideo = false;
        }
      }
    } else {
      defaultVideo = PrefsStore.getBoolean("video_default_for_unknown", false);
    }
    if (defaultVideo) {
      String videoAsString = null;
      if (known) {
        videoAsString = PrefsStore.getString("DEFAULT_videoUri", null);
      } else {
        videoAsString = PrefsStore.getString("DEFAULT_UNKNOWN_videoUri", null);
      }
      if (videoAsString != null) {
        Uri videoUri = Uri.parse(videoAsString);
        if (fileExistsForUri(videoUri)) {
          photoView.setImageDrawable(null);
          photoView.setVisibility(View.GONE);
          videoView.setOnPreparedListener(new VideoPreparedListener(this));
          videoView.setVisibility(View.VISIBLE);
          videoView.setVideoURI(videoUri);
          videoView.start();
          callPromptFrame.invalidate();
          result = true;
        }
      }
    }
    return result;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  void answerCall() {
    boolean longpress = PrefsStore.getBoolean("button_longpress", false);
    if (longpress) {
      answerButton.performLongClick();
    } else {
      answerButton.performClick();
    }
  }

  @Override
  public void onRingTrigger(View v, int direction) {
    // In preview, acknowledgeCall first sets callScreenIdle to true, so each of the four actions
    // below ends in rejectButton.performLongClick.
    if (previewMode) {
      this.acknowledgeCall();
    }
    switch (direction) {
      case 0:
        performActionAt(0);
        break;
      case 1:
        performActionAt(1);
        break;
      case 2:
        performActionAt(2);
        break;
      case 3:
        performActionAt(3);
        break;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returns null, so the service cannot be bound; callers drive it through startService, which
    // reaches onStart.
    return null;
  }

  @Override
  public void onCreate() {
    windowShown = false;
    hasContactPhoto = false;
    callScreenIdle = true;
    callWindow = null;
    appContext = this.getApplicationContext();
    layoutInflater = LayoutInflater.from(this);

    // The colour preferences are applied only when overrideThemeColor is set, after theming, so
    // they win over theme colours.
    timeColor = PrefsStore.getInteger("time_color", 0);
    nameColor = PrefsStore.getInteger("name_color", 0);
    numberColor = PrefsStore.getInteger("number_color", 0);

    showMicButton = PrefsStore.getBoolean("show_mic", true);
    showLoudspeakerButton = PrefsStore.getBoolean("show_loudspeaker", true);
    showTimer = PrefsStore.getBoolean("show_timer", true);
    invertCallerNames = PrefsStore.getBoolean("invert_caller_names", false);

    hapticFeedback = PrefsStore.getBoolean("haptic_feedback", true);
    overrideThemeColor = PrefsStore.getBoolean("override_theme_color", false);
    smartInfo = PrefsStore.getBoolean("smart_info", false);
    invertButtons = PrefsStore.getBoolean("mci_invert_buttons", false);
    invertRotary = PrefsStore.getBoolean("mci_invert_rotary", false);
    invertSlidingTab = PrefsStore.getBoolean("mci_invert_sliding_tab", false);
    String sflo = PrefsStore.getString("hud_position", "0");
    // A hud_position value that is not a number makes Integer.valueOf throw NumberFormatException
    // here.
    hudPosition = Integer.valueOf(sflo);
    density = appContext.getResources().getDisplayMetrics().density;
    scaledDensity = appContext.getResources().getDisplayMetrics().scaledDensity;
    // Must run before the findViewById calls below, because it inflates callWindow.
    initWindow();

    audioManager = (AudioManager) appContext.getSystemService(AUDIO_SERVICE);
    speakerButton = (ToggleButton) callWindow.findViewById(R.id.loudspeaker);
    // Captured before any gesture can silence the ringer, so onDestroy has a mode to restore.
    originalRingerMode = audioManager.getRingerMode();
    muteButton = (ToggleButton) callWindow.findViewById(R.id.mutecall);
    rejectButton = (Button) callWindow.findViewById(R.id.rejectbutton);
    answerButton = (Button) callWindow.findViewById(R.id.answerbutton);
    buttonBlock = (RelativeLayout) callWindow.findViewById(R.id.buttonblock);
    cidBlock = (RelativeLayout) callWindow.findViewById(R.id.cidblock);
    nameView = (TextView) callWindow.findViewById(R.id.phonename);

    numberView = (TextView) callWindow.findViewById(R.id.phonenumber);
    callPromptFrame = (FrameLayout) callWindow.findViewById(R.id.callprompt_frame);
    photoView = (ImageView) callWindow.findViewById(R.id.frame_image_view);
    videoView = (SuperVideoView) callWindow.findViewById(R.id.video_id);
    callPromptLayout = (RelativeLayout) callWindow.findViewById(R.id.callprompt);
    cidBackground = (ImageView) callWindow.findViewById(R.id.cid_background);
    buttonBackground = (ImageView) callWindow.findViewById(R.id.button_background);
    // With no saved preference the default is "4", the HUD style.
    String buttonTypeStr = PrefsStore.getString("button_type", "4");
    buttonType = Integer.valueOf(buttonTypeStr);
    if (buttonType == 1) {
      // inflate with a root attaches the selector to callPromptLayout and returns that root, so
      // selectorLayout ends up as callPromptLayout itself. The widget is then found through
      // callWindow.
      selectorLayout = (RelativeLayout) layoutInflater.inflate(R.layout.sliding_tab_layout, callPromptLayout);
      slidingTab = (SlidingTab) callWindow.findViewById(R.id.tab_selector);
    }
    if (buttonType == 2) {
      selectorLayout = (RelativeLayout) layoutInflater.inflate(R.layout.rotary_selector_layout, callPromptLayout);
      rotarySelector = (RotarySelector) callWindow.findViewById(R.id.rotary_selector);
    }
    if (buttonType == 3) {
      selectorLayout = (RelativeLayout) layoutInflater.inflate(R.layout.ring_picker_layout_incall, callPromptLayout);
      ringPicker = (RingPicker) callWindow.findViewById(R.id.ring_picker);
    }
    if (buttonType == 4) {
      // The standard toggles are hidden before their fields are repointed to the HUD toggles,
      // because afterwards nothing refers to them.
      muteButton.setVisibility(View.GONE);
      speakerButton.setVisibility(View.GONE);
      selectorLayout = (RelativeLayout) layoutInflater.inflate(R.layout.hud_super_layout, callPromptLayout);
      hudAnswerButton = (Button) callWindow.findViewById(R.id.button_1);
      speakerButton = (ToggleButton) callWindow.findViewById(R.id.button_2);
      hudSmsButton = (Button) callWindow.findViewById(R.id.button_3);
      muteButton = (ToggleButton) callWindow.findViewById(R.id.button_4);
      hudRejectButton = (Button) callWindow.findViewById(R.id.button_5);
      callTimerView = (TextView) callWindow.findViewById(R.id.hud_calltime);
      hudSmsButton.setBackgroundResource(R.drawable.hud_button_sms);
      hudSmsButton.setVisibility(View.VISIBLE);
      cidBackground.setVisibility(View.GONE);
      nameView.setVisibility(View.GONE);
      numberView.setVisibility(View.GONE);
      // From here nameView and numberView mean the HUD labels, so onStart's text and theming land
      // in the HUD.
      nameView = (TextView) callWindow.findViewById(R.id.hud_name);
      numberView = (TextView) callWindow.findViewById(R.id.hud_number);
      setupHudButtons();
      applyHudPosition();
    }
    if (buttonType != 4) {
      callTimerView = (TextView) callWindow.findViewById(R.id.timer);
    }
    // Attached after the HUD swap, so in HUD style these listeners sit on the HUD toggles.
    speakerButton.setOnCheckedChangeListener(new InCallSpeakerToggleListener(this));

    muteButton.setOnCheckedChangeListener(new InCallMuteToggleListener(this));

    speakerButton.setOnClickListener(new InCallSpeakerHapticClickListener(this));

    muteButton.setOnClickListener(new InCallMuteHapticClickListener(this));

    // Built-in targets are set before theming so a theme can replace them.
    updateRingTargets();
    // Global theme pass. It also records the sizes that later per-contact passes reset to.
    applyCallTheme(false);
    applyVisibilityRules(true);
    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    // accelerometer holds the device's first one. It stays null on devices without one, and
    // onStart then skips sensor registration.
    if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
      accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
    }
    touchSlop = ViewConfiguration.getTouchSlop();
    swipeEnabled = PrefsStore.getBoolean("activate_swipe_pref", true);

    if (overrideThemeColor) {
      callTimerView.setTextColor(timeColor);
      nameView.setTextColor(nameColor);
      numberView.setTextColor(numberColor);
    }

    callWindow.setOnTouchListener(new InCallSwipeTouchListener(this));

    callWindow
        .setOnKeyListener(new InCallBackKeyListener(this));

    // These listeners receive the performClick and performLongClick calls made by gestures and
    // ring actions, unless setupCallControls replaces them for a preview.
    rejectButton.setOnClickListener(new InCallPurchaseClickListener(this));

    rejectButton.setOnLongClickListener(new InCallPurchaseLongClickListener(this));

    answerButton.setOnClickListener(new InCallAnswerClickListener(this));

    answerButton.setOnLongClickListener(new InCallAnswerLongClickListener(this));

    // Placeholder caller picture until onStart sets the real one.
    photoView.setImageDrawable(getDefaultCallerPicture(true));

    if (showMicButton) {
      muteButton.setVisibility(View.VISIBLE);
    } else {
      muteButton.setVisibility(View.GONE);
    }

    if (showLoudspeakerButton) {
      speakerButton.setVisibility(View.VISIBLE);
    } else {
      speakerButton.setVisibility(View.GONE);
    }
    // Runs after applyCallTheme, so it overrides the haptic settings that the ring-picker theming
    // gave the two main buttons.
    if (hapticFeedback) {
      rejectButton.setHapticFeedbackEnabled(true);
      speakerButton.setHapticFeedbackEnabled(true);
      muteButton.setHapticFeedbackEnabled(true);
      answerButton.setHapticFeedbackEnabled(true);
    } else {
      rejectButton.setHapticFeedbackEnabled(false);
      speakerButton.setHapticFeedbackEnabled(false);
      muteButton.setHapticFeedbackEnabled(false);
      answerButton.setHapticFeedbackEnabled(false);
    }
    // The timer starts hidden; setupCallControls shows it for previews when showTimer is set.
    callTimerView.setVisibility(View.GONE);
  }

  @Override
  public void onDestroy() {
    // Passing windowShown removes the window only when it was added.
    hideWindow(windowShown);
    try {
      sensorManager.unregisterListener(this);
    } catch (Exception e) {
    }
    try {
      unregisterReceiver(phoneStateReceiver);
    } catch (Exception e) {
    }

    handler.removeCallbacks(hideRunnable);
    callActive = false;
    callInProgress = false;
    faceUp = true;
    wasFaceUp = false;
    flippedDown = false;
    flippedUp = false;
    callActive = false;
    // The ringer is restored only when this service silenced it, through a flip gesture or
    // handleMuteAction.
    if (ringerMuted) {
      audioManager.setRingerMode(originalRingerMode);
    }
    if (speakerphoneOn) {
      audioManager.setSpeakerphoneOn(false);
      speakerphoneOn = false;
    }
    if (microphoneMuted) {
      audioManager.setMicrophoneMute(false);
      microphoneMuted = false;
    }
    // A call still not handled at shutdown opens the missed-call activity if ActivateUCSmissedcall
    // allows it. A handled call from a known contact may open the contact profile instead, when
    // ShowPostCall is on.
    if (!callScreenIdle) {
      Boolean showmuca = PrefsStore.getBoolean("ActivateUCSmissedcall", true);
      if (showmuca) {
        Intent i = new Intent("com.torlevex.ucs.ultimatemissedcallactivity");
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(i);
        callScreenIdle = true;
      }
    } else {
      Boolean postcall = PrefsStore.getBoolean("ShowPostCall", false);
      if (postcall) {
        if (isKnownContact) {
          Intent i = new Intent("com.torlevex.ucs.contactprofileactivity");
          i.putExtra("contactId", contactId);
          i.putExtra("contactName", contactName);
          i.putExtra("contactNumber", contactNumber);
          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
          startActivity(i);
        }
      }
    }
    photoView.setImageDrawable(null);
    contactPhoto = null;
    System.gc();
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // The preference is read on every event, so turning sensors off takes effect without
    // re-registering.
    boolean enabled = PrefsStore.getBoolean("sensors_enable_pref", false);
    if (!enabled) {
      return;
    }
    Sensor sensor = event.sensor;
    if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
      float x = event.values[0];
      float y = event.values[1];
      float z = event.values[2];
      // A reading counts as flat when x and y are both within ±3 m/s². Face down needs negative z
      // and a flat phone: lying face down, about (0, 0, -9.8), gives faceUp false. Tilted with z
      // at -2 and x at 9, faceUp keeps its previous value.
      boolean facingPair = (Math.abs(x) < 3) && (Math.abs(y) < 3);
      if (z >= 0) {
        faceUp = true;
      } else {
        if (z <= 0) {
          if (facingPair) {
            faceUp = false;
          }
        }
      }
      // flippedDown and flippedUp are set on the transition. flippedUp stays set until the
      // opposite transition; flippedDown is cleared after the checks below, so they act once per
      // turn face down.
      if (!faceUp) {
        // wasFaceUp starts false on each show, so a call that begins with the phone already face
        // down counts as a flip only after it has been face up once.
        if (wasFaceUp) {
          flippedDown = true;
          flippedUp = false;
        }
      }
      if (faceUp && (!wasFaceUp)) {
        flippedUp = true;
        flippedDown = false;
      }

      wasFaceUp = faceUp;
      enabled = PrefsStore.getBoolean("turn_to_mute_pref", false);
      if (enabled && callActive && flippedDown) {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ringerMuted = true;
      }
      enabled = PrefsStore.getBoolean("turn_to_reject_pref", false);
      if (enabled && callActive && flippedDown) {
        rejectHelper.declineCall(getApplicationContext());
        callScreenIdle = true;
      }
      // flippedUp stays set while the phone is face up, so with this preference every event in
      // that state turns the speaker off again.
      enabled = PrefsStore.getBoolean("turn_to_speaker_pref", false);
      if (enabled) {
        if (flippedDown) {
          audioManager.setSpeakerphoneOn(true);
          speakerphoneOn = true;
        }
        if (flippedUp) {
          audioManager.setSpeakerphoneOn(false);
          speakerphoneOn = false;
        }
      }
      flippedDown = false;
    }
  }

  @Override
  public void onStart(Intent intent, int startId) {
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        boolean show = bundle.getBoolean("show");
        if (show) {
          System.gc();
          callScreenIdle = false;
          // Per-call state is reset because the same service instance can handle more than one
          // show.
          contactName = null;
          contactNumber = null;
          ringerMuted = false;
          hasContactPhoto = false;
          cid = 9999;
          IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
          // PHONE_STATE changes are watched only when a headset is in use, either from the
          // isHeadsetOn preference or from a wired headset being plugged in now.
          Boolean isHeadsetOn = PrefsStore.getBoolean("isHeadsetOn", false);
          if (isHeadsetOn) {
            this.registerReceiver(this.phoneStateReceiver, filter);
          } else {
            Boolean plugged = audioManager.isWiredHeadsetOn();
            if (plugged) {
              this.registerReceiver(this.phoneStateReceiver, filter);
            }
          }
          keepOnIncoming = PrefsStore.getBoolean("KeepCallscreenOnIncoming", true);
          keepOnIncomingWorkaround = PrefsStore.getBoolean("KeepCallscreenOnIncomingWorkaround", true);
          contactName = null;
          contactNumber = null;
          contactNumber = bundle.getString("rec_number");
          if (contactNumber == null) {
            // Missing extras get fixed placeholder strings, so later equalsIgnoreCase and
            // formatNumber calls never see null.
            contactNumber = "Unknown";
          }
          contactId = bundle.getLong("rec_id", -1);
          contactName = bundle.getString("rec_name");
          if (contactName == null) {
            contactName = "Unknown Name";
          }
          if (contactId > -1) {
            if (contactName != null) {
              if (invertCallerNames) {
                NameFormatter formater = NameFormatter.getInstance();
                nameView.setText(formater.reorderName(contactName));
              } else {
                nameView.setText(contactName);
              }
            }
            isKnownContact = true;
            // Known callers try, in order: their own video, their photo, the default known video,
            // and finally the photo drawable if one was loaded. If nothing applies, photoView
            // keeps the default picture from onCreate.
            Boolean isHaveVideo = showVideoForContact(contactId);
            if (!isHaveVideo) {
              contactPhoto = loadContactPhoto(getContentResolver(), contactId);
              if (!hasContactPhoto) {
                Boolean playDefault = playDefaultVideo(true);
                if (playDefault) {
                  contactPhoto = null;
                } else {
                  if (contactPhoto != null) {
                    photoView.setImageDrawable(contactPhoto);
                  }
                }
              } else {
                if (contactPhoto != null) {
                  photoView.setImageDrawable(contactPhoto);
                }
              }
            }
            // cid changes only for known contacts, so unknown callers keep 9999 for per-contact
            // keys.
            cid = contactId;
          } else {
            Log.v("UCS_ICS", "Incoming unknown contact");
            nameView.setText(R.string.contact_unknown_caller_text);
            isKnownContact = false;
            // The number "555" skips the default unknown video and picture here; setupCallControls
            // handles that number for previews.
            if (contactNumber.equalsIgnoreCase("555")) {
            } else {
              boolean playingUnknown = playDefaultVideo(false);
              if (!playingUnknown) {
                photoView.setImageDrawable(getDefaultCallerPicture(false));
              }
            }
            applyVisibilityRules(false);
          }
          callPromptFrame.invalidate();
          boolean formatNumbers = PrefsStore.getBoolean("format_numbers", true);
          if (formatNumbers) {
            // formatNumber formats the number for the device locale.
            String formated = PhoneNumberUtils.formatNumber(contactNumber);
            numberView.setText(formated);
          } else {
            numberView.setText(contactNumber);
          }
          // A per-contact theme runs a second applyCallTheme. It starts again from the recorded
          // layout sizes, so the text-size offset is not applied twice, and the user colour
          // override is re-applied after it.
          Boolean contactTheme = PrefsStore.getBoolean(cid + "isThemed", false);
          if (contactTheme) {
            applyCallTheme(true);
            if (overrideThemeColor) {
              callTimerView.setTextColor(timeColor);
              nameView.setTextColor(nameColor);
              numberView.setTextColor(numberColor);
            }
          }
          faceUp = true;
          wasFaceUp = false;
          flippedDown = false;
          flippedUp = false;
          callActive = true;
          // accelerometer is null on devices without one, and then no flip gestures run.
          if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
          }
          originalRingerMode = audioManager.getRingerMode();
          previewMode = bundle.getBoolean("isPreview", false);
          if (previewMode) {
            setupCallControls();
            // setupCallControls can show the caller block again through applyVisibilityRules, so
            // smart-info hiding runs after it.
            if (isKnownContact && smartInfo && hasContactPhoto) {
              hideCallerBlock();
            }
          }
          if (!previewMode && isKnownContact && smartInfo && hasContactPhoto) {
            hideCallerBlock();
          }
          showWindow(windowShown);
          // The window must be focusable and hold focus for its key listener to receive key
          // events.
          callWindow.setFocusable(true);
          callWindow.setFocusableInTouchMode(true);
          callWindow.requestFocus();
        }
      }
    }
  }

  /**
   * Hides answer and centres the reject button alone. Rules 0 and 1 with anchor 0 clear LEFT_OF and
   * RIGHT_OF.
   */
  public void switchToHangupLayout() {
    answerButton.setVisibility(View.GONE);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rejectButton.getLayoutParams();
    params.addRule(14);
    params.addRule(15);
    params.addRule(1, 0);
    params.addRule(0, 0);
    rejectButton.setLayoutParams(params);
    rejectButton.setText(R.string.button_hangup_call);
    rejectButton.setGravity(Gravity.CENTER);
    rejectButton.requestLayout();
  }

  /**
   * Gives the HUD's reject, answer and SMS buttons their own listener pairs built with this
   * service; for previews, setupCallControls later replaces the SMS pair.
   */
  void setupHudButtons() {
    hudRejectButton.setOnClickListener(new InCallPrimaryProxyClickListener(this));

    hudRejectButton.setOnLongClickListener(new InCallPrimaryProxyLongClickListener(this));

    hudAnswerButton.setOnClickListener(new InCallSecondaryProxyClickListener(this));

    hudAnswerButton.setOnLongClickListener(new InCallSecondaryProxyLongClickListener(this));

    hudSmsButton.setOnClickListener(new InCallSwitchClickListener(this));

    hudSmsButton.setOnLongClickListener(new InCallSwitchLongClickListener(this));
  }

  /**
   * Turns hudAnswerButton into a second decline button, using the themed decline drawable or the
   * built-in one, and hides the SMS button.
   */
  void restoreHudDecline() {
    if (buttonType == 4) {
      if (ringTargetDrawable == null) {
        hudAnswerButton.setBackgroundResource(R.drawable.hud_button_decline);
      } else {
        hudAnswerButton.setBackgroundDrawable(ringTargetDrawable);
      }
      hudAnswerButton.setOnClickListener(new InCallFallbackClickListener(this));
      hudAnswerButton.setOnLongClickListener(new InCallFallbackLongClickListener(this));
      hudSmsButton.setVisibility(View.GONE);
    }
  }

  /**
   * Sets a 120 dp, full-width HUD with rounding: density 1.5 gives 180 px and 2.625 gives 315 px.
   * Rule 10 aligns it to the parent's top and rule 13 centres it. A value of 0, or any other
   * value, keeps the XML placement.
   */
  void applyHudPosition() {
    if (hudPosition == 0) {
    } else {
      if (hudPosition == 1) {
        RelativeLayout hudsuperlayout = (RelativeLayout) callWindow.findViewById(R.id.hud_layout);
        int pixels = (int) (120 * density + 0.5f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            -1, pixels);
        params.addRule(10);
        hudsuperlayout.setLayoutParams(params);
        hudsuperlayout.requestLayout();
      } else {
        if (hudPosition == 2) {
          RelativeLayout hudsuperlayout = (RelativeLayout) callWindow.findViewById(R.id.hud_layout);
          int pixels = (int) (120 * density + 0.5f);
          RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
              -1, pixels);
          params.addRule(13);
          hudsuperlayout.setLayoutParams(params);
          hudsuperlayout.requestLayout();
        }
      }
    }
  }

  @Override
  public void onRingRelease(View v, int whichHandle) {
  }

  /**
   * Sets the left tab to decline graphics, whatever invertSlidingTab says, and uses the themed
   * decline handle when one was loaded.
   */
  public void restoreSlidingTabDecline() {
    if (buttonType == 1) {
      slidingTab.setLeftTab(R.drawable.ic_jog_dial_decline, R.drawable.jog_tab_target_red, R.drawable.jog_tab_bar_left_decline, R.drawable.jog_tab_left_decline);
      if (ringTargetDrawable != null) {
        slidingTab.setLeftHandle(ringTargetDrawable);
      }
    }
  }

  /**
   * Puts the decline graphic on the answer side (top unless inverted), so both rotary ends now
   * decline.
   */
  public void restoreRotaryDecline() {
    if (buttonType == 2) {
      if (this.invertRotary) {
        if (ringTargetDrawable == null) {
          rotarySelector.setBottomBitmapResource(R.drawable.ic_jog_dial_decline);
        } else {
          rotarySelector.setBottomDrawable(ringTargetDrawable);
        }
      } else {
        if (ringTargetDrawable == null) {
          rotarySelector.setTopBitmapResource(R.drawable.ic_jog_dial_decline);
        } else {
          rotarySelector.setTopDrawable(ringTargetDrawable);
        }
      }
    }
  }

  /**
   * Leaves decline targets only at positions 0 and 2 (left and right) and clears the down and up
   * chevrons and targets. The built-in fallback is right_target, the drawable that reject (action
   * 1) uses.
   */
  public void resetRingPicker() {
    if (buttonType == 3) {
      if (ringTargetDrawable == null) {
        Drawable drawable = appContext.getResources().getDrawable(R.drawable.right_target);
        ringPicker.setTarget(0, drawable);
        ringPicker.setTarget(2, drawable);
      } else {
        ringPicker.setTarget(0, ringTargetDrawable);
        ringPicker.setTarget(2, ringTargetDrawable);
      }
      ringPicker.setChevron(1, null);
      ringPicker.setChevron(3, null);
      ringPicker.setTarget(1, null);
      ringPicker.setTarget(3, null);
    }
  }

  /**
   * When the screen is idle there is no call to answer, so the gesture long-clicks reject instead.
   */
  void handleAnswerAction() {
    if (this.callScreenIdle) {
      this.rejectButton.performLongClick();
    } else {
      answerButton.performLongClick();
    }
  }

  void handleRejectAction() {
    this.rejectButton.performLongClick();
  }

  /**
   * An SMS reply is sent only for a pending call, and reject always follows it.
   */
  void handleSmsAction() {
    if (this.callScreenIdle) {
      this.rejectButton.performLongClick();
    } else {
      replyWithSms();
      rejectButton.performLongClick();
    }
  }

  void handleMuteAction() {
    if (this.callScreenIdle) {
      this.rejectButton.performLongClick();
    } else {
      // ringerMuted lets onDestroy restore originalRingerMode.
      this.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
      this.ringerMuted = true;
    }
  }

  void replyWithSms() {
    // Without templates, the system SMS app opens with the configured text. Before API 17 this
    // uses the mms-sms VIEW intent, and from API 17 a SENDTO intent to an smsto: URI. With
    // templates, the app's own template screen gets the number, cid and known flag.
    Boolean templates = PrefsStore.getBoolean("sms_reject_ativate_templates", false);
    if (!templates) {
      if (android.os.Build.VERSION.SDK_INT < 17) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra("address", contactNumber);
        sendIntent.putExtra(
            "sms_body",
            PrefsStore.getString("default_oneshot_sms_text",
                                 this.getString(R.string.dialog_default_sms_dialog_text)));
        startActivity(sendIntent);
      } else {
        Uri uri = Uri.parse("smsto:" + contactNumber);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra("address", contactNumber);
        sendIntent.putExtra(
            "sms_body",
            PrefsStore.getString("default_oneshot_sms_text",
                                 this.getString(R.string.dialog_default_sms_dialog_text)));
        startActivity(sendIntent);
      }
    } else {
      Intent i = new Intent("com.torlevex.ucs.sendtemplate");
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i.putExtra("number", contactNumber);
      i.putExtra("cid", cid);
      i.putExtra("isKnownContact", isKnownContact);
      startActivity(i);
    }
  }

  public void showCallerBlock() {
    cidBackground.setVisibility(View.VISIBLE);
    nameView.setVisibility(View.VISIBLE);
    numberView.setVisibility(View.VISIBLE);
    // Only plain buttons become visible again; other styles keep the standard buttons gone.
    if (buttonType == 0) {
      buttonBackground.setVisibility(View.VISIBLE);
      rejectButton.setVisibility(View.VISIBLE);
      answerButton.setVisibility(View.VISIBLE);
    }
  }

  public void hideCallerBlock() {
    // The HUD keeps its own labels, so the caller block is hidden only for the other styles.
    if (buttonType != 4) {
      cidBackground.setVisibility(View.GONE);
      nameView.setVisibility(View.GONE);
      numberView.setVisibility(View.GONE);
    }
  }
}
