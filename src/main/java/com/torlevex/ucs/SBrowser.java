/*
 * Shows the SMS inbox as a list, one row per message or, in threaded mode, one row per
 * conversation thread. onCreate reads preferences, picks the default photos, registers with
 * ContactLookup, queries the inbox and calls refreshList. refreshList walks the cursor, resolves
 * each new thread's sender through ContactLookup and loadContactPhoto, and caches the result in
 * threadEntries so later messages of that thread reuse it. Tapping a row starts the SMS activity
 * with that item's fields as extras. The menu opens the picture cropper or the view-mode dialog.
 */
package com.torlevex.ucs;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SBrowser extends ListActivity {

	List conversationList;
	/**
	 * Inbox cursor whose columns come in this order: 0 _id, 1 thread_id, 2 address, 3 person, 4
	 * date, 5 body, 6 read. refreshList reads them by index, so the projection in onCreate must
	 * keep this order.
	 */
	Cursor smsCursor;
	Uri smsInboxUri;
	private ContactLookup contactLookup;
	SharedPreferences prefs;
	ContentResolver resolver;
	ContactInfo contactInfo = null;
	/**
	 * Smallest target dimension, in pixels, passed to decodeSampledPhoto for the "isFB" photo
	 * files.
	 */
	static int MAX_PHOTO_SIZE = 200;
	/**
	 * Options set in onCreate with inSampleSize 4, so images decoded with them come out at a
	 * quarter of their width and height.
	 */
	BitmapFactory.Options photoOptions;
	/**
	 * One ThreadEntry per thread id already seen in the current refreshList pass. It holds the
	 * name, photo, contact id and callback, so each thread gets only one contact lookup and photo
	 * decode.
	 */
	ArrayList threadEntries = new ArrayList();
	boolean threadedMode = false;
	long contactId;
	long smsTime;
	String dateText = "";
	String address = "";
	String displayName = "";
	DateFormat timeFormat = DateFormat.getTimeInstance();

	/**
	 * Chooses a contact's photo by preference order: the stored "_CID_F_" file when "<id>isFB" is
	 * set, then the file path in "<id>pic" when "<id>isHD" is set, then defaultPhoto when
	 * "default_photo_pref" is true, which is its default. Only after those does it use the
	 * provider's own photo stream, and it falls back to defaultPhoto when a decode returns null or
	 * no stream exists.
	 */
	public Bitmap loadContactPhoto(ContentResolver cr, long id) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);

		InputStream input;
		// From API level 14 on, the extra true argument asks the provider for its high-resolution
		// photo.
		if (Build.VERSION.SDK_INT > 13)
		    input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri, true);
		else
		    input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
		Bitmap myBitmap;
		if (prefs.getBoolean(String.valueOf(id)+"isFB", false)){
			if ((new File(new String(getApplicationContext().getFilesDir().toString() +"/_CID_F_" + String.valueOf(id)+ ".jpg"))).exists()){
				myBitmap = decodeSampledPhoto(new String(getApplicationContext().getFilesDir().toString() +"/_CID_F_" + String.valueOf(id)+ ".jpg"), MAX_PHOTO_SIZE);
				if (myBitmap == null){
					myBitmap =  defaultPhoto;
			    }
			}
			else
				myBitmap =  defaultPhoto;
		}
		else if (prefs.getBoolean(String.valueOf(id)+"isHD", false)){
			myBitmap = BitmapFactory.decodeFile(prefs.getString(String.valueOf(id)+"pic", null),photoOptions);
			if (myBitmap == null){
				myBitmap =  defaultPhoto;
		    }
		}
		else if(prefs.getBoolean("default_photo_pref", true) == true){
			myBitmap =  defaultPhoto;
		}
		else if (input != null) {
		    BitmapFactory.Options options=new BitmapFactory.Options();
		    myBitmap = BitmapFactory.decodeStream(input);
		} else {
			myBitmap =  defaultPhoto;
		}
		// The stream is opened before the branch choice and is closed whatever branch ran; an
		// IOException on close is ignored and the chosen bitmap is still returned.
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
		return myBitmap;
	
	}

	Bitmap photo;
	public Bitmap defaultPhoto;
	boolean hasCustomDefault = false;
	public Bitmap unknownPhoto;
	private static String TAG = "UCS_SMS";
	
	final Calendar calendar = Calendar.getInstance();
	
	/**
	 * Picks a power-of-two sample size, starting at 4, that it doubles while the smaller side
	 * halved is still at least maxDim. For example, smaller side 800 and maxDim 200 gives 800→400
	 * (8), 400→200 (16), and the loop stops at 16. A maxDim of zero or less returns null without
	 * reading the file.
	 */
	protected Bitmap decodeSampledPhoto(String filename, int maxDim) {
		Bitmap photo = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (maxDim > 0) {
			// This first pass only fills outWidth and outHeight, without decoding pixels.
			opts.inJustDecodeBounds = true;
			opts.inSampleSize = 4;
			BitmapFactory.decodeFile(filename, opts);
			int origDim = Math.min(opts.outWidth, opts.outHeight);
			int sampleSize = 4;
			while (maxDim <= origDim / 2) {
				origDim = origDim / 2;
				sampleSize = sampleSize * 2;
			}
			opts.inJustDecodeBounds = false;

			opts.inSampleSize = sampleSize;
			photo = BitmapFactory.decodeFile(filename, opts);
		}

		return photo;
	}

	
	
	/**
	 * Rebuilds conversationList from the whole cursor and installs a new MessageAdapter. In
	 * threaded mode only the first message the cursor yields for each thread becomes a row.
	 */
	final void refreshList() {
		boolean found;
		
		threadedMode = prefs.getBoolean("ThreadedMode", false);
		
		threadEntries.clear();
		conversationList.clear();
		MessageItem item;
		if (smsCursor.moveToFirst()) {
			// Each iteration advances the cursor exactly once, either in the known-thread branch
			// or in the new-thread branch, so the loop runs through all getCount rows.
			for (int i = 0; i < smsCursor.getCount(); i++) {
				contactInfo = null;
				found = false;
				for (int t = 0; t < threadEntries.size(); t++) {
					if(((ThreadEntry) threadEntries.get(t)).threadId == smsCursor.getLong(1)){	
						found = true;
						// In threaded mode a message of an already-seen thread adds no row and
						// only moves the cursor on.
						if (!threadedMode){
							item = new MessageItem();
							item.setBody(smsCursor.getString(5));
							String readStatus = smsCursor.getString(6);
							item.setSmsId(smsCursor.getLong(1));
							item.setThreadId(i);
							
							// A read value of "0" means unread. A null value counts as read.
							if (readStatus != null)
								item.setRead(!readStatus.equals("0"));
							else
								item.setRead(true);
							item.setPhoto(((ThreadEntry) threadEntries.get(t)).photo);
							item.setAddress(((ThreadEntry) threadEntries.get(t)).address);
							item.setDisplayName(((ThreadEntry) threadEntries.get(t)).displayName);
							item.setContactId(((ThreadEntry) threadEntries.get(t)).contactId);
							item.setCallback(((ThreadEntry) threadEntries.get(t)).callback);
							
							dateText = smsCursor.getString(4);
							// The date column holds epoch milliseconds as text. A null or
							// non-numeric value makes Long.valueOf throw NumberFormatException.
							smsTime = Long.valueOf(dateText);
							calendar.setTimeInMillis(smsTime);
							dateText = new Date(smsTime).toLocaleString();
							item.setDate(dateText);

							conversationList.add(item);
						}
						smsCursor.moveToNext();
						break;
					}
				}
				
				
				// First message of a thread: it does the contact lookup and photo load, then
				// records a ThreadEntry that later messages of the same thread reuse.
				if (!found){
					
					item = new MessageItem();
					item.setBody(smsCursor.getString(5));
					item.setSmsId(smsCursor.getLong(1));
					// The thread id given to the item is the cursor position in full mode and 0 in
					// threaded mode. onListItemClick passes this value on as "thread_id".
					if (!threadedMode)
						item.setThreadId(i);
					else
						item.setThreadId(0);
					String readStatus = smsCursor.getString(6);
					if (readStatus != null)
						item.setRead(!readStatus.equals("0"));
					else
						item.setRead(true);
					
				
					address = smsCursor.getString(2);
					item.setCallback(address);
					
					item.setAddress(address);
			
					contactInfo = contactLookup.findContact(address);
					
					if (contactInfo != null){
						displayName = contactInfo.displayName;
						contactId = contactInfo.contactId;
						item.setContactId(contactId);
						photo = loadContactPhoto(resolver, contactId);
					}
					else{
						// With no matching contact, the raw address stands in as the name,
						// unknownPhoto is used and the contact id is -1.
						displayName = address;
						photo = unknownPhoto;
						item.setContactId(-1L);
					}					
					item.setDisplayName(displayName);
					item.setPhoto(photo);

					dateText = smsCursor.getString(4);
					smsTime = Long.valueOf(dateText);
					calendar.setTimeInMillis(smsTime);
					dateText = new Date(smsTime).toLocaleString();

					item.setDate(dateText);
					
					conversationList.add(item);
					threadEntries
					.add(new ThreadEntry(this, smsCursor.getLong(1),
							address, displayName, photo, item.getContactId(), item.getCallback()));
					smsCursor.moveToNext();
				}
				
				
			}
		}
		// A fresh adapter is set on every refresh, so the list always shows the rebuilt
		// conversationList.
		setListAdapter(new MessageAdapter(this, conversationList));
	}
	

	/**
	 * Opens a single-choice dialog with index 0 for full view and 1 for threads, preselected from
	 * "ThreadedMode". The choice itself is handled by ViewModeListener.
	 */
	private void showViewModeDialog(){
		AlertDialog.Builder builder;
		new AlertDialog.Builder(this);
		builder = new AlertDialog.Builder(this);
		int selected_mode = 0;
		boolean isThreaded = prefs.getBoolean("ThreadedMode", false);
		if (!isThreaded)
			selected_mode = 0;
		else
			selected_mode = 1;
		String[] modes = { getResources().getString(R.string.sbrowser_viewmode_full), getResources().getString(R.string.sbrowser_viewmode_threads)}; 

		ArrayAdapter<String> adapter = new ArrayAdapter(this,  R.layout.dialog_layout, modes); 

		builder.setSingleChoiceItems(adapter, selected_mode, new ViewModeListener(this)); 
		AlertDialog d = builder.create();

		d.show(); 

		
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Preferences are read before super.onCreate because setTheme has to come before the
		// activity builds its views for the white theme to apply.
		prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (prefs.getBoolean("whitetheme", false) == true)
			setTheme(R.style.AppThemeWhiteActionBar);
		super.onCreate(savedInstanceState);
		photoOptions=new BitmapFactory.Options();
		photoOptions.inSampleSize=4;
		// A "_CID_DEFAULT.jpg" file in the app's files directory replaces the built-in default
		// picture and sets hasCustomDefault.
		if ((new File(new String(getApplicationContext().getFilesDir().toString() +"/_CID_" + "DEFAULT"+ ".jpg"))).exists()){
			defaultPhoto =  BitmapFactory.decodeFile(new String(getApplicationContext().getFilesDir().toString() +"/_CID_" + "DEFAULT"+ ".jpg"), photoOptions);
			hasCustomDefault = true;
		}
		else
			defaultPhoto =  BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic, photoOptions);
		// Unknown senders use "_CID_DEFAULT_UNKNOWN.jpg" if it exists. Otherwise, when a custom
		// default is set, they get the built-in picture, so the custom default is not shown for
		// unknown senders. Otherwise they share defaultPhoto.
		if ((new File(new String(getApplicationContext().getFilesDir().toString() +"/_CID_" + "DEFAULT_UNKNOWN"+ ".jpg"))).exists()){
			unknownPhoto =  BitmapFactory.decodeFile(new String(getApplicationContext().getFilesDir().toString() +"/_CID_" + "DEFAULT_UNKNOWN"+ ".jpg"), photoOptions);
		}
		else if (hasCustomDefault) 
			unknownPhoto =  BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic, photoOptions);
		else
			unknownPhoto = defaultPhoto ;
			resolver = getContentResolver();
	// Register self as listener
		this.contactLookup = ContactLookup.getInstance();
		this.contactLookup.register(this);

		conversationList = new ArrayList();
		
		smsInboxUri = Uri.parse("content://sms/inbox");

		// The projection order here fixes the column indexes that refreshList reads.
		smsCursor = this
				.getContentResolver()
				.query(smsInboxUri,
						new String[] { "_id", "thread_id", "address", "person",
								"date", "body", "read" }, null, null, null);
		
		startManagingCursor(smsCursor);
		
	
		// The first refresh runs after every field it uses is set: prefs, photos, resolver,
		// contactLookup and conversationList.
		refreshList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sbrowser_menu, menu);
		
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retVal = true;
	    switch (item.getItemId()) {
	        case R.id.set_picture:
			// Asks the cropper for the "DEFAULT_SMS_OUT" picture and marks it as a default
			// picture.
			Intent intent = new Intent("com.torlevex.ucs.cropper");
			intent.putExtra("cid", "DEFAULT_SMS_OUT");
			intent.putExtra("isForDefaultPic", "yes");
			startActivity(intent);
			break;
		
	    case R.id.view_mode:
	        showViewModeDialog();
	        break;
	    default:
	        retVal = super.onOptionsItemSelected(item);
	        break;
	    }
	    return retVal;
	}
	
	
	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		
		// Copies the tapped item's fields, plus the current threadedMode, into extras for the SMS
		// activity, which is started in a new task.
		MessageItem thread = (MessageItem) getListAdapter().getItem(position);
		Intent myIntent = new Intent("com.torlevex.ucs.ultimatesmsactivity");
		myIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		myIntent.putExtra("address", thread.getAddress());
		myIntent.putExtra("messages", thread.getBody());
		myIntent.putExtra("when", thread.getDate());
		myIntent.putExtra("ThreadedMode", threadedMode);
		myIntent.putExtra("thread_id", thread.getThreadId());
		myIntent.putExtra("sms_id", thread.getSmsId());
		myIntent.putExtra("sms_callback", thread.getCallback());
		myIntent.putExtra("status", thread.getStatus());
		startActivity(myIntent);
	}

}
