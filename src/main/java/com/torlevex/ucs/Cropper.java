/*
 * Guides the user through choosing a picture for one contact, named by the "cid" extra. The
 * picture can come from the camera, the gallery, a Facebook friend list or a video. Results are
 * stored as files in the app's files directory and as per-contact flags in default shared
 * preferences. Pickers and the crop screen are started with startActivityForResult, and
 * onActivityResult maps each request code to the next step: a picked or captured image goes to the
 * crop screen, and a confirmed crop sets the contact's flags and finishes. All methods share
 * prefs, prefsEditor and contactId, so onCreate must run before any of them.
 */
package com.torlevex.ucs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/* Activity that lets the user pick, crop and assign a contact picture
* (camera, gallery, Facebook or video) and manage the stored picture.
*/
public class Cropper extends Activity {
    
	/**
	 * Default shared preferences. Most keys are contactId followed by a suffix such as "isHD",
	 * "isFB" or "_fbid", so one store holds the flags of every contact.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	Context context;
	String contactId;
	/**
	 * Set in onCreate when any "cropmode" extra is present. It makes the camera and gallery paths
	 * use launchUhcCropper instead of launchCropper, and it hides the Facebook, internal and video
	 * buttons.
	 */
	Boolean squareCrop = false;
	/**
	 * True when contactId contains "DEFAULT". A confirmed crop then skips the auto-sync save and
	 * refreshes through ContactRefresher.
	 */
	boolean isDefaultContact = false;
	private String defaultPicPath;
	private int screenWidth;
	/**
	 * Larger of the screen's height and width, set in onCreate. It is static so the download can
	 * request a picture of that height.
	 */
	static int maxDimension;
	private int screenHeight;
	private Uri videoUri;
	Button fromCameraButton;
    Button fromGalleryButton;
    Button facebookButton;
    Button clearFacebookButton;
    Button resetContactButton;
    Button syncToInternalButton;
    Button fromInternalButton;
    Button videoButton;
    FacebookHelper facebookHelper;

    //handle management screen if this flag is set
    static boolean fromDetailedContact = false;
    
    Uri sourceUri; /* Image taken from camera / gallery (cropped image is *not*
    				* stored here
    				*/
    TextView manageHeader;
	/**
	 * True when sourceUri came from the camera. The crop-result cases then delete the file at
	 * sourceUri's path, while a gallery pick (case 3) sets it false so the user's original is
	 * kept.
	 */
	Boolean tookPhoto = false;
	String chooseAppText;
	private ContactStore contactLookup;
	private PhotoCache imageSyncManager;
	/**
	 * Index into fbRecords. It is -1 until a dialog opens, and each dialog resets it to 0, so
	 * pressing OK without tapping a row picks the first record.
	 */
	int selectedIndex = -1;
	boolean isSyncMode = false;
	ArrayList fbRecords = new ArrayList();
	FbRecordAdapter adapter;
	
    /**
     * Shows a toast instead of a dialog when fbRecords is empty. Otherwise it builds a
     * single-choice dialog over fbRecords with the first row checked; each listener is constructed
     * with this activity.
     */
    final void showFacebookLinkDialog () {
		
    	if (fbRecords.size() == 0) {
    		Toast.makeText(context, R.string.dialog_facebook_link_dialog_warning, Toast.LENGTH_LONG).show();
    	}
    	else {
    		
	    	AlertDialog.Builder linkDialogBuilder = new AlertDialog.Builder(context);
	    	
	    	adapter = new FbRecordAdapter(this, context, R.layout.fb_item, fbRecords);
	    	selectedIndex = 0;
	    	linkDialogBuilder.setSingleChoiceItems(adapter, selectedIndex , new SingleChoiceListener(this));
			linkDialogBuilder.setTitle(R.string.dialog_facebook_link_dialog_title);
			
			linkDialogBuilder.setNegativeButton(R.string.button_cancel, new CancelLinkListener(this));
			linkDialogBuilder.setPositiveButton(R.string.button_ok, new ConfirmLinkListener(this));
			
			AlertDialog linkDialog = linkDialogBuilder.create();
			linkDialog.show();
    	}
    }
    
