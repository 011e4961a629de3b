/*
 * Runs a screen that can appear over the lock screen, shows the caller's photo, and offers a
 * single-choice dialog of three SMS templates to send to the number in the launching intent.
 * onCreate reads the contact id, number and known-contact flag from the extras, picks a photo
 * through loadContactPhoto or loadDefaultPhoto, fills templateAdapter from preferences and shows
 * the dialog. The dialog's listener objects call back into onTemplateSelected, which records item
 * taps in selectedIndex and, on a button press, either sends and finishes or just finishes.
 */
package com.torlevex.ucs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SendTemplate extends Activity {
	Context appContext;
	private SharedPreferences prefs;
	
	/* Called from the template dialog listeners */
    protected void onTemplateSelected(DialogInterface dialog, int which) {
    	// A non-negative which is a list position. DialogInterface.BUTTON_POSITIVE is -1, so -1
    	// means Send. Any other negative value, such as BUTTON_NEGATIVE (-2), cancels without
    	// sending.
    	if(which >= 0) {
    		selectedIndex =  which;
    	} else if (which == -1) {
    		// If the user never tapped an item, selectedIndex is still 0, which matches the item
    		// the dialog preselects.
    		sendSms(number, (String)templateAdapter.getItem(selectedIndex));
    		finish();
    	} else {
    		finish();
    	}
    }
    
	/**
	 * divideMessage splits text longer than one SMS into parts, which are then sent as one
	 * multipart message. No sent or delivery PendingIntents are passed, so nothing reports whether
	 * sending succeeded.
	 */
	private void sendSms(String number, String message) {
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager.divideMessage(message);
		smsManager.sendMultipartTextMessage(number, null, parts, null, null);

	}
	
	/**
	 * Looks for a user-supplied JPEG in the app's files directory: _CID_DEFAULT.jpg for known
	 * contacts or _CID_DEFAULT_UNKNOWN.jpg for unknown callers. When that file is absent, both
	 * branches fall back to the bundled default_caller_pic resource.
	 */
	public BitmapDrawable loadDefaultPhoto(boolean isKnownContact) {
		BitmapDrawable bmpd = null;
		String cpPath;
		if(isKnownContact) {
			cpPath = new String("/_CID_DEFAULT.jpg");
			// Check if the path exists
			File f = new File(new String(getApplicationContext().getFilesDir().toString() + cpPath));
			if(f.exists()) {
				// Load the bitmap from the passed path
				bmpd = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + cpPath));
			} else {			
				bmpd = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
			}
		} else {
			cpPath = new String("/_CID_DEFAULT_UNKNOWN.jpg");
			// Check if the path exists
			File f = new File(new String(getApplicationContext().getFilesDir().toString() + cpPath));
			if(f.exists()) {
				// Load the bitmap from the passed path
				bmpd = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + cpPath));
			} else {			
				bmpd = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
			}			
		}
		return bmpd;
		
	}
	
	/**
	 * Checks photo sources in a fixed order: the "<id>isFB" flag, then the "<id>isHD" flag, then
	 * the system contact photo. Returns null when none applies, so onCreate falls back to
	 * loadDefaultPhoto(true). For example, with id 42 and 42isFB true, it loads
	 * files/_CID_F_42.jpg.
	 */
	public BitmapDrawable loadContactPhoto(ContentResolver cr, long id, boolean isKnownContact) {
		BitmapDrawable bmpd = null;
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = null;
		// The three-argument overload with preferHighres exists from API 14, so it is used only
		// above SDK 13.
		if(Build.VERSION.SDK_INT  > 13) {
			input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri, true);
		} else {
			input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
		}

		
		String cpPath;
		if(isKnownContact) {
			cpPath = new String("/_CID_DEFAULT.jpg");
		} else {
			cpPath = new String("/_CID_DEFAULT_UNKNOWN.jpg");
		}
		
		if(prefs.getBoolean(String.valueOf(id) + "isFB", false)) {
			// This is a facebook image so it would be in the form _CID_F_id.jpg
			// Check if the path exists
			File f = new File(new String(getApplicationContext().getFilesDir().toString() + "/_CID_F_" + String.valueOf(id) + ".jpg"));
			if(f.exists()) {
				// Load the bitmap from the passed path
				bmpd = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + "/_CID_F_" + String.valueOf(id) + ".jpg"));
			}		

		} else if(prefs.getBoolean(String.valueOf(id) + "isHD", false)) {
			// The user has a HiRes photo for this contact
			// Check if the path exists
			File f = new File(new String(getApplicationContext().getFilesDir().toString() + "/_CID_" + String.valueOf(id) + ".jpg"));
			// Existence is checked on _CID_<id>.jpg, while the drawable is built from the path
			// saved under the "<id>pic" preference.
			if(f.exists()) {
				// Load the bitmap from the path stored in the preferences
				bmpd = (BitmapDrawable) Drawable.createFromPath(prefs.getString(String.valueOf(id) + "pic", null));
			}		
		} else if(!prefs.getBoolean("default_photo_pref", true) && input != null) {
			// The system photo is used only when default_photo_pref (default true) has been turned
			// off and the provider returned a stream.
			bmpd = new BitmapDrawable(input);
		}
		// The stream is opened for every contact and closed here whether or not a branch used it;
		// a failure to close is ignored.
		if(input != null) {
			try {
				input.close();
			} catch (IOException ex) {
			}
		}
		return bmpd;
	}
	
	/**
	 * These fields are filled from the intent extras in onCreate. Without extras they keep their
	 * defaults: 0, null and false.
	 */
	long contactId;
	String number;
	int selectedIndex = 0;
	boolean isKnownContact;
	ImageView imageView;
	BitmapDrawable contactPhoto;
	ArrayAdapter <String> templateAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		
        Window win = getWindow();
        // These flags let the screen show over the keyguard and turn the display on when the
        // activity starts.
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        
        // hide_status_bar defaults to true, so fullscreen is on unless the user disabled it.
        if(prefs.getBoolean("hide_status_bar", true)) {
        	win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
        	win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
		
		setContentView(R.layout.send_template_layout);
		templateAdapter = new ArrayAdapter<String>(this, R.layout.dialog_layout);
		
		
		Bundle e = getIntent().getExtras();
		// With no extras, number stays null, and that null would be the destination passed to
		// sendSms.
		if(e != null) {
			contactId = e.getLong("cid",0);
			number = e.getString("number");
			isKnownContact = e.getBoolean("isKnownContact", false);
		}

		imageView = (ImageView) findViewById(R.id.send_template_image_view);
		
		// Unknown callers skip contact lookup entirely and get the unknown-caller default image.
		if(isKnownContact) {
			contactPhoto = loadContactPhoto(getContentResolver(), contactId, isKnownContact);

			if(contactPhoto != null) {
				imageView.setImageDrawable(contactPhoto);
			} else {
				imageView.setImageDrawable(loadDefaultPhoto(true));
			}
		} else {
			imageView.setImageDrawable(loadDefaultPhoto(false));
		}
		
		AlertDialog.Builder dialogueBuilder = new AlertDialog.Builder(this);
		
		// Each of the three template keys falls back to the same default text, so a fresh install
		// shows three identical entries.
		templateAdapter.add(prefs.getString("sms_template_1", getResources().getString(R.string.dialog_default_sms_dialog_text)));
		templateAdapter.add(prefs.getString("sms_template_2", getResources().getString(R.string.dialog_default_sms_dialog_text)));
		templateAdapter.add(prefs.getString("sms_template_3", getResources().getString(R.string.dialog_default_sms_dialog_text)));
		
		// The checked item is 0, which keeps the dialog's initial highlight consistent with
		// selectedIndex.
		dialogueBuilder.setSingleChoiceItems(templateAdapter, 0, new TemplateChoiceListener(this));
		dialogueBuilder.setTitle(R.string.dialog_choose_template_title);
		dialogueBuilder.setNegativeButton(R.string.button_cancel, new SendTemplateCancelListener(this));
		dialogueBuilder.setPositiveButton(R.string.button_send, new SendTemplateSendListener(this));
		
		Dialog templateDialog = dialogueBuilder.create();
		templateDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		templateDialog.show();
	}
}
