/*
 * Lists SMS inbox messages, either every message or one entry per conversation thread, each with
 * sender name, date, read state and a contact photo. onCreate prepares the decode options and
 * default photos, creates the lists and calls loadConversations. That method queries the inbox,
 * resolves each new thread's contact once through ContactManager and loadContactPhoto, caches the
 * result in a ThreadRecord, and hands the SmsItem list to an SmsAdapter. Tapping an item starts
 * another activity by action string with the message details as extras. The menu opens a view-mode
 * chooser or a picture cropper.
 */
package com.torlevex.ucs.ui.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.PhoneLookupResult;
import com.torlevex.ucs.data.SmsAdapter;
import com.torlevex.ucs.data.SmsItem;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class SBrowser extends ListActivity 
{
	/**
	 * items holds the SmsItems shown in the list; threads holds one ThreadRecord per distinct
	 * thread id seen. Both are cleared at the start of each loadConversations.
	 */
	List items;
	ArrayList threads;
	
	Bitmap contactPhoto;		

	/**
	 * Target for the shorter side in decodeScaledBitmap. It is used only for "isFB" photos.
	 */
	static int maxThumbnailSize = 200; 
	/**
	 * Samples at a quarter of the width and height and stores 2 bytes per pixel (RGB_565). It is
	 * set in onCreate and used for the default photos and "isHD" photos.
	 */
	BitmapFactory.Options decodeOptions;

	Uri inboxUri;	
	Cursor cursor;
	
	ContentResolver resolver;

	private ContactManager contactLookup;
	PhoneLookupResult contactInfo = null;

	/**
	 * Holds the contact id returned by the lookup, despite its name.
	 */
	long threadId;
	boolean threadedMode=false;
	
	boolean hasDefaultPhoto=false;
	
	public Bitmap defaultPhoto;
	public Bitmap defaultUnknownPhoto;

	String dateText="";
	String address="";
	String displayName="";
	long dateMillis;
	
	final Calendar calendar=Calendar.getInstance();
    
	/**
	 * Column indexes follow the projection: 1 thread_id, 2 address, 4 date, 5 body, 6 read. Each
	 * row searches threads linearly, so the cost grows with rows times threads.
	 */
	final void loadConversations()
    {
	    cursor = this.getContentResolver().query( 
	                    inboxUri, 
	                    new String[]
	                    {
	                            "_id", "thread_id", "address", "person", "date", "body", "read"
	                    }, 
	                    null, 
	                    null, 
	                    null );
	    
	    threadedMode=PrefsStore.getBoolean("ThreadedMode", false);
	    
        threads.clear();
        items.clear();
        
	    // For an empty inbox moveToFirst fails and the adapter is set with an empty list.
	    if ( cursor.moveToFirst() ) 
	    {
		    for ( int i = 0; i < cursor.getCount(); i++ ) 
		    {
		    	contactInfo=null;
		    	ThreadRecord newEntry = null;
		    	
		    	boolean found = false;
		    	
		    	for (int n=0 ; n<threads.size() ; n++)
		    	{
		    		newEntry = (ThreadRecord)threads.get(n);
		    		
		    		// A record whose threadId matches the row's thread_id means this thread's
		    		// contact was already resolved.
		    		if ((newEntry != null) && newEntry.threadId==cursor.getLong(1))
		    		{   
		    			found=true;
		    			break;
		    		}
		    	}
		    	
		    	if (found)
		    	{
		    		// In threaded mode, later rows of a known thread are skipped, so each thread
		    		// shows only the first row the cursor returns for it. In full mode the cached
		    		// name, photo and numbers are reused without another lookup.
		    		if ((!threadedMode) && (newEntry != null))
		    		{
				    	SmsItem sms = new SmsItem();
				    	sms.setBody(cursor.getString(5));
				    	sms.setThreadId(cursor.getLong(1));
				    	// The message id is the row's position i in the cursor, not its _id
				    	// column.
				    	sms.setMessageId(i);
						String read = cursor.getString(6);
						// A null read value counts as read, "0" as unread, and anything else as
						// read.
						if (read != null)
							sms.setRead(!read.equals("0"));
						else
							sms.setRead(true);
				    	
						sms.setPhoto(newEntry.photo);
						sms.setAddress(newEntry.address);
				    	sms.setName(newEntry.name);
				    	sms.setContactId(newEntry.contactId);
				    	sms.setCallbackNumber(newEntry.callbackNumber);
				    	
				       	dateText=cursor.getString(4);
				    	// The date column holds epoch milliseconds as text, e.g. "1700000000000".
				    	// A non-numeric value makes Long.valueOf throw. toLocaleString formats it
				    	// in the device locale.
				    	dateMillis=Long.valueOf(dateText);
				    	
				    	calendar.setTimeInMillis(dateMillis);
				    	
			        	Date dateValue=new Date(dateMillis);
			        	
			    		dateText=dateValue.toLocaleString();
			    		
				    	sms.setDate(dateText);

						items.add(sms);
		    		}

		    		// The cursor is advanced in both branches, which keeps it in step with the
		    		// loop counter i.
		    		cursor.moveToNext();
		    	}
		    	else
		    	{
			    	SmsItem sms = new SmsItem();
			    	sms.setBody(cursor.getString(5));
			    	sms.setThreadId(cursor.getLong(1));
			    	
			    	if (!threadedMode)
			    		sms.setMessageId(i);
			    	else
			    		sms.setMessageId(0L);

					String read = cursor.getString(6);
					if (read != null)
						sms.setRead(!read.equals("0"));
					else
						sms.setRead(true);
					
			    	address=cursor.getString(2);
			    	
			    	sms.setCallbackNumber(address);
			    	sms.setAddress(address);

					contactInfo = contactLookup.lookupContactByNumber(address, SBrowser.this);

					if(contactInfo != null) 
			        {
						displayName = contactInfo.name;
						threadId = contactInfo.id;

						sms.setContactId(threadId);

						contactPhoto = loadContactPhoto(resolver, threadId);
			        } 
					else 
					{
						// Unknown sender: the raw address is used as the name, the unknown-sender
						// default as the photo, and -1 as the contact id.
						displayName = address;
						contactPhoto = defaultUnknownPhoto;
						
						sms.setContactId(-1L);
			        }
					
			    	sms.setName(displayName);
			    	sms.setPhoto(contactPhoto);

			    	dateText=cursor.getString(4);
			    	dateMillis=Long.valueOf(dateText);
			    	
			    	calendar.setTimeInMillis(dateMillis);
			    	
		        	Date dateValue=new Date(dateMillis);
		        	
		    		dateText=dateValue.toLocaleString();
		    		
			    	sms.setDate(dateText);

					items.add(sms);

					// Caches this thread's contact data for later rows with the same thread id.
					newEntry=new ThreadRecord(this, cursor.getLong(1), address, displayName, contactPhoto, sms.getContactId().longValue(), sms.getCallbackNumber());
		    		
			    	threads.add(newEntry);
		    		
			    	cursor.moveToNext();
		    	}
		    }
	    }
	    
	    setListAdapter(new SmsAdapter(this, items));
	    
	    // The cursor is closed after the adapter is set.
	    cursor.close();
    }
    
    private void showViewModeDialog()
    {
		final AlertDialog.Builder alt_bld=new AlertDialog.Builder(this);
	    
		boolean isThreadedMode=PrefsStore.getBoolean("ThreadedMode", false);

		String[] viewModes={ 
				getResources().getString(R.string.sbrowser_viewmode_full), 
				getResources().getString(R.string.sbrowser_viewmode_threads)};

		final ListAdapter adapter=new ArrayAdapter<String>(this, R.layout.dialog_layout, viewModes);
	
		// The checked index is 0 for the full list and 1 for threads, from the stored
		// ThreadedMode. SBrowserThreadedModeDialogListener handles the choice.
		alt_bld.setSingleChoiceItems(adapter, !isThreadedMode?0:1, new SBrowserThreadedModeDialogListener(this));

	    final AlertDialog alert=alt_bld.create();
	    alert.show();
    }
    
    /**
     * Uses the same flag order as PreviewSmsActivity.loadContactPhoto, but returns Bitmaps. Every
     * fallback returns defaultPhoto; defaultUnknownPhoto is used only by loadConversations.
     */
    public Bitmap loadContactPhoto(ContentResolver cr, long contactId)
    {
		Uri contactUri=ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream photoDataStream;
		
		Bitmap returnBitmap;
		
		if (android.os.Build.VERSION.SDK_INT>13)
		{
			photoDataStream=ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri, true);
		}
		else
		{
			photoDataStream=ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
		}
		
		if (PrefsStore.getBoolean(String.valueOf(contactId)+"isFB", false))
		{
			String HDFileName=new String(getFilesDir().toString()+"/_CID_F_"+String.valueOf(contactId)+".jpg");

			File HDPhoto=new File(HDFileName);
			
			if (HDPhoto.exists())
			{
				// A null result from the scaled decode (e.g. an undecodable file) falls back to
				// defaultPhoto.
				returnBitmap=decodeScaledBitmap(getFilesDir().toString()+"/_CID_F_"+String.valueOf(contactId)+".jpg", maxThumbnailSize);
				
				if (returnBitmap==null)
				{
					returnBitmap=defaultPhoto;
				}
			}
			else
			{
				returnBitmap=defaultPhoto;
			}
		}
		else if (PrefsStore.getBoolean(String.valueOf(contactId)+"isHD", false))
		{
			// The path comes from the "<id>pic" preference. A failed decode returns null, which
			// falls back to defaultPhoto.
			returnBitmap=BitmapFactory.decodeFile(PrefsStore.getString(String.valueOf(contactId)+"pic", null), decodeOptions);
			
			if (returnBitmap==null)
			{
				returnBitmap=defaultPhoto;
			}
		}
		else if (PrefsStore.getBoolean("default_photo_pref", true))
		{
			returnBitmap=defaultPhoto;
		}
		else if (photoDataStream!=null)
		{
			// The system contact photo is decoded at full resolution, without decodeOptions.
			returnBitmap=BitmapFactory.decodeStream(photoDataStream);
		}
		else
		{
			returnBitmap=defaultPhoto;
		}

		ContactUtils.closeQuietly(photoDataStream);

		return returnBitmap;
	}
    
	/**
	 * Two-pass decode: the first pass reads only the bounds, and the second decodes with a
	 * power-of-two sample size that keeps the shorter side near targetSize. A targetSize of 0 or
	 * less returns null.
	 */
	protected Bitmap decodeScaledBitmap(String filename, int targetSize)
    {
    	Bitmap returnBitmap=null;
    	
        // Read in the image's dimensions
        BitmapFactory.Options options=new BitmapFactory.Options();

        if (targetSize>0)
        {
	        options.inJustDecodeBounds=true;
	        options.inSampleSize=4;
	        options.inPreferredConfig=Bitmap.Config.RGB_565;
        
        	// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
        	// are allocated.
        	BitmapFactory.decodeFile(filename, options);

	        // Find the correct scale size value (power of 2)
	        int originalSize=(options.outWidth>options.outHeight) ? options.outHeight : options.outWidth;
	        
	        int inSampleSize=4;
	        // Sampling starts at 4 and doubles while half the remaining side still reaches the
	        // target. E.g. shorter side 1600 and target 200: 800 gives 8, 400 gives 16, 200 gives
	        // 32, then 100 < 200 stops, so inSampleSize is 32.
	        while (targetSize<=(originalSize/2))
			{
	            originalSize = originalSize / 2;
	            inSampleSize *= 2;
	        }
	        
	        // Decode the image file with the computed sample size
	        options.inJustDecodeBounds=false;

			options.inSampleSize = inSampleSize;
	        
	        returnBitmap = BitmapFactory.decodeFile(filename, options);
        }
        
        return returnBitmap;
    }

    @Override 
    public void onCreate(Bundle icicle)
    {
    	if (PrefsStore.getBoolean("whitetheme", false))
    	{
    		// The theme is set before super.onCreate so the window and action bar are created with
    		// it.
    		setTheme(R.style.AppThemeWhiteActionBar);
    	}
    	
    	super.onCreate(icicle);

    	decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 4;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        File DefaultFile=new File(getFilesDir().toString()+"/_CID_DEFAULT.jpg");
        
        if (DefaultFile.exists())
        {
        	defaultPhoto=BitmapFactory.decodeFile(DefaultFile.getAbsolutePath(), decodeOptions);
        	hasDefaultPhoto=true;
        }
        else
        {
        	// Without a custom default file, the bundled picture is decoded with the same reduced
        	// options.
        	defaultPhoto=BitmapFactory.decodeResource(this.getResources(), R.drawable.default_caller_pic, decodeOptions);
        }

        DefaultFile=new File(getFilesDir().toString()+"/_CID_DEFAULT_UNKNOWN.jpg");
        
        if (DefaultFile.exists())
        {
        	defaultUnknownPhoto=BitmapFactory.decodeFile(DefaultFile.getAbsolutePath(), decodeOptions);
        }
        else
        {
        	// A custom default with no custom unknown picture gives unknown senders the bundled
        	// picture instead. Otherwise both fields share the same Bitmap object.
        	if (hasDefaultPhoto)
        	{
        		defaultUnknownPhoto=BitmapFactory.decodeResource(this.getResources(), R.drawable.default_caller_pic, decodeOptions); 
        	}
        	else
        	{
        		defaultUnknownPhoto=defaultPhoto;
        	}
        }

        resolver = getContentResolver();
        
		contactLookup = ContactManager.getInstance();
        
        // The lists must exist before loadConversations, which clears them.
        items = new ArrayList();
        threads = new ArrayList();
        
        // Only the inbox is queried, so sent messages are not listed.
        inboxUri=Uri.parse("content://sms/inbox");
        
        loadConversations();
    }
     
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sbrowser_menu, menu);

        return true;
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) 
    {
    	SmsItem sms = (SmsItem)getListAdapter().getItem(position);
    	
    	// Opens the SMS view by action string. The extras carry the selected item's address, body,
    	// date, read state, thread and message ids, and the current view mode.
    	Intent i = new Intent("com.torlevex.ucs.ultimatesmsactivity");

    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

    	i.putExtra("address", sms.getAddress());
    	i.putExtra("messages", sms.getBody()); 
    	i.putExtra("when", sms.getDate());
    	i.putExtra("ThreadedMode", threadedMode);
    	i.putExtra("thread_id", sms.getThreadId());
    	i.putExtra("sms_id", sms.getMessageId());
    	i.putExtra("sms_callback", sms.getCallbackNumber());
    	i.putExtra("status", sms.isRead());

    	startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    { 
	  	// Handle item selection
    	
    	boolean ret=true;
    	
    	switch (item.getItemId())
        {
        	case R.id.view_mode:
        		showViewModeDialog();
        		break;
        	case R.id.set_picture:
	        	Intent openCropper=new Intent("com.torlevex.ucs.cropper");
	    		
		    	// Both values are passed as string extras to the cropper activity started by the
		    	// action string.
		    	openCropper.putExtra("cid", "DEFAULT_SMS_OUT");
		    	openCropper.putExtra("isForDefaultPic", "yes");
		        
		    	startActivity(openCropper);
        		break;
	        default:
	        	// Menu items not handled here go to the superclass.
	        	ret=super.onOptionsItemSelected(item);
	            break;
	      }
	      
	  	return ret;
    }
	
}