    /**
     * Same list dialog as showFacebookLinkDialog, with its own title and listeners, plus a neutral
     * button that opens the full list.
     */
    final void showFacebookSuggestionsDialog () {
		
    	if (fbRecords.size() == 0) {
    		Toast.makeText(context, R.string.dialog_facebook_link_dialog_warning, Toast.LENGTH_LONG).show();
    	}
    	else {
    		
	    	AlertDialog.Builder linkDialogBuilder = new AlertDialog.Builder(context);
	    	
	    	adapter = new FbRecordAdapter(this, context, R.layout.fb_item , fbRecords);
	    	selectedIndex = 0;
	    	linkDialogBuilder.setSingleChoiceItems(adapter, selectedIndex , new SuggestionChoiceListener(this));
			linkDialogBuilder.setTitle(R.string.dialog_facebook_suggestions_dialog_title);
			
			linkDialogBuilder.setNegativeButton(R.string.button_cancel, new CancelSuggestionListener(this));
			linkDialogBuilder.setPositiveButton(R.string.button_ok, new ConfirmSuggestionListener(this));
			linkDialogBuilder.setNeutralButton(R.string.dialog_facebook_suggestions_see_full_list, new SeeFullListListener (this));
			
			AlertDialog linkDialog = linkDialogBuilder.create();
			linkDialog.show();
    	}
    }
    
    /**
     * Sends sourceUri and the destination path filesDir/_CID_<contactId>.jpg to the crop screen,
     * which is named by its action string; the result returns as request code 2. For contactId
     * "42" the path ends in /_CID_42.jpg.
     */
    final void launchCropper(){

		Intent uciIntent = new Intent("com.torlevex.ucs.touchimageviewtestactivity");
		uciIntent.putExtra ("srcImgUri",sourceUri);
		String dstImgPath = new String(this.getApplicationContext().getFilesDir().toString()
  				+ "/_CID_" + contactId + ".jpg");
		uciIntent.putExtra ("dstImgPath",dstImgPath);

		/* present crop rectangle as square */
		if (squareCrop) {
			uciIntent.putExtra("cropmode","square");
		}
		this.startActivityForResult(uciIntent,2);
	}
    
    
    /**
     * Same as launchCropper, but the destination is in the uhc subdirectory and the request code
     * is 4. Case 4 then records the result under "s_"-prefixed keys.
     */
    private void launchUhcCropper(){

		Intent uhcIntent = new Intent("com.torlevex.ucs.touchimageviewtestactivity");
		uhcIntent.putExtra ("srcImgUri",sourceUri);
		String dstImgPath = new String(this.getApplicationContext().getFilesDir().toString()
  				+ "/uhc/_CID_" + contactId + ".jpg");
		uhcIntent.putExtra ("dstImgPath",dstImgPath);

		/* present crop rectangle as square */
		if (squareCrop) {
			uhcIntent.putExtra("cropmode","square");
		}
		this.startActivityForResult(uhcIntent,4);
	}
    
    
    /**
     * Reads fb_list as an int count followed by that many serialized FbRecord objects. Any
     * exception, such as a missing file or a short stream, is printed and the records read so far
     * are returned, so the list may be partial or empty but is never null.
     */
    public ArrayList loadFbRecords() {
		FileInputStream fis = null;
		ArrayList records = new ArrayList();
        
		try {
			
			fis = new FileInputStream(new String (this.getApplicationContext().getFilesDir().toString() + "/fb_list"));
			ObjectInputStream ois = new ObjectInputStream(fis);
			int noOfRecords = ois.readInt();
			
			for (int i = 0; i < noOfRecords; i++ ) {
					FbRecord record = (FbRecord) ois.readObject();
					records.add(record);
			}       			
			ois.close();
		} 
		catch (Exception e) {
			e.printStackTrace();
			// Only the failure path closes fis here; on success ois.close() closes the underlying
			// stream.
			try { if (fis != null) fis.close(); } catch (Exception ignored) { }
		} 
	   return records;
	}
    
