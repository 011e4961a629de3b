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
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;

//Simple ContactList with tappable photos
//if no photo is available a placeholder will be shown instead
//crop and resize if necessary


public class DisplayContactsDirectFbS extends Activity {

	private GestureDetector 		gestureDetector;
	private ListView 				contactList;
	static int 						maxScreenDimension;
	LinearLayout 					sideIndexView;
	private ContactStore 			contactManager;
	ArrayList 						contacts;
	ContactAdapter 					contactAdapter;
	EditText 						filterField;
	private BitmapDrawable 			placeholderDrawable;
	private ArrayList 				sectionIndex = null;
	static float 					listScale;
	BitmapFactory.Options 			thumbOptions;
	private Uri 					pendingUri = null;
	public Bitmap 					noPhotoBitmap;
	public Bitmap 					fallbackBitmap;
	String 							contactId = null;
	ArrayList						fbRecords = new ArrayList();
	Context 						context;
	static int 						photoSize = 200;
	int 							listPosition;
	static boolean 					indexEnabled = true;
	String 							cacheDir;
	SharedPreferences 				prefs;
	SharedPreferences.Editor 		prefsEditor;
	FacebookHelper 					fbManager;
	FbRecordAdapter2 				fbAdapter;
	static float 					scrollOffset;
	int 							selectedFbIndex = -1;

	private int 					sideIndexHeight;
	private int 					sectionCount;
	private double 					divisor = 1;

	// builds a list of distinct first letters and their positions in the contact list
	private ArrayList buildSectionIndex(ArrayList contactArray) {

		ArrayList localSectionIndex = new ArrayList();

		// Starting from " " makes the first named contact always open a section unless its name
		// itself starts with a space.
		String lastFirstLetter = " ";
		String firstLetter;

		for(int k = 0; k < contactArray.size(); k++){

			String name = ((ContactRecord) contactArray.get(k)).displayName;

			//skip contacts without a name
			if(name == null || name.length() == 0){
				continue;
			}

			firstLetter = name.substring(0, 1);

			if (!firstLetter.equalsIgnoreCase(lastFirstLetter)){
				// Each entry is {upper-case letter, position of its first contact, position - 1}.
				// For "anna", "Bob", "bea" this gives {"A",0,-1} and {"B",1,0}. Only neighbouring
				// names merge, so the list must be sorted for each letter to appear once.
				Object newsect =  new Object[] {firstLetter.toUpperCase(), k, k-1} ;
				localSectionIndex.add(newsect);
			}

			lastFirstLetter = firstLetter;
		}


		return localSectionIndex;
	}

