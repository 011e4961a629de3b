/*
 * Shows an incoming SMS in a full-screen overlay that can appear over the lockscreen and turn the
 * screen on. onCreate reads the message and its flags from intent extras and options from default
 * SharedPreferences, binds views and listeners, and renders through showSms. It then calls
 * applyTheme, applyHideOptions and applyCustomColors in that order, so user colours override theme
 * colours and hide options clear theme images and texts. Next and previous re-query the SMS
 * content provider, either the inbox or one conversation thread, move smsIndex and render the row
 * again through showSms. Swipes are mapped to long clicks on the buttons through stored action
 * codes, and onStop relaunches the activity until a back press clears finishOnStop.
 */
package com.torlevex.ucs.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.PhoneLookupResult;
import com.torlevex.ucs.ui.LayoutThemer;
import com.torlevex.ucs.ui.NameFormatter;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/*

This class is opened to display an incoming message. It appears on top of the lockscreen, if so enabled.
 User options like colors, fonts and lookscreen override configuration, are applied in this class.
Additionally Theme related formatting and options are applied.

*/


public class UltimateSmsActivity extends Activity {

	/**
	 * Tag for the verbose log line written when onNewIntent receives a message position.
	 */
	private static String logTag                                             = "UCS_USA";
	SharedPreferences prefs     = null;
	private SharedPreferences.Editor 	prefsEditor = null;
	/**
	 * Sender address from the "address" extra, passed to showSms for the contact lookup.
	 */
	String address                                                           = null;
	String messages                                                          = null;
	/**
	 * Holds the raw date column, a millisecond string, until next or previous formats it into a
	 * locale date string in place.
	 */
	String whenText;
	/**
	 * Overwritten by every render: the looked-up contact name, the raw address when no contact
	 * matches, or the "you answered" text for sent messages.
	 */
	private String contactName                                               = "unknown";
	/**
	 * Number dialled by callNumber; it comes from the "sms_callback" extra or, after next or
	 * previous, from the row's address column.
	 */
	private String phoneNumber                                               = "";
	/**
	 * Colour for the sender and time views; used only when overrideThemeColor is set.
	 */
	int contactColor;
	int smsColor;
	
	FrameLayout frame;
	TextView messageText;
	TextView fromText;
	TextView whenView;
	TextView statusView;
	ImageView photoView;
	Button dismissButton;
	Button smsButton;
	Button callbackButton;
	Button nextButton;
	Button previousButton;
	Button privacyDismissButton;
	Button privacyShowButton;
	ImageView buttonBackground;
	
	/**
	 * Cache reassigned by defaultContactPhoto and by the default-picture paths of contactPhoto.
	 */
	public BitmapDrawable defaultPhoto;
		
	Context context;
	
	RelativeLayout buttonBlock;
	RelativeLayout privacyBlock;
	private Typeface themeTypeface                                           = null;

	/**
	 * Cursor position of the shown message, not a provider _id. The "sms_id" extra sets it; next
	 * clamps it to count-1 and previous clamps it to the range 0 to count-1.
	 */
	private int smsIndex                                        = 0;
	/**
	 * Runs hideRunnable 3000 ms after onCreate starts.
	 */
	private Handler handler                                     = new Handler();
	private Runnable hideRunnable = new UltimateSmsResetFlagRunnable(this);
	/**
	 * While true, onStop relaunches this activity; onBackPressed sets it to false so a back press
	 * really leaves.
	 */
	public boolean finishOnStop                                              =  true;

	private float touchDownX;
	private float touchDownY;
	/**
	 * System touch slop in pixels; onTouchEvent multiplies it by 5 to detect movement and by 10 to
	 * fire a swipe action.
	 */
	private int   touchSlop;

	/**
	 * Compared with the CRC32 of the first signing certificate in checkSignature.
	 */
	private static int signatureChecksum                                     = 1950582157;

	/**
	 * Set by showSms before contactPhoto runs, because it picks which default picture file
	 * contactPhoto falls back to.
	 */
	boolean isKnownContact                                    		         = false;
	/**
	 * Set to the looked-up contact id only when showSms finds a match; otherwise it keeps its last
	 * value.
	 */
	long contactId                                                           = 9999L;
	BitmapDrawable outgoingPhoto;
	/**
	 * When true, next and previous add the stored "ucs_sms_tdrift" offset in milliseconds to each
	 * message date.
	 */
	boolean timeDriftEnabled							                     = false;
	boolean privacyOnText                                                    = false;
	boolean privacyOnContact                                                 = false;
	boolean overrideThemeColor                                               = false;
	/* threaded mode says the sms is part of a thread of all messages sv this contact*/
	boolean threadedMode                                                     = false;
	long threadId                                                            = -1;
	/**
	 * Drives the unread marker: showSms hides statusView when true and shows it when false.
	 */
	boolean isRead                                                           = true;
	/**
	 * Static, so the value read in onCreate is shared by every instance; showSms reorders the name
	 * through NameFormatter when it is set.
	 */
	public static boolean invertCallerNames                                  = false;

	/**
	 * Filled from the display metrics in onCreate before applyTheme, which divides text sizes by
	 * scaledDensity to turn pixels back into sp.
	 */
	float density;
	float scaledDensity;
	/**
	 * Title colour taken from the theme, or null when the theme has none; showSms then falls back
	 * to white.
	 */
	private Integer themeTitleColor = null;
		
	/**
	 * Assigned in onCreate just before the first showSms, which uses it for the contact lookup;
	 * onNewIntent depends on that earlier assignment.
	 */
	private ContactManager contactRepository;	
	
