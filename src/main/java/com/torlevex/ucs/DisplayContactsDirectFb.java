/*
 * Shows the phone's contacts in a filterable list with a letter index down the side, and lets a
 * contact be paired with one of a stored list of Facebook records whose picture is then downloaded
 * and saved. onCreate and onRestart load contacts from ContactManager, may re-sort them, and in
 * batch-unlink mode keep only contacts with a stored Facebook id before wrapping them in a
 * ContactListAdapter. onWindowFocusChanged builds the side index once the layout has a height, and
 * scrollToSection maps the last touch on it to a list position. For linking, findFbMatches gathers
 * name matches, the two dialogs offer the records in fbMatches, and onFacebookLinkChosen stores
 * the pick and calls downloadFbPhoto. Per-contact state lives in default SharedPreferences under
 * keys built from the contact id, which loadContactPhoto reads back when rows are drawn.
 */
package com.torlevex.ucs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.text.Selection;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.FacebookHelper;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactPhotoWriter;
import com.torlevex.ucs.data.ContactRecord;
import com.torlevex.ucs.data.FbRecord;
import com.torlevex.ucs.ui.NameFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;

public class DisplayContactsDirectFb extends Activity {

	/**
	 * Restored in onCreate and again before each download; its Facebook object supplies session
	 * state and authorisation.
	 */
	FacebookHelper facebookHelper;
	
	private ContactManager contactManager;
	private ContactPhotoWriter photoStore;
	/**
	 * Fallback picture, decoded at one eighth size in onCreate from the stored default file if
	 * present, otherwise from the bundled drawable.
	 */
	public Bitmap defaultPhoto;
	/**
	 * inSampleSize 8, shared by the default photo and the HD photo branch of loadContactPhoto.
	 */
	BitmapFactory.Options decodeOptions; 
	
	Context context;
	static float unusedScale;
	static float scrollPosition; //last touch position on the side index

	/**
	 * Static, so it outlives a single instance; set from the "batch_unlink" extra in onCreate and
	 * reset to false when the intent has no extras.
	 */
	static boolean batchUnlink = false;
	/**
	 * When true, onCreate leaves list rows without a click listener; it is cleared in onCreate
	 * only when the intent carries no extras.
	 */
	static boolean noContactsFound = false;
	/**
	 * Larger of the display's height and width in pixels, sent as the picture height asked for in
	 * downloadFbPhoto.
	 */
	static int displayMaxDimension;
	/**
	 * Target smallest side passed to decodeScaledBitmap for Facebook-linked photos.
	 */
	static int thumbnailSize = 200;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	 /**
	  * Re-selected in the list after each reload in onRestart.
	  */
	 int savedPosition;
	
	/**
	 * Holds ContactRecord objects; replaced by the filtered list in batch-unlink mode.
	 */
	ArrayList contacts;
    FbListAdapter fbAdapter;
    ContactListAdapter contactAdapter;
    /**
     * Null until onWindowFocusChanged builds it; scrollToSection indexes into it.
     */
    private ArrayList sections = null;
    private Uri pendingUri = null;
    private int sectionCount;
    /**
     * How many sections each visible index label stands for; stays 1 until the index has to be
     * thinned.
     */
    private double sectionsDiv = 1;
    LinearLayout sideIndex;
    private int sideIndexHeight;
    private GestureDetector gestureDetector;
    static boolean layoutReady = true;
    EditText filterEdit;
    
    private ListView listView;
    /**
     * Id of the contact being linked, as a decimal string; it prefixes preference keys and is
     * parsed with Long.valueOf, which throws on non-numeric text.
     */
    String contactId = null;
    /**
     * FbRecord candidates shown by both dialogs; when empty, each dialog shows a warning toast
     * instead.
     */
    ArrayList fbMatches = new ArrayList();
    /**
     * Dialog choice; set to 0 when a dialog opens and updated by onFacebookLinkChosen for
     * non-negative indexes.
     */
    int selectedIndex = -1;
    
