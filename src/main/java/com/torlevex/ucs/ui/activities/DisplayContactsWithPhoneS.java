/*
 * Lists every contact with a search filter, a bundled no-photo picture as the adapter's default
 * and the same letter side index as DisplayContactsList, and hands tapped rows to a click listener
 * built with this activity. onCreate makes the "uhc" folder under the files dir, loads the
 * contacts and may resort them, then wires the adapter, filter, gesture detector and click
 * listener. onWindowFocusChanged later builds the sections and labels that scrollToSection maps
 * touches back to. Only request code 10001 is handled on return, by redrawing the rows.
 */
package com.torlevex.ucs.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactRecord;
import com.torlevex.ucs.ui.NameFormatter;
import com.torlevex.ucs.ui.contacts.ContactAdapter;

import java.io.File;
import java.util.ArrayList;

public class DisplayContactsWithPhoneS extends Activity 
{
  /**
   * Static, so every instance shares them; touchPosition is the strip offset that scrollToSection
   * reads.
   */
  static float touchStartX;
  static float touchPosition;
  static boolean sideIndexEnabled = true;

  private ListView listView;
  ArrayList contacts;
  ContactAdapter adapter;
  BitmapFactory.Options decodeOptions;
  LinearLayout sideIndex;
  private ContactManager contactRepository;
  private int sideIndexHeight;
  private int sectionCount;
  private double indexMax = 1;
  private GestureDetector gestureDetector;
  
  private ArrayList sections = null;
  EditText filterInput;

  /**
   * Decoded at one eighth size in RGB_565 and passed to the adapter as its default picture.
   */
  public Bitmap noPhotoPicture;
  /**
   * Path of the "uhc" folder under the files dir, created in onCreate.
   */
  String photoDirectory;
  
  /**
   * Same section format as DisplayContactsList: one [letter, first position, position before it]
   * entry per run of first letters that are equal ignoring case. Empty names are skipped.
   */
  private ArrayList buildSectionIndex(ArrayList contacts)
  {
    String prevLetter = " ";
    Object[] tmpIndexItem = null;
    ArrayList tmpIndexList = new ArrayList();

    for (int i = 0; i < contacts.size(); i++)
      {
        if ((contacts.get(i)) != null && ((ContactRecord)contacts.get(i)).name != null && ((ContactRecord)contacts.get(i)).name.length() > 0)
          {  
            String currentLetter = ((ContactRecord)contacts.get(i)).name.substring(0, 1);

            if (currentLetter != null &&  (!currentLetter.equalsIgnoreCase(prevLetter)))
              {
                prevLetter = currentLetter;
                tmpIndexItem = new Object[3];
                tmpIndexItem[0] = prevLetter;
                tmpIndexItem[1] = i;
                tmpIndexItem[2] = i - 1;
                tmpIndexList.add(tmpIndexItem);
              }
          }
      }

    return tmpIndexList;
  }