    /**
     * Row taps arrive with which >= 0 and update selectedIndex. BUTTON_POSITIVE is a negative
     * constant, so pressing OK does not overwrite the chosen index.
     */
    protected void onFbRecordChosen(DialogInterface dialog, int which) {
		
		if (which >= 0) {
			selectedIndex = which;
		}
		
		if (which == DialogInterface.BUTTON_POSITIVE) {
			
			if (selectedIndex >= 0) {
				FbRecord record = (FbRecord) fbRecords.get(selectedIndex);
				// The record's fbName is saved as the contact's Facebook id, and
				// downloadFacebookPhoto builds its request URL from this value.
				prefsEditor.putString(contactId + "_fbid", record.fbName);
				prefsEditor.commit();
				
				// The Facebook id is committed before downloading because downloadFacebookPhoto
				// reads it back from preferences. The activity finishes whether or not the
				// download worked. It runs on its own thread, off the screen's.
				new Thread(new Runnable() {
					public void run() {
						boolean flag = downloadFacebookPhoto();
						if (flag) {
							// Marks the contact as using its Facebook picture and clears the crop
							// and video flags, in the same way cases 2 and 5 of onActivityResult
							// clear the other two flags when they set their own.
							prefsEditor.putBoolean(contactId + "isHD", false);
							prefsEditor.putBoolean(contactId + "isFB", true);
							prefsEditor.putBoolean(contactId + "isVideoID", false);
						    
						    prefsEditor.commit();
						    updateSyncLayoutCount (contactId);
							finish();
						}
						else {
							finish();
						}
					}
				}).start();
			}
		}
	}
    
    /* Increment slayout count by one, or reset it to zero when mucs is set */
	void updateSyncLayoutCount(String contactId) {
		
		// Counting happens only while "ccdm" is true (its default), and each contact is counted
		// once because of the contactId+"l" flag. Example: slayout 3, a new contact and "mucs"
		// false give 4 and mark the contact; a second call for the same contact changes nothing.
		// With "mucs" true the count becomes 0 instead.
		if (prefs.getBoolean("ccdm", true )) {
			if (!prefs.getBoolean (contactId + "l", false)) {
				int slayout = prefs.getInt("slayout", 0);
				prefsEditor.putBoolean(contactId + "l", true);
			
				if (!Boolean.valueOf(prefs.getBoolean ("mucs", false))) {
					slayout++;
				}
				else {
					slayout = 0;
				}
				prefsEditor.putInt("slayout",slayout);
				prefsEditor.commit();
			}
		}
	}
	
    /**
     * Uses the same file format as loadFbRecords, but keeps only records whose fbUid resembles the
     * contact's display name. Both strings are lowercased and trimmed before comparing. Failures
     * are handled as in loadFbRecords.
     */
    public ArrayList loadMatchingFbRecords() {
		FileInputStream fis = null;
		
		ArrayList records = new ArrayList();
        
		try {
			
			fis = new FileInputStream(new String (this.getApplicationContext().getFilesDir().toString() + "/fb_list"));
			ObjectInputStream ois = new ObjectInputStream(fis);
			int noOfRecords = ois.readInt();
			
			for (int i = 0; i < noOfRecords; i++ ) {
			
					FbRecord record = (FbRecord) ois.readObject();
					boolean isMatch = false;
					
					/* first check if complete string matches*/
					if (record.fbUid.toLowerCase().trim().equals(ContactStore.getInstance().getDisplayName(Long.valueOf(contactId)).toLowerCase().trim())) {
						records.clear();
						records.add(record);
						break;
					}
					
					// A containment test in either direction: record "ann" and contact "ann lee"
					// match here.
					if ((record.fbUid.toLowerCase().trim().contains(ContactStore.getInstance().getDisplayName(Long.valueOf(contactId)).toLowerCase().trim()))
						|| ((ContactStore.getInstance().getDisplayName(Long.valueOf(contactId)).toLowerCase().trim()).contains(record.fbUid.toLowerCase().trim()))) {
						records.add(record);
						isMatch = true;
					}
					
					if (!isMatch) {
						/* partially match strings*/
						String contactRecordNameTokens [] = ContactStore.getInstance().getDisplayName(Long.valueOf(contactId)).toLowerCase().trim().split(" ");
						String facebookRecordNameTokens [] = record.fbUid.toLowerCase().trim().split(" ");
						
						
						/* Check if either individual name or surname matches*/
						if ( (contactRecordNameTokens.length > 0) && (facebookRecordNameTokens.length > 0 ) ) {
						
							for (int j= 0; j < contactRecordNameTokens.length; j++) {
								
								for (int k = 0; k < facebookRecordNameTokens.length;k++) {
									if (contactRecordNameTokens[j].equals(facebookRecordNameTokens[k])) {
										isMatch = true;
										break;
									}
								}
								if (isMatch) {
									records.add(record);
									break;
								}
							}
						}
					}
			}       			
			ois.close();
		} 
		catch (Exception e) {
			e.printStackTrace();
			try { if (fis != null) fis.close(); } catch (Exception ignored) { }
		} 
	   return records;
	}
    