    /**
     * Each entry is {first letter, index of first contact with it, that index - 1}. Empty names
     * are skipped. Letters are compared ignoring case. A new entry starts only
     * when the letter changes from the previous contact, so the list is expected to be sorted by
     * name. For example, Anna, Bob, Bill gives {A,0,-1} and {B,1,0}.
     */
    private ArrayList buildSectionIndex(ArrayList contacts){
        ArrayList sectionList = new ArrayList();
        // A space, so the first non-empty name opens a section unless it itself begins with a
        // space.
        String lastFirstLetter = " ";
        
        for (int i = 0; i < contacts.size(); i++) {
        	ContactRecord e = (ContactRecord) contacts.get(i);
        	if (e.name.length() == 0) continue;
        	// get the first letter of the contact name
        	String firstLetter = e.name.substring(0, 1);

        	// if it is not equal to the last one, save it in the ArrayList
        	if (!firstLetter.equalsIgnoreCase(lastFirstLetter)) {
        	    lastFirstLetter = firstLetter;
        	    Object[] section = new Object[3];
        	    section[0] = firstLetter;
        	    section[1] = i;
        	    section[2] = i-1;
        	    sectionList.add(section);
        	}
        }
        
        return sectionList;
     }
    
    /**
     * Builds a single-choice dialog over fbMatches with the first entry preselected; choice,
     * cancel and OK are handled by listener objects that get this activity.
     */
    final void showFacebookLinkDialog()
    {
		if(fbMatches.size() == 0)
		{
			Toast toast = Toast.makeText(context, R.string.dialog_facebook_link_dialog_warning, Toast.LENGTH_LONG);
			toast.show();
		}
		else
		{	
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
 
			// The adapter is rebuilt on every call so it shows the current contents of fbMatches.
			fbAdapter = new FbListAdapter(DisplayContactsDirectFb.this, context, R.layout.fb_item, fbMatches);
	 
			selectedIndex = 0;
			builder.setSingleChoiceItems(fbAdapter, selectedIndex, new FbLinkChoiceListener(this));
			builder.setTitle(R.string.dialog_facebook_link_dialog_title);
			builder.setNegativeButton(R.string.button_cancel, new FbLinkCancelListener(this));
			builder.setPositiveButton(R.string.button_ok, new FbLinkOkListener(this));
			builder.create().show();
		}
    }

    /**
     * Same as the link dialog with its own title and listener classes, plus a neutral button that
     * asks for the full list.
     */
    final void showFacebookSuggestionsDialog()
    {
		if(fbMatches.size() == 0)
		{
			Toast toast = Toast.makeText(context, R.string.dialog_facebook_link_dialog_warning, Toast.LENGTH_LONG);
			toast.show();
		}
		else
		{	
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
 
			fbAdapter = new FbListAdapter(DisplayContactsDirectFb.this, context, R.layout.fb_item, fbMatches);

            selectedIndex = 0;
			builder.setSingleChoiceItems(fbAdapter, selectedIndex, new FbSuggestionChoiceListener(this));
			builder.setTitle(R.string.dialog_facebook_suggestions_dialog_title);
			builder.setNegativeButton(R.string.button_cancel, new FbSuggestionCancelListener(this));
			builder.setPositiveButton(R.string.button_ok, new FbSuggestionOkListener(this));
			builder.setNeutralButton(R.string.dialog_facebook_suggestions_see_full_list, new FbSuggestionSeeAllListener(this));
			builder.create().show();
		}
    }
    