  /**
   * Each drawn label is sideIndexHeight * indexMax / sectionCount pixels tall, and its row selects
   * the section it shows. A touch at 100 on a 300 px index with 40 sections (indexMax 2) selects
   * row 6, section 12, and positions past the end clamp to the last section.
   */
  public void scrollToSection() {

    // Also returns when there are no sections, which keeps the clamp below from reaching -1.
    if (sections != null && !sections.isEmpty())
    {
        double selectedIndexDbl = (double)  sideIndexHeight * indexMax / (double) sectionCount;
        int selectedIndex =  (int) (((int) (touchPosition / selectedIndexDbl)) * indexMax);

               if (selectedIndex >= sections.size())
                {
                    selectedIndex = sections.size() - 1;
                  }

                Object[] tmpIndexItem = (Object[])sections.get(selectedIndex);

                if ((tmpIndexItem != null) && (tmpIndexItem[1] != null))
                {
                    listView.setSelection(Integer.parseInt(tmpIndexItem[1].toString()));
                }
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) 
  {
      // super runs first; only 10001 then redraws the rows, and every other code is ignored.
      super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
      
      switch(requestCode) 
      { 
        case 10001: 
          // just refresh the adapter...
          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
          break;
      }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    PrefsStore.applyTheme(this);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.contact_layout);
    photoDirectory = new String (getApplicationContext().getFilesDir().toString() + "/uhc");
    File directory = new File(photoDirectory + "/");

    try
    {
      // mkdirs leaves an existing folder alone and returns false rather than throwing when it
      // cannot create one; the catch covers exceptions such as SecurityException.
      directory.mkdirs();
    }
    catch (Exception e)
    {
    }

    contactRepository = ContactManager.getInstance();
    contactRepository.loadAllContacts(this);
    contacts = contactRepository.getAllContacts();
    
    // Resorted under inverted names so the first-letter runs stay contiguous for
    // buildSectionIndex.
    if (PrefsStore.getBoolean("invert_caller_names", false))
    {
         NameFormatter.getInstance().sortByName(contacts);
    }
    
    
    decodeOptions = new BitmapFactory.Options();  
    decodeOptions.inSampleSize = 8;
    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    noPhotoPicture = BitmapFactory.decodeResource(getResources(), R.drawable.no_photo, decodeOptions);

    // setup the contact picture adapter and attach it to displayed list object
    adapter = new ContactAdapter(this, R.layout.s_list_item, contacts, noPhotoPicture, true);
    listView = (ListView) findViewById(R.id.list_view); 
    listView.setTextFilterEnabled(true);
    listView.setAdapter(adapter);

    sideIndex = (LinearLayout) findViewById(R.id.sideindex);
    // Typically 0 before layout runs; onWindowFocusChanged reads the height again while it is 0.
    sideIndexHeight = sideIndex.getHeight();
    gestureDetector = new GestureDetector(this, new DisplayContactsWithPhoneScrollListener(this));
    
    filterInput = (EditText) findViewById(R.id.myFilter);
    filterInput.addTextChangedListener(new DisplayContactsWithPhoneSearchWatcher(this));
    listView.setOnItemClickListener(new DisplayContactsWithPhoneItemClickListener(this));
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
    return gestureDetector.onTouchEvent(me);
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus)
  {
    // Same label layout as DisplayContactsList: one label per 10 px at most, with the section
    // count halved until it fits, so 40 sections on a 300 px strip give indexMax 2 and labels for
    // every second section.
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
                      int partitions = (int) (Math.floor(sideIndexHeight / 10));

                      int i;
                      for (i = sectionCount; i > partitions; i = i / 2)
                        {
                        } 

                      if (i != 0)
                        {
                          indexMax = sectionCount / i;

                          for (double index = 1; index <= sectionCount; index = index + indexMax)
                            {
                              Object[] tmpIndexItem = (Object[])sections.get((int) index - 1);

                              if ((tmpIndexItem != null) && (tmpIndexItem[0] != null))
                                {
                                  String currentIndexLetter = tmpIndexItem[0].toString().toUpperCase();
                                  TextView tmpTV = new TextView(this);
                                  tmpTV.setText(currentIndexLetter);
                                  tmpTV.setGravity(Gravity.CENTER);
                                  int tmpFont = Math.round((sideIndexHeight / this.getResources().getDisplayMetrics().scaledDensity) / sectionCount);
                                  // Each label spans indexMax sections' share of the strip, 300 *
                                  // 2 / 40 = 15 px, matching the rows that scrollToSection divides
                                  // touches by.
                                  tmpTV.setHeight(Math.round((float) sideIndexHeight * (float) indexMax / sectionCount));
                                  tmpTV.setTextSize(tmpFont - 4);
                                  sideIndex.addView(tmpTV);
                                }
                            }

                          // Attached only after the labels are drawn, on the same path that calls
                          // super.
                          sideIndex.setOnTouchListener(new DisplayContactsWithPhoneTouchListener(this));
                          super.onWindowFocusChanged(hasWindowFocus); 
                        }
                    }
                }
            }
        }
    }
  }
}
