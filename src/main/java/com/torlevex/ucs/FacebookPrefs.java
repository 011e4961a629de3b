package com.torlevex.ucs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.FacebookHelper;
import com.torlevex.ucs.data.ContactInfo;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactPhotoWriter;
import com.torlevex.ucs.data.ContactRecord;
import com.torlevex.ucs.data.FbRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

// Complex preferences displayed on 'Facebook' tab.
public class FacebookPrefs extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	// Preferences.
	Preference syncNowPref;
	Preference syncFriendsPref;
	Preference batchLinkPref;
	Preference feelLuckyPref;
	Preference batchUnlinkPref;
	
	// Screen size used to determine optimal contact image size.
	static int			 screenDimension;
	
	// Progress dialog used when syncing contact images,
	ProgressDialog		 progressDialog;
	
	// Loaded list of matched contacts and loader used for manual syncs. 
	ArrayList<ContactInfo>	matches; 
	
	// Mode of the preferences, "3" = licensed.
	String 				 mode;
	
	// Loaded (and later selected or autoselected) list of contacts. 
	private ContactManager		 contactLoader;
	ArrayList<ContactRecord>     selectedContacts = new ArrayList<ContactRecord>();
	
	// Properly formed list of matched contacts..
	ArrayList<ContactRecord>     matchedContacts = new ArrayList<ContactRecord>();
	FacebookHelper     			 facebookManager;
	SharedPreferences 	 		 prefs;
	SharedPreferences.Editor	 prefsEditor;
	ArrayList 					 contacts;
	Context						 context;
	Handler 					 handler;
	Boolean						 licensed = false;
	private ContactPhotoWriter photoStore;
	

	// Task run when synchronizing all images.
    Runnable 				 syncAllTask = new FullSyncTask(this);
    
    // Task run when synchronizing matched images.
    Runnable 				 matchSyncTask = new MatchSyncTask(this);
    
    // Task run when synchronizing confirmed friends.
    Runnable 				 friendsSyncTask = new FriendsSyncTask(this);
	
	// Set the availability of preference options
	private void setPreferencesEnabled(boolean available)
	{
		syncNowPref.setEnabled(available);
		batchLinkPref.setEnabled(available);
		feelLuckyPref.setEnabled(available);
		batchUnlinkPref.setEnabled(available);
	}
	
	// Do we have a friendlist?
	final boolean hasFriendList()
	{
		return new File(new String(getApplicationContext().getFilesDir().toString()+"/fb_list")).exists();
	}
	
	private void showLicenseWarning()
	{
		AlertDialog.Builder   	dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.warning_licensed_only_title);
		dialog.setMessage(R.string.warning_licensed_only_text);
		dialog.setPositiveButton(R.string.button_ok, null);
		dialog.create().show();
	}
	
	// Dismis the progress dialog without raising any exception.
	final void dismissProgress()
	{
		try
		{
			progressDialog.dismiss();
		}
		catch (Exception ignored)
		{
		}
	}
	
	// Authorize with Facebook.
	public void authorizeFacebook()
	{
       	if (!facebookManager.getFacebook().isSessionValid())
    		facebookManager.getFacebook().authorize(
			(Activity)context,
			new String[] {"friends_photos", "user_photos", "offline_access"},
			new FacebookLoginListener(this));
	}
	
	// Saves the list of Facebook records.
	public void saveFbRecords(ArrayList records)
	{
		FileOutputStream fileOut = null;
		ObjectOutputStream objectOut;
		
        try 
        {
			fileOut = new FileOutputStream(new String(getApplicationContext().getFilesDir().toString()+"/fb_list"));
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeInt(records.size());
			Iterator i = records.iterator();
			while (i.hasNext()) 
			{
				FbRecord r = (FbRecord)i.next();
				objectOut.writeObject(r);
			}
			objectOut.close();
        } 
        catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		finally
		{
			ContactUtils.closeQuietly(fileOut);
		}
	}
	
	// Sync the contact photos.
	public boolean syncContactPhotos(int mode)
	{
		int  x;
		long cid;
		URL fd;
		
		// Required to urgently reload and store the contact list.
		contactLoader = ContactManager.getInstance();
		contactLoader.loadPhoneContacts(this);
		photoStore = ContactPhotoWriter.getInstance();
		
		// Auto update or manual synch?
		if (mode == 0)
			contacts = contactLoader.getPhoneContacts();
		else
			contacts = matchedContacts;
		
		// Prepare window for progression.
		progressDialog.setMax(contacts.size());
	
		// Synchronize available profile images.
		for (x = 0; x < contacts.size(); x++)
		{
			cid = ((ContactRecord)contacts.get(x)).id;
			String FbID = prefs.getString(new String(String.valueOf(cid) + "_fbid"), null);
			
			// Get rid of once an entry is marked as undesirable :D
			if ((FbID != null) && (!FbID.equalsIgnoreCase("nope")))
			{
				System.gc();
				InputStream in = null;
				FileOutputStream fo = null;
				try
				{
					fd = new URL(FacebookHelper.graphAddress() + FbID + "/picture?height="+screenDimension+"&access_token=" + prefs.getString("access_token", "garbage"));
					in = fd.openConnection().getInputStream();
					Bitmap temp = BitmapFactory.decodeStream(in);
					fo = new FileOutputStream(new String(getApplicationContext().getFilesDir().toString()+"/_CID_F_" + cid + ".jpg"));
					if (temp != null)
					{
						long total = ((temp.getRowBytes() * temp.getHeight()));
						if (total > (8 * 1000 * 1000))
							temp.compress(Bitmap.CompressFormat.JPEG, 65, fo);
						else
						if (total > 2 * 1000 * 1000)
							temp.compress(Bitmap.CompressFormat.JPEG, 75, fo);
						else
							temp.compress(Bitmap.CompressFormat.JPEG, 95, fo);
						
						if ((prefs.getBoolean("sync_auto_pref", false)) && (mode == 0) && (prefs.getBoolean(String.valueOf(cid) + "isFB", false)))
						{
							// Crop picture? Note that the crop is done top-left so faces will very often be cropped out if not centered properly.
							if (prefs.getBoolean("settings_aspect_ratio_pref", false))
							{
								int smallest = Math.min(temp.getHeight(), temp.getWidth());
								Bitmap temp2 = Bitmap.createBitmap(temp, 0, 0, smallest, smallest);
								photoStore.setContactPhoto(Long.valueOf(cid), temp2, this);
							}
							else
								photoStore.setContactPhoto(Long.valueOf(cid), temp, this);
						}
					}
				}
				catch (Exception ex)
				{
					// TODO URGENT: Need to handle this better. Maybe delete the file and set pic record to 1 in the case of an exception? Are failed UHQ profile pics not replaced by this process at all?
					System.out.println("UCS: exception caught while updating pic");
					ex.printStackTrace();
				}
				finally
				{
					ContactUtils.closeQuietly(fo);
					ContactUtils.closeQuietly(in);
				}
			}
			progressDialog.setProgress(x);
		}
		return true;
	}
	
	public ArrayList matchFbFriends()
	{
		ContactInfo newMatch = null;
		int matchCount = 0;
		ArrayList result = new ArrayList();
		ArrayList records = new ArrayList();
		FileInputStream fileIn = null;
		ObjectInputStream objectIn;
		
		contactLoader = ContactManager.getInstance();
		contactLoader.loadPhoneContacts(this);
		contacts = contactLoader.getPhoneContacts();
		
		try 
		{
			fileIn = new FileInputStream(new String(getApplicationContext().getFilesDir().toString()+"/fb_list"));
			objectIn = new ObjectInputStream(fileIn);
			int size = objectIn.readInt();
			
			for (int x = 0; x < size; x++)
				records.add((FbRecord)objectIn.readObject());
			
			// Run through all contacts
			for (int y = 0; y < contacts.size(); y++)
			{
				int matches = 0;
				String contactName = ((ContactRecord)contacts.get(y)).name.toLowerCase().trim();
			
				// Compare with all fb names we have.
				for (int x = 0; x < size; x++)
				{
					boolean addedAlready = false;
					FbRecord testFriend = (FbRecord)records.get(x);
					
					String friendName = testFriend.name.toLowerCase().trim();
				
					// Exact name match.
					if (friendName.equals(contactName))
					{
						matches = 1;
						addedAlready = true;
						newMatch = new ContactInfo(contactName, testFriend.id, ((ContactRecord)contacts.get(y)).id);
						break;
					}
					else
					// One name contains the other.
					if ((friendName.contains(contactName)) || (contactName.contains(friendName)))
					{
						addedAlready = true;
						matches++;
						newMatch = new ContactInfo(contactName, testFriend.id, ((ContactRecord)contacts.get(y)).id);
					}

					if (!addedAlready)
					{
						// See if one word in the full name is identical somewhere and if so, then make a match. If more than one, we have trouble. :D
						String[] contactWords = contactName.split(" ");
						String[] friendWords = friendName.split(" ");
						
						// Potential risk: La LA
						if ((contactWords.length > 0) && (friendWords.length > 0))
						for (int z = 0; z < contactWords.length; z++)
							for (int w = 0; w < friendWords.length; w++)
								if (contactWords[z].equals(friendWords[w]))
								{
									matches++;
									newMatch = new ContactInfo(contactName, testFriend.id, ((ContactRecord)contacts.get(y)).id);
									z = contactWords.length;
									break;
								}
					}
				}
				// More than 1 match for same contact? No match at all.
				if (matches == 1)
				{
					result.add(newMatch);
					matchCount++;
				}
			} // Outer loop.

			objectIn.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			ContactUtils.closeQuietly(fileIn);
		}
	
		for (int x = 0; x < result.size(); x++)
		{
		}
		
		return result;
	}
	
	public void onActivityResult(int RequestCode, int ResultCode, Intent data)
	{
		super.onActivityResult(RequestCode, ResultCode, data);
		if ((facebookManager != null) && (facebookManager.getFacebook() != null)) 
			facebookManager.getFacebook().authorizeCallback(RequestCode, ResultCode, data);		
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		handler = new Handler();
		
		facebookManager = new FacebookHelper();
		facebookManager.restoreSession();

	    Display display = getWindowManager().getDefaultDisplay(); 
	    int width = display.getWidth();
	    int height = display.getHeight();
	    screenDimension = Math.max(height, width);

		mode = getIntent().getExtras().getString("mode");
		if (mode.equals("3"))
			licensed = true;
		else 
			licensed = false;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor =  prefs.edit();
		addPreferencesFromResource(R.xml.fb_prefs);
	
		// New button system.
		syncNowPref = findPreference("fb_manual_sync_now_pref");
		syncNowPref.setOnPreferenceClickListener(this);
		
		syncFriendsPref = findPreference("fb_manual_sync_friends_pref");
		syncFriendsPref.setOnPreferenceClickListener(this);

		batchLinkPref = findPreference("fb_batch_link");
		batchLinkPref.setOnPreferenceClickListener(this);
		
		feelLuckyPref = findPreference("feel_lucky");
		feelLuckyPref.setOnPreferenceClickListener(this);
		
		batchUnlinkPref = findPreference("fb_batch_unlink");
		batchUnlinkPref.setOnPreferenceClickListener(this);
		
		if (licensed)
			setPreferencesEnabled(hasFriendList());
		else
			setPreferencesEnabled(hasFriendList());
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		return true;
	}
	
	public boolean onPreferenceClick(Preference preference)
	{
		// Results in an auto-stoped thread.
		if (preference == syncNowPref)
		{
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setTitle(R.string.dialog_fb_sync_all_title);
			progressDialog.setMessage(getString(R.string.dialog_fb_sync_all_warning));
			progressDialog.setProgressStyle(progressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			progressDialog.show();
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			authorizeFacebook();
			new Thread(syncAllTask).start();
		}
		
		if (preference == syncFriendsPref)
		{
			// Ask for login, then update the friend list if the session is valid.
			authorizeFacebook();
			if (facebookManager.getFacebook().isSessionValid())
			{
				progressDialog = ProgressDialog.show(context, getString(R.string.dialog_in_progress), getString(R.string.warning_facebook_friends_updating));
				new Thread(friendsSyncTask).start();
			}	
		}
		
		if (preference == batchLinkPref)
		{
			// Launch batch link selection intent
			Intent fbFriends = new Intent("com.torlevex.ucs.fbfriendsync");
			startActivity(fbFriends);
		}
		
		if (preference == batchUnlinkPref)
		{
			// Start batch unlink confirmation/selection intent
			Intent fbFriends = new Intent("com.torlevex.ucs.fbfriendsync");
			fbFriends.putExtra("batch_unlink", true);
			startActivity(fbFriends);
		}
		
		if (preference == feelLuckyPref)
		{
			if (!licensed)
				showLicenseWarning();
			else
			{
				// Get the list of matches and store it so it can be picked up by the synchronization method.
				matches = matchFbFriends();
				// Flush list.
				matchedContacts.clear();
				if (matches.size() > 0)
				{
					for (int x = 0; x < matches.size(); x++)
					{
						// Mark FB users.
						prefsEditor.putString(new String(String.valueOf(((ContactInfo)matches.get(x)).id) + "_fbid"), ((ContactInfo)matches.get(x)).subtitle);
						prefsEditor.putBoolean(new String(String.valueOf(((ContactInfo)matches.get(x)).id) + "isFB"), true);
						// On another note. Do not set this true if UHQ synchronization is enabled because it might not be. :D
						prefsEditor.putBoolean(new String(String.valueOf(((ContactInfo)matches.get(x)).id) + "isHD"), false);
						prefsEditor.commit();
						// Add to update list and...
						matchedContacts.add(new ContactRecord(((ContactInfo)matches.get(x)).title, null, ((ContactInfo)matches.get(x)).id, null));
					}
					// ...call synchronize
						progressDialog = new ProgressDialog(context);
						progressDialog.setCancelable(false);
						progressDialog.setTitle(R.string.dialog_fb_sync_all_title);
						progressDialog.setMessage(new String(matches.size() + " " +getString(R.string.matches_found)) + " " + getString(R.string.dialog_fb_sync_all_warning));
						progressDialog.setProgressStyle(progressDialog.STYLE_HORIZONTAL);
						progressDialog.setProgress(0);
						progressDialog.setMax(matches.size());
						progressDialog.show();
						progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						authorizeFacebook();
						new Thread(matchSyncTask).start();
				}
				else
					Toast.makeText(context, R.string.warning_no_matches, 0).show();
			}
		}
		return true;
	}
}