	final void  showFbLinkDialog() { 

		if(fbRecords.size() == 0){
			Toast.makeText(context, R.string.dialog_facebook_link_dialog_warning, Toast.LENGTH_LONG).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		fbAdapter = new FbRecordAdapter2(this, context, R.layout.fb_item, fbRecords);
		selectedFbIndex = 0;

		builder.setSingleChoiceItems(fbAdapter, 0, new FbLinkChoiceListener2(this));
		builder.setTitle(R.string.dialog_facebook_link_dialog_title); 
		builder.setNegativeButton(R.string.button_cancel, new FbLinkCancelListener2(this));
		builder.setPositiveButton(R.string.button_ok, new FbLinkOkListener2(this));

		AlertDialog dialog = builder.create(); 
		dialog.show();

	}

	final void  showFbSuggestionsDialog() { 

		if(fbRecords.size() == 0){
			Toast.makeText(context, R.string.dialog_facebook_link_dialog_warning, Toast.LENGTH_LONG).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		fbAdapter = new FbRecordAdapter2(this, context, R.layout.fb_item, fbRecords);
		selectedFbIndex = 0;

		builder.setSingleChoiceItems(fbAdapter, 0, new FbSuggestChoiceListener(this));
		builder.setTitle(R.string.dialog_facebook_suggestions_dialog_title); 
		builder.setNegativeButton(R.string.button_cancel, new FbSuggestCancelListener(this));
		builder.setPositiveButton(R.string.button_ok, new FbSuggestOkListener(this));
		builder.setNeutralButton(R.string.dialog_facebook_suggestions_see_full_list, new FbSuggestMoreListener(this));

		AlertDialog dialog = builder.create(); 
		dialog.show();

	}

	public Bitmap loadContactPhoto(ContentResolver cr, long id) {

		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = null;
		// Above API 13 the high-resolution contact photo is requested.
		if(Build.VERSION.SDK_INT>13)
			input =  ContactsContract.Contacts.openContactPhotoInputStream(cr, uri, true);
		else
			input =  ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);

		Bitmap roughBitmap; 

		// Photo sources are tried in a fixed order: cached Facebook file, then stored HD file,
		// then the system contact photo, then the placeholder. Keys are "s_<id>isFB" and
		// "s_<id>isHD".
		if(prefs.getBoolean("s_" + String.valueOf(id) + "isFB", false)){

			if(new File(new String(cacheDir + "/_CID_" + String.valueOf(id) +  ".jpg")).exists()){

				roughBitmap = decodeSampledBitmap(new String(cacheDir + "/_CID_" + String.valueOf(id) +  ".jpg"), photoSize); 	

				if(roughBitmap == null){

					roughBitmap = fallbackBitmap;
				}

			}

			else {
				roughBitmap = fallbackBitmap;
			}

		}

		//load the stored HD photo
		else if(prefs.getBoolean("s_" + String.valueOf(id) + "isHD", false)){

			roughBitmap = BitmapFactory.decodeFile(
					prefs.getString("s_" + String.valueOf(id) +  "pic", null), thumbOptions);   


			if(roughBitmap == null){

				roughBitmap = fallbackBitmap;
			}

		}

		//check if a contact photo exists, if not use standard fallback
		else if (input != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			roughBitmap = BitmapFactory.decodeStream(input);
		}

		//use fallback image 
		else {	
			roughBitmap = fallbackBitmap;
		}

		if(input != null){
			try{
				input.close();
			}catch(Exception e){}
		}

		return roughBitmap;

	}

	protected Bitmap decodeSampledBitmap(String src, int reqSize) {

		Bitmap output = null;
		BitmapFactory.Options options = new BitmapFactory.Options();

		// A reqSize of zero or less decodes nothing and returns null.
		if(reqSize > 0){

			options.inJustDecodeBounds = true;

			options.inSampleSize = 4;
			BitmapFactory.decodeFile(src, options); //first pass
			int minSize = Math.min(options.outWidth, options.outHeight);

			// Doubles the sample size while the shorter side would still be at least twice
			// reqSize. For minSize 1000 and reqSize 200 it runs twice (500, then 250), so
			// inSampleSize goes 4, 8, 16.
			while(reqSize <= minSize / 2){
				minSize /= 2;
				options.inSampleSize *= 2;
			}

			options.inJustDecodeBounds = false;
			output = BitmapFactory.decodeFile(src, options);
		}


		return output;
	}


	public ArrayList loadFbRecords(){

		ArrayList output = new ArrayList();
		FileInputStream fs = null;

		try{

			//open list of previously serialised fb records 
			fs = new FileInputStream(new String(getApplicationContext().getFilesDir().toString() + "/fb_list"));
			ObjectInputStream ois = new ObjectInputStream(fs);

			FbRecord fb;

			//load records
			int n = ois.readInt();
			for(int i=0; i < n; i++){
				fb = (FbRecord) ois.readObject();
				output.add(fb);
			}

			ois.close();
			return output;

		} catch (Exception e ){
			e.printStackTrace();
		} finally {
			if(fs != null){
				try{
					fs.close();
				}catch(Exception e){}
			}
		}


		return output;

	}

	protected void onFbLinkDialogClick(DialogInterface dialog, int button) {

		// Non-negative values are list row indices from the single-choice list; the dialog's
		// button constants are negative, so they fall through to the checks below.
		if(button >=0){

			//preselection
			selectedFbIndex = button;
		}

		if (button == AlertDialog.BUTTON_POSITIVE && selectedFbIndex >= 0){

			// The link is committed before downloadFbPhoto runs because that method reads the
			// Facebook id back from prefs under "<contactId>_fbid"; without the commit it finds
			// nothing and returns false.
			prefsEditor.putString(new String(contactId + "_fbid"), ((FbRecord) fbRecords.get(selectedFbIndex)).fbId);
			prefsEditor.commit();

			if(downloadFbPhoto()){
				// On success the FB flag is set and the HD flag cleared, because loadContactPhoto
				// checks isFB first and then reads the cached "_CID_<id>.jpg" file.
				prefsEditor.putBoolean("s_" + contactId + "isHD", false);
				prefsEditor.putBoolean("s_" + contactId + "isFB", true);
				prefsEditor.commit();
				onRestart();
			}
			else{
				onRestart();
			}

		}


	}


	public ArrayList findMatchingFbRecords(){


		ArrayList fbList = new ArrayList();
		FileInputStream fis = null;

		try{

			//open list of previously serialised fb records 
			fis = new FileInputStream(new String(getApplicationContext().getFilesDir().toString() + "/fb_list"));
			ObjectInputStream ois = new ObjectInputStream(fis);

			FbRecord fbRec;

			String s1;
			String s2;
			String sn1[];
			String sn2[];

			boolean entering = false;

			//load records
			int n = ois.readInt();
			for(int i=0; i < n; i++){

				fbRec = (FbRecord) ois.readObject();

				s1 = fbRec.fbUid.toLowerCase().trim();
				s2 = ContactStore.getInstance().getDisplayName(Long.valueOf(contactId).longValue()).toLowerCase().trim();


				// A trimmed, case-insensitive exact match drops all earlier candidates and ends
				// the scan, so the result holds only that record.
				if(s1.equals(s2)){
					fbList.clear();
					fbList.add(fbRec);
					break;
				}

				// An empty display name is contained in every string, so every record is then
				// added as a candidate.
				if(!(s1.contains(s2) || s2.contains(s1))){
					entering = false;
				}

				else if(s1.contains(s2) || s2.contains(s1)){
					entering = true;
					fbList.add(fbRec);

				}

				// The word test runs only for records not already added by containment. It adds a
				// record once, on its first shared word.
				if(!entering){

					//find same word components in phonebook name and FB uid
					sn1 = s2.split(" ");
					sn2 = s1.split(" ");


					if(sn1.length > 0 && sn2.length > 0){

						for(int j=0; j < sn1.length; j++){

							for(int k=0; k < sn2.length; k++){

								if(sn1[j].equals(sn2[k])){
									entering = true;
									break;
								}
							}

							if(entering){
								fbList.add(fbRec);
								break;
							}

						}

					}

				}

			}


			ois.close();
			return fbList;

		} catch (Exception e ){
			e.printStackTrace();
		} finally {
			if(fis != null){
				try{
					fis.close();
				}catch(Exception e){}
			}
		}


		return fbList;
	}

	boolean downloadFbPhoto(){

		boolean hdPhotoAvailable = false;

		//ensure fb session is valid
		fbManager.restoreSession();
		requestFbLogin();

		//get fb uid linked to this record
		String fbuid = prefs.getString(new String(contactId + "_fbid"), null);

		try{

			// Without a linked Facebook id this returns false. Any exception during the download
			// or save also returns false.
			if(fbuid != null){

				URL img = new URL(new String("https://graph.facebook.com/" +  
						fbuid + "/picture?height=" + maxScreenDimension + "&access_token=" 
						+ prefs.getString("access_token", "garbage")));

				InputStream inStream  = img.openConnection().getInputStream();
				Bitmap roughBitmap;

				roughBitmap  = BitmapFactory.decodeStream(inStream);
				inStream.close();

				//resultant file stream, opened once the photo has decoded
				FileOutputStream fileOutputStream = null;


				if(roughBitmap != null){

					hdPhotoAvailable = true;

					//adjust compression depending on Bitmap byte size
					int byteSize = roughBitmap.getRowBytes() * roughBitmap.getHeight();
					// The square is cut from the top-left corner with side min(width, height) - 1.
					// A 720x960 photo gives a 719x719 square.
					int bitmapMaxDimension = Math.min(roughBitmap.getWidth(), roughBitmap.getHeight()) - 1;

					//let the user crop the photo manually?
					if(prefs.getBoolean("sa_facebook_crop_pref", false)){  

						//JPEG compression - lower quality for large bitmaps
						fileOutputStream = new FileOutputStream(new File(new String(cacheDir + "/_CID_" + contactId +  ".jpg")));
						if(byteSize > 8000000){
							roughBitmap.compress(Bitmap.CompressFormat.JPEG, 65, fileOutputStream);
						}else if(byteSize > 2000000){
							roughBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
						}else{
							roughBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
						}

						File savedImageFile = new File(new String(cacheDir + "/_CID_" + 
								contactId +  ".jpg"));

						// In crop mode the full image is saved first and the crop screen starts
						// with request code 100. True is returned at once; the crop result arrives
						// later in onActivityResult.
						Intent crop = new Intent("com.torlevex.ucs.touchimageviewtestactivity");

						crop.putExtra("srcImgUri", Uri.fromFile(savedImageFile));
						crop.putExtra("dstImgPath", new String(cacheDir + "/_CID_" + 
								contactId +  ".jpg"));
						crop.putExtra("cropmode", "square");
						startActivityForResult(crop, 100);

						if(fileOutputStream != null){
							fileOutputStream.close();
						}

						return true;
					}
					else{

						//crop image to a square

						Bitmap croppedBitmap;

						if(prefs.getBoolean("settings_aspect_ratio_pref", true))
							croppedBitmap =  Bitmap.createBitmap(roughBitmap, 0, 0, bitmapMaxDimension, bitmapMaxDimension);		

						else
							croppedBitmap =  roughBitmap;


						//create resultant file objects
						fileOutputStream = new FileOutputStream(new File(new String(cacheDir + "/_CID_" + contactId +  ".jpg")));

						if(croppedBitmap != null){

							//JPEG compression - lower quality for large bitmaps
							if(byteSize > 8000000){
								croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 65, fileOutputStream);
							}else if(byteSize > 2000000){
								croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
							}else{
								croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
							}	

							if(fileOutputStream != null){
								fileOutputStream.close();
							}

							return true;
						}
						else{
							prefsEditor.putString(new String("s_" + contactId + "FBurl"), "lowres");
							prefsEditor.commit();

							if(fileOutputStream != null){
								fileOutputStream.close();
							}

							return true;
						}


					}


				}


				if(fileOutputStream != null){
					fileOutputStream.close();
				}

				return false;

			}


		}catch(Exception e){
			return false;
		}

		return hdPhotoAvailable;
	}