    /**
     * Refreshes the helper, then calls requireFacebookLogin, which posts the login to the screen's
     * thread and returns without waiting. It then fetches the picture for the stored id from the
     * Graph API at a height of maxDimension, using the "access_token" preference. Returns true
     * only when a bitmap decoded and every later step ran without an exception; a null id or any
     * thrown exception gives false.
     */
    boolean downloadFacebookPhoto() {
		 
		Bitmap bitmap = null;
			
		facebookHelper.refresh(); 

		/* Ensure we are authenticated with the Facebook Graph API */
		requireFacebookLogin(); 

		SharedPreferences fbPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String fbid = fbPrefs.getString(contactId + "_fbid", null);
		boolean isSuccess = false;
		OutputStream out = null;
		try {
			if (fbid != null) {
				URL imageUrl;
				imageUrl = new URL("https://graph.facebook.com/" + fbid + "/picture?height="
						+ Cropper.maxDimension + "&access_token=" + prefs.getString("access_token", "garbage"));
				
				URLConnection conn = imageUrl.openConnection();
	            InputStream i = conn.getInputStream();
	            bitmap = BitmapFactory.decodeStream(i);
	            i.close();
	 		
	   		    if (bitmap != null) {
	   		    	out = new FileOutputStream(new String(this.getApplicationContext().getFilesDir().toString()
	     				+ "/_CID_F_" + contactId + ".jpg"));
	   		    	long bitmapSize = 0;
		   		    
		   		    // Estimated bitmap size in bytes picks the JPEG quality. A 1080x1920 ARGB_8888
		   		    // bitmap has 4320 bytes per row × 1920 rows = 8,294,400 bytes, which is over
		   		    // 8,000,000, so it is saved at quality 65. A 720x1280 bitmap (3,686,400 bytes)
		   		    // is saved at 75, and anything of 2,000,000 bytes or less at 95.
		   		    bitmapSize = bitmap.getRowBytes()*bitmap.getHeight();
		   		    if (bitmapSize > 8000000) {
		   		    	bitmap.compress(Bitmap.CompressFormat.JPEG, 65, out);
		   		    }
		   		    else if ((bitmapSize > 2000000) && (bitmapSize <= 8000000)) {
		   		    	bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
		   		    }
		   		    else {
		   		    	bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		   		    }
		   			// The optional re-crop uses the saved file as both source and destination. It
		   			// is started with startActivity, so no case in onActivityResult receives its
		   			// outcome.
		   			if (prefs.getBoolean("ucs_facebook_crop_pref", false)) {
		   		    	
		   		    	File	inFile = new File (new String(this.getApplicationContext().getFilesDir().toString()
		    		   		    		+ "/_CID_F_" + contactId + ".jpg"));
		   		    	Intent fbuciIntent = new Intent("com.torlevex.ucs.touchimageviewtestactivity");
			    		Uri contentUri = Uri.fromFile(inFile);
			    		
			    		fbuciIntent.putExtra ("srcImgUri",contentUri);
			    		String dstImgPath = new String(this.getApplicationContext().getFilesDir().toString()
			      				+ "/_CID_F_" + contactId + ".jpg");
			    		fbuciIntent.putExtra ("dstImgPath",dstImgPath);
			    		startActivity(fbuciIntent);
		   		    }
			    		
					// "lowres" marks a downloaded Facebook picture; resetContactPhotos and
					// clearFacebookPhoto set this key to "reset".
					prefsEditor.putString(contactId + "FBurl" ,"lowres");
					prefsEditor.commit();
					
					// With auto sync on, the downloaded bitmap is also handed to PhotoCache under
					// the contact id, after an optional top-left square crop.
					if (prefs.getBoolean("sync_auto_pref", false)) {
						
						if (prefs.getBoolean("settings_aspect_ratio_pref", false)) {
	         				// Square crop taken from the top-left corner, as large as the short
	         				// side. For example, 720x960 becomes 720x720.
	         				int squareDimension = Math.min(bitmap.getHeight(),bitmap.getWidth());
	         				bitmap = Bitmap.createBitmap(bitmap, 0, 0, squareDimension, squareDimension);
	         			}
						
						imageSyncManager.savePhoto(Long.valueOf(contactId), bitmap);
					}
					
					if (out!= null) {
		   		    	out.close();
		   		   	}
					isSuccess = true;
	   		    }
	   		    else {
	   		    	if(out!= null) {
	   		    		out.close();
	   		    	}
	   		    }
				}
			}
	        catch (Exception e) {
			// On any exception the stream is closed quietly and false is returned; nothing is
			// logged.
			try { if (out != null) out.close(); } catch (Exception ignored) { }
			}
	       return isSuccess;	
	}
    