	/**
	 * Picks a row picture in priority order: the Facebook file for contacts flagged id+"isFB",
	 * then the HD path stored under id+"pic" for id+"isHD", then the default photo while
	 * "default_photo_pref" is true (its default), then the system contact photo, else the default.
	 * For id 42 flagged isFB with "_CID_F_42.jpg" present, that file is decoded down towards
	 * thumbnailSize, and a failed decode falls back to defaultPhoto.
	 */
	public Bitmap loadContactPhoto(ContentResolver cr, long id) {
         Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
         InputStream input;
         
         // From API 14 the three-argument form passes true to prefer the high-resolution photo.
         if (Build.VERSION.SDK_INT > 13)
         {
             input = Contacts.openContactPhotoInputStream(cr, contactUri, true);
         }
         else
         {	
             input = Contacts.openContactPhotoInputStream(cr, contactUri);
         }
         
         Bitmap bitmap; 
         
         // This flag is set by onFacebookLinkChosen only after downloadFbPhoto succeeds, and that
         // also clears isHD.
         if (prefs.getBoolean(String.valueOf(id)+"isFB", false))
         {
        	if(new File(new  String(getApplicationContext().getFilesDir().toString() +"/_CID_F_" +String.valueOf(id) +".jpg")).exists())
        	 {
          		 bitmap = decodeScaledBitmap(new  String(getApplicationContext().getFilesDir().toString() +"/_CID_F_" +String.valueOf(id) +".jpg"), thumbnailSize);
          		 
          		 if (bitmap == null)
          		 {
          			 bitmap = defaultPhoto;
          		 }
        	 }
        	else
        	{
         		bitmap = defaultPhoto;
        	}
         }
         else if (prefs.getBoolean(String.valueOf(id)+"isHD", false))
         {
        	 bitmap = BitmapFactory.decodeFile(prefs.getString(String.valueOf(id) + "pic", null),decodeOptions);
        	 
        	 if (bitmap == null)
        	 {
        		 bitmap = defaultPhoto;
        	 }
    	 }
         else if(prefs.getBoolean("default_photo_pref", true))
         {
           	bitmap = defaultPhoto;
         }	
         else if (input != null)
         {
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	bitmap = BitmapFactory.decodeStream(input);        
         } 
         else
         {
           	bitmap = defaultPhoto;
         }
        
         // The stream is opened before the branch is chosen and closed here on every path,
         // including those that never read it.
         ContactUtils.closeQuietly(input);
         return bitmap;
     }
	
	 /**
	  * Two-pass decode: measure the file first, then decode with a sample size grown until the
	  * smallest side is within a factor of two of the target. A target of zero or less returns
	  * null, which loadContactPhoto turns into the default photo.
	  */
	 protected Bitmap decodeScaledBitmap(String photoURL, int thumbnailSize) {
		 
    Bitmap bitmap = null;
    
    BitmapFactory.Options bounds = new BitmapFactory.Options();
    
    if(thumbnailSize > 0)
    {
	  // No pixels are allocated in this pass; only outWidth and outHeight are filled, and an
	  // unreadable file leaves them at -1 so the loop below does not run.
	  bounds.inJustDecodeBounds = true;
	  bounds.inSampleSize=4;
	  
	  BitmapFactory.decodeFile(photoURL, bounds);

	  int dim = Math.min(bounds.outWidth, bounds.outHeight);
	
	  int scale = 4;
	
	  // Example: smallest side 1600 and target 200 doubles the scale three times, 4 to 32, while
	  // dim goes 1600, 800, 400, 200.
	  while (thumbnailSize <= dim/2) {
		  scale = scale * 2;
		  dim=dim/2;
	  }
	
	  bounds.inJustDecodeBounds = false;
	  bounds.inSampleSize = scale;
	 
	  bitmap = BitmapFactory.decodeFile(photoURL, bounds);
    }
    
	return bitmap;
}
	 
	 /**
	  * Reads "fb_list" from the app's files directory: an int count, then that many serialized
	  * FbRecord objects. Any exception is printed and the records read so far are returned, so a
	  * missing file gives an empty list.
	  */
	 public ArrayList loadFbRecords()
	 {
		ArrayList fbContacts = new ArrayList();
		FileInputStream f_in = null;
		 
		try
		{
			// Read from disk using FileInputStream
	        f_in = new  FileInputStream(getApplicationContext().getFilesDir().toString() +"/fb_list");
	
	        // Read object using ObjectInputStream
	        ObjectInputStream obj_in = new  ObjectInputStream (f_in);
	
	        // Read an object
	        int noOfFbRecords = obj_in.readInt();
	        
	        for(int i = 0; i < noOfFbRecords; i++)
	        {
	        	FbRecord fbContact = (FbRecord) obj_in.readObject();
	        	fbContacts.add(fbContact);
	        }
	        
	        obj_in.close();
	        
     	}
     	catch (Exception e)
     	{
     		e.printStackTrace();
     	}
     	finally
     	{
     		// Runs after an exception too, so the file stream is closed even when obj_in.close was
     		// skipped.
     		ContactUtils.closeQuietly(f_in);
     	}
		
		return fbContacts;
	 }
    