	public void requestFbLogin() {

		// Login is only requested when the session is invalid. Its result arrives in
		// onActivityResult under request code 32665.
		if (!fbManager.facebook.isSessionValid()) {

			fbManager.facebook.authorize(
					(Activity)context, 
					new String[] {
							"friends_photos",
							"user_photos",
							"offline_access"
					}, 
					new FbLoginCallback(this)
					);
		}
	}

	public void scrollToSection(){

		// Each shown label is divisor sections tall, and its row selects the section it shows. For
		// a height of 520, 26 sections and divisor 1 that is 20px each, so an offset of 130 selects
		// section 6. Offsets past the end select the last section.
		double sectionHeight = (double)sideIndexHeight * divisor / (double)sectionCount;
		int idx = (int) ((int) (scrollOffset / sectionHeight) * divisor);

		// sectionIndex must already have been built by onWindowFocusChanged.
		if(idx >= sectionIndex.size()){
			idx = sectionIndex.size() -1;
		}

		Object[] section = (Object[]) sectionIndex.get(idx);
		contactList.setSelection(Integer.parseInt(section[1].toString()));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results are handled, and unknown request codes return before the extras
		// are read.
		if(resultCode == RESULT_OK){

			switch (requestCode) {
			case 100:

				break; 

			case 32665:

				fbManager.facebook.authorizeCallback(requestCode, resultCode, data);

				break;

			default:
				return;

			}

			Boolean cropped = data.getBooleanExtra("didCrop", false);

			if(cropped){
				// A finished crop is reported to this activity's caller as RESULT_OK.
				setResult(RESULT_OK);
			}
		}

	}



