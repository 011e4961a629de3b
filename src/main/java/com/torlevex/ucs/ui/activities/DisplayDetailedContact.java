/*
 * Shows one contact's detail screen: a header with name and picture, the phone numbers, checkboxes
 * for per-contact flags, spinners for picture type and video type, and a theme chooser dialog.
 * Every per-contact setting lives in PrefsStore under a key made of the contact id followed by a
 * suffix, such as "42isHD". onCreate resolves the contact from the intent extras and restores each
 * view from the stored flags before attaching listeners. Spinner changes write flags and call
 * updateHeader, which reloads the picture through loadContactPhoto. onRestart re-reads the flags,
 * onPause drops the shown bitmap and onResume draws it again.
 */
package com.torlevex.ucs.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.core.UcsApplication;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactRecord;
import com.torlevex.ucs.ui.NameFormatter;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DisplayDetailedContact extends Activity implements  android.widget.AdapterView.OnItemSelectedListener {

 
	/**
	 * Assigned only in the default-picture branches of loadContactPhoto, so it may hold an older
	 * default after another picture type is shown.
	 */
	public Bitmap photoBitmap;
	public long   contactId;
	/**
	 * Decimal contact id, set in onCreate, used as the prefix of every per-contact preference key;
	 * it matches the String.valueOf(id) keys built in loadContactPhoto.
	 */
	public String contactPrefix;
	
	   /**
	    * Static, so it is shared by all instances; onRestart re-applies name inversion only while
	    * it is true.
	    */
	   static boolean invertPending = false; 

	
	ContactRecord contact;
	TextView nameView;
	ImageView photoView;
	ArrayList phoneNumbers;
	Context appContext;
	CheckBox themeCheckBox;
	CheckBox blockCheckBox;
	CheckBox excludeCheckBox;
	CheckBox videoSoundCheckBox;
	Spinner  pictureTypeSpinner;
	Spinner  videoTypeSpinner;
	/**
	 * After the phone query this holds the number from the last cursor row, including rows skipped
	 * by the type check.
	 */
	String lastPhone;
	boolean toggleState = false;
	 /**
	  * Parallel arrays: slot 0 is DEFAULT and theme packages fill slots 1 onward, so they hold
	  * DEFAULT plus at most 49 packages.
	  */
	 String[] themeLabels = new String[50];
     String[] themePackages = new String[50];
	 CompoundButton themeToggle = null;
	 ListAdapter themeAdapter;
	 String selectedThemeName;
	 String selectedThemePackage;
	 
	 ArrayList contactList;
 	private ContactManager contactDirectory;
 	
 	boolean themeChanged = false;
 	Boolean appEnabled = false;
 	
 	/**
 	 * Built in onCreate, so loadContactPhoto must not run before it; it halves each dimension and
 	 * uses RGB_565.
 	 */
 	BitmapFactory.Options decodeOptions;
 	
 	
	/**
	 * Looks the views up again on every call and reloads the picture from the current flags, so it
	 * reflects any picture-type change made since the last call.
	 */
	private void updateHeader(){

		nameView = (TextView) this.findViewById(R.id.cname);
		nameView.setText(contact.name);
		photoView = (ImageView) this.findViewById(R.id.cphoto);
		photoView.setImageBitmap(loadContactPhoto(this.getContentResolver(), contact.id));
		photoView.setVisibility(View.VISIBLE);
		photoView.setOnClickListener(photoClickListener);
	}

	  /**
	   * Chooses the picture by flag priority: video, then FB, then HD, then the default_photo_pref
	   * setting, then the system contact photo, then the default picture. Flag keys use the same
	   * id prefix as contactPrefix.
	   */
	  public Bitmap loadContactPhoto(ContentResolver cr, long id) {
		  Bitmap output = null;
		  Boolean isVideoContact = PrefsStore.getBoolean(String.valueOf(id) + "isVideoID",false);
		  
		  if(isVideoContact){
			  // The video case never opens the system photo stream, so there is nothing to close
			  // for it.
			  output = BitmapFactory.decodeResource(getResources(), R.drawable.videocam);
		  }
		  else{
          Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
          InputStream input;
          // API 14 and later accept the extra argument, which asks for the high-resolution photo.
          if(Build.VERSION.SDK_INT > 13) {
        	  input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri, true);
          } else {
        	  input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
          }
          // Begins with a slash because it is appended straight to the files directory path, which
          // has no trailing separator.
          String defaultFileName = new String("/_CID_DEFAULT.jpg");

         
          if(PrefsStore.getBoolean(String.valueOf(id) + "isFB",false)){
      		// FB pictures are stored as _CID_F_<id>.jpg, e.g. _CID_F_42.jpg for id 42.
      		File testPath = new File (new String(this.getApplicationContext().getFilesDir().toString() + "/" + "_CID_F_"+String.valueOf(id)+ ".jpg"));         		
	         		if(testPath.exists()) {
	         			output = BitmapFactory.decodeFile(new String(this.getApplicationContext().getFilesDir().toString() + "/" + "_CID_F_"+String.valueOf(id)+ ".jpg"),decodeOptions);
	         		} else {
	         	         	// A missing picture first falls back to the user-supplied
	         	         	// _CID_DEFAULT.jpg and only then to the bundled drawable.
	         	         	File defaultPic = new File(new String(this.getApplicationContext().getFilesDir().toString() + defaultFileName));
		         	         	if (defaultPic.exists()) {
		         	         		output = BitmapFactory.decodeFile(new String(this.getApplicationContext().getFilesDir() + defaultFileName),decodeOptions);
		         	         	} else {
		         	         		output = BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic,decodeOptions);
		         	         	}
	         		}

          }
          else if(PrefsStore.getBoolean(String.valueOf(id) + "isHD",false)){
         		// HD pictures are stored as _CID_<id>.jpg, e.g. _CID_42.jpg for id 42.
         		File testPath = new File (new String(this.getApplicationContext().getFilesDir().toString() + "/" + "_CID_"+String.valueOf(id)+ ".jpg"));         		
         		if(testPath.exists()) {
         			output = BitmapFactory.decodeFile(testPath.getPath(),decodeOptions);
         		} else {
         	         	File defaultPic = new File(new String(this.getApplicationContext().getFilesDir().toString() + defaultFileName));
	         	         	if (defaultPic.exists()) {
	         	         		output = BitmapFactory.decodeFile(new String(this.getApplicationContext().getFilesDir() + defaultFileName),decodeOptions);
	         	         	} else {
	         	         		output = BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic,decodeOptions);
	         	         	}
         		}
          }

          else if (PrefsStore.getBoolean("default_photo_pref", true)) {
         	 if(new File(new String(this.getApplicationContext().getFilesDir().toString() + defaultFileName)).exists()) {
         	   photoBitmap = BitmapFactory.decodeFile(new String(this.getApplicationContext().getFilesDir().toString() + defaultFileName),decodeOptions);
         	   output = photoBitmap;
         	 } else {
         		photoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic,decodeOptions);
         	    output = photoBitmap;
         	 } 
          }
          
          // Standard caller picture
          else if (input != null) {        	 
        	  output = BitmapFactory.decodeStream(input);
          }
          
          else {
        	 if(new File(new String(this.getApplicationContext().getFilesDir().toString() + defaultFileName)).exists()) {
        	   photoBitmap = BitmapFactory.decodeFile(new String(this.getApplicationContext().getFilesDir().toString() + defaultFileName),decodeOptions);
        	   output = photoBitmap;
        	 } else {
        		photoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic,decodeOptions);
        	    output = photoBitmap;
        	 }
          }
          // The stream is opened before the branches are chosen, so it is closed here whichever
          // branch produced the bitmap.
          ContactUtils.closeQuietly(input);
		  }
		  return output;

	    }

	
	/**
	 * Lists DEFAULT plus every installed package whose name starts with "com.ucs.theme", labelled
	 * by its application label. After the loop, i is the number of theme packages found, so
	 * outputStrArr holds i+1 labels.
	 */
	public void showThemeDialog(){
		 
		final PackageManager pm = getPackageManager();
		//get a list of installed apps.
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		themeLabels[0] = "DEFAULT";
	    themePackages[0] = "com.ucs.theme.DEFAULT";
		// Counts the theme packages found and is also the slot of the last one written.
		int i = 0;
		
		for (ApplicationInfo packageInfo : packages) {
			if(packageInfo.packageName.startsWith("com.ucs.theme")){
				i++;
                themeLabels[i] = pm.getApplicationLabel(packageInfo).toString();

				themePackages[i] = packageInfo.packageName;
			}
		}
		
		// Copies only the filled slots, because the label array is longer than the list to show.
		String[] outputStrArr = new String[i+1];

		for (int j = 0; j <= i; j++) {
			outputStrArr[j] = themeLabels[j];
		}
		
		
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // Radio/Menu dialog
        themeAdapter = new ArrayAdapter(this, R.layout.dialog_layout, outputStrArr);

        
        // choose a theme, or no theme.
        selectedThemeName = PrefsStore.getString(contactPrefix + "ucs_current_theme", "DEFAULT");
        selectedThemePackage = PrefsStore.getString(contactPrefix + "ucs_current_theme_package", "com.ucs.theme.DEFAULT");
        
 
        // Finds the stored theme label case-insensitively; for example a stored "default" matches
        // row 0, and with no match i ends equal to outputStrArr.length.
        i = 0;
        
        while(i < outputStrArr.length) {
        	if(selectedThemeName.equalsIgnoreCase(outputStrArr[i])) {
        		break;
        	}
    		i++;
    	}
        
        // Tapping a row only records the choice (index >= 0). Nothing is stored until OK passes
        // -1; Cancel passes -2, which switches theming off.
        dialogBuilder.setSingleChoiceItems(themeAdapter,i,new DisplayDetailedContactThemeChoiceListener(this));
        dialogBuilder.setTitle(R.string.dialog_choose_theme_title);
        dialogBuilder.setNegativeButton(R.string.button_cancel, new DisplayDetailedContactThemeCancelListener(this));
        dialogBuilder.setPositiveButton(R.string.button_ok, new DisplayDetailedContactThemeOkListener(this));
        
        AlertDialog themeDialog = dialogBuilder.create();
        themeDialog.show();

	}
	/**
	 * index is a tapped row (0 or more), -1 for OK or -2 for Cancel, as passed by the dialog
	 * listeners.
	 */
	protected void onThemeChosen(DialogInterface dialog,
			int index) {
        if (index >= 0) {
        	// Rows map straight to these arrays because outputStrArr was copied from themeLabels
        	// in the same order.
        	selectedThemeName = themeLabels[index];
        	selectedThemePackage = themePackages[index];
        }
        
        if( index == -1) {
        	
        	PrefsStore.putString(contactPrefix + "ucs_current_theme", selectedThemeName);
          	PrefsStore.putString(contactPrefix + "ucs_current_theme_package", selectedThemePackage);
          	
        	// Reads back the package just stored; only a package other than com.ucs.theme.DEFAULT
        	// counts as themed.
        	if(!PrefsStore.getString(contactPrefix + "ucs_current_theme_package", "com.ucs.theme.DEFAULT").equals("com.ucs.theme.DEFAULT")) {
        		themeToggle.setText(R.string.contact_theme_checkbox_on);
        		PrefsStore.putBoolean(contactPrefix + "isThemed", true);
        	} else {
        		// Unchecking fires the theme checkbox listener as well, which also writes isThemed
        		// false.
        		themeToggle.setChecked(false);
                themeToggle.setText(R.string.contact_theme_checkbox_off);
                PrefsStore.putBoolean(contactPrefix + "isThemed", false);
        	}
        }
        
        if( index == -2) {
        	themeToggle.setChecked(false);
            themeToggle.setText(R.string.contact_theme_checkbox_off);
        	PrefsStore.putBoolean(contactPrefix + "isThemed", false);
        }
        
	}
	
    /**
     * Only request code 1 with RESULT_OK is handled: the picture-type spinner is re-synced from
     * the stored flags, then the header is redrawn.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
        case (1) :
            if (resultCode == Activity.RESULT_OK) {
            	Boolean isHDPicture = PrefsStore.getBoolean(contactPrefix + "isHD",false);
            	Boolean isFBPicture = PrefsStore.getBoolean(contactPrefix + "isFB",false);
            	Boolean isVideoPicture = PrefsStore.getBoolean(contactPrefix + "isVideoID", false);
            	// FB takes precedence over HD, then video; positions 0 to 3 must match the ones
            	// onItemSelected acts on.
            	if(isFBPicture){
            		pictureTypeSpinner.setSelection(2);
            	} else if (isHDPicture) {
            		pictureTypeSpinner.setSelection(1);
            	} else if(isVideoPicture){
        			pictureTypeSpinner.setSelection(3);
        		} else {
            		pictureTypeSpinner.setSelection(0);
            	}
            	
            	updateHeader();
            	
            }
        }
    }

	public void onCreate(Bundle savedInstanceState) {
		
		// Applied before super.onCreate and setContentView, so the layout is inflated with the
		// chosen theme.
		PrefsStore.applyTheme(this);
		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.new_detailed_layout);
	    
	    Bundle extras = getIntent().getExtras();
	    String key = extras.getString("testename");
	    // Falls back to id 999 when the extra is missing.
	    long contactId = extras.getLong("testecid",999);
	    
	    appEnabled = UcsApplication.isLicensed();
		
	    decodeOptions= new BitmapFactory.Options();
	    decodeOptions.inSampleSize = 2;
	    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	    
	    appContext = this.getApplicationContext();
	    
	    contactDirectory = ContactManager.getInstance();
	    
        // A null result means contacts are not loaded yet or the id is unknown, so the list is
        // reloaded and the contact is looked up by key and id together.
        contact = contactDirectory.getContactById(contactId, appContext); 
        if(contact == null){
        	// we've not loaded, or that is not a valid ID - 
     	   // try again
     	   contactDirectory.loadPhoneContacts(appContext);

     	   contactList = contactDirectory.getPhoneContacts();
     	   
     	   if(PrefsStore.getBoolean("invert_caller_names", false)) {
 	        	   // Sorts the freshly loaded list when names are shown inverted.
 	        	   NameFormatter.getInstance().sortByName(contactList);
 	           }

     	   contact = contactDirectory.getContactByKeyAndId(key, contactId);
	    }
	    
	    else if(PrefsStore.getBoolean("invert_caller_names", false)) {
	    	// A contact found directly gets its name reordered for the inverted-name setting.
	    	NameFormatter.getInstance().reorderRecordName(contact);
	    }
	    
	    
	    // Both lookups above must have yielded a contact by this point, since every later step
	    // reads contact.id.
	    this.contactId = contact.id;
	    contactPrefix = String.valueOf(contact.id);
	 
	    updateHeader();
	    
	    // The phone number section
	    String[] PROJECTION = new String[] {
	    	    ContactsContract.CommonDataKinds.Phone.NUMBER,
	    	    ContactsContract.CommonDataKinds.Phone.TYPE,
	    	};

	    // Returns the number and type of each phone row belonging to this contact id.
	    Cursor cursor = this.managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
	    		PROJECTION,
	    	    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
	    	    new String[] {String.valueOf(contact.id)},
	    	    null);

	    phoneNumbers = new ArrayList();
	    while (cursor.moveToNext()) {
	    	String typeId = cursor.getString(1);

	    	if (typeId != null) {
	    		// Rows whose type text starts with "null" are left out of the list entirely.
	    		if (!typeId.startsWith("null")) {
	    			// The numeric type becomes its label; for example type 2 (TYPE_MOBILE) yields
	    			// "<number>  (Mobile)" in English.
	    			String phoneType = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
	    				getResources(),
	    				Integer.valueOf(typeId),
	    				null
	    			).toString();
	    			if(phoneType != null)	    		
	    				phoneNumbers.add(cursor.getString(0)+"  ("+phoneType+")");
	    			else
	    				phoneNumbers.add(cursor.getString(0));
	    		}
	    	}
	    	else {
	    		phoneNumbers.add(cursor.getString(0));
	    	}
	    	lastPhone = cursor.getString(0);
	    }

	    ArrayAdapter<String> numberAdapter = new ArrayAdapter<String>(this, R.layout.phone_list_layout, phoneNumbers);
		ListView listView = (ListView) findViewById(R.id.phone_list);
		listView.setAdapter(numberAdapter);
		
	    // Add the UIListeners
	    blockCheckBox = (CheckBox) findViewById(R.id.checkBox_blockcontact);
	    themeCheckBox = (CheckBox) findViewById(R.id.checkBox_theme);
	    excludeCheckBox = (CheckBox) findViewById(R.id.checkBox_exclude);
	    videoSoundCheckBox = (CheckBox) findViewById(R.id.checkBox_video_sound);
	   	TextView previewButton = (TextView) findViewById(R.id.preview);
	   	
	   	previewButton.setOnClickListener(previewClickListener);
	
	    
	    // block status
	    toggleState = PrefsStore.getBoolean(contactPrefix + "isBlocked", false);
	    // Each checkbox gets its stored state and matching on or off text; this repeats in
	    // onRestart.
	    blockCheckBox.setChecked(toggleState);
		if (toggleState)
			blockCheckBox.setText(R.string.contact_block_checkbox_on);
		else
			blockCheckBox.setText(R.string.contact_block_checkbox_off);
		
		// theme status
		toggleState = PrefsStore.getBoolean(contactPrefix + "isThemed", false);
	    themeCheckBox.setChecked(toggleState);
	    if (toggleState)
	    	themeCheckBox.setText(R.string.contact_theme_checkbox_on);
		else
			themeCheckBox.setText(R.string.contact_theme_checkbox_off);
	    
	    // exclude from all ucs
	    toggleState = PrefsStore.getBoolean(contactPrefix + "isExcluded", false);
	    excludeCheckBox.setChecked(toggleState);
		if (toggleState)
			excludeCheckBox.setText(R.string.contact_exclude_checkbox_on);
		else
			excludeCheckBox.setText(R.string.contact_exclude_checkbox_off);
		
		// video sound override
		toggleState = PrefsStore.getBoolean(contactPrefix + "ucs_videoid_override_ringer", true);
		videoSoundCheckBox.setChecked(toggleState);
		if(toggleState)
			videoSoundCheckBox.setText(R.string.ucs_videoid_override_ringer_on);
		else
			videoSoundCheckBox.setText(R.string.ucs_videoid_override_ringer_off);

		
		
		// Attached after the initial setChecked calls, so restoring stored state does not fire them.
		blockCheckBox.setOnCheckedChangeListener(new DisplayDetailedContactBlockListener(this));
		themeCheckBox.setOnCheckedChangeListener(new DisplayDetailedContactThemeListener(this));
		excludeCheckBox.setOnCheckedChangeListener(new DisplayDetailedContactExcludeListener(this));
		videoSoundCheckBox.setOnCheckedChangeListener(new DisplayDetailedContactRingerOverrideListener(this));
		
		pictureTypeSpinner = (Spinner) findViewById(R.id.spinner_pictype);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.pictype, R.layout.spinner_ltx_layout);
		adapter.setDropDownViewResource(R.layout.multiline_spinner);
		pictureTypeSpinner.setAdapter(adapter);
		
		// Same precedence as in onActivityResult and onRestart: FB, then HD, then video, else
		// position 0.
		Boolean isHDPicture = PrefsStore.getBoolean(contactPrefix + "isHD",false);
    	Boolean isFBPicture = PrefsStore.getBoolean(contactPrefix + "isFB",false);
    	Boolean isVideoPicture = PrefsStore.getBoolean(contactPrefix + "isVideoID", false);
    	
    	if(isFBPicture){
    		pictureTypeSpinner.setSelection(2);
    	} else if (isHDPicture) {
    		pictureTypeSpinner.setSelection(1);
    	} else if(isVideoPicture){
			pictureTypeSpinner.setSelection(3);
		} else {
    		pictureTypeSpinner.setSelection(0);
    	}
		
		// Attached after the initial selection; one listener serves both spinners and tells them
		// apart by the parent view.
		pictureTypeSpinner.setOnItemSelectedListener(this);
		
		videoTypeSpinner = (Spinner) findViewById(R.id.spinner_videotype);
		ArrayAdapter<CharSequence> videoAdapter = ArrayAdapter.createFromResource(
				this, R.array.videoid_type_entries, R.layout.spinner_video_layout);
		videoAdapter.setDropDownViewResource(R.layout.multiline_spinner);
		videoTypeSpinner.setAdapter(videoAdapter);
		
		
		// The video type is stored as the spinner position in text form, for example "2"; a
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		int videoTypeIndex = Integer.valueOf(PrefsStore.getString(contactPrefix + "videoid_type","0"));
		videoTypeSpinner.setSelection(videoTypeIndex);
		videoTypeSpinner.setOnItemSelectedListener(this);

	  }
	
	/**
	 * Both click listeners are created at instance creation and hold this activity.
	 */
	private View.OnClickListener previewClickListener = new DisplayDetailedContactPreviewClickListener(this);
	
	private View.OnClickListener photoClickListener = new DisplayDetailedContactCropClickListener(this);
	
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		if( parent == pictureTypeSpinner){
			
			// Position 0 clears all three picture flags here; positions 1 to 3 hand the prefix to
			// ContactUtils to mark the chosen type.
			if(position == 0){

		    	PrefsStore.putBoolean(contactPrefix + "isHD", false);
				PrefsStore.putBoolean(contactPrefix + "isFB", false);
				PrefsStore.putBoolean(contactPrefix + "isVideoID", false);
				
			}
			
			if(position == 1){
			
				ContactUtils.markAsHd(contactPrefix);

			}
			
			if(position == 2){
				
				ContactUtils.markAsFacebook(contactPrefix);

			}
			if(position == 3){
				ContactUtils.markAsVideo(contactPrefix);

			}
			
			updateHeader();
		}
		if (parent == videoTypeSpinner) {
			// Stores the position as text, matching the parse in onCreate.
			PrefsStore.putString(contactPrefix + "videoid_type", position + "");
			updateHeader();
		}
	 }

	 public void onNothingSelected(AdapterView parent) {
	   // Do nothing.
	 }

	

	/**
	 * Releases the shown bitmap and hides the view while paused; onResume loads it again through
	 * updateHeader.
	 */
	public void onPause() {
		photoView.setImageBitmap(null);
		photoView.setVisibility(View.INVISIBLE);

		
		System.gc();
		super.onPause();
	}

	/**
	 * Restores the spinner and checkboxes from storage on return; the checkbox listeners are
	 * already attached, so any state that differs fires them.
	 */
	public void onRestart(){

		Boolean isHDPicture = PrefsStore.getBoolean(contactPrefix + "isHD",false);
    	Boolean isFBPicture = PrefsStore.getBoolean(contactPrefix + "isFB",false);
    	Boolean isVideoPicture = PrefsStore.getBoolean(contactPrefix + "isVideoID", false);
    	
    	if(isFBPicture){
    		pictureTypeSpinner.setSelection(2);
    	} else if (isHDPicture) {
    		pictureTypeSpinner.setSelection(1);
    	} else if(isVideoPicture){
			 pictureTypeSpinner.setSelection(3);
		} else {
    		pictureTypeSpinner.setSelection(0);
    	}
    	
    	pictureTypeSpinner.setOnItemSelectedListener(this);
		
    	
		// block status
	    toggleState = PrefsStore.getBoolean(contactPrefix + "isBlocked", false);
	    blockCheckBox.setChecked(toggleState);
		if (toggleState)
			blockCheckBox.setText(R.string.contact_block_checkbox_on);
		else
			blockCheckBox.setText(R.string.contact_block_checkbox_off);
		
		// theme status
		toggleState = PrefsStore.getBoolean(contactPrefix + "isThemed", false);
	    themeCheckBox.setChecked(toggleState);
	    if (toggleState)
	    	themeCheckBox.setText(R.string.contact_theme_checkbox_on);
		else
			themeCheckBox.setText(R.string.contact_theme_checkbox_off);
	    
	    // exclude from all ucs
		toggleState = PrefsStore.getBoolean(contactPrefix + "isExcluded", false);
	    excludeCheckBox.setChecked(toggleState);
		if (toggleState)
			excludeCheckBox.setText(R.string.contact_exclude_checkbox_on);
		else
			excludeCheckBox.setText(R.string.contact_exclude_checkbox_off);
		
		// video sound override
		toggleState = PrefsStore.getBoolean(contactPrefix + "ucs_videoid_override_ringer", true);
		videoSoundCheckBox.setChecked(toggleState);
		if(toggleState)
			videoSoundCheckBox.setText(R.string.ucs_videoid_override_ringer_on);
		else
			videoSoundCheckBox.setText(R.string.ucs_videoid_override_ringer_off);
		
		// Inversion Check					
		if(invertPending && PrefsStore.getBoolean("invert_caller_names", false)) {
			NameFormatter.getInstance().reorderRecordName(contact);
		}
		
		
		super.onRestart();
	}
	
	@Override
	public void onResume() {
		// Runs after onCreate as well, so a first launch loads the picture twice.
		updateHeader();

		super.onResume();
	}

	
}