    /**
     * Acts only when the session is invalid, and asks for the three listed permissions. Results
     * with request code 32665 reach authorizeCallback through onActivityResult.
     */
    public void requireFacebookLogin() {
 	   
	    	if (!facebookHelper.facebook.isSessionValid()) {
				final String[] publishPermissions = new String[] { "friends_photos","user_photos","offline_access" };
				final FacebookLoginCallback callback = new FacebookLoginCallback(this);
				// The login shows on the screen's thread, also when the download calls this from
				// its own.
				runOnUiThread(new Runnable() {
					public void run() {
						facebookHelper.facebook
							.authorize((Activity)context, publishPermissions, callback);
					}
				});
	    	}
	}
    
    
    /**
     * Clears every per-contact picture flag and removes the stored video URI and Facebook id
     * before deleting both image files; a file that is already missing is skipped. The
     * "s_"-prefixed keys and the uhc file are not touched.
     */
    void resetContactPhotos() {
    	
    	prefsEditor.putBoolean(contactId + "isFB", false);
	    prefsEditor.putBoolean(contactId + "isHD", false);
	    prefsEditor.putBoolean(contactId + "isVideoID", false);
	    prefsEditor.remove(contactId + "_videoUri");
	    prefsEditor.putBoolean(contactId + "isBlocked", false);
	    prefsEditor.putBoolean(contactId + "isThemed", false);
	    prefsEditor.putString(contactId + "FBurl" , "reset");
	    prefsEditor.remove(contactId + "_fbid");
	    prefsEditor.commit();
	    File file = new File (this.getApplicationContext().getFilesDir().toString()
                + "/_CID_F_" + contactId + ".jpg");
	    if (file.exists()) {
	    	file.delete();
	    }
	    file = new File (this.getApplicationContext().getFilesDir().toString()
                + "/_CID_" + contactId + ".jpg");
	    if (file.exists()) {
	    	file.delete();
	    }
    }
    