	/**
	 * A non-negative index only records the current choice; -1 commits the recorded choice. On
	 * commit the record's id is stored, the photo downloaded, and on success isFB is set and isHD
	 * cleared so loadContactPhoto prefers the new file; the list reloads through onRestart either
	 * way.
	 */
	protected void onFacebookLinkChosen(DialogInterface dialog, int index_selected) {
		if(index_selected >= 0) selectedIndex = index_selected;
			
			if (index_selected == -1)
			{
				if (selectedIndex >= 0)
				{
        			// Committed before the download because downloadFbPhoto reads the id back from
        			// preferences.
        			prefsEditor.putString(contactId+"_fbid",((FbRecord)fbMatches.get(selectedIndex)).id);
        			prefsEditor.commit();
					
					boolean success = downloadFbPhoto();

					if(success)
					{
	        			prefsEditor.putBoolean(contactId+"isHD",false);
	        			prefsEditor.putBoolean(contactId+"isFB",true);
	        			prefsEditor.commit();

	    				markContactLayout(contactId);
						onRestart();
	 				}
					else
					{
						onRestart();
					}
				}
			}
	};

	/**
	 * When "ccdm" (default true) holds and the contact lacks its id+"l" flag, flags it and updates
	 * "slayout": reset to 0 when "mucs" is true, otherwise incremented, so slayout 3 becomes 4.
	 * The flag lets each contact move the counter at most once.
	 */
	void markContactLayout(String l_contactId)
	{
		if(
			prefs.getBoolean("ccdm", true) && 
			prefs.getBoolean(String.valueOf(l_contactId)+"l", false) == false
			)
		{
			int layoutId = prefs.getInt("slayout", 0);
			
			prefsEditor.putBoolean(String.valueOf(l_contactId)+"l", true);
			
			layoutId = (Boolean.valueOf(prefs.getBoolean("mucs",false)) ? 0: ++layoutId);

			prefsEditor.putInt("slayout", layoutId);
			prefsEditor.commit();

		}
	}
	   
    /**
     * Reads the same fb_list format and compares each record's name with the phone name of
     * contactId, both lowercased and trimmed. An exact match replaces everything gathered so far
     * and ends the scan; a substring match either way adds the record; otherwise a record is added
     * when any space-separated word equals a word of the other name. With local "anna smith",
     * "anna jones" matches on a word and "anna smi" as a substring. An empty local name is
     * contained in every name, so then each record is added.
     */
    public ArrayList findFbMatches()
    {
		ArrayList fbContacts = new ArrayList();
		FileInputStream f_in = null;
		 
		try
		{
			// Read from disk using FileInputStream
			f_in = new  FileInputStream(getApplicationContext().getFilesDir().toString() +"/fb_list");
	
	        // Read object using ObjectInputStream
	        ObjectInputStream obj_in = new  ObjectInputStream (f_in);
	
	        // Read an object
	        int noOfFbRecords = obj_in.readInt();
	        String normalisedFbName;
	        String normalisedLocalName;

	        for(int i = 0; i < noOfFbRecords; i++)
	        {
	        	FbRecord fbContact = (FbRecord) obj_in.readObject();
	        	
	        	normalisedFbName =  fbContact.name.toLowerCase().trim();
	        	
	        	// Looked up again for each record; a failure here lands in the catch below, which
	        	// keeps the matches found so far.
	        	normalisedLocalName = ContactManager.getInstance().getPhoneNameById(Long.valueOf(contactId).longValue()).toLowerCase().trim();
	        	
	            	
	        	if(normalisedFbName.equals(normalisedLocalName))
	        	{
	        		fbContacts.clear(); 
	        		fbContacts.add(fbContact);
	        		break;
	        	}
	        	else if(normalisedFbName.contains(normalisedLocalName) || normalisedLocalName.contains(normalisedFbName)) 
	        	{
	        		fbContacts.add(fbContact);
	        		
	        		continue;
	        	}

	        	String[] localNames = normalisedLocalName.split(" ");
	        	String[] fbNames = normalisedFbName.split(" ");

	        	if(localNames.length ==0 || fbNames.length == 0) continue;
	        	
	        	boolean firstNameMatched = false;
	        	
	        	for(int l=0; l<localNames.length;l++)
	        	{
	        		for(int k=0; k<fbNames.length;k++)
	        		{
	        			if(localNames[l].equals(fbNames[k]))
	        			{
	        				firstNameMatched = true;
	        				break;
	        			}
	        		}
	        		if(firstNameMatched)
	        		{
	        			fbContacts.add(fbContact);
	        			break;
	        		}
	        	}
	        }
	        
	        obj_in.close();
     	}
     	catch (Exception e)
     	{
     		e.printStackTrace();
     	}
     	finally
     	{
     		ContactUtils.closeQuietly(f_in);
     	}
		
		return fbContacts;
	 }	
        

