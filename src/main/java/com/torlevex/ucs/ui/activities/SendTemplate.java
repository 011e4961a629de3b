/*
 * Shows the caller's photo behind a dialog listing three stored SMS templates, sends the chosen
 * one to the number from the launching intent, and then closes. onCreate reads the contact id,
 * number and known flag from the extras. It shows a photo from loadContactPhoto, or from
 * loadDefaultPhoto when that returns null or the caller is unknown, and fills templateAdapter from
 * preferences. onTemplateChosen records a list choice in selectedTemplate and, on the positive
 * button, sends that template through sendSms before finishing.
 */
package com.torlevex.ucs.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class SendTemplate extends Activity
{

	ImageView photoView;
	BitmapDrawable contactPhoto;
	long contactId;
	String number;
	boolean knownContact;
	/**
	 * Holds the three template texts in order, so a list index is also the index passed to getItem
	 * when sending.
	 */
	ArrayAdapter templateAdapter;
	/**
	 * Starts at 0 to match the item checked when the dialog opens, so pressing send without
	 * tapping a row sends the first template.
	 */
	int selectedTemplate=0;
	Context appContext;
	
	
	/**
	 * Sends the text, in parts when it is longer than one SMS, with no sent or delivery intents, so
	 * no result reaches this activity.
	 */
	private void sendSms(String phonenumber,String message)
	{
		SmsManager manager = SmsManager.getDefault();
		// Split for the default SMS subscription; the default manager would look it up from the SMS service.
		ArrayList<String> parts = SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId()).divideMessage(message);
		if(parts.size() > 1)
			manager.sendMultipartTextMessage(phonenumber, null, parts, null, null);
		else
			manager.sendTextMessage(phonenumber, null, message, null, null);
	}
	
	/**
	 * Picks a custom photo for the contact in priority order. The isFB flag loads
	 * <filesDir>/_CID_F_<id>.jpg. Otherwise the isHD flag loads the path saved under the contact's
	 * pic key once <filesDir>/_CID_<id>.jpg exists. Otherwise, only when default_photo_pref is
	 * false, it uses the photo from the contacts provider. For contact 42 with isFB set, the file
	 * read is <filesDir>/_CID_F_42.jpg. Returns null when no branch yields an image, and onCreate
	 * then uses loadDefaultPhoto.
	 */
	public BitmapDrawable loadContactPhoto(ContentResolver cr, long contactid, boolean known)
	{
		BitmapDrawable picture=null;
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
		InputStream input=null;
		
		// Above API 13 the three-argument overload is used with preferHighres true to get the
		// larger photo when one exists; the stream may be null when the contact has none.
		if(Build.VERSION.SDK_INT > 13)
			input = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri,true);
		else
			input = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
		
		String defaultPicPath;
		if(known)
		{
			defaultPicPath=new String("/_CID_DEFAULT.jpg");
		}
		else
		{
			defaultPicPath=new String("/_CID_DEFAULT_UNKNOWN.jpg");
		}
		
		if(PrefsStore.getBoolean(String.valueOf(contactid)+"isFB", false)==true)
		{	
			File file = new File(new String(getApplicationContext().getFilesDir().toString()+
					"/_CID_F_"+String.valueOf(contactid)+".jpg"));
			if(file.exists())
			{
				picture=(BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString()+
						"/_CID_F_"+String.valueOf(contactid)+".jpg"));
			}	
		}
		else if(PrefsStore.getBoolean(String.valueOf(contactid)+"isHD", false)==true)
		{
			File file = new File(new String(getApplicationContext().getFilesDir().toString()+
					"/_CID_"+String.valueOf(contactid)+".jpg"));
			if(file.exists())
			{
				picture=(BitmapDrawable) Drawable.createFromPath(
						PrefsStore.getString(String.valueOf(contactid)+"pic", null));
			}
		}
		else if(PrefsStore.getBoolean("default_photo_pref", true)==false)
		{
			if(input!=null)
				picture=new BitmapDrawable(input);
		}
		
		// The provider stream is opened before the branches and closed here whichever branch ran,
		// including those that never read it.
		ContactUtils.closeQuietly(input);
		
		return picture;
	}
	
	/**
	 * Uses a user-supplied image from the files directory when present: _CID_DEFAULT.jpg for known
	 * callers and _CID_DEFAULT_UNKNOWN.jpg for unknown ones. Otherwise the fallback branch always
	 * builds a drawable from the bundled default_caller_pic.
	 */
	public BitmapDrawable loadDefaultPhoto(boolean known)
	{ 
		BitmapDrawable defaultPhoto;
		if(known)
		{
			String fileElements="/_CID_DEFAULT.jpg";
			File file = new File(new String(getApplicationContext().getFilesDir().toString()+fileElements));
			if(file.exists())
	        {
				defaultPhoto=(BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir()+fileElements));
	        	
	        }
	        else
	        	defaultPhoto=new BitmapDrawable(getResources(), 
	        			BitmapFactory.decodeResource(getResources(),R.drawable.default_caller_pic));
		}
		else
		{
			String fileElements="/_CID_DEFAULT_UNKNOWN.jpg";
			File file = new File(new String(getApplicationContext().getFilesDir().toString()+fileElements));
			if(file.exists())
	        {
				defaultPhoto=(BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir()+fileElements));
	        	
	        }
	        else
	        	defaultPhoto=new BitmapDrawable(getResources(), 
	        			BitmapFactory.decodeResource(getResources(),R.drawable.default_caller_pic));	
		}
			
		return defaultPhoto;
	}
	
	/**
	 * position is a list index when zero or more and a dialog button constant otherwise.
	 * BUTTON_POSITIVE sends the remembered template, and any other negative value, such as the
	 * cancel button, closes the activity without sending.
	 */
	protected void onTemplateChosen(DialogInterface dialog, int position)
	{
		
		if(position>=0)
		{
			selectedTemplate = position;
		}
		else if(position==Dialog.BUTTON_POSITIVE)
		{
			sendSms(number, (String) templateAdapter.getItem(selectedTemplate));
			finish();
		}
		else
		{
			finish();
		}
	}
	
	
	@Override
	public void onCreate(Bundle onSavedInstance)
	{
		super.onCreate(onSavedInstance);
		appContext = getApplicationContext();
		
		Window window = getWindow(); // Get the Window

		// Set Flags before setting content
	    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		// hide_status_bar defaults to true, so the status bar is hidden unless the user turned
		// that preference off.
		if(PrefsStore.getBoolean("hide_status_bar", true))
	    	window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
	    	window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.send_template_layout);
		
		templateAdapter = new ArrayAdapter(this,R.layout.dialog_layout);
		
		Bundle bundle = getIntent().getExtras();
        
		// Without extras, contactId stays 0, number null and knownContact false, so the
		// unknown-caller default photo is shown.
		if(bundle!=null)
		{
			contactId=bundle.getLong("cid", 0);
			number=bundle.getString("number");
			knownContact=bundle.getBoolean("isKnownContact", false);
		}

		photoView = (ImageView) findViewById(R.id.send_template_image_view);
		
		if(knownContact)
		{
			contactPhoto = loadContactPhoto(getContentResolver(),contactId,knownContact);
			if(contactPhoto!=null)
			{
				photoView.setImageDrawable(contactPhoto);
			}
			else
			{
				photoView.setImageDrawable(loadDefaultPhoto(true));
			}
			
		}
		else
		{
			photoView.setImageDrawable(loadDefaultPhoto(false));
		}
        
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        

		// Each of the three slots falls back to the same default dialog text when its preference
		// was never set.
		templateAdapter.add(PrefsStore.getString("sms_template_1",getResources().getString(R.string.dialog_default_sms_dialog_text)));
		templateAdapter.add(PrefsStore.getString("sms_template_2",getResources().getString(R.string.dialog_default_sms_dialog_text)));
		templateAdapter.add(PrefsStore.getString("sms_template_3",getResources().getString(R.string.dialog_default_sms_dialog_text)));
		
		
        builder.setSingleChoiceItems(templateAdapter,0, new SendTemplateChoiceListener(this));
        builder.setTitle(R.string.dialog_choose_template_title);
        builder.setNegativeButton(R.string.button_cancel, new SendTemplateCancelListener(this));
        builder.setPositiveButton(R.string.button_send,new SendTemplateSendListener(this));
        
        Dialog dialog = builder.create();
        // Blurs the photo activity behind the dialog, so the caller picture shows through dimmed.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        dialog.show();
		
	}
	
	
}
