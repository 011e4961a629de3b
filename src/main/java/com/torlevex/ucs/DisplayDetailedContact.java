/*
 * Shows one contact's details and keeps its per-contact caller-screen settings in the default
 * shared preferences, where every key starts with the contact id string. onCreate finds the
 * contact in ContactStore, reloading the store if the id is missing, then lists the contact's
 * phone numbers and fills the checkboxes and the two spinners from the stored keys. Spinner picks
 * and the theme dialog write back through prefsEditor, and updateHeader then redraws the name and
 * photo. loadContactPhoto picks its source from the same isVideoID, isFB and isHD keys. onPause
 * drops the photo bitmap and onResume redraws it, so the header is rebuilt each time the screen
 * returns.
 */
package com.torlevex.ucs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class DisplayDetailedContact extends Activity implements AdapterView.OnItemSelectedListener{

	String selectedTheme;
	String selectedThemePackage;
	/**
	 * Parallel arrays filled by showThemeDialog and read by onThemeChosen at the same index. Each
	 * holds 50 entries, and slot 0 is always the default theme.
	 */
	String[] themeNames=new String[50];
	String[] themePackages=new String[50];
	Context appContext;
	TextView nameView;
	ImageView photoView;
	BitmapFactory.Options decodeOptions;
	SharedPreferences prefs;
	private ContactStore contactStore;
	public String contactIdString;
	public long contactId;
	ContactRecord contact;
	ArrayList contactList;
	CheckBox blockCheckBox;
	CheckBox themeCheckBox;
	CheckBox excludeCheckBox;
	CheckBox videoSoundCheckBox;
	SharedPreferences.Editor prefsEditor;
	String lastPhoneNumber;
	ArrayList phoneNumbers;
	public Bitmap defaultPhoto;
	Spinner pictureTypeSpinner;
	Spinner videoTypeSpinner;
	/**
	 * Read only in onRestart: when it is true and invert_caller_names is set, the current
	 * contact's name is inverted again.
	 */
	static boolean invertOnRestart=false;

	/**
	 * Scratch flag that holds the boolean most recently read from preferences while a checkbox is
	 * being filled.
	 */
	boolean checked=false;
	/**
	 * Starts as null, and onThemeChosen sets its text and checked state on the OK and Cancel
	 * buttons, so it must be assigned before either button reaches that method.
	 */
	CompoundButton themeToggle=null;
	ListAdapter themeAdapter;

	boolean ready=false;
	/**
	 * True when the intent extra "mode" is "3"; updateLayoutPref then resets slayout to 0 instead
	 * of incrementing it.
	 */
	Boolean isManagedMode=false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {		

		// The theme must be set before super.onCreate and setContentView, or the inflated views
		// would not use it.
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		if(prefs.getBoolean("whitetheme", false)){
			setTheme(R.style.AppThemeWhiteFullscreen);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_detailed_layout);
		
		
		// The extras must include "mode", because equals is called on its value directly.
		final Bundle extraBundle = this.getIntent().getExtras();
		String name=extraBundle.getString("testename");
		// 999 is the fallback id when no "testecid" extra is present.
		long cid=extraBundle.getLong("testecid", 999L);
		if(extraBundle.getString("mode").equals("3"))
			isManagedMode=true;
		else
			isManagedMode=false;
		// A sample size of 2 halves width and height, so a 1000x800 file decodes to 500x400, a
		// quarter of the pixels; loadContactPhoto uses this for file and resource decodes but not
		// for the contact-photo stream.
		decodeOptions=new BitmapFactory.Options();
		decodeOptions.inSampleSize=2;
		appContext = getApplicationContext();
		prefsEditor=prefs.edit();

		contactStore= ContactStore.getInstance();
		contactStore.init(DisplayDetailedContact.this);
		// Reload the store when the contact is not found in it
		contact=contactStore.getContact(cid);
		// On a miss the whole store is reloaded, names across the whole list are inverted if the
		// preference is on, and the contact is then searched by both name and id; a hit inverts
		// only that one contact.
		if(contact==null){
			contactStore.reload();
			contactList=contactStore.getContacts();
			if(prefs.getBoolean("invert_caller_names",false)){
				CallerNameInverter.getInstance().invertNames(contactList);
			}
			contact=contactStore.findContact(name, cid);
		}else{
			if(prefs.getBoolean("invert_caller_names",false)){
				CallerNameInverter.getInstance().invertName(contact);
			}
		}


		// Everything below needs contact to be non-null after the lookup.
		contactId=contact.id;
		contactIdString=String.valueOf(contactId);
		updateHeader();

		// Column order matters: index 0 is the number and index 1 is the type, read by position in
		// the loop.
		String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.TYPE};
		// managedQuery ties the cursor's lifecycle to this activity.
		Cursor cursor =managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "contact_id = ?", new String[]{String.valueOf(contact.id)}, null);

		phoneNumbers=new ArrayList();
		// For each row, a numeric type adds "number  (label)", for example "5550100  (Mobile)"; a
		// null type adds the bare number; a type string starting with "null" adds nothing. A
		// non-numeric type makes Integer.valueOf throw NumberFormatException.
		while (cursor.moveToNext()){
			String type=cursor.getString(1);
			if(type!=null){
				if(!type.startsWith("null")){
					String stype=ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.getResources(), Integer.valueOf(type), null).toString();
					if(stype!=null){
						phoneNumbers.add(cursor.getString(0) + "  (" + stype + ")");
					}else{
						phoneNumbers.add(cursor.getString(0));
					}
				}
			}else{
				phoneNumbers.add(cursor.getString(0));
			}
			// Updated on every row, skipped rows included, so it ends up holding the last row's
			// number.
			lastPhoneNumber=cursor.getString(0);
		}

		ListView lvn=(ListView) findViewById(R.id.phone_list);
		ArrayAdapter adn=new ArrayAdapter(this, R.layout.phone_list_layout,phoneNumbers);
		lvn.setAdapter(adn);

	

		blockCheckBox=(CheckBox) findViewById(R.id.checkBox_blockcontact);
		themeCheckBox=(CheckBox) findViewById(R.id.checkBox_theme);
		excludeCheckBox=(CheckBox) findViewById(R.id.checkBox_exclude);
		videoSoundCheckBox=(CheckBox) findViewById(R.id.checkBox_video_sound);
		
		TextView preview=(TextView) findViewById(R.id.preview);
		preview.setOnClickListener(previewClickListener);
		// Keys are the id followed by a suffix, so contact 42 reads "42isBlocked"; the video-sound
		// flag below defaults to true, while the other three default to false.
		checked=prefs.getBoolean(contactIdString+"isBlocked",false);
		blockCheckBox.setChecked(checked);
		if(checked)blockCheckBox.setText(getString(R.string.contact_block_checkbox_on));
		else blockCheckBox.setText(getString(R.string.contact_block_checkbox_off));

		checked=prefs.getBoolean(contactIdString+"isThemed",false);
		themeCheckBox.setChecked(checked);
		if(checked)themeCheckBox.setText(getString(R.string.contact_theme_checkbox_on));
		else themeCheckBox.setText(getString(R.string.contact_theme_checkbox_off));

		checked=prefs.getBoolean(contactIdString+"isExcluded",false);
		excludeCheckBox.setChecked(checked);
		if(checked)excludeCheckBox.setText(getString(R.string.contact_exclude_checkbox_on));
		else excludeCheckBox.setText(getString(R.string.contact_exclude_checkbox_off));
		
		checked=prefs.getBoolean(contactIdString+"ucs_videoid_override_ringer",true);
		videoSoundCheckBox.setChecked(checked);
		if(checked)videoSoundCheckBox.setText(getString(R.string.ucs_videoid_override_ringer_on));
		else videoSoundCheckBox.setText(getString(R.string.ucs_videoid_override_ringer_off));



		// Listeners are attached only after setChecked has seeded each box, so the initial state
		// does not trigger them.
		blockCheckBox.setOnCheckedChangeListener(new BlockCheckListener(this));
		themeCheckBox.setOnCheckedChangeListener(new ThemeCheckListener(this));
		excludeCheckBox.setOnCheckedChangeListener(new ExcludeCheckListener(this));
		videoSoundCheckBox.setOnCheckedChangeListener(new VideoSoundCheckListener(this));
		
		pictureTypeSpinner=(Spinner) findViewById(R.id.spinner_pictype);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.pictype, R.layout.spinner_ltx_layout);
		adapter.setDropDownViewResource(R.layout.multiline_spinner);
		pictureTypeSpinner.setAdapter(adapter);
		boolean isHD=prefs.getBoolean(contactIdString+"isHD",false);
		boolean isFB=prefs.getBoolean(contactIdString+"isFB",false);
		boolean isVideoID=prefs.getBoolean(contactIdString+"isVideoID",false);
		// FB takes priority over HD, and HD over VideoID. Positions 0 none, 1 HD, 2 FB and 3
		// VideoID match the ones onItemSelected writes.
		if(isFB)pictureTypeSpinner.setSelection(2);
		else if(isHD)pictureTypeSpinner.setSelection(1);
		else if(isVideoID)pictureTypeSpinner.setSelection(3);
		else pictureTypeSpinner.setSelection(0);

		pictureTypeSpinner.setOnItemSelectedListener(this);
		
		videoTypeSpinner=(Spinner) findViewById(R.id.spinner_videotype);
		adapter = ArrayAdapter.createFromResource(this, R.array.videoid_type_entries, R.layout.spinner_video_layout);
		adapter.setDropDownViewResource(R.layout.multiline_spinner);
		videoTypeSpinner.setAdapter(adapter);
		// The video type is stored as the spinner position in string form, for example "2", and is
		// parsed back here; the default is "0".
		int type=Integer.valueOf(prefs.getString(contactIdString+"videoid_type", "0"));
		videoTypeSpinner.setSelection(type);
		videoTypeSpinner.setOnItemSelectedListener(this);
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View selectedView, int position,
			long id) {
		// Each position writes all three flags, so at most one of isHD, isFB and isVideoID is ever
		// true after a selection.
		if(parent==pictureTypeSpinner){
			if(position==0){
				prefsEditor.putBoolean(contactIdString+ "isHD", false);
				prefsEditor.putBoolean(contactIdString+ "isFB", false);
				prefsEditor.putBoolean(contactIdString+ "isVideoID", false);
				prefsEditor.commit();
			}
			if(position==1){
				prefsEditor.putBoolean(contactIdString+ "isHD", true);
				prefsEditor.putBoolean(contactIdString+ "isFB", false);
				prefsEditor.putBoolean(contactIdString+ "isVideoID", false);
				prefsEditor.commit();
			}	
			if(position==2){
				prefsEditor.putBoolean(contactIdString+ "isHD", false);
				prefsEditor.putBoolean(contactIdString+ "isFB", true);
				prefsEditor.putBoolean(contactIdString+ "isVideoID", false);
				prefsEditor.commit();
			}
			if(position==3){
				prefsEditor.putBoolean(contactIdString+ "isHD", false);
				prefsEditor.putBoolean(contactIdString+ "isFB", false);
				prefsEditor.putBoolean(contactIdString+ "isVideoID", true);
				prefsEditor.commit();
			}
			// The photo is redrawn because loadContactPhoto chooses its source from the flags just
			// committed.
			updateHeader();
		}
		
		if(parent==videoTypeSpinner){
			// Stores the position as a string, for example 3 becomes "3", which is the form
			// onCreate parses with Integer.valueOf.
			prefsEditor.putString(contactIdString + "videoid_type", (position+""));
			prefsEditor.commit();
			updateHeader();
		}

	}
	
	 @Override
     public void onNothingSelected(AdapterView parent) {
         // Do nothing.
     }



	/**
	 * Clears and hides the photo so the decoded bitmap can be freed while the screen is paused;
	 * onResume calls updateHeader, which decodes it again and makes the view visible.
	 */
	public void onPause(){
		photoView.setImageBitmap(null);		
		photoView.setVisibility(View.INVISIBLE);
		System.gc();
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
		updateHeader();
	}

	/**
	 * Re-reads every per-contact key into the spinner and checkboxes so that values changed while
	 * this screen was stopped are shown.
	 */
	public void onRestart(){
		boolean isHD=prefs.getBoolean(contactIdString+"isHD",false);
		boolean isFB=prefs.getBoolean(contactIdString+"isFB",false);
		boolean isVideoID=prefs.getBoolean(contactIdString+"isVideoID",false);
		if(isFB)pictureTypeSpinner.setSelection(2);
		else if(isHD)pictureTypeSpinner.setSelection(1);
		else if(isVideoID)pictureTypeSpinner.setSelection(3);
		else pictureTypeSpinner.setSelection(0);
        pictureTypeSpinner.setOnItemSelectedListener(this);

		checked=prefs.getBoolean(contactIdString+"isBlocked",false);
		blockCheckBox.setChecked(checked);
		if(checked)blockCheckBox.setText(getString(R.string.contact_block_checkbox_on));
		else blockCheckBox.setText(getString(R.string.contact_block_checkbox_off));

		checked=prefs.getBoolean(contactIdString+"isThemed",false);
		themeCheckBox.setChecked(checked);
		if(checked)themeCheckBox.setText(getString(R.string.contact_theme_checkbox_on));
		else themeCheckBox.setText(getString(R.string.contact_theme_checkbox_off));

		checked=prefs.getBoolean(contactIdString+"isExcluded",false);
		excludeCheckBox.setChecked(checked);
		if(checked)excludeCheckBox.setText(getString(R.string.contact_exclude_checkbox_on));
		else excludeCheckBox.setText(getString(R.string.contact_exclude_checkbox_off));

		checked=prefs.getBoolean(contactIdString+"ucs_videoid_override_ringer",true);
		videoSoundCheckBox.setChecked(checked);
		if(checked)videoSoundCheckBox.setText(getString(R.string.ucs_videoid_override_ringer_on));
		else videoSoundCheckBox.setText(getString(R.string.ucs_videoid_override_ringer_off));


		if(invertOnRestart&&prefs.getBoolean("invert_caller_names", false)){
			CallerNameInverter.getInstance().invertName(contact);
		}
		super.onRestart();
	}



	/**
	 * Order of choice for contact id 42: isVideoID gives the camera drawable; isFB gives
	 * filesDir/_CID_F_42.jpg; isHD gives filesDir/_CID_42.jpg; otherwise default_photo_pref, which
	 * defaults to true, gives the default image; the contact's own photo is used only when that
	 * preference is false and a stream exists. The default image is filesDir/_CID_DEFAULT.jpg if
	 * that file exists, else the bundled drawable.
	 */
	public Bitmap loadContactPhoto(ContentResolver cr, long id) {
		
		if(prefs.getBoolean(String.valueOf(id)+"isVideoID",false)){
			return BitmapFactory.decodeResource(this.getResources(), R.drawable.videocam);
		}
		Uri uri= ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input;
		// Above SDK 13 the overload with preferHighres set to true is used.
		if(Build.VERSION.SDK_INT>13)input=ContactsContract.Contacts.openContactPhotoInputStream(cr, uri, true);
		else  input= ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
		
		Bitmap bm=null;
		// The path starts with "/" so it can be appended directly to the files directory path.
		String defaultPath=new String("/_CID_DEFAULT.jpg");
		if(prefs.getBoolean(String.valueOf(id)+"isFB",false)){
			String fb=new String(this.getApplicationContext().getFilesDir().toString() + "/_CID_F_" + String.valueOf(id) + ".jpg");
			File f=new File(fb);
			if(f.exists())bm=BitmapFactory.decodeFile(new String(this.getApplicationContext().getFilesDir().toString() + "/_CID_F_" + String.valueOf(id) + ".jpg"), decodeOptions);
			else {
				File defaultPic=new File(new String(this.getApplicationContext().getFilesDir().toString()+defaultPath));
				if(defaultPic.exists()){
					bm=BitmapFactory.decodeFile(new String(this.getApplicationContext().getFilesDir()+defaultPath), decodeOptions);
				} else {
					bm=BitmapFactory.decodeResource(this.getResources(),
							R.drawable.default_caller_pic, decodeOptions);
				}
			}
		}else if (prefs.getBoolean(String.valueOf(id)+"isHD",false)){
			String f=new String(this.getApplicationContext().getFilesDir().toString() + "/_CID_" + String.valueOf(id) + ".jpg");
			File file=new File(f);
			if(file.exists()){
				bm=BitmapFactory.decodeFile(f, decodeOptions);
			} else {
				File defaultPic=new File(new String(this.getApplicationContext().getFilesDir().toString()+defaultPath));
				if(defaultPic.exists()){
					bm=BitmapFactory.decodeFile(new String(this.getApplicationContext().getFilesDir()+defaultPath), decodeOptions);
				} else {
					bm=BitmapFactory.decodeResource(this.getResources(),
							R.drawable.default_caller_pic, decodeOptions);

				}
			}
		}else if (prefs.getBoolean("default_photo_pref", true)) {
			File defaultPic=new File(new String(this.getApplicationContext().getFilesDir().toString()+defaultPath));
			if(defaultPic.exists()){
				defaultPhoto=BitmapFactory.decodeFile(new String(this.getApplicationContext().getFilesDir().toString()+defaultPath), decodeOptions);
			}else {
				defaultPhoto=BitmapFactory.decodeResource(this.getResources(),R.drawable.default_caller_pic, decodeOptions);
			}
			bm=defaultPhoto;
		} else if (input!=null) {
			// The stream is decoded at full size, without decodeOptions.
			bm=BitmapFactory.decodeStream(input);
		} else {
			File defaultPic=new File(new String(this.getApplicationContext().getFilesDir().toString()+defaultPath));
			if(defaultPic.exists()){
				defaultPhoto=BitmapFactory.decodeFile(new String(this.getApplicationContext().getFilesDir().toString()+defaultPath), decodeOptions);
			}else {
				defaultPhoto=BitmapFactory.decodeResource(this.getResources(),R.drawable.default_caller_pic, decodeOptions);
			}
			bm=defaultPhoto;
		}
		// The stream is opened before any branch is chosen, so it is closed here on every path
		// that returns normally; any error from close is ignored.
		if(input!=null)try{input.close();}catch(IOException e){}
		return bm;
	}

	/**
	 * Looks up the views again on each call, then sets the name, the photo and the click handler,
	 * and makes the photo visible again after onPause hid it.
	 */
	private void updateHeader() {


		resetViews();
		nameView=(TextView) findViewById(R.id.cname);
		nameView.setText(contact.name);
		photoView = (ImageView) findViewById(R.id.cphoto);
		photoView.setImageBitmap(loadContactPhoto(getContentResolver(), contact.id));
		photoView.setVisibility(android.view.View.VISIBLE);
		photoView.setOnClickListener(photoClickListener);
	}



	private void resetViews(){

	}



	public void showThemeDialog(){
		// Every installed package whose name starts with "com.ucs.theme" is added after the
		// default entry, so i ends as the count of matching packages.
		List<ApplicationInfo> packages=getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		int i=0,j=0;
		themeNames[0]="DEFAULT";themePackages[0]="com.ucs.theme.DEFAULT";
		for(ApplicationInfo packageInfo:packages){
			// Any installed package whose name starts with "com.ucs.theme" counts as a theme. Its
			// label becomes the shown name.
			if(packageInfo.packageName.startsWith("com.ucs.theme")){
				i++;
				themeNames[i]=packageInfo.loadLabel(getPackageManager()).toString();
				themePackages[i]=packageInfo.packageName;
			}
		}

		// Only the i+1 filled slots are copied, so the dialog rows line up index for index with
		// themeNames and themePackages.
		String [] themes=new String[i+1];
		for(j=0;j<=i;j++){
			themes[j]=themeNames[j];
		}

		AlertDialog.Builder builder=new AlertDialog.Builder(this);	

		themeAdapter=new ArrayAdapter<String>(this, R.layout.dialog_layout, themes);

		selectedTheme=prefs.getString(contactIdString+"ucs_current_theme", "DEFAULT");
		selectedThemePackage=prefs.getString(contactIdString+"ucs_current_theme_package", "com.ucs.theme.DEFAULT");
		// The preselected row is the first label that matches the stored theme name, ignoring
		// case.
		int pos=0;
		while(pos<themes.length){
			if(selectedTheme.equalsIgnoreCase(themes[pos]))break;
			pos++;
		}
		builder.setSingleChoiceItems(themeAdapter, pos, new ThemeChoiceListener(this));
		builder.setTitle(R.string.dialog_choose_theme_title);
		builder.setNegativeButton(R.string.button_cancel, new ThemeCancelListener(this));
		builder.setPositiveButton(R.string.button_ok,	new ThemeOkListener(this));
		builder.create().show();
	}
	/**
	 * which is a row index (0 or above) when a theme is tapped, and a negative Dialog button
	 * constant otherwise. A tapped row only updates selectedTheme and selectedThemePackage; OK
	 * saves them, and Cancel clears isThemed.
	 */
	protected void onThemeChosen(DialogInterface dialog, int which) {


		if(which>=0) {
			selectedTheme=themeNames[which];
			selectedThemePackage=themePackages[which];
		}
		if(which==Dialog.BUTTON_POSITIVE){
			prefsEditor.putString(contactIdString+"ucs_current_theme", selectedTheme);
			prefsEditor.putString(contactIdString+"ucs_current_theme_package", selectedThemePackage);
			prefsEditor.commit();
			// isThemed becomes true only when the saved package differs from the default package;
			// choosing DEFAULT unchecks the toggle.
			if(!prefs.getString(contactIdString+"ucs_current_theme_package", "com.ucs.theme.DEFAULT").equals("com.ucs.theme.DEFAULT")){
				themeToggle.setText(getString(R.string.contact_theme_checkbox_on));
				prefsEditor.putBoolean(contactIdString + "isThemed", true);
				prefsEditor.commit();
			} else {
				themeToggle.setChecked(false);
				themeToggle.setText(getString(R.string.contact_theme_checkbox_off));
				prefsEditor.putBoolean(contactIdString + "isThemed", false);
				prefsEditor.commit();
			}
		}
		if(which==Dialog.BUTTON_NEGATIVE){
			themeToggle.setChecked(false);
			themeToggle.setText(getString(R.string.contact_theme_checkbox_off));
			prefsEditor.putBoolean(contactIdString + "isThemed", false);
			prefsEditor.commit();
		}	
	}

	void updateLayoutPref(){

		// Runs at most once per contact, using the "<id>l" flag, and only while "ccdm" is true
		// (its default). It raises slayout by one, for example 3 to 4, or resets it to 0 in
		// managed mode.
		if(prefs.getBoolean("ccdm",true)&&!prefs.getBoolean(contactIdString+"l",false)){
			int layout	=prefs.getInt("slayout", 0);
			prefsEditor.putBoolean(contactIdString+"l",true);
			if(!isManagedMode)prefsEditor.putInt("slayout", layout+1);
			else prefsEditor.putInt("slayout", 0);
			prefsEditor.commit();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled; the spinner is re-synced from the stored
		// flags and the header is redrawn.
		if(resultCode == Activity.RESULT_OK){ 
			switch (requestCode) {

			case 1:

				boolean isHd=prefs.getBoolean(contactIdString +"isHD",false);
				boolean isFb=prefs.getBoolean(contactIdString +"isFB",false);
				boolean isVideoId=prefs.getBoolean(contactIdString +"isVideoID",false);
				if(isFb)pictureTypeSpinner.setSelection(2);
				else if(isHd)pictureTypeSpinner.setSelection(1);
				else if(isVideoId)pictureTypeSpinner.setSelection(3);
				else pictureTypeSpinner.setSelection(0);


				this.updateHeader();
				break;

			}
		}
	}
	
	/**
	 * Created at instance initialization and handed this activity.
	 */
	private View.OnClickListener previewClickListener=new PreviewClickListener(this);
	private View.OnClickListener photoClickListener=new PhotoClickListener(this);
}
