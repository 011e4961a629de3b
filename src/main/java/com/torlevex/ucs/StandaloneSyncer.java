/*
 * Settings screen for contact photo syncing. Two entries open contact lists, and one shows a
 * confirmation for importing photos from a folder on external storage. Another imports photos from
 * the app's private "uhc" folder in the background, and one deletes those private photos and
 * clears their per-number flags. Both import paths load the ContactStore and PhotoCache
 * singletons, match each image file name to a contact by phone number, and store the decoded
 * bitmap under the contact's id. The phone sync runs on a plain Thread that dismisses the progress
 * dialog and posts its completion toast through handler.
 */
package com.torlevex.ucs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class StandaloneSyncer extends PreferenceActivity implements
Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
  Preference contactManagerPref;
  Preference fbBatchLinkPref;
  Preference syncPhonePref;
  Preference resetPref;
  Preference syncFromDirPref;
  
  
  Handler handler;
  Context context;
  ProgressDialog progressDialog;
  private String[] fileNames;
  SharedPreferences prefs;
  SharedPreferences.Editor prefsEditor;
  /**
   * The trailing slash lets file paths be built by appending a name, as in
   * uploadDirPath+fileNames[i].
   */
  private String uploadDirPath = new String(Environment.getExternalStorageDirectory()+"/ucs_upload_tophone/");
  private File uploadDir = new File(Environment.getExternalStorageDirectory()+"/ucs_upload_tophone/");
  int syncedCount = 0;

  final void loadFileList() 
  {
    try {
        // mkdirs returns false rather than throwing when the folder exists or cannot be made. Only
        // a SecurityException is caught here, and the exists check below decides what happens
        // next.
        uploadDir.mkdirs();
    }
    catch(SecurityException e) {
        Log.e("UCSC", "unable to write on the sd card " + e.toString());
    }
    if(uploadDir.exists()) {
        ImageFileFilter filter = new ImageFileFilter(this);
        fileNames = uploadDir.list(filter);
    }
    else {
        // An empty array keeps the loop in syncPhotosFromDir valid when the folder is missing.
        fileNames = new String[0];
        Log.e("UCSC", "path "+uploadDir.getAbsolutePath()+" does not exist");
    }
  }
  
  // File names in the upload directory are phone numbers, e.g. "5551234.jpg"
  final int syncPhotosFromDir()
  {
    int counter=0;
    String phonetosync;
    ContactStore cs = ContactStore.getInstance();
    cs.init(this.getApplicationContext());
    cs.loadContacts();
    PhotoCache pc = PhotoCache.getInstance();
    pc.init(this.getApplicationContext());
      for(int i = 0; i<fileNames.length;i++)
      {
          // replace removes every ".jpg" in the name, and the rest is used as the ContactStore key
          // unchanged, so any other extension stays part of the key.
          phonetosync=fileNames[i].replace(".jpg","");
        ContactRecord cr = cs.getRecord(phonetosync);
        if(cr != null)
        {
          Bitmap b = BitmapFactory.decodeFile(uploadDirPath+fileNames[i]);
          if(b!=null)
          {
            // Only files whose contact exists and whose bitmap decodes count toward the returned
            // total.
            pc.putPhoto(cr.id, b);
            counter++;
          }
        }
      }
    return counter;
  }
  
  final void syncStandalonePhotos()
  {
    // This private folder under getFilesDir, for example <filesDir>/uhc/, needs no storage
    // permission, unlike the upload folder.
    String dirPath = new String(this.getApplicationContext().getFilesDir().toString())+"/uhc/";
    
    ContactStore cs = ContactStore.getInstance();
    cs.init(this.getApplicationContext());
    cs.loadContacts();
    PhotoCache pc = PhotoCache.getInstance();
    pc.init(this.getApplicationContext());
    
    File uhcdir = new File(dirPath);
    try{
        uhcdir.mkdirs();
      }
      catch(SecurityException e) {
          Log.e("UCSC", "unable to write standalone sync dir " + e.toString());
      }
    String[] uhclist = uhcdir.list();
    if(uhclist.length != 0)
    {
      for(int i= 0;i<uhclist.length;i++)
      {
        // All non-digits are dropped, so "+1 (555) 123.jpg" becomes "1555123". Names with no
        // digits are skipped.
        String phonestrip = uhclist[i].replaceAll("[^0-9]", "");
        if(phonestrip.length() == 0 )
          continue;
        // The suffix test has no dot, so any name ending in jpg or png passes.
        if(uhclist[i].endsWith("jpg") || uhclist[i].endsWith("png") )
        {
          // Long.valueOf drops leading zeros ("0555" becomes 555). It throws NumberFormatException
          // when the digits exceed the long range, which ends the whole sync on this thread.
          String cid = cs.findKeyForNumber(Long.valueOf(phonestrip));
          if(cid!=null)
          {
            Bitmap b = BitmapFactory.decodeFile(dirPath+uhclist[i]);
            ContactRecord cr = cs.getRecord(cid);
            if(cr != null)
            if(b!=null){
              pc.putPhoto(cr.id, b);
            }
          }
        }
      
      }
    }
  }
    
  
  /**
   * Runs off the UI thread because it loads contacts and decodes bitmaps. The Toast is posted
   * through handler because it must be shown from the main thread.
   */
  Runnable phoneSyncTask = new Runnable(){
    @Override
    public void run() 
    {
      syncStandalonePhotos();
      dismissProgress();
      handler.post(new Runnable(){
        @Override
        public void run()
        {
          Toast.makeText(getApplicationContext(), R.string.done, Toast.LENGTH_LONG).show();
        }
      });
    }
  };
  
  Runnable directorySyncTask = new Runnable(){
    @Override
    public void run() 
    {
      // Refreshes fileNames first, so the folder contents are read at the moment the task runs.
      loadFileList();
      syncPhotosFromDir();
      dismissProgress();
    }
  };
  
  private void resetStandaloneSync()
  {
    String dirPath = new String(this.getApplicationContext().getFilesDir().toString())+"/uhc/";
    File uhcdir = new File(dirPath);
    try{
        uhcdir.mkdirs();
      }
      catch(SecurityException e) {
          Log.e("UCSC", "unable to write standalone sync dir " + e.toString());
      }
    String[] uhclist = uhcdir.list();
    if(uhclist.length != 0)
    {
      for(int i= 0;i<uhclist.length;i++)
      {
        String phonestrip = uhclist[i].replaceAll("[^0-9]", "");
        if(phonestrip.length() == 0 )
          continue;
        // Only jpg files are deleted and reset; png files, which syncStandalonePhotos also
        // imports, are left in place.
        if(uhclist[i].endsWith("jpg"))
        {
          File fileTodelete = new File(dirPath+uhclist[i]);
          fileTodelete.delete();
          // For "5551234.jpg", this sets s_5551234isHD and s_5551234isFB to false and
          // s_5551234FBurl to "no"; each file commits separately.
          prefsEditor.putBoolean("s_"+phonestrip+"isHD", false);
          prefsEditor.putBoolean("s_"+phonestrip+"isFB", false);
          prefsEditor.putString("s_"+phonestrip+"FBurl", "no");
          prefsEditor.commit();
        }        
      }
      Toast.makeText(context, R.string.done, Toast.LENGTH_SHORT).show();
    }
    else
    {
      Toast.makeText(context, R.string.done, Toast.LENGTH_SHORT).show();
    }
  }
  
  
  /**
   * Any exception from dismiss is ignored, for example a NullPointerException when no dialog was
   * ever shown.
   */
  final void dismissProgress()
  {
    try{
      progressDialog.dismiss();
    }
    catch(Exception e){
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    if (prefs.getBoolean("whitetheme", false)) {
      setTheme(R.style.AppThemeWhite);
    }
    super.onCreate(savedInstanceState);
    // context is this activity; the click handler and the reset use it for dialogs and toasts.
    context = this;
    prefsEditor = prefs.edit();
    // Created on the UI thread in onCreate, so runnables posted to it from worker threads run on
    // the main thread.
    handler = new Handler();
    addPreferencesFromResource(R.xml.sa_prefs);
    
    contactManagerPref = findPreference("sa_contact_manager_pref");
    fbBatchLinkPref = findPreference("sa_fb_batch_link");
    syncPhonePref = findPreference("sa_sync_phone_pref");
    resetPref = findPreference("sa_reset_pref");
    syncFromDirPref = findPreference("sync_from_dir_pref");
    

    contactManagerPref.setOnPreferenceClickListener(this);
    fbBatchLinkPref.setOnPreferenceClickListener(this);
    syncPhonePref.setOnPreferenceClickListener(this);
    resetPref.setOnPreferenceClickListener(this);
    syncFromDirPref.setOnPreferenceClickListener(this);
  
  }
    
  @Override
  public boolean onPreferenceChange (Preference pref, Object obj){
    return true;
  }
  
  @Override
  public boolean onPreferenceClick (Preference pref){
    if (pref == contactManagerPref ){
      startActivity(new Intent("com.torlevex.ucs.displaycontactswithphones"));
    }
    if (pref == fbBatchLinkPref ){
      startActivity(new Intent("com.torlevex.ucs.displaycontactsdirectfbs"));
    }
    if (pref == syncPhonePref ){
      // The dialog is shown before the thread starts, so phoneSyncTask finds progressDialog set
      // when it dismisses it.
      progressDialog = ProgressDialog.show(context, getString(R.string.dialog_phonesync_warning_title), getString(R.string.dialog_phonesync_warning_text));
      Thread thread = new Thread(phoneSyncTask);
      thread.start();
    }
    if (pref == resetPref){
      // Runs on the UI thread, deleting files and committing prefs directly.
      resetStandaloneSync();
    }
    if (pref == syncFromDirPref){
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.upload_dialog_title);
      // The message ends with uploadDirPath so the user sees which folder will be read.
      builder.setMessage(getString(R.string.upload_dialog_message)+getString(R.string.upload_dialog_localdir)+uploadDirPath);
      builder.setPositiveButton(R.string.button_ok, new UploadConfirmListener(this));
      builder.setNegativeButton(R.string.button_cancel, new UploadCancelListener(this));
      AlertDialog dialog = builder.create();
      dialog.show();
    }
    
    return true;
  }
  
}