    /**
     * Removes only the Facebook link. isHD becomes true exactly when the contact's own cropped
     * file exists, so the contact falls back to that crop. The downloaded _CID_F_ file stays on
     * disk.
     */
    void clearFacebookPhoto() {
    	
    	prefsEditor.putBoolean(contactId + "isFB", false);
	    prefsEditor.remove(contactId + "_fbid");
	    prefsEditor.putString(contactId + "FBurl" , "reset");
	    if (new File(this.getApplicationContext().getFilesDir().toString()
               + "/_CID_" + contactId + ".jpg").exists()) {
	    	prefsEditor.putBoolean(contactId + "isHD", true);
	    }
	    else {
	    	prefsEditor.putBoolean(contactId + "isHD", false);
	    }
	    prefsEditor.commit();
    }
    
    /**
     * The Facebook file takes precedence over the cropped one; with neither flag set nothing is
     * saved. BitmapFactory.decodeFile returns null for a missing or unreadable file, and that
     * value is passed to savePhoto as it is.
     */
    void syncStoredPhoto () {
    	
    	 if (prefs.getBoolean(contactId + "isFB", false)) {
	        	
	        	Bitmap bitmap = BitmapFactory.decodeFile(new String(this.getApplicationContext().getFilesDir().toString()
		   				+ "/_CID_F_" + contactId + ".jpg"));
	        	
	        	imageSyncManager.savePhoto(Long.valueOf(contactId), bitmap);
	        }
	        else if (prefs.getBoolean(contactId + "isHD", false)) {
	        	Bitmap bitmap = BitmapFactory.decodeFile(new String(this.getApplicationContext().getFilesDir().toString()
		   				+ "/_CID_" + contactId + ".jpg"));
	        	imageSyncManager.savePhoto(Long.valueOf(contactId), bitmap);
	        }
    }
    