	/**
	 * Uses three preferences: "ccid" marks a passed check, "ccif" a failed one, and "ccic" counts
	 * mismatches. A mismatch only raises the counter and still returns true; false comes back only
	 * once "ccif" is set. Trace: the counter starts at 0, each mismatch raises it by one, and the
	 * call that reads 12 (more than 11) stores "ccif" and returns false. A missing package info is
	 * swallowed, and the result stays true.
	 */
	final boolean checkSignature(Context context) {

		boolean ok = true;
		try {

			if(prefs.getBoolean("ccid",false)) {

				ok= true;

			} else {

				if(prefs.getBoolean("ccif",false)) {

					ok=false;

				} else {

					Integer counter = prefs.getInt("ccic",0);
					if(counter > 11) {

						prefsEditor.putBoolean("ccif",true);
						prefsEditor.commit();
						ok= false;

					} else {

						PackageManager pm = context.getPackageManager();
						PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
						// Only the first signature is hashed; the int constant is widened to long
						// for the comparison with getValue.
						Signature s = pi.signatures[0];
						byte[] b = s.toByteArray();
						Checksum chch = new CRC32();
						chch.update(b, 0, b.length);
						if (signatureChecksum == chch.getValue()) {

							prefsEditor.putBoolean("ccid", true);
							prefsEditor.commit();
						} else {

							counter = counter + 1;
							prefsEditor.putInt("ccic", counter);
							prefsEditor.commit();
						}
					}
				}
			}
		} catch(PackageManager.NameNotFoundException e) {}

		return ok;
	}	

	/**
	 * Looks a drawable up by name inside another package's Resources. A null Resources, an unknown
	 * name (id 0) or a failed load leaves the target as it is. Mode 1 on an ImageView replaces its
	 * image; every other case replaces its background.
	 */
	public static void applyDrawableResource(Resources resources,
			String remotePackageName, String resourceName, View target,
			int mode) {
		
		
		if (resources != null) {
			
			int drawableId = resources.getIdentifier(resourceName, "drawable",
					remotePackageName);
			
			if (drawableId != 0) {
				
				Drawable drawable = null;
				
				try {
					
					drawable = resources.getDrawable(drawableId);
					
				} catch (NotFoundException e) {
					
					return;
				}
				
				/*
				 * mode: 0 = set as background 1 = set as image
				 */
				
				if (mode == 1 && target instanceof ImageView) {

					Drawable d = ((ImageView) target).getDrawable();

					if (d != null) {

						// Detaches the outgoing drawable from the view before the new one is set.
						d.setCallback(null);

					}

					((ImageView) target).setImageDrawable(drawable);
					
				} else {

					Drawable d = target.getBackground();

					if (d != null) {

						d.setCallback(null);

					}
					
					target.setBackgroundDrawable(drawable);
				}
			}
		}
	}

	/**
	 * Returns android.R.attr.cacheColorHint as a sentinel when the resources are null, the name is
	 * unknown or the lookup fails; applyTheme compares results against this value to tell that a
	 * colour is missing.
	 */
	public static int readColorResource(Resources resources,
			String remotePackageName, String resourceName) {

		int color = android.R.attr.cacheColorHint;

		if (resources != null) {

			int colorId = resources.getIdentifier(resourceName, "color",
					remotePackageName);

			if (colorId != 0) {

				try {

					color = resources.getColor(colorId);

				} catch (NotFoundException e) {

					color = android.R.attr.cacheColorHint;
				}
			}
		}

		return color;
	}	

	/**
	 * Same lookup for integer resources, with Gravity.CENTER as the fallback; applyTheme uses it
	 * for button gravity.
	 */
	public static int readIntegerResource(Resources resources,
			String remotePackageName, String resourceName) {

		int value = Gravity.CENTER;

		if (resources != null) {

			int colorId = resources.getIdentifier(resourceName, "integer",
					remotePackageName);

			if (colorId != 0) {

				try {

					value = resources.getInteger(colorId);

				} catch (NotFoundException e) {

					value = Gravity.CENTER;
				}
			}
		}

		return value;
	}	
	
	/**
	 * Returns -1 when the integer is missing, so callers test for a value of 0 or more; 0 counts
	 * as a real size.
	 */
	public static int readIntegerResourceOrMinusOne(Resources resources,
			String remotePackageName, String resourceName) {
		int value = -1;

		if (resources != null) {

			int colorId = resources.getIdentifier(resourceName, "integer",
					remotePackageName);

			if (colorId != 0) {

				try {

					value = resources.getInteger(colorId);

				} catch (NotFoundException e) {

					value = -1;
				}
			}
		}

		return value;
	}	


/**
 * Has no effect unless override_sms_theme_color is set; onCreate calls it after applyTheme so the
 * user colours replace theme colours.
 */
private void applyCustomColors() {

	 if ( overrideThemeColor ) {

		 messageText.setTextColor( smsColor );
		 fromText.setTextColor( contactColor );
		 whenView.setTextColor( contactColor );
	 }
}
	
	/**
	 * Fires the long-click listener that bindButtonListeners set on the reply button; swipe action
	 * "2" uses it.
	 */
	private void longClickSmsButton() {

		smsButton.performLongClick();
	}
	
private void longClickDismissButton() {
	
	dismissButton.performLongClick();	
}

	/**
	 * Shows the normal button block and hides the privacy block. onCreate calls showPrivacyBlock
	 * only after this, so the privacy block wins when text privacy is on.
	 */
	final void bindButtonListeners() {
		
		buttonBlock.setVisibility(RelativeLayout.VISIBLE);	
		
		privacyBlock.setVisibility(RelativeLayout.GONE);
		
		dismissButton.setOnClickListener(new SmsConfirmClick(this));
		dismissButton.setOnLongClickListener(new SmsConfirmLongClick(this));
		
		smsButton.setOnClickListener(new SmsComposeClick(this));
		smsButton.setOnLongClickListener(new SmsComposeLongClick(this));
		
		nextButton.setOnClickListener(new SmsNextClick(this));
		nextButton.setOnLongClickListener(new SmsNextLongClick(this));
		
		previousButton.setOnClickListener(new SmsPreviousClick(this));
		previousButton.setOnLongClickListener(new SmsPreviousLongClick(this));
		
		privacyDismissButton.setOnClickListener(new UltimateSmsClickListener(this));
		privacyDismissButton.setOnLongClickListener(new UltimateSmsLongClickListener(this));
		
		privacyShowButton.setOnClickListener(new SmsShowClick(this));
		privacyShowButton.setOnLongClickListener(new SmsShowLongClick(this));
		
		callbackButton.setOnClickListener(new SmsCallBackClick(this));
		callbackButton.setOnLongClickListener(new SmsCallBackLongClick(this));
	}
	