    /**
     * Only the positive button acts: it opens a store listing through ACTION_VIEW and finishes
     * this activity.
     */
    protected void onUpgradeDialogClick(DialogInterface dialog, int id) {
 
    	if(id == DialogInterface.BUTTON_POSITIVE)
    	{
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse("market://details?id=com.torlevex.ucshdlicense"));
	        startActivity(intent);
	        finish();
    	}
    }
    
	/**
	 * Needs contactId and its "_fbid" preference, returning false before any network access if the
	 * id is missing. It fetches the picture for that id at displayMaxDimension height with the
	 * stored access token, writes it as JPEG to "_CID_F_<id>.jpg", the path loadContactPhoto
	 * reads, and may hand it to a crop screen and to the system contact. Any exception is
	 * swallowed and leaves the result false.
	 */
	boolean downloadFbPhoto() {
		boolean success = false;
				
		facebookHelper.restoreSession();
		
		// Runs only when the restored session is invalid, and requests authorisation before the id
		// is read.
		ensureFacebookSession();
		
    	String fbId = prefs.getString(contactId+"_fbid",null);
    	FileOutputStream out = null;
    	        
        try {
        	
        	URL fbURL;
        	
        	if( fbId == null)
        	{
        		return success;
        	}
        	else
        	{
        		fbURL = new URL(FacebookHelper.graphAddress() +fbId +"/picture?height=" +displayMaxDimension +"&access_token=" +prefs.getString("access_token","garbage")); 

        	}
 
	        InputStream picStream = fbURL.openConnection().getInputStream();
	        Bitmap pic = BitmapFactory.decodeStream(picStream);
	        picStream.close();
	        
       
	        if (pic != null) {
	        out= new FileOutputStream(getApplicationContext().getFilesDir().toString() +"/_CID_F_" +contactId +".jpg");
	 
	        	// Example: a 1080 by 1920 ARGB_8888 picture has 4320-byte rows, 8,294,400 bytes in
	        	// all, which is above 8,000,000, so it is saved at quality 65.
	        	long picSize = pic.getRowBytes() * pic.getHeight();
	        	
	         if(picSize > 8000000) pic.compress(CompressFormat.JPEG, 65, out);
	         else if(picSize > 2000000) pic.compress(CompressFormat.JPEG, 75, out);
	         else pic.compress(CompressFormat.JPEG, 95, out);
	         
	         // Starts a crop activity by action string, passing the written file as source and the
	         // same path as destination.
	         if(prefs.getBoolean("ucs_facebook_crop_pref", false)) //Crop Mode defined
	         {
	        	 File f;
	        	 Intent uCropHelper;
	        	 
        		 f = new File(getApplicationContext().getFilesDir().toString() +"/_CID_F_" +contactId +".jpg");

		         uCropHelper = new Intent("com.torlevex.ucs.touchimageviewtestactivity");
		         uCropHelper.putExtra("srcImgUri", Uri.fromFile(f));
		         uCropHelper.putExtra("dstImgPath", getApplicationContext().getFilesDir().toString() +"/_CID_F_" +contactId +".jpg");
		         
		         this.startActivity(uCropHelper);
	         }
	         
           	 prefsEditor.putString(contactId+"FBurl", "lowres");
        	 prefsEditor.commit();
	         
	         // With "sync_auto_pref" set, the picture is also written to the system contact;
	         // square mode first cuts a square from the top-left corner whose side is one less
	         // than the shorter side, so 400 by 300 gives 299 by 299.
	         if(prefs.getBoolean("sync_auto_pref", false))
	           {
	        	 if(prefs.getBoolean("settings_aspect_ratio_pref", false)) //Square Mode Enabled
	        	 {
	        		int minDim = Math.min(pic.getHeight(), pic.getWidth())-1;
	        		 
	 	        	pic = Bitmap.createBitmap(pic, 0, 0, minDim, minDim);
	 	         }
	        	 photoStore.setContactPhoto(Long.valueOf(contactId).longValue(), pic, this);
	           }
	        	
	         // Closed before success is set; the finally block closes it again on every path.
	         if (out != null) {
	            out.close();
	         }

	         success = true;
	        }
	        else
	        {
		         if (out != null) {
			            out.close();
			         }
	        }
        }
        catch (Exception e)
        {
        }
        finally
        {
        	ContactUtils.closeQuietly(out);
        }
        
        return success; 
	}

	 /**
	  * Asks for three permissions when the session is not valid; the outcome goes to a
	  * FacebookAuthListener bound to this activity.
	  */
	 public void ensureFacebookSession() {

		 if (! facebookHelper.getFacebook().isSessionValid())
		 {
		     facebookHelper.getFacebook().authorize((Activity)context, new  String[] {"friends_photos", "user_photos","offline_access"},new FacebookAuthListener(this));;
		 }
		}

	 

     public void scrollToSection(){
    	 
          // Maps the label row under the last touch y to the section that label shows. For
          // example, a 200 px index with 26 sections and sectionsDiv 2 gives labels about 15.4 px
          // tall, and a touch at 50 selects row 3, entry 6. Values past the end are clamped to
          // the last section. sections must already have been built by onWindowFocusChanged.
          double posPerSection = ((double)sideIndexHeight)*sectionsDiv/sectionCount;

          int interval = (int) ((int) (scrollPosition/posPerSection) * sectionsDiv);
          if(interval >= sections.size()){
             interval = sections.size()-1;
         }
         Object[] section = (Object[]) sections.get(interval);
         // Entry 1 of a section is the list index of its first contact, so the list jumps to the
         // first name under that letter.
         listView.setSelection(Integer.parseInt(section[1].toString()));
     }
     
     
     /**
      * Dismiss and upgrade buttons are handled by listener objects that receive this activity.
      */
     void showLiteLimitDialog()
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    		builder.setTitle(R.string.warning_lite_limit_reached_title);
    		builder.setMessage(R.string.warning_lite_limit_reached_summary);
    		builder.setNegativeButton(R.string.warning_licensed_only_dismiss, new LiteLimitDismissListener(this));
    		builder.setPositiveButton(R.string.warning_licensed_only_upgrade, new LiteLimitUpgradeListener(this));
    		builder.create().show();
    		
    	}

	/**
	 * Only a RESULT_OK for request code 32665 is passed to authorizeCallback; every other result,
	 * cancellations included, is dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch(requestCode) {
	        case 32665 :  
	        	   
	            if(resultCode == Activity.RESULT_OK) {
	            	facebookHelper.getFacebook().authorizeCallback(requestCode, resultCode, data);;
	            }
	    }
	}    
     
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		// Preferences are read before super.onCreate because the theme has to be set before the
		// activity creates its views.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		
    	if (prefs.getBoolean("whitetheme", false) == true)
    	{
    		setTheme(R.style.AppThemeWhite);
    	}
    	
		super.onCreate(savedInstanceState);
		// downloadFbPhoto fetches the picture on this thread, where from API 11 the default policy
		// throws on network use, so every check is lifted for it, as in the picture editor.
		if (Build.VERSION.SDK_INT > 10) {
			android.os.StrictMode.setThreadPolicy(new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build());
		}

        setContentView(R.layout.contact_layout);
		
		context = this;
		
		facebookHelper = new FacebookHelper();
		facebookHelper.restoreSession();
		
		Display mainDisplay = getWindowManager().getDefaultDisplay();
	    
		// For example 720 by 1280 gives 1280, whatever the orientation.
		displayMaxDimension = Math.max(mainDisplay.getHeight(), mainDisplay.getWidth());
	         
		decodeOptions = new BitmapFactory.Options();
		
		decodeOptions.inSampleSize = 8;
			
		if(new File(new  String(getApplicationContext().getFilesDir().toString() +"/_CID_" +"DEFAULT" +".jpg")).exists())
   	 	{
  		 	defaultPhoto = BitmapFactory.decodeFile(new  String(getApplicationContext().getFilesDir().toString() +"/_CID_" +"DEFAULT" +".jpg"), decodeOptions);
   	 	}
      	else
      	{
      		defaultPhoto = BitmapFactory.decodeResource(this.getResources(),R.drawable.default_caller_pic,decodeOptions);
      	}
 
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        String action = intent.getAction();
 
        // Extras without "batch_unlink" give false, and noContactsFound keeps its previous static
        // value.
        if (data != null) {
            batchUnlink = data.getBoolean("batch_unlink", false);
        }
        else
        {
        	batchUnlink = false;
        	noContactsFound = false;
        }
        
        TextView unlinkTitle = (TextView) findViewById(R.id.unlink_title);
        TextView unlinkSummary = (TextView) findViewById(R.id.unlink_summary);
        
        if(batchUnlink)
        {
        	unlinkTitle.setVisibility(View.VISIBLE);
        	unlinkSummary.setVisibility(View.VISIBLE);
        }
        else
        {
        	unlinkTitle.setVisibility(View.GONE);
        	unlinkSummary.setVisibility(View.GONE);
        } 
        contactManager = ContactManager.getInstance();
        contactManager.loadPhoneContacts(this);
        
        photoStore = ContactPhotoWriter.getInstance();
        
        contacts = contactManager.getPhoneContacts();
        if(prefs.getBoolean("invert_caller_names", false))
        {
        	NameFormatter.getInstance().sortByName(contacts);
        }
        
        // Keeps contacts whose "_fbid" is set and is not "nope" in any case; a contact whose value
        // is "NOPE" is dropped.
        if(batchUnlink)
        {
            ArrayList newList = new ArrayList();

            for(int i=0; i < contacts.size(); i++)
        	{
        		ContactRecord c = (ContactRecord)contacts.get(i);
        		
        		if(
        			prefs.getString(String.valueOf(c.id) + "_fbid",null) != null && 
        			!prefs.getString(String.valueOf(c.id) + "_fbid"," ").equalsIgnoreCase("nope")
        		  )
        			newList.add(c);
        	}
            contacts = newList;
            // A placeholder record keeps the list non-empty, and noContactsFound stops item clicks
            // from being wired at 682.
            if (contacts.size() == 0)
            {
            	noContactsFound = true;
            	ContactRecord c = new ContactRecord("No Contacts Found!","0",0L,null);
            	contacts.add(c);
            }
        }
        contactAdapter = new ContactListAdapter(this, this, R.layout.list_item, contacts);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setTextFilterEnabled(true);
        listView.setAdapter(contactAdapter);
        sideIndex = (LinearLayout) findViewById(R.id.sideindex);
        // may still be 0 before layout; recomputed in onWindowFocusChanged
        sideIndexHeight = sideIndex.getHeight();
        // Fed by onTouchEvent with every touch that reaches the activity.
        gestureDetector = new GestureDetector(this, new SideIndexGestureListener(this));
        
        filterEdit = (EditText) findViewById(R.id.myFilter);
        
        filterEdit.addTextChangedListener(new FilterTextWatcher(this));
       if(noContactsFound == false) listView.setOnItemClickListener(new ContactItemClickListener(this));

    }
	
	/**
	 * Hides the list and index and drops the avatar bitmaps of rows currently on screen, then
	 * requests a collection; onRestart makes both views visible again.
	 */
	@Override
	protected void onPause() {
		
		super.onPause();
		listView.setVisibility(View.INVISIBLE);
		sideIndex.setVisibility(View.INVISIBLE);
		
        for (int i=0; i<listView.getChildCount(); i++) {
            View rowView = listView.getChildAt(i);
            ImageView avatarView = (ImageView)rowView.findViewById(R.id.avatar);
            avatarView.setImageBitmap(null);    
        }
        
        System.gc();
		
	}

	/**
	 * Repeats onCreate's loading, sorting and batch filter, installs a new adapter and restores
	 * savedPosition. It is also called directly from onResume and onFacebookLinkChosen, so one
	 * return to the screen can reload twice.
	 */
	@Override
	public void onRestart()
	{
		    contactManager.loadPhoneContacts(this);
			contacts = contactManager.getPhoneContacts();
			if(prefs.getBoolean("invert_caller_names", false))
	        {
	        	NameFormatter.getInstance().sortByName(contacts);
	        }

			if(batchUnlink)
			{
	            ArrayList newList = new ArrayList();

	            for(int i=0; i < contacts.size(); i++)
	        	{
	        		ContactRecord c = (ContactRecord)contacts.get(i);
	        		
	        		if(
	        			prefs.getString(String.valueOf(c.id) + "_fbid",null) != null && 
	        			!prefs.getString(String.valueOf(c.id) + "_fbid"," ").equalsIgnoreCase("nope")
	        		  )
	        			newList.add(c);
	        	}
	            contacts = newList;
	            if (contacts.size() == 0)
	            {
	            	noContactsFound = true;
	            	ContactRecord c = new ContactRecord("No Contacts Found!","0",0L,null);
	            	contacts.add(c);
	            }
			}
            
            
			contactAdapter = new ContactListAdapter(this, this, R.layout.list_item, contacts);
			sideIndex.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(contactAdapter);
			listView.setSelection(savedPosition);

			String filter = filterEdit.getText().toString();
			
			// Clearing and then restoring the text fires the watcher added in onCreate, so
			// filtering runs again against the new adapter with the old text.
			filterEdit.setText(null);
			
			filterEdit.setText(filter);
			
			// Puts the cursor back at the end of the restored filter.
			Selection.setSelection(filterEdit.getText(), filterEdit.length());
			
			super.onRestart();	
		
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		
		// These views are set in onCreate; if any is missing the reload is skipped.
		if ((listView == null) || (sideIndex == null) || (filterEdit == null)) return;

		onRestart();

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me){
	 return gestureDetector.onTouchEvent(me);
	}    

    /**
     * Rebuilds the letter labels on each focus change while layoutReady is set. Example: a 200 px
     * index caps labels at 20, so 26 sections halve to 13 shown and sectionsDiv becomes 2, one
     * label for every second letter.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	
    	if(layoutReady)
    	{
    		if(contacts!=null){
	    	      // The height read in onCreate can be 0 before layout, so it is measured again
	    	      // here.
	    	      if (sideIndexHeight==0) sideIndexHeight = sideIndex.getHeight();
	    	      sideIndex.removeAllViews();
	    	      TextView tmpTV = new TextView(this);  
	    	      sections = buildSectionIndex(contacts);
	    	      sectionCount = sections.size(); 
	    	      // No non-empty names means no index; this return and the one at 790 also skip
	    	      // the touch listener and super.
	    	      if(sectionCount == 0) return;
	    	      //halve the number of letters to display until they fit the height of
	    	      //the side index, allowing about 10 pixels per letter.
	    	      int maxSectionsToDisplay = (int)Math.floor(sideIndexHeight/10);
	    	      int sectionsToDisplay = sectionCount;
	    	      while (sectionsToDisplay>maxSectionsToDisplay){
	    	          sectionsToDisplay = sectionsToDisplay/2;
	    	      }
	    	      // An index under 10 px tall halves the count down to 0, so nothing is drawn.
	    	      if(sectionsToDisplay == 0) return;
	    	      // Integer division: 27 sections shown as 13 give 2, not 2.08.
	    	      sectionsDiv = sectionCount/sectionsToDisplay;

	    	      double pos = 1;
	    	      // Labels go to sections 1, 1 + sectionsDiv, and so on, which is the same mapping
	    	      // scrollToSection uses.
	    	      while (pos <= sectionCount){
	    	        Object[] section = (Object[]) sections.get((int)pos-1);
		    	      // get the height of this text view and adjust the text 
		    	        int sectionSize = Math.round(sideIndexHeight/getResources().getDisplayMetrics().scaledDensity/sectionCount);
		    	      
	    	        String slabel = section[0].toString();
	    	        TextView tmp = new TextView(this); 
	    	        
	    	        tmp.setText(slabel);
	    	        tmp.setGravity(Gravity.CENTER);
	    	        // as tall as the sectionsDiv sections it stands for, as touches map them
	    	        tmp.setHeight(Math.round((float)(sideIndexHeight)*(float)sectionsDiv/sectionCount));
	    	        tmp.setTextSize(sectionSize-4);
	    	        sideIndex.addView(tmp);
	    	      pos += sectionsDiv;
	    	     }
	    	     sideIndex.setOnTouchListener(new SideIndexTouchListener(this));
	    	     super.onWindowFocusChanged(hasFocus);
	        }
    	}
    }    
    
}
