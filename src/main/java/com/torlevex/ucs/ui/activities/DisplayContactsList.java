/*
 * Shows the phone's contacts in a filterable list with a letter side index, and handles a tap in
 * one of three modes picked by the "variant" extra: choosing a contact, using a picture shared
 * through ACTION_SEND, or linking a contact to a Facebook friend. onCreate loads the contacts and
 * may resort them, then builds the adapter and attaches one click listener. Once the side index
 * strip has a height, onWindowFocusChanged builds the sections and letter labels, and
 * scrollToSection maps a touch on the strip back to a list position. For linking, the friend list
 * is read from the serialized fb_list file and shown in a single-choice dialog, and the chosen id
 * is stored in preferences; downloadFacebookPicture then fetches and saves the friend's picture
 * and may also apply it to the contact. Every listener object is built with this activity.
 */
package com.torlevex.ucs.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.FacebookHelper;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.core.UcsApplication;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactPhotoWriter;
import com.torlevex.ucs.data.ContactRecord;
import com.torlevex.ucs.data.FbRecord;
import com.torlevex.ucs.ui.NameFormatter;
import com.torlevex.ucs.ui.contacts.ContactAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DisplayContactsList extends Activity 
{
  /**
   * Static, so every instance shares these; touchPosition is the offset on the side index strip
   * that scrollToSection turns into a section.
   */
  static float touchStartX;
  static float touchPosition;
  /**
   * The longer screen edge, set in onCreate; a 1080x1920 display gives 1920, which becomes the
   * picture height requested in downloadFacebookPicture.
   */
  static int maxDisplayDimension;
  
  /**
   * Read from the batch_unlink extra in onCreate; when true the list holds only contacts linked to
   * a friend id, and the unlink title and summary are shown.
   */
  static boolean batchUnlink = false;
  /**
   * True when batch mode found no linked contacts and shows one placeholder row; no click listener
   * is attached then.
   */
  static boolean noContacts = false;
  /**
   * When false, onWindowFocusChanged builds no sections or labels, and scrollToSection then finds
   * sections null.
   */
  static boolean sideIndexEnabled = true;

  /**
   * ContactRecord rows shown by adapter; in batch mode this is replaced by the linked subset, and
   * buildSectionIndex scans it.
   */
  ArrayList contacts;
  /**
   * FbRecord entries behind the link and suggestion dialogs; while it is empty, both dialogs only
   * show a warning toast.
   */
  ArrayList fbRecords;
  ContactAdapter adapter;
  DisplayContactsListRecordAdapter fbAdapter;
  BitmapFactory.Options decodeOptions;
  Context context;
  LinearLayout sideIndex;
  FacebookHelper facebookHelper;
  EditText filterInput;
  /**
   * Contact being linked, as a string; it keys the "_fbid" and "FBurl" preferences and names the
   * saved picture file, and it is parsed as a long for lookups.
   */
  String contactId;
  Bitmap defaultPicture; 
  /**
   * -1 until a dialog opens; each dialog resets it to 0 to match its preselected first row.
   */
  int selectedFbIndex;
  Uri sharedPictureUri;
  Boolean licensed;
  private int variant;                          // variant 0 is normal call list, 1 is for sharing media and 2 is for the facebook list

  private ListView listView;
  private ContactManager contactRepository;
  private int sideIndexHeight;
  private int sectionCount;
  /**
   * Number of sections each side index label stands for, at least 1; set in onWindowFocusChanged
   * and used by scrollToSection to turn a label row back into a section.
   */
  private double indexMax = 1;
  private GestureDetector gestureDetector;
  private ContactPhotoWriter photoStore;

  /**
   * Stays null until the side index is first built, and scrollToSection does nothing until then.
   */
  private ArrayList sections = null;

  /**
   * onCreate attaches exactly one of these three to the list, chosen by variant.
   */
  AdapterView.OnItemClickListener pickItemListener = new DisplayContactsListDetailClickListener(this);
  AdapterView.OnItemClickListener facebookItemListener = new DisplayContactsListItemClickListener(this);
  AdapterView.OnItemClickListener shareItemListener = new DisplayContactsListCropClickListener(this);

  public DisplayContactsList()
  {
    super();
    this.contactId = null;
    this.fbRecords = new ArrayList();
    this.selectedFbIndex = -1;
    this.licensed = false;
    this.sharedPictureUri = null;
    this.variant = 0;
  }

  /**
   * Builds the side index from a list sorted by name. Each run of names with the same first letter
   * gets one Object[3] holding the letter, the run's first position and the position before it.
   * Letters compare case-insensitively, so "Anna", "andy", "Bob" give ["A", 0, -1] and ["B", 2,
   * 1]. Null records and null or empty names are skipped.
   */
  private ArrayList buildSectionIndex(ArrayList contacts)
  {
    String prevLetter = " ";
    Object[] tmpIndexItem = null;
    ArrayList tmpIndexList = new ArrayList();

    for (int i = 0; i < contacts.size(); i++)
      if ((contacts.get(i)) != null && ((ContactRecord)contacts.get(i)).name != null && ((ContactRecord)contacts.get(i)).name.length() > 0)
        {  
          String currentLetter = ((ContactRecord)contacts.get(i)).name.substring(0, 1);
          if (currentLetter != null && !currentLetter.equalsIgnoreCase(prevLetter))
            {
              prevLetter = currentLetter;
              tmpIndexItem = new Object[3];
              tmpIndexItem[0] = prevLetter;
              tmpIndexItem[1] = i;
              tmpIndexItem[2] = i - 1;
              tmpIndexList.add(tmpIndexItem);
            }
        }

    return tmpIndexList;
  }

  /**
   * Lists every stored friend with the first row checked; choice, OK and cancel each go to their
   * own listener built with this activity.
   */
  final void showLinkDialog()
  {
    if (fbRecords.size() == 0)
    {
      Toast.makeText(context, R.string.dialog_facebook_link_dialog_warning, Toast.LENGTH_LONG).show();
    }
    else
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);

      fbAdapter = new DisplayContactsListRecordAdapter(this, context, R.layout.fb_item, fbRecords);
      // Matches the row that setSingleChoiceItems checks, so selectedFbIndex agrees with the
      // dialog before any tap.
      selectedFbIndex = 0;

      builder.setSingleChoiceItems(fbAdapter, 0, new DisplayContactsListFbLinkChoiceListener(this));
      builder.setTitle(R.string.dialog_facebook_link_dialog_title);
      builder.setNegativeButton(R.string.button_cancel, new DisplayContactsListFbLinkCancelListener(this));
      builder.setPositiveButton(R.string.button_ok, new DisplayContactsListFbLinkOkListener(this));
      builder.create().show();
    }
  }
  
  /**
   * Same dialog shape as showLinkDialog, plus a neutral button labelled to see the full list.
   */
  final void showSuggestionsDialog()
  {
    if (fbRecords.size() == 0)
    {
      Toast.makeText(context, R.string.dialog_facebook_link_dialog_warning, Toast.LENGTH_LONG).show();
    }
    else
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);

      fbAdapter = new DisplayContactsListRecordAdapter(this, context, R.layout.fb_item, fbRecords);
      selectedFbIndex = 0;

      builder.setSingleChoiceItems(fbAdapter, 0, new DisplayContactsListFbSuggestionChoiceListener(this));
      builder.setTitle(R.string.dialog_facebook_suggestions_dialog_title);
      builder.setNegativeButton(R.string.button_cancel, new DisplayContactsListFbSuggestionCancelListener(this));
      builder.setPositiveButton(R.string.button_ok, new DisplayContactsListFbSuggestionOkListener(this));
      builder.setNeutralButton(R.string.dialog_facebook_suggestions_see_full_list, new DisplayContactsListRefreshDialogListener(this));
      builder.create().show();
    }
  }

  /**
   * Reads fb_list from the app's files dir: an int count followed by that many serialized FbRecord
   * objects. Any failure, a missing file included, is printed, and whatever was read so far is
   * returned, so the result can be empty or partial.
   */
  public ArrayList loadFbRecords()
  {
    ArrayList fb_list = new ArrayList();
    FileInputStream fis = null;

    try
    {
      fis = new FileInputStream( new String (getApplicationContext().getFilesDir().toString() + "/fb_list"));
      ObjectInputStream ois = new ObjectInputStream(fis);
      int numCustIds = ois.readInt();

      for(int i=0; i< numCustIds; i++)
      {
        FbRecord tmp = (FbRecord) (ois.readObject());
        fb_list.add(tmp);
      }
      // Closing the object stream also closes fis; the finally block closes fis quietly for the
      // paths where an exception skipped this line.
      ois.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      ContactUtils.closeQuietly(fis);
    }
      
    return fb_list;
  }
    
  /**
   * Handles both row taps and buttons. A non-negative which is a row and is remembered; BUTTON1,
   * the positive button, stores the remembered friend's id under contactId + "_fbid" and downloads
   * the picture. For example, a tap with which 3 followed by OK stores record 3's id. The contact
   * is marked and its layout counter updated only when the download succeeds, while the list
   * redraws either way.
   */
  protected void onFacebookLinkChosen(DialogInterface dialog, int which)
  {
    if (which >= 0) {
      selectedFbIndex = which;
    }
    
    if ((which == DialogInterface.BUTTON1) && (selectedFbIndex >= 0))
    {
      PrefsStore.putString(contactId+"_fbid", ((FbRecord)(fbRecords.get(selectedFbIndex))).id);
      
      if (downloadFacebookPicture())
      {
        ContactUtils.markAsFacebook(contactId);
        ContactUtils.updateLayoutCounter(contactId);
      }
      
      adapter.notifyDataSetChanged();
    }
  }
  
  /**
   * Reads the same fb_list file but keeps only friends whose name resembles the contact's phone
   * name, both lowercased and trimmed. A collated exact match drops earlier picks and ends the
   * scan. Otherwise a friend is kept when either name contains the other, or when any
   * space-separated word matches collated. For the phone name "ann lee", "lee" is kept by
   * containment and "bob lee" by the shared word "lee".
   */
  public ArrayList loadFbSuggestions()
  {
    ArrayList fb_list = new ArrayList();
    FileInputStream fis = null;

    try
    {
      fis = new FileInputStream( new String (getApplicationContext().getFilesDir().toString() + "/fb_list"));
      ObjectInputStream ois = new ObjectInputStream(fis);
      int numCustIds = ois.readInt();
      
      for(int i=0; i< numCustIds; i++)
      {
        FbRecord tmp = (FbRecord)ois.readObject();
        boolean foundSuggestion = false;
        String fbIdString = ((tmp.name).toLowerCase()).trim();
        // contactId must parse as a long and the looked-up name must be non-null; otherwise the
        // exception ends the scan and the friends kept so far are returned.
        String phoneName = ((ContactManager.getInstance().getPhoneNameById(Long.valueOf(contactId).longValue())).toLowerCase()).trim();
        
        // perfect match, keep only this one and stop looking...
        if (ContactUtils.equalsCollated(fbIdString, phoneName))
        {
            fb_list.clear();
            fb_list.add(tmp);
            break;
        }

        // maybe something close, add this one but keep looking for an even more like match...
        if (fbIdString.contains(phoneName) || phoneName.contains(fbIdString))
        {
            fb_list.add(tmp);
            foundSuggestion = true;
        }
        
        // some name components in common, try to look for more matches among these...
        if (!foundSuggestion)
        {
            String[] phoneNameComps = phoneName.split(" ");
            String[] fbNameComps = fbIdString.split(" ");
            
            if ((phoneNameComps.length > 0) && (fbNameComps.length > 0))
            {
                // find some good suggestions...
                for (int j = 0; j < phoneNameComps.length; j ++)
                {
                  for (int k = 0; k < fbNameComps.length; k ++)
                  {
                    if (ContactUtils.equalsCollated(phoneNameComps[j], fbNameComps[k]))
                    {
                        foundSuggestion = true;
                        break;
                    }
                  }
  
                  if (foundSuggestion) break;
                }
  
                if (foundSuggestion)
                {
                    fb_list.add(tmp);
                }
            }
        }
      }
      ois.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      ContactUtils.closeQuietly(fis);
    }
    
    return fb_list;
  }
  
  /**
   * Only the positive button acts, by opening the store page through PrefsStore; any other button
   * does nothing here.
   */
  protected void onUnlinkConfirmed(DialogInterface dialog, int which)
  {
    if (which == DialogInterface.BUTTON1)
    {
      PrefsStore.openMarketPage(this);
    }
  }

  /**
   * Restores the session and starts a login if the session is not valid. It then fetches the
   * picture for the friend id stored under contactId at a height of maxDisplayDimension. A decoded
   * picture is saved as JPEG in the files dir, can be handed to the crop activity, and with auto
   * sync on is written to the contact. Returns true only when every one of these steps completes;
   * any exception, network errors included, gives false with nothing reported.
   */
  boolean downloadFacebookPicture()
  {
    boolean bOk = false;
    Bitmap fbPhoto = null;
    facebookHelper.restoreSession();
    ensureFacebookLogin();
    
    String fbId = PrefsStore.getString(contactId+"_fbid", null);

    try
    {
      if (fbId != null)
      {
        //Fetch the image
        String hiResUrl = FacebookHelper.graphAddress()+fbId+"/picture?height="+String.valueOf(maxDisplayDimension)+"&access_token=" + PrefsStore.getString("access_token", "garbage");
        URLConnection connection = (new URL(hiResUrl)).openConnection();
        InputStream inputStream = connection.getInputStream();
        try
        {
          fbPhoto = BitmapFactory.decodeStream(inputStream);
        }
        finally
        {
          inputStream.close();
        }
        FileOutputStream out = null;

        if (fbPhoto != null)
        {
            out = new FileOutputStream( new String (getApplicationContext().getFilesDir().toString() + "/_CID_F_" + contactId + ".jpg"));
            try
            {
            // compress more if the picture may be huge
            long tmpSize =  fbPhoto.getRowBytes() * fbPhoto.getHeight();

            // Quality follows the raw size: over 8,000,000 bytes gives 65, over 2,000,000 gives
            // 75, otherwise 95. A 1080x1920 ARGB picture is 4320 * 1920 = 8,294,400 bytes, so it
            // is saved at 65.
            if (tmpSize > 8000000L)
            {
                fbPhoto.compress(Bitmap.CompressFormat.JPEG, 65, out);
            }
            else if (tmpSize > 2000000L)
            {
                fbPhoto.compress(Bitmap.CompressFormat.JPEG, 75, out);
            }
            else
            {
                fbPhoto.compress(Bitmap.CompressFormat.JPEG, 95,  out);
            }

            // The crop activity gets the saved file as both source and destination, so a crop
            // overwrites it; startActivity returns at once and this method goes on without
            // waiting.
            if (PrefsStore.getBoolean("ucs_facebook_crop_pref", false))
            {
                
                File mImageFile = new File( new String (getApplicationContext().getFilesDir().toString() + "/_CID_F_" + contactId + ".jpg"));
                Intent cropIntent = new Intent("com.torlevex.ucs.touchimageviewtestactivity");
                // let the user crop the saved picture in place
                cropIntent.putExtra("srcImgUri", Uri.fromFile(mImageFile));
                cropIntent.putExtra("dstImgPath", new String (getApplicationContext().getFilesDir().toString() + "/_CID_F_" + contactId +  ".jpg"));
                startActivity(cropIntent);
            }
          
            PrefsStore.putString(contactId+"FBurl", "lowres");
          
            if (PrefsStore.getBoolean("sync_auto_pref", false))
            {
              if (PrefsStore.getBoolean("settings_aspect_ratio_pref", false))
              {
                  // With the aspect-ratio setting, keeps the top-left square whose side is one
                  // less than the shorter edge, so a 720x960 picture becomes 719x719 before it is
                  // written to the contact.
                  int tmpMax = Math.min(fbPhoto.getHeight(), fbPhoto.getWidth()) - 1;
                  fbPhoto = Bitmap.createBitmap(fbPhoto, 0,0, tmpMax, tmpMax);
              }
          
              // Only with auto sync on is the contact's own photo changed; otherwise only the file
              // in the files dir is updated.
              photoStore.setContactPhoto(Long.valueOf(contactId).longValue(), fbPhoto, context);
            }
          
            if (out != null)
            {        
                out.close();
            }
            bOk = true;  
            }
            finally
            {
              out.close();
            }
        }
        else
        {
          if (out != null)
          {        
            out.close();
          }
        }
      }
    } 
    catch (Exception e) 
    {
        
    }
    
    return bOk;
  }

  /**
   * Does nothing while the stored session is valid; otherwise starts authorization from this
   * activity, asking for the three listed permissions, with a session listener built with this
   * activity.
   */
  public void ensureFacebookLogin() 
  {
    // check facebook authentication and jump if not yet logged in...
    if(!facebookHelper.getFacebook().isSessionValid())
    {
      facebookHelper.getFacebook().authorize((Activity)context, new String[] {"friends_photos", "user_photos", "offline_access"}, new DisplayContactsListFacebookSessionListener(this));
    }
  }

  /**
   * Maps touchPosition on the side index to a section. Each drawn label is sideIndexHeight *
   * indexMax / sectionCount pixels tall, and its row selects the section it shows. With 300 px,
   * 40 sections and indexMax 2, a touch at 100 selects row 6 (100 / 15), section 12. Positions
   * past the end are clamped to the last section.
   */
  public void scrollToSection() 
  {
    if (sections != null)
    {
        double selectedIndexDbl = (double)  sideIndexHeight * indexMax / (double) sectionCount;
        // Floors the touch to a label row, then multiplies by indexMax to reach the first section
        // that label stands for.
        int selectedIndex =  (int) (((int) (touchPosition / selectedIndexDbl)) * indexMax);
        if (selectedIndex >= sections.size())
          {
            selectedIndex = sections.size() - 1;
          }

        Object[] tmpIndexItem = (Object[])sections.get(selectedIndex);

        if ((tmpIndexItem != null) && (tmpIndexItem[1] != null))
        {
            // Element 1 is the run's first list position, stored as an Integer by
            // buildSectionIndex.
            listView.setSelection(Integer.parseInt(tmpIndexItem[1].toString()));
        }
    }
  }
  
  /**
   * Offers dismiss or upgrade through two relay listeners built with this activity; nothing here
   * checks any limit itself.
   */
  void showLiteLimitDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setTitle(R.string.warning_lite_limit_reached_title);
    builder.setMessage(R.string.warning_lite_limit_reached_summary);
    builder.setNegativeButton(R.string.warning_licensed_only_dismiss, new DisplayContactsListDialogRelay1(this));
    builder.setPositiveButton(R.string.warning_licensed_only_upgrade, new DisplayContactsListDialogRelay2(this));
    builder.create().show();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) 
  {
      // For 10000, 10001 and 100 the rows are redrawn, so data changed while the child activity
      // ran shows up.
      switch(requestCode) 
      { 
        case 10001:
          // just refresh the adapter...
          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
          break;
          
        case 10000: 
          // just refresh the adapter...
          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
          break;
          
        case 100:
          if (adapter != null)
          {    
            adapter.notifyDataSetChanged();
          }
          
          // A missing result intent is ignored. When the child reports a crop, this activity reports
          // RESULT_OK to its own caller.
          if (imageReturnedIntent != null && Boolean.valueOf(imageReturnedIntent.getBooleanExtra("didCrop", false)))
          {
                setResult(RESULT_OK);
          }
          break;
          
        // Passed to the helper's authorizeCallback only on RESULT_OK; any other result for this
        // code is dropped.
        case 32665:
          if (resultCode == RESULT_OK)
          {
            facebookHelper.getFacebook().authorizeCallback(requestCode, resultCode, imageReturnedIntent);
          }
          break;
      }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Applied before any view is inflated, so the layout set below uses the chosen theme.
    PrefsStore.applyTheme(this);
    super.onCreate(savedInstanceState);
    // downloadFacebookPicture fetches the picture on this thread, where from API 11 the default
    // policy throws on network use, so every check is lifted for it, as in the picture editor.
    if (Build.VERSION.SDK_INT > 10)
    {
      StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }
      
    Intent intent = getIntent();
    Bundle param = intent.getExtras();
    String action = intent.getAction();

    // Without extras, batch mode stays off and variant keeps the 0 set by the constructor.
    if (param != null)
    {
      batchUnlink = param.getBoolean("batch_unlink", false);
      variant = param.getInt("variant", 0);
      noContacts = false;
    }
    else
    {
      batchUnlink = false;
      noContacts = false;
    }
    licensed = UcsApplication.isLicensed();
    
    // A share with EXTRA_STREAM switches to variant 1 and keeps the shared picture's uri; a null
    // uri shows a toast and finishes the activity.
    if (Intent.ACTION_SEND.equals(action))
    {
      if (param.containsKey(Intent.EXTRA_STREAM))
      {
        variant = 1;
        sharedPictureUri = (Uri) param.getParcelable(Intent.EXTRA_STREAM);
        
        if (sharedPictureUri == null)
        {      
          Toast.makeText(this, "Could not load picture...", Toast.LENGTH_SHORT).show();      
          finish();
        }
      }
    }

    setContentView(R.layout.contact_layout);
    
    context = this;
    // Only the link variant creates facebookHelper, which downloadFacebookPicture and
    // ensureFacebookLogin use.
    if (variant == 2)
    {
      facebookHelper = new FacebookHelper();
    }
    
    // get the 'hi' res...
    Display display = getWindowManager().getDefaultDisplay(); 
    maxDisplayDimension = Math.max(display.getHeight(),display.getWidth());

    TextView unlinkTitle   = (TextView) findViewById(R.id.unlink_title);
    TextView unlinkSummary = (TextView) findViewById(R.id.unlink_summary);

    if (batchUnlink)
    {
      unlinkTitle.setVisibility(View.VISIBLE);
      unlinkSummary.setVisibility(View.VISIBLE);
    }
    else
    {
      unlinkTitle.setVisibility(View.GONE);
      unlinkSummary.setVisibility(View.GONE);
    }

    contactRepository = ContactManager.getInstance();
    contactRepository.loadPhoneContacts(context);
    photoStore        = ContactPhotoWriter.getInstance();
    contacts          = contactRepository.getPhoneContacts();
    
    // Resorted when names are inverted, so the first-letter runs that buildSectionIndex looks for
    // stay contiguous.
    if (PrefsStore.getBoolean("invert_caller_names", false))
    {
         NameFormatter.getInstance().sortByName(contacts);
    }
    
    if (batchUnlink)
    {
      // populate a list of all contacts with facebook links...
      ArrayList linkedContacts = new ArrayList();
      for (int i = 0; i < contacts.size(); i ++)
      {
        ContactRecord candidate = (ContactRecord) contacts.get(i);

        // A contact counts as linked when its "_fbid" preference exists and is not "nope" in any
        // letter case.
        if ((PrefsStore.getString(candidate.id+"_fbid", null) != null) && (!(PrefsStore.getString(candidate.id+"_fbid", " ")).equalsIgnoreCase("nope")))
        {
          linkedContacts.add(candidate);
        }
      }
    
      contacts = linkedContacts;

      // An empty result gets one placeholder row, and setting noContacts keeps a click listener
      // off it.
      if (contacts.size() == 0)
      {
        noContacts = true;
        ContactRecord dummy = new ContactRecord("No Contacts Found!", "0", 0, null); 
        contacts.add(dummy);
      }
    }
    
    
    // Decodes at one eighth of each dimension with 16 bits per pixel, so a 1024x1024 image becomes
    // 128x128 in RGB_565.
    decodeOptions = new BitmapFactory.Options();  
    decodeOptions.inSampleSize = 8;
    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    
    // A default picture saved in the files dir is used in place of the bundled drawable.
    File file = new File( new String (getFilesDir().toString() + "/_CID_DEFAULT.jpg"));
    if (file.exists())
    {
      defaultPicture = BitmapFactory.decodeFile( new String (getFilesDir().toString() + "/_CID_DEFAULT.jpg"), decodeOptions);
    }
    else
    {
      defaultPicture = BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic, decodeOptions);
    }
    
    // setup the contact picture adapter and attach it to displayed list object
    adapter = new ContactAdapter(this, R.layout.list_item, contacts, defaultPicture, false);
    listView = (ListView) findViewById(R.id.list_view); 
    listView.setTextFilterEnabled(true);
    listView.setAdapter(adapter);

    sideIndex = (LinearLayout) findViewById(R.id.sideindex);
    // Typically 0 here because layout has not run yet; onWindowFocusChanged reads the height again
    // while it is 0.
    sideIndexHeight = sideIndex.getHeight();
    gestureDetector = new GestureDetector(this, new DisplayContactsListScrollListener(this));
    
    filterInput = (EditText) findViewById(R.id.myFilter);
    filterInput.addTextChangedListener(new DisplayContactsListSearchWatcher(this));
    // variant picks the single click listener; any other value leaves taps unhandled.
    if (!noContacts)
    {
      switch (variant)
         {
           case 0:
             listView.setOnItemClickListener(pickItemListener);
             break;
           case 1:
             listView.setOnItemClickListener(shareItemListener);
             break;
           case 2:
             listView.setOnItemClickListener(facebookItemListener);
             break;
           default:
             break;
         }
    }
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  public void onRestart()
  {  
    super.onRestart();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  @Override  
  public boolean onTouchEvent(MotionEvent me)
  {
    // Only touches that no child view consumed reach here; they go to the gesture detector built
    // with the scroll listener.
    return gestureDetector.onTouchEvent(me);
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus)
  {
    // Runs on every focus change: the strip is cleared, sections are rebuilt from contacts, and
    // labels are drawn again once the strip has a height.
    if (sideIndexEnabled)
    {
      if (contacts != null)
        {
          if (sideIndex != null)
            {
              if (sideIndexHeight == 0)
                {
                  sideIndexHeight = sideIndex.getHeight();
                }

              sideIndex.removeAllViews();
            
              // the section index relies on the list being sorted by name

              sections = buildSectionIndex(contacts);

              if (sections != null)
                {
                  sectionCount = sections.size();

                  if (sectionCount != 0)
                    {
                      // At most one label per 10 px, so a 300 px strip allows 30 labels.
                      int partitions = (int) (Math.floor(sideIndexHeight / 10));

                      int i;
                      // Halves the count until it fits: with 40 sections on 300 px, 40 becomes 20,
                      // which fits, so i is 20.
                      for (i = sectionCount; i > partitions; i = i / 2)
                        {
                        } 

                      // i reaches 0 only when partitions is 0, meaning a strip under 10 px tall,
                      // and then no labels are drawn.
                      if (i != 0)
                        {
                          // Integer division: 40 / 20 gives 2, and 45 sections (i = 22) also give
                          // 2, with labels for sections 1, 3, ..., 45.
                          indexMax = sectionCount / i;

                          for (double index = 1; index <= sectionCount; index = index + indexMax)
                            {
                              // index counts sections from 1, so index - 1 is the list position of
                              // the section being labelled.
                              Object[] tmpIndexItem = (Object[])sections.get((int) index - 1);

                              if ((tmpIndexItem != null) && (tmpIndexItem[0] != null))
                                {
                                  String currentIndexLetter = tmpIndexItem[0].toString().toUpperCase();
                                  TextView tmpTV = new TextView(this);
                                  tmpTV.setText(currentIndexLetter);
                                  tmpTV.setGravity(Gravity.CENTER);
                                  // Strip height in scaled pixels divided over all sections, not
                                  // only the drawn labels; setTextSize below takes 4 off it.
                                  int tmpFont = Math.round((sideIndexHeight / this.getResources().getDisplayMetrics().scaledDensity) / sectionCount);
                                  // Each label is as tall as the indexMax sections it stands for
                                  // (300 * 2 / 40 rounds to 15 px), so the labels fill the side
                                  // index as the touch mapping in scrollToSection does.
                                  tmpTV.setHeight(Math.round((float) sideIndexHeight * (float) indexMax / sectionCount));
                                  tmpTV.setTextSize(tmpFont - 4);
                                  sideIndex.addView(tmpTV);
                                }
                            }

                          sideIndex.setOnTouchListener(new DisplayContactsListTouchListener(this));
                          super.onWindowFocusChanged(hasWindowFocus); 
                        }
                    }
                }
            }
        }
    }
  }
}