	@Override
	public void onCreate(Bundle savedInstanceState){

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		// The theme must be set before super.onCreate and setContentView so the views are built
		// with it.
		if(prefs.getBoolean("whitetheme", false))
			setTheme(R.style.AppThemeWhite);

		super.onCreate(savedInstanceState);
		// downloadFbPhoto fetches the picture on this thread, where from API 11 the default policy
		// throws on network use, so every check is lifted for it, as in the picture editor.
		if (Build.VERSION.SDK_INT > 10) {
			android.os.StrictMode.setThreadPolicy(new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build());
		}

		setContentView(R.layout.s_contact_layout);

		context = this;

		cacheDir = new String(getApplicationContext().getFilesDir().toString() + "/uhc");
		File d1 = new File(new String(cacheDir + "/"));

		try{
			d1.mkdirs();
		} catch(Exception e){}

		fbManager = new FacebookHelper(); 
		fbManager.init(this);

		Display display = getWindowManager().getDefaultDisplay();
		maxScreenDimension = Math.max(display.getHeight(), display.getWidth());

		thumbOptions = new BitmapFactory.Options();
		// Stored HD photos are decoded at 1/8 size for list thumbnails.
		thumbOptions.inSampleSize = 8; // use 1/8th of the original size.

		//INITIALISATIONS
		placeholderDrawable = (BitmapDrawable) new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.no_photo));
		noPhotoBitmap = placeholderDrawable.getBitmap();
		fallbackBitmap = noPhotoBitmap;

		Intent it = getIntent(); 
		Bundle extras = it.getExtras(); 
		String action = it.getAction(); 


		//init ListView and apply filter to full contact-array
		contactManager = ContactStore.getInstance();
		contactManager.attach(this);
		contactManager.reload();
		contacts = contactManager.getContacts();

		if(prefs.getBoolean("invert_caller_names", false)){
			CallerNameInverter.getInstance().invert(contacts);
		}


		contactAdapter = new ContactAdapter(this, this, R.layout.s_list_item, contacts);

		contactList = (ListView) findViewById(R.id.list_view);
		contactList.setTextFilterEnabled(true);
		contactList.setAdapter(contactAdapter);

		//setup sections
		sideIndexView = (LinearLayout) findViewById(R.id.sideindex);
		sideIndexHeight = sideIndexView.getHeight();
		gestureDetector = new GestureDetector(this, new ContactGestureListener(
				this
				));

		//setup custom filter field
		filterField = (EditText) findViewById(R.id.myFilter);
		filterField.addTextChangedListener(new ContactFilterWatcher(this));              


		//setup contact select event listener
		contactList.setOnItemClickListener(new ContactItemClickListener2(this));



	}


	protected void onPause(){

		super.onPause();

		// The list and index are hidden and avatar bitmaps detached while paused. onRestart makes
		// them visible again.
		contactList.setVisibility(View.INVISIBLE);
		sideIndexView.setVisibility(View.INVISIBLE);

		int count = contactList.getChildCount();
		View child;

		//explicitly remove references to bitmaps from child elements
		ImageView imgView = null;

		for (int i = 0; i < count; ++i) {
			// use the child view here
			child = contactList.getChildAt(i);
			imgView = (ImageView) child.findViewById(R.id.avatar);
			imgView.setImageBitmap(null);
		}

		System.gc();

	}

	public void onRestart(){  

		contactManager.reload();
		contacts = contactManager.getContacts();

		if(prefs.getBoolean("invert_caller_names", false)){
			CallerNameInverter.getInstance().invert(contacts);
		}


		contactAdapter = new ContactAdapter(this, this, R.layout.s_list_item, contacts);

		//setup sections
		sideIndexView.setVisibility(View.VISIBLE);
		contactList.setVisibility(View.VISIBLE);

		contactList.setAdapter(contactAdapter);
		contactList.setSelection(listPosition);

		//get current filter text
		String currentFilter = filterField.getText().toString();

		//flash filter settings to force change events in listfilter 
		filterField.setText(null);
		filterField.setText(currentFilter);

		//place cursor at the end of the current text
		Selection.setSelection(filterField.getText(), filterField.length());

		super.onRestart();

	}

	protected void onResume(){

		super.onResume();

		if(contactList != null && sideIndexView != null){
			// onRestart runs on every resume once the views exist, so the list and filter are
			// rebuilt each time.
			onRestart();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if(indexEnabled && contacts != null){

			// The height read in onCreate is 0 because layout has not run yet, so it is read again
			// once the window has focus.
			if (sideIndexHeight == 0){
				sideIndexHeight = sideIndexView.getHeight();
			}

			//remove all previous items
			sideIndexView.removeAllViews();

			TextView sectionBox = new TextView(this);
			sectionIndex = buildSectionIndex(contacts);

			sectionCount = sectionIndex.size();

			//From each section, get the first character and add it to the index.
			if (sectionCount != 0) {

				//halve the number of shown sections until they fit the index height
				int divisorTarget = (int) Math.floor(sideIndexHeight/(10));
				int divisorCorrected = sectionCount;

				while(divisorCorrected > divisorTarget){
					divisorCorrected /= 2;		
				}

				// With an index under 10px tall nothing fits, so no labels and no touch listener
				// are added.
				if(divisorCorrected == 0)
					return;

				divisor = sectionCount / divisorCorrected;
				double shownCount = sectionCount / divisor;


				for(double i=1; i <=sectionCount; i = i+divisor){

					Object[] section = (Object[]) sectionIndex.get((int)i - 1);

					String indexText = section[0].toString(); 
					int letterDpi = 4;

					TextView sectionText = new TextView(this);
					sectionText.setText(indexText);	
					sectionText.setGravity(Gravity.CENTER);

					//calculate available dpis and vertical space per section box
					int scaleDpi = (int) Math.round((sideIndexHeight/getResources().getDisplayMetrics().scaledDensity/(shownCount)));
					sectionText.setHeight(Math.round((sideIndexHeight/(float)shownCount)));
					sectionText.setTextSize(scaleDpi - letterDpi);

					sideIndexView.addView(sectionText);

				}

				sideIndexView.setOnTouchListener(new SideIndexTouchListener2(this));

				super.onWindowFocusChanged(hasFocus);

			}else{
				return;
			}

		}

	}

}