    void pickVideo () {
    	
    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
 		   
  	   		Intent intent = new Intent();
  	   		intent.setType("video/*");
  	   		intent.setAction(Intent.ACTION_GET_CONTENT);
  	   		startActivityForResult(intent, 5);
       } 
      else  {
 		  
 			startActivityForResult(new Intent( Intent.ACTION_PICK,android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI),5);
  	  }
    }
    
    /* Handle results of the camera, pickers, cropper and Facebook login */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
		Intent photoPickerIntent) {
	
		// Only successful results are handled, so a cancelled picker or crop leaves the activity
		// open with nothing changed.
		if (resultCode == RESULT_OK){
	    	File inFile;
	    	switch (requestCode) {  
			case 1: /* Photo taken - launch cropper */

	    		tookPhoto = true;
	    		if(!squareCrop) {
	    			launchCropper();
	    		}
	    		else {
	    			launchUhcCropper();
	    		}
				break;
			case 2:
				inFile = null;
				// After cropping, the camera's source file is deleted only when tookPhoto is set;
				// the crop itself was written to a separate _CID_ file.
				if (sourceUri != null) {
					inFile = new File (sourceUri.getPath());
				}
				if (tookPhoto) {
					if (inFile != null) {
						if (inFile.exists()) {
							inFile.delete();
						}
					}
				}
				// When didCrop is false the activity stays open so the user can choose again.
				Boolean didCrop = Boolean.valueOf(photoPickerIntent.getBooleanExtra("didCrop",false));

				if (didCrop) {

		    		prefsEditor.putString(contactId + "pic", new String(this.getApplicationContext().getFilesDir().toString()
		       				+ "/_CID_" + contactId + ".jpg"));
		    		prefsEditor.putBoolean(contactId + "isHD", true);
		    		prefsEditor.putBoolean(contactId + "isFB", false);
		    		prefsEditor.putBoolean(contactId + "isVideoID", false);
		    		prefsEditor.commit();
		    		updateSyncLayoutCount(contactId);
		    		
		    		// Auto sync is skipped for the default contact. The bitmap is null-checked
		    		// before the optional top-left square crop, the same crop the download uses.
		    		if ((prefs.getBoolean("sync_auto_pref", false)) && !isDefaultContact ) {
		    			Bitmap bitmap = BitmapFactory.decodeFile(new String(this.getApplicationContext().getFilesDir().toString()
				   				+ "/_CID_" + contactId + ".jpg"));
		    			if (prefs.getBoolean("settings_aspect_ratio_pref", false)) {
		    				if (bitmap != null) {
		    					int squareDimension = Math.min(bitmap.getHeight(),bitmap.getWidth());
		    					bitmap = Bitmap.createBitmap(bitmap, 0, 0, squareDimension, squareDimension); 
		    				}
		    			}
		    			imageSyncManager.savePhoto(Long.valueOf(contactId), bitmap);
		    			
		    		}
		    		setResult(RESULT_OK);
		    		if (isDefaultContact) {
		    			ContactRefresher.getInstance().refresh(this);
		    		}
					finish();
				}
				break;     
			// A gallery pick replaces sourceUri and goes to the same crop screen as a camera
			// capture.
			case 3: /* Image picker resolved */
				if (photoPickerIntent != null) {
					
					sourceUri = photoPickerIntent.getData();
					tookPhoto = false;
					if (sourceUri != null) {
						if(!squareCrop) {
							launchCropper();
						}
						else {
							launchUhcCropper();
						}
					}
				}
				break;
			// A square crop records its path and flag under "s_"-prefixed keys, leaving the
			// contact's main flags unchanged, but it still counts toward the sync layout.
			case 4:
				inFile = null;
				if (sourceUri != null) {
					inFile = new File (sourceUri.getPath());
				}
				if (tookPhoto) {
					if (inFile.exists()) {
						inFile.delete();
					}
				}
				didCrop = Boolean.valueOf(photoPickerIntent.getBooleanExtra("didCrop",false));
				if (didCrop) {
					prefsEditor.putString("s_" + contactId + "pic", new String(this.getApplicationContext().getFilesDir().toString()
		       				+ "/uhc/_CID_" + contactId + ".jpg"));
					prefsEditor.putBoolean("s_" + contactId + "isHD", true);

		    		prefsEditor.commit();
		    		updateSyncLayoutCount(contactId);
		    		setResult(RESULT_OK);
					finish();
				}
				break;
			// The picked video's URI string is stored as the contact's picture source. The
			// activity finishes only when a URI was returned.
			case 5:
				if (photoPickerIntent != null) {
					videoUri = photoPickerIntent.getData();
					if (videoUri != null) {
						Log.v("UCS_CROPPER", "Got Video URI: " + videoUri.toString());
						prefsEditor.putString(contactId + "_videoUri", videoUri.toString());
						prefsEditor.putBoolean(contactId + "isHD", false);
						prefsEditor.putBoolean(contactId + "isFB", false);
						prefsEditor.putBoolean(contactId + "isVideoID", true);
				    	prefsEditor.commit();
				    	updateSyncLayoutCount(contactId);
						setResult(RESULT_OK);
						finish();
					}
					else {
						Log.v("UCS_CROPPER", "Could not get video URI");
					}
				}
				break;
			case 32665:
				// This case falls through into default, which only breaks.
				facebookHelper.facebook.authorizeCallback(requestCode, resultCode, photoPickerIntent); 
			default:
				break;
			}
        }
	}

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Preferences are read before super.onCreate so the chosen theme is set before the window
		// is created.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getBoolean("whitetheme", false)) {
			setTheme(R.style.AppThemeWhiteFullscreen);
		}
		super.onCreate(savedInstanceState);
    
	    // From API 11 up this allows network access on the main thread. downloadFacebookPhoto runs
	    // on its own thread, started from the dialog click.
	    if (android.os.Build.VERSION.SDK_INT > 10) {
	         android.os.StrictMode.ThreadPolicy policy = 
	             new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
	         android.os.StrictMode.setThreadPolicy(policy); 
	    }

	    // maxDimension takes the larger side, so a 1080x1920 display gives 1920 in either
	    // orientation.
	    Display display = getWindowManager().getDefaultDisplay(); 
	    screenHeight = display.getHeight(); 
	    screenWidth = display.getWidth(); 
	    maxDimension = Math.max(screenHeight, screenWidth);

	    facebookHelper = new FacebookHelper();
	    facebookHelper.setup(this);
	    
	    setContentView(R.layout.simple_cropper);
	    context = this;
	    chooseAppText = getString(R.string.cropper_choose_app);
	    // The activity needs a "cid" extra, because every preference key and file name used here
	    // is built from it.
	    Bundle extras = getIntent().getExtras();
		contactId = extras.getString("cid");
		
		fromDetailedContact = extras.getBoolean("isFromDetailedContact", false);
		
		if (contactId.contains("DEFAULT")) {
			isDefaultContact = true;
		}
		defaultPicPath = extras.getString("isForDefaultPic");

		// A missing "mode" is treated as "1". "3" turns on sync mode, and "5" crops the
		// isForDefaultPic image as soon as the screen is set up.
		String flavour = extras.getString("mode");
		
	    if (flavour == null) {
	    	flavour = "1";
	    }
	    if (flavour.equals("3")) {
	    	isSyncMode = true;
	    }
	    else {
	    	isSyncMode = false;
	    }
	    
	    if (extras.getString ("cropmode") != null) {
	    	squareCrop = true;
	    }
	    
	    // The store, the cache and prefsEditor are set up before any click listener exists,
	    // because the listener paths use them.
	    contactLookup = ContactStore.getInstance();
	    contactLookup.init(this);
	    contactLookup.load();
	    imageSyncManager = PhotoCache.getInstance();
	    imageSyncManager.init(this);
	    prefsEditor = prefs.edit(); 
		
	    fromCameraButton = (Button) findViewById(R.id.btn_fromcamera);
	    fromGalleryButton = (Button) findViewById(R.id.btn_fromgallery);
	    facebookButton = (Button) findViewById(R.id.btn_fb);
		fromInternalButton = (Button) findViewById(R.id.btn_frominternal);
		videoButton = (Button) findViewById(R.id.btn_video);
		resetContactButton = (Button) findViewById(R.id.btn_management_reset_contact);
	    clearFacebookButton = (Button) findViewById(R.id.btn_management_clear_facebook);
	    syncToInternalButton = (Button) findViewById(R.id.btn_management_sync_to_internal);
	    manageHeader = (TextView) findViewById(R.id.simple_cropper_manage_header);
	    

		// The management buttons and the video button are shown and wired only when the caller
		// passed isFromDetailedContact.
		if (fromDetailedContact) {
			
			
			resetContactButton.setVisibility(View.VISIBLE);
			clearFacebookButton.setVisibility(View.VISIBLE);
			syncToInternalButton.setVisibility(View.VISIBLE);
			manageHeader.setVisibility(View.VISIBLE);
			videoButton.setVisibility(View.VISIBLE);
			
			resetContactButton.setOnClickListener(new ResetContactListener (this));
			clearFacebookButton.setOnClickListener(new ResetFacebookListener (this));
			syncToInternalButton.setOnClickListener(new SyncToInternalListener(this));
			videoButton.setOnClickListener(new VideoClickListener(this));
		}
		
			
		// In mode "5", defaultPicPath is parsed as the source URI and the crop screen opens at
		// once; the buttons below are still wired.
		if (flavour.equals("5")) {
			sourceUri = Uri.parse(defaultPicPath);
			launchCropper(); 
		}
        fromInternalButton.setOnClickListener(new InternalClickListener(this));
        
        fromCameraButton.setOnClickListener(new CameraClickListener(this));
	    
        fromGalleryButton.setOnClickListener(new GalleryClickListener(this));
         	
		facebookButton.setOnClickListener(new FacebookClickListener(this));
		  
		// A square crop or the default contact hides these three buttons, including the video
		// button the management block may have just shown.
		if ((squareCrop) || isDefaultContact) {
			facebookButton.setVisibility(View.GONE);
			fromInternalButton.setVisibility(View.GONE);
			videoButton.setVisibility(View.GONE);
		}
		
		
	}
	
	@Override
    protected void onPause(){
      super.onPause();
      
      // Requests a garbage collection whenever the screen is paused; the runtime treats this as a
      // hint only.
      System.gc();
	}
}