	private void showPrivacyBlock() {
		
		privacyBlock.setVisibility(RelativeLayout.VISIBLE);
		buttonBlock.setVisibility(RelativeLayout.GONE);
			
	}	
	
	/**
	 * Prefers a user-supplied picture in the app files directory and falls back to the bundled
	 * default caller picture. showSms uses it when the contact is private.
	 */
	private  BitmapDrawable defaultContactPhoto() {
		
		String filename = new String("/_CID_DEFAULTPRIVATE.jpg");
		
		String fname = new String(getApplicationContext().getFilesDir().toString()+filename);
		File newf = new File(fname);														 
		if (newf.exists()) {				

			defaultPhoto = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString()+filename));
			
		} else {
			
			defaultPhoto = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),  R.drawable.default_caller_pic));
		}
		
		return defaultPhoto;		
	}
	
	/**
	 * ACTION_CALL dials straight away and needs the CALL_PHONE permission; the number is whatever
	 * phoneNumber holds at that moment.
	 */
	final void callNumber() {

		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + phoneNumber));
		startActivity(callIntent);
	}

	final void openReplyMenu() {

		PrefsStore.openMarketPage(this);
	}

	/**
	 * Precedence runs like this: a "<id>isFB" preference picks _CID_F_<id>.jpg, then a "<id>isHD"
	 * preference picks a stored path, then default_photo_pref (true by default) forces a default
	 * picture, and only after those comes the contact's own photo. Keys are built by
	 * concatenation, so id 42 reads "42isFB", "42isHD" and "42pic", and unknown senders pass 0 and
	 * read "0isFB". Each fallback tries a file in the files directory first and then the bundled
	 * picture.
	 */
	public BitmapDrawable contactPhoto(ContentResolver c, long contactId) {
		
		Uri photoUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);

		InputStream photoDataStream = null;
		
		// API 14 and above offers the overload that can return the high-resolution photo.
		if(android.os.Build.VERSION.SDK_INT > 13) {
			
			photoDataStream = ContactsContract.Contacts
					.openContactPhotoInputStream(c, photoUri, true);
		} else {
			
			photoDataStream = ContactsContract.Contacts
					.openContactPhotoInputStream(c, photoUri);
		}
		
		String filename;
		
		// Known and unknown senders get separate default picture files.
		if(this.isKnownContact) {
			
			filename = new String("/_CID_DEFAULT.jpg");
		} else {
			
			filename = new String("/_CID_DEFAULT_UNKNOWN.jpg");
		}

		BitmapDrawable photo = null;

		if(prefs.getBoolean(contactId+"isFB",false)) {

			String fileNameF = new String(getApplicationContext().getFilesDir().toString()+"/_CID_F_"
					+contactId+".jpg");
			File newFileF = new File(fileNameF);
			if (newFileF.exists()) {

				photo = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString()+"/_CID_F_"
						+contactId+".jpg"));
			} else {

				String fname = new String(getApplicationContext().getFilesDir().toString()+filename);
				File newf = new File(fname);
				if (newf.exists()) {

					photo = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir()+filename));
				} else {

					photo = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
							getResources(), R.drawable.default_caller_pic));
				}
			}
		}  else if(prefs.getBoolean(contactId+"isHD",false)) {

			String fileName = new String(getApplicationContext().getFilesDir().toString()+"/_CID_"
					+contactId+".jpg");
			File newFile = new File(fileName);
			// The existence test is on _CID_<id>.jpg, while the picture is loaded from the path
			// stored under "<id>pic".
			if (newFile.exists()) {

				photo = (BitmapDrawable) Drawable.createFromPath(prefs.getString(contactId+"pic",null));

			} else {

				String fname = new String(getApplicationContext().getFilesDir().toString() + filename);
				File newf = new File(fname);
				if (newf.exists()) {

					photo = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + filename));
				} else {

					photo = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
							getResources(), R.drawable.default_caller_pic));
				}
			}

		} else {

			if(prefs.getBoolean("default_photo_pref",true)==true) {
			/*Always show a default pic regardless of availability*/

			String fname = new String(getApplicationContext().getFilesDir().toString() + filename);
			File newf = new File(fname);
			if (newf.exists()) {

				defaultPhoto = (BitmapDrawable) Drawable
						.createFromPath(new String(getApplicationContext().getFilesDir().toString()
								+ filename));

			} else {

				defaultPhoto = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
						getResources(), R.drawable.default_caller_pic));
			}

			photo = defaultPhoto;

		} else {

				if (photoDataStream != null) {

					photo = new BitmapDrawable(photoDataStream);

				} else {

					String fname = new String(
							getApplicationContext().getFilesDir().toString()
									+ filename);
					File newf = new File(fname);
					if (newf.exists()) {

						defaultPhoto = (BitmapDrawable) Drawable
								.createFromPath(new String(
										getApplicationContext().getFilesDir()
												.toString() + filename));

					} else {

						defaultPhoto = new BitmapDrawable(getResources(),
								BitmapFactory.decodeResource(getResources(),
										R.drawable.default_caller_pic));
					}

					photo = defaultPhoto;
				}
			}
		}
		
		// The photo stream is opened before the branches and closed here on every path, including
		// those that never read it.
		ContactUtils.closeQuietly(photoDataStream);

		return photo;
	}	

	/**
	 * Re-queries on each call, so new messages are picked up. Inbox columns give address at 2,
	 * date at 4, body at 5 and read at 6; threaded queries add type at 6 and move read to 7. The
	 * index only grows and is clamped at the end: with 5 rows and index 4, it becomes 5 and is
	 * clamped back to 4, so the last message is shown again.
	 */
	public void showNextSms() {


		Cursor cur = null;
		if (!threadedMode) {
			Uri uri = Uri.parse("content://sms/inbox");
			ContentResolver cr = context.getContentResolver();
			cur = cr.query(uri, new String[]{"_id", "thread_id", "address", "person", "date", "body", "read"}, null, null, null);

		} else {

			Uri uri = Uri.parse("content://sms/conversations/" + threadId);
			ContentResolver cr = context.getContentResolver();
			cur = cr.query(uri, new String[]{"_id", "thread_id", "address", "person", "date", "body", "type", "read"}, null, null, null);
		}

		smsIndex++;

		if (smsIndex >= cur.getCount()) {

			smsIndex = cur.getCount() - 1;
		}


				cur.moveToPosition(smsIndex);

				contactName = cur.getString(2);
				// The address column doubles as the callback number for callNumber.
				phoneNumber = contactName;
				messages = cur.getString(5);
				whenText = cur.getString(4);

				boolean isSent = false;
				if (threadedMode) {
					String type = cur.getString(6);
					if (type != null) {
						// Type "2" is the provider's sent-message type, which showSms renders as
						// the user's own reply.
						boolean msgType = type.equalsIgnoreCase("2");
						if (msgType) {
							isSent = true;
						}
					} else {

						isSent = false;
					}

					String returnValue = cur.getString(7);
					if (returnValue != null) {
						// Read "0" means unread; a missing value is treated as unread too.
						if (returnValue.equals("0")) {
							isRead = false;
						} else {
							isRead = true;
						}
					} else {
						isRead = false;
					}

				} else {


					isSent = false;

				}

				if (!threadedMode) {
					String returnValue = cur.getString(6);
					if (returnValue != null) {
						if (returnValue.equals("0")) {
							isRead = false;
						} else {
							isRead = true;
						}
					} else {
						isRead = false;
					}
				}

				cur.close();

				// The date column is epoch milliseconds; parsing throws if it is not numeric.
				long when = Long.valueOf(whenText);

				if (timeDriftEnabled) {

					long drift = prefs.getLong(
							"ucs_sms_tdrift", 0L);
					when = when + drift;
				}

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(when);
				whenText = new Date(when).toLocaleString();

				showSms(contactName, messages, whenText, privacyOnText,
						privacyOnContact, isSent);
	}

	/**
	 * Loads "themeFont.ttf" from the theme package's assets. On failure themeTypeface keeps its
	 * old value, null at first, and applyTheme then skips the font.
	 */
	public void loadThemeFont(Resources remoteResources) {
		
		if(remoteResources!=null) {
		
			try {

				themeTypeface = Typeface.createFromAsset(remoteResources.getAssets(),"themeFont.ttf");

			} catch(RuntimeException ex) {
			}
		}	
	}	
		
	/**
	 * Action codes stored in the swipe preferences: "0" does nothing, "1" long-clicks dismiss, "2"
	 * long-clicks reply, "3" long-clicks next and "4" long-clicks previous. Any other code is
	 * ignored.
	 */
	void performSwipeAction(String swipeAction) {
		
		if(swipeAction.equalsIgnoreCase("0")) {
			
			/*do nothing*/
		} else {
			
			if(swipeAction.equalsIgnoreCase("1")) {
				
				this.longClickDismissButton();
			} else {
				
				if(swipeAction.equalsIgnoreCase("2")) {
					
					this.longClickSmsButton();
				} else {
					
					if(swipeAction.equalsIgnoreCase("3")) {
						
						nextButton.performLongClick();
					} else {
						
						if(swipeAction.equalsIgnoreCase("4")) {
							
							previousButton.performLongClick();
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because onStop launches from the application context.
	 * FLAG_ACTIVITY_NO_USER_ACTION stops the launch from counting as a user leaving the current
	 * activity.
	 */
	public static void launch(Context context) {
		
		Intent intent = new Intent(context, UltimateSmsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}	
	
	/**
	 * Scans the whole inbox for the first unread row whose address matches exactly and whose body
	 * starts with the given text. It marks that one row read by _id and stops.
	 */
	void markSmsRead(Context c, String address, String body) {
		
		String SMS_READ_COLUMN = "read";

		Uri STATUS_URI = Uri.parse("content://sms/inbox");
		Cursor cursor = c.getContentResolver().query(STATUS_URI, null,
				null, null, null);
		try {

			while (cursor.moveToNext()) {

				String address1 = cursor.getString(cursor.getColumnIndex("address"));
				int read = cursor.getInt(cursor.getColumnIndex("read"));
				String body1 = cursor.getString(cursor.getColumnIndex("body"));

				if (address1.equals(address) && read == 0) {

					if (body1.startsWith(body)) {

						String idStr = cursor.getString(cursor.getColumnIndex("_id"));
						ContentValues values = null;
						values = new ContentValues();
						values.put(SMS_READ_COLUMN, true);

						ContentResolver contentResolver = c
								.getContentResolver();
						contentResolver.update(STATUS_URI, values, "_id="
								+ idStr, null);
						break;
					}
				}
			}

			if (!cursor.isClosed()) {

				cursor.close();
			}

		} catch (Exception ex) {

			ex.printStackTrace();

			if (!cursor.isClosed()) {

				cursor.close();
			}
		}
	}	
	
/**
 * Private text replaces the body with a placeholder. A private contact shows a placeholder name
 * and the default private picture and skips the lookup; the name, colour and unread-marker steps
 * sit in the non-private branch only. When myselfFrom is true the message is rendered as a sent
 * reply, with the outgoing picture, the "you answered" label and an orange title.
 */
public void showSms(String from, String sms, String when, boolean isPrivateText,
		boolean isPrivateContact, boolean myselfFrom) {

	whenView.setText(when);

	if(isPrivateText) {

		messageText.setText(R.string.sms_private_text);
	} else {

		messageText.setText(sms);
	}
	
	if (isPrivateContact == true) {


		fromText.setText(R.string.sms_private_contact);
		photoView.setImageDrawable(this.defaultContactPhoto());

	} else {


		PhoneLookupResult rv = contactRepository.lookupPhoneDetails(from, this);
		if (rv != null) {

			contactName = rv.name;

			// Must be set before contactPhoto runs, because it chooses the default picture file.
			this.isKnownContact = true;

			if(!myselfFrom) {

			photoView.setImageDrawable(this.contactPhoto(getContentResolver(),
					rv.id));
			} else {

				photoView.setImageDrawable(outgoingPhoto());
			}

			contactId = rv.id;

		} else {

			contactName = from;

			this.isKnownContact = false;

			if (!myselfFrom) {

				// Unknown senders go through contactPhoto with id 0, so they get the
				// unknown-sender default unless the "0..." preferences say otherwise.
				photoView.setImageDrawable(this.contactPhoto(getContentResolver(), 0L));
			} else {

				photoView.setImageDrawable(outgoingPhoto());
			}
		}


	if(myselfFrom) {

		contactName = getResources().getString(R.string.sms_you_answered);
		fromText.setText(contactName);
	}

	if (!myselfFrom) {

		if(UltimateSmsActivity.invertCallerNames) {


			NameFormatter formatter = NameFormatter.getInstance();
			String formatted = formatter.reorderName(contactName);
			fromText.setText(formatted);

		} else {

			fromText.setText(contactName);
		}

		// The theme title colour is applied first, and applyCustomColors then replaces it when the
		// user override is on.
		fromText.setTextColor( themeTitleColor != null ? themeTitleColor : getResources().getColor( R.color.white ) );
		this.applyCustomColors();

		} else {

			fromText.setTextColor( getResources().getColor( R.color.holo_orange_light ) );
		}

	if(isRead) {
		statusView.setVisibility(View.INVISIBLE);	
	} else {
		statusView.setVisibility(View.VISIBLE);
	}
	}
}

	/**
	 * Same query and row decoding as showNextSms, but it steps back and clamps at both ends: index
	 * 0 becomes -1 and is clamped to 0, so the first message stays shown.
	 */
	public void showPreviousSms() {


		Cursor cur = null;
		if (!threadedMode) {
			Uri uri = Uri.parse("content://sms/inbox");
			ContentResolver cr = context.getContentResolver();
			cur = cr.query(uri, new String[]{"_id", "thread_id", "address", "person", "date", "body", "read"}, null, null, null);

		} else {

			Uri uri = Uri.parse("content://sms/conversations/" + threadId);
			ContentResolver cr = context.getContentResolver();
			cur = cr.query(uri, new String[]{"_id", "thread_id", "address", "person", "date", "body", "type", "read"}, null, null, null);
		}

		smsIndex--;

		if(smsIndex>=cur.getCount()) smsIndex = cur.getCount() -1;
		if(smsIndex<0) smsIndex =0;


		cur.moveToPosition(smsIndex);
		contactName = cur.getString(2);
		phoneNumber = contactName;
		messages = cur.getString(5);
		whenText = cur.getString(4);

		boolean isSent = false;
		if (threadedMode) {
			String type = cur.getString(6);
			if (type != null) {
				boolean msgType = type.equalsIgnoreCase("2");
				if (msgType) {
					isSent = true;
				}
			} else {

				isSent = false;
			}

			String returnValue = cur.getString(7);
			if (returnValue != null) {
				if (returnValue.equals("0")) {
					isRead = false;
				} else {
					isRead = true;
				}
			} else {
				isRead = false;
			}

		} else {


			isSent = false;

		}

		if (!threadedMode) {
			String returnValue = cur.getString(6);
			if (returnValue != null) {
				if (returnValue.equals("0")) {
					isRead = false;
				} else {
					isRead = true;
				}
			} else {
				isRead = false;
			}
		}

		cur.close();

		long when = Long.valueOf(whenText);

		if (timeDriftEnabled) {

			long drift = prefs.getLong(
					"ucs_sms_tdrift", 0L);
			when = when + drift;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(when);
		whenText = new Date(when).toLocaleString();

		showSms(contactName, messages, whenText, privacyOnText,
				privacyOnContact, isSent);
	}
	
/**
 * Loads the Resources of the theme package named in preferences and applies its backgrounds,
 * colours, sizes, gravity, font and button images. If that package is not installed, the
 * preferences are reset to the default theme and only the user size offset is applied.
 * scaledDensity must be set before this runs.
 */
@SuppressLint("NewApi")
public void applyTheme() {
	
	// User text size offset in sp, stored as a string; for example "2" makes the message text 2 sp
	// larger.
	float SMSTextSizeDifference = Float.valueOf(
			PrefsStore.getString(
					"sms_text_size","0"));
	LayoutThemer layoutThemer = LayoutThemer.getInstance();
	String remotePackage = PrefsStore.getString(
			"ucs_current_theme_package_sms",
			"com.ucs.theme.DEFAULT");
	PackageManager pm = getPackageManager();
			
	Resources remoteResources = null;

	try {
		remoteResources = pm.getResourcesForApplication(remotePackage);
		
	} catch (NameNotFoundException e) {
		
		PrefsStore.putString("ucs_current_theme_package_sms","com.ucs.theme.DEFAULT");
		PrefsStore.putString("ucs_current_theme_sms","DEFAULT");
	}
	
	if(remoteResources!=null) {
	
		
	UltimateSmsActivity.applyDrawableResource(remoteResources,
				remotePackage, "sms_btn_background", buttonBackground, 0);
	UltimateSmsActivity.applyDrawableResource(remoteResources,
				remotePackage, "sms_background", messageText,
				0);

		@SuppressWarnings("deprecation")
		int color = UltimateSmsActivity.readColorResource(remoteResources,
				remotePackage, "sms_titletext_color");
		@SuppressWarnings("deprecation")
		int color1 = UltimateSmsActivity.readColorResource(remoteResources,
				remotePackage, "sms_text_color");
		@SuppressWarnings("deprecation")
		int color2 = UltimateSmsActivity.readColorResource(remoteResources,
				remotePackage, "sms_text_dismiss");
		@SuppressWarnings("deprecation")
		int color3 = UltimateSmsActivity.readColorResource(remoteResources,
				remotePackage, "sms_text_reply");

		// Each colour is applied only when it is not the missing-colour sentinel. The title colour
		// is also kept in themeTitleColor so later showSms calls reuse it.
		if (color != android.R.attr.cacheColorHint) {

			themeTitleColor = color;
			fromText.setTextColor(color);
			whenView.setTextColor(color);
		}

		if (color1 != android.R.attr.cacheColorHint) {

			messageText.setTextColor(color1);
		}

		if (color2 != android.R.attr.cacheColorHint) {

			dismissButton.setTextColor(color2);
		}

		if (color3 != android.R.attr.cacheColorHint) {

			smsButton.setTextColor(color3);
		}

		int size = UltimateSmsActivity.readIntegerResourceOrMinusOne(
				remoteResources, remotePackage, "sms_titletext_size");

		if (size >= 0) {

			fromText.setTextSize(size);
			whenView.setTextSize(size);
		}

		size = UltimateSmsActivity.readIntegerResourceOrMinusOne(
				remoteResources, remotePackage, "sms_text_size");

		if (size >= 0) {

			messageText.setTextSize(SMSTextSizeDifference + size);

		} else {

			// Without a theme size, the current size is converted from pixels to sp before the
			// offset is added. Example: 32 px at scaledDensity 2 gives 16 sp, and an offset of 2
			// gives 18 sp.
			messageText.setTextSize(SMSTextSizeDifference + messageText
					.getTextSize() / scaledDensity);
		}

		size = UltimateSmsActivity.readIntegerResourceOrMinusOne(
				remoteResources, remotePackage, "sms_dismiss_text_size");

		if (size >= 0) {

			dismissButton.setTextSize(size);
		}

		size = UltimateSmsActivity.readIntegerResourceOrMinusOne(
				remoteResources, remotePackage, "sms_reply_text_size");

		if (size >= 0) {

			smsButton.setTextSize(size);
		}

		this.loadThemeFont(remoteResources);

		// Missing gravity values default to Gravity.CENTER.
		int gravity = UltimateSmsActivity.readIntegerResource(
				remoteResources, remotePackage, "accept_gravity");
		int gravity1 = UltimateSmsActivity.readIntegerResource(
				remoteResources, remotePackage, "dismiss_gravity");
		dismissButton.setGravity(gravity);
		smsButton.setGravity(gravity1);

		if (themeTypeface != null) {

			dismissButton.setTypeface(themeTypeface);
			smsButton.setTypeface(themeTypeface);
			messageText.setTypeface(themeTypeface);
			fromText.setTypeface(themeTypeface);
			whenView.setTypeface(themeTypeface);
		}
		
		// Button images are looked up as sms_button_1 to sms_button_5, in the order previous,
		// dismiss, callback, reply, next.
		layoutThemer.setBackground(remoteResources,
				remotePackage, "sms_button_1",
				previousButton, 0);
		
		layoutThemer.setBackground(remoteResources,
				remotePackage, "sms_button_2",
				dismissButton, 0);
		
		layoutThemer.setBackground(remoteResources,
				remotePackage, "sms_button_3",
				callbackButton, 0);
		
		layoutThemer.setBackground(remoteResources,
				remotePackage, "sms_button_4",
				smsButton, 0);
		
		layoutThemer.setBackground(remoteResources,
				remotePackage, "sms_button_5",
				nextButton, 0);
		
	
	} else {
		
		// Without a theme only a positive offset changes the size; zero or negative offsets leave
		// the text as laid out.
		if (SMSTextSizeDifference > 0) {
			
			messageText.setTextSize(SMSTextSizeDifference + messageText
					.getTextSize() / scaledDensity);
		}
	}
}
	
	/**
	 * Hiding the whole button block takes precedence, and the other hide options are not applied
	 * then. onCreate calls this after applyTheme so the theme does not restore the cleared images
	 * and texts.
	 */
	public void applyHideOptions() {
		
		if( prefs.getBoolean("sms_hide_button_block", false) == true ) {
			
			((LinearLayout) this.findViewById(R.id.sms_hud_linear_layout)).setVisibility(View.GONE);
		} else {
			
			if( prefs.getBoolean("sms_hide_button_background", false) == true ) {
				
				buttonBackground.setVisibility(View.GONE);	
			}
			
			if( prefs.getBoolean("sms_hide_button_images", false) == true ) {
				
					smsButton.setBackgroundDrawable(null);   
					dismissButton.setBackgroundDrawable(null);
					callbackButton.setBackgroundDrawable(null);
					nextButton.setBackgroundDrawable(null);
					previousButton.setBackgroundDrawable(null);	
			}
			
			if( prefs.getBoolean("sms_hide_button_text", false) == true ) {
				
					smsButton.setText("");   
					dismissButton.setText("");
					callbackButton.setText("");
					nextButton.setText("");
					previousButton.setText("");	
			}
			
			if( prefs.getBoolean("sms_hide_text_background", false) == true ) {
				
					messageText.setBackgroundDrawable(null);   
					fromText.setBackgroundDrawable(null);
					whenView.setBackgroundDrawable(null);	

			}
		}	
	}	

	
	/**
	 * Picture for messages the user sent: a custom _CID_DEFAULT_SMS_OUT.jpg in the files directory
	 * if present, otherwise the bundled default caller picture. The result is also kept in the
	 * outgoingPhoto field.
	 */
	BitmapDrawable outgoingPhoto() {
	
	String filename = new String("/_CID_DEFAULT_SMS_OUT.jpg");

	String fname = new String(getApplicationContext().getFilesDir().toString()+filename);
	File newf = new File(fname);
	if (newf.exists()) {
		
		outgoingPhoto = (BitmapDrawable) Drawable
				.createFromPath(new String(getApplicationContext().getFilesDir().toString()+filename));
		
	} else {
	
	outgoingPhoto = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),  R.drawable.default_caller_pic));
	}
	
	return outgoingPhoto;
}

	@Override
	/*Back press leaves the activity without relaunching it when stopped*/
	public void onBackPressed() {
		super.onBackPressed();
		
		// onStop runs only after this returns, so it already sees the flag as false and does not
		// relaunch.
		this.finishOnStop = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		context = this;
		
		prefs  = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		
		Intent localIntent = getIntent();
		
		// Without an intent or extras there is nothing to show, so the activity finishes without
		// building its layout.
		if( localIntent == null )
		{
			finish();
		}
		else
		{
			Bundle localBundle = localIntent.getExtras();
		
			if( localBundle == null )
			{
				finish();
			}
			else
			{
				this.address = localBundle.getString( "address" );
				this.messages = localBundle.getString( "messages" );
				this.whenText = localBundle.getString( "when" );
				// An absent "status" extra counts as unread here, while onNewIntent treats it as
				// read.
				this.isRead = localBundle.getBoolean( "status", false );
				this.threadedMode = localBundle.getBoolean( "ThreadedMode", false );
				this.threadId  = localBundle.getLong( "thread_id", -1 );
				this.phoneNumber = localBundle.getString( "sms_callback" );
				this.privacyOnContact = localBundle.getBoolean( "privacy_on_contact" );
				this.privacyOnText = localBundle.getBoolean( "privacy_on_text" );
				this.overrideThemeColor = prefs.getBoolean( "override_sms_theme_color", false );
				this.contactColor = prefs.getInt("sms_contact_color", 0 ) ;
				this.smsColor = prefs.getInt( "sms_color", 0 );

				long smsId = localBundle.getLong( "sms_id", -1 );

				// A non-negative "sms_id" becomes the cursor position used by next and previous.
				if( smsId >= 0 )
				{
					smsIndex = (int) smsId;
				}
				
				touchSlop = ViewConfiguration.getTouchSlop();
				
				Window window = getWindow();
				
				if( window != null )
				{
					if( prefs.getBoolean(
							"sms_lockscreen_pref", true ) == true )
					{

						// These window flags only apply when the lockscreen option is on; they
						// show the activity over the keyguard, turn the screen on and dismiss a
						// non-secure keyguard.
						window.addFlags(
								WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
										| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
										| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
					}

					if( prefs.getBoolean( "sms_statusbar_pref", true ) == true )
					{
						window.addFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN );
					}
					else
					{
						window.clearFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN );
					}
				}
					// When the screen option is on but the lockscreen option is off, a bright wake
					// lock with ACQUIRE_CAUSES_WAKEUP turns the screen on as it is acquired and is
					// released straight away.
					if( prefs.getBoolean( "sms_screen_pref", true ) == true
							&& prefs.getBoolean( "sms_lockscreen_pref", true ) == false )
					{

						PowerManager powerManager = (PowerManager) getSystemService( POWER_SERVICE );
						PowerManager.WakeLock wakeLock = powerManager
								.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK
										| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG" );

						if( wakeLock != null )
						{
							wakeLock.acquire();
							wakeLock.release();
						}
					}

				this.invertCallerNames =
						prefs.getBoolean("invert_caller_names", false);

				handler.postDelayed( hideRunnable, 3000 );

				// The layout must be set before any findViewById below, or every lookup returns
				// null.
				this.setContentView( R.layout.sms_hud_frame );

				frame = (FrameLayout) findViewById( R.id.sms_frame );
				photoView = (ImageView) findViewById( R.id.sms_image_view );
				buttonBackground = (ImageView) findViewById( R.id.button_background );
				messageText = (TextView) findViewById( R.id.smstext );
				fromText = (TextView) findViewById( R.id.smstext_from );
				whenView = (TextView) findViewById( R.id.smstext_when );
				statusView = (TextView) findViewById( R.id.sms_status );
				dismissButton = (Button) findViewById( R.id.button_dismiss );
				smsButton = (Button) findViewById( R.id.button_sms );
				callbackButton = (Button) findViewById( R.id.button_callback );
				nextButton = (Button) findViewById( R.id.button_next );
				previousButton = (Button) findViewById( R.id.button_previous );
				buttonBlock = (RelativeLayout) findViewById( R.id.sms_buttonblock );
				privacyBlock = (RelativeLayout) findViewById(
						R.id.sms_privacy_block );
				privacyDismissButton = (Button) findViewById(
						R.id.sms_privacy_dismissbutton );
				privacyShowButton = (Button) findViewById(
						R.id.sms_privacy_show_button );
				if( prefs.getBoolean( "haptic_feedback",
						true ) == true )
				{

					dismissButton.setHapticFeedbackEnabled( true );
					smsButton.setHapticFeedbackEnabled( true );
					privacyDismissButton.setHapticFeedbackEnabled( true );
					privacyShowButton.setHapticFeedbackEnabled( true );
					callbackButton.setHapticFeedbackEnabled( true );

				}
				else
				{

					dismissButton.setHapticFeedbackEnabled( false );
					smsButton.setHapticFeedbackEnabled( false );
					privacyDismissButton.setHapticFeedbackEnabled( false );
					privacyShowButton.setHapticFeedbackEnabled( false );
					callbackButton.setHapticFeedbackEnabled( false );

				}

				this.bindButtonListeners();

				if( this.privacyOnText == true )
				{
					this.showPrivacyBlock();
				}

				contactRepository = ContactManager
						.getInstance();

				// The first message is always rendered as received (myselfFrom is false).
				this.showSms( address, messages, whenText, privacyOnText,
						privacyOnContact, false );

				// The densities are read before applyTheme, which needs scaledDensity for its size
				// conversions.
				density = context.getResources().getDisplayMetrics().density;
				scaledDensity = context.getResources().getDisplayMetrics()
						.scaledDensity;

				this.applyTheme();
				this.applyHideOptions();
				this.applyCustomColors();

			}
		}
		
	}
	
	/**
	 * Receives later messages when the running instance is relaunched. It refreshes the fields and
	 * renders again, but does not reapply the theme, hide options or privacy block.
	 */
	@Override
	protected void onNewIntent(Intent intent) 
	{

		super.onNewIntent(intent);

		Bundle localBundle = intent.getExtras();

		if(localBundle!=null) {
			
				this.address = localBundle.getString("address");
				this.messages = localBundle.getString("messages");
				this.whenText = localBundle.getString( "when" );
				this.isRead   = localBundle.getBoolean( "status", true );
				this.threadedMode   = localBundle.getBoolean("ThreadedMode", false  );
				this.threadId   	  = localBundle.getLong("thread_id", -1);
				this.phoneNumber	  = localBundle.getString( "sms_callback" );
				this.privacyOnContact        = localBundle.getBoolean( "privacy_on_contact" );
				this.privacyOnText           = localBundle.getBoolean( "privacy_on_text");
				this.overrideThemeColor	  = prefs.getBoolean( "override_sms_theme_color", false);
				this.contactColor = prefs.getInt("sms_contact_color", 0 ) ;
				this.smsColor = prefs.getInt( "sms_color", 0 );

				long smsId   	= localBundle
						.getLong( "sms_id", -1 );

				if( smsId >= 0 )
				{
					Log.v(logTag,"received sms id="+smsId+" and current mSMSIndex="+smsIndex);
					
						smsIndex =  (int)smsId;
				}
				
				this.applyCustomColors();
				this.showSms(address, messages, whenText,privacyOnText, privacyOnContact, false);
		
				// Stored so that later getIntent calls return this newest intent, not the one from
				// onCreate.
				this.setIntent(intent);
		}
		
	}	
	
	@Override
	protected void onStop() 
	{
		super.onStop();

		// Leaving by any path other than back, such as home or the screen turning off, brings the
		// overlay back at once.
		if(this.finishOnStop==true) {
			
		UltimateSmsActivity.launch(this.getApplicationContext());
		}
	}
	
	
	/**
	 * Always returns true, so the activity keeps receiving the move and up events that follow a
	 * down. A swipe needs more than 5 slops of travel to count as movement and more than 10 slops
	 * along its dominant axis to fire. Example: with a slop of 8 px, a 60 px horizontal drag
	 * passes the 40 px test but stays under the 80 px test, so nothing happens.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		float eventx = event.getX();
		float eventy = event.getY();

		switch (action)
		{

		case MotionEvent.ACTION_DOWN:

			touchDownX = eventx;
			touchDownY = eventy;

			break;

		case MotionEvent.ACTION_MOVE:


			break;

		case MotionEvent.ACTION_UP:

			int dx = (int) Math.abs(eventx - touchDownX);
			int dy = (int) Math.abs(eventy - touchDownY);
			boolean xMoved = (dx > touchSlop * 5);
			boolean yMoved = (dy > touchSlop * 5);

			if( xMoved==true || yMoved==true) {

				// The axis with the larger travel decides whether the left/right or the up/down
				// preference is used; equal travel counts as vertical.
				if( dx > dy ) {

					/* swipe left or swipe right*/
					if ( eventx - touchDownX > 0 ) {

						/* swipe right */
						dx = (int) Math.abs(eventx - touchDownX);
						xMoved = (dx > touchSlop * 5);

						if( xMoved == true ) {


							xMoved = (Math.abs(eventx - touchDownX) > touchSlop * 10);
							if( xMoved==true ) {

								// A missing preference maps to "0", which performSwipeAction
								// ignores.
								String swipeAction = prefs.getString("sms_swipe_right_pref_l",null);
								if( swipeAction == null ) {
									swipeAction = "0";
								}

								this.performSwipeAction( swipeAction );
							}
						}


					} else {

						dx = (int) Math.abs(eventx - touchDownX);
						xMoved = (dx > touchSlop * 5);

						if( xMoved == true ) {

							xMoved = (Math.abs(eventx - touchDownX) > touchSlop * 10);
							if( xMoved==true ) {

								String swipeAction = prefs.getString("sms_swipe_left_pref_l",null);
								if( swipeAction == null ) {
									swipeAction = "0";
								}

								this.performSwipeAction( swipeAction );
							}
						}
					}

				} else {

					/* swipe down or swipe up */

					if (eventy - touchDownY > 0) {

						/* swipedown */

						if( Math.abs( eventy - touchDownY ) > ( touchSlop * 10 )) {

							String swipeAction = prefs.getString(
									"sms_swipe_down_pref_l", null );

							if( swipeAction == null ) {

								swipeAction = "0";

							}

							this.performSwipeAction( swipeAction );
						}


					} else {

						/* swipeup */

						if( Math.abs( eventy - touchDownY ) > ( touchSlop * 10 )) {

							String swipeAction = prefs.getString(
									"sms_swipe_up_pref_l", null );
							if( swipeAction == null ) {

								swipeAction = "0";

							}

							this.performSwipeAction( swipeAction );
						}
					}
				}
			}

			break;
		}
		return true;
	}
}
