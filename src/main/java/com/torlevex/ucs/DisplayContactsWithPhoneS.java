/*
 * Activity that lists the phone's contacts with photos, a text filter and an alphabetical side
 * index for jumping through the list. onCreate loads contacts from the ContactStore singleton into
 * a ContactListAdapter2 and wires the gesture, filter and click listeners. onResume reloads the
 * list and replays the filter text, while onPause hides the views and drops the row bitmaps. On
 * window focus, buildSectionIndex groups contacts by first letter, onWindowFocusChanged fills the
 * side index with labels, and scrollToSection maps the touch offset in the static scrollFraction
 * onto a section and selects its first contact.
 */
package com.torlevex.ucs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Selection;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class DisplayContactsWithPhoneS extends Activity {

	ContactListAdapter2 contactAdapter = null;
	/**
	 * Shared by the adapter and buildSectionIndex; replaced with a fresh list on every reload.
	 */
	ArrayList contacts = null;
	
	private ListView listView;
	LinearLayout sideIndex;
	static int thumbnailSize=200; 
	String cacheDir;
	
	SharedPreferences prefs;

	/**
	 * Offset in pixels into the side index that scrollToSection divides by the label height;
	 * static and written outside this class.
	 */
	static float scrollFraction=0;
	private int sideIndexHeight;
	private int sectionCount;
	/**
	 * How many sections each side index label covers; stays 1 until onWindowFocusChanged
	 * recomputes it.
	 */
	private int incr = 1;

	/**
	 * Each entry is Object[]{uppercase initial, list position of the section's first contact, that
	 * position minus one}.
	 */
	private ArrayList sectionIndex = null;
	private GestureDetector gestureDetector;
	static float lastTouchY=0; 
	
	EditText filterInput;
	
	private ContactStore contactLoader;
	private PhotoCache photoCache;
	
	static boolean indexEnabled = true;
	int savedScrollPosition;
	
	public Bitmap defaultPhoto;

	/**
	 * Sample size 8 shrinks both the default photo and photos read from preference file paths to
	 * 1/8 per side.
	 */
	BitmapFactory.Options photoOptions;
	
	/**
	 * Walks the contacts in list order and opens a section wherever the first letter changes from
	 * the previous named contact, ignoring case; "anna", "Ben", "bob" give [A,0,-1] and [B,1,0].
	 * Null or empty names are skipped and open no section.
	 */
	private ArrayList buildSectionIndex(ArrayList contacts) {
			  ArrayList sections = new ArrayList();
			  // Starting from a space means the first named contact always opens a section unless
			  // its name itself begins with a space.
			  String currentSection = " ";
			  for (int i =0; i<contacts.size(); i++) {
			    String indexText = ((ContactRecord) contacts.get(i)).name;
			    if (indexText == null || indexText.length() == 0){continue;}
			    indexText = indexText.substring(0,1);
			    if(!indexText.equalsIgnoreCase(currentSection)) {
			    	sections.add(new Object[] { indexText.toUpperCase(), i, i-1 });
			    	currentSection = indexText;
			    }
			  }
			return sections;
			}
	
	@SuppressLint("NewApi")
	public Bitmap loadContactPhoto(ContentResolver cr, long l) {
			
		Uri my_contact_Uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, l);
	  	InputStream photoDataStream;
	  	Bitmap photo;
	  	    
	  	// Above API 13 the high-resolution photo is requested; the stream is opened whatever
	  	// branch is taken below and closed before returning.
	  	if (Build.VERSION.SDK_INT > 13){photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(cr,my_contact_Uri, true);}
	  	else {photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(cr,my_contact_Uri);}
	  	
	  	// Keys are built from the contact id, so id 42 checks "s_42isFB", then "s_42isHD" and
	  	// "s_42pic"; the provider stream is used only when neither flag is set.
	  	if(prefs.getBoolean("s_"+l+"isFB", false)){
	  		if(new File(new String(cacheDir+"/_CID_"+l +".jpg")).exists()){
	  			photo=decodeSampledBitmap(new String( cacheDir+"/_CID_"+l+".jpg"), thumbnailSize);
	  			if (photo==null){photo = defaultPhoto;}
	  		}
	  		else {photo = defaultPhoto;}
	  	}
	  	else if(prefs.getBoolean("s_"+l+"isHD", false)){
			photo=BitmapFactory.decodeFile(prefs.getString("s_"+l+"pic",null),photoOptions);
			if (photo==null){photo = defaultPhoto;}
  		}
  		else if (photoDataStream != null) {
	  		BitmapFactory.Options options = new BitmapFactory.Options();
	    	photo = BitmapFactory.decodeStream(photoDataStream);
	  	}
	  	else {
	  		photo = defaultPhoto;
	  	}
	  	// Close failures are ignored so the chosen photo is still returned.
	  	if (photoDataStream != null) { try { photoDataStream.close(); } catch (Exception e) {} }
	  	
	    return photo;
	 }
	
	/**
	 * Returns null when size is 0 or less. Otherwise a bounds-only pass reads the image's smaller
	 * side h, then the sample factor starts at 4 and doubles while size <= h/2, halving h each
	 * time; for h 1600 and size 200 that runs three times, giving h 200 and factor 32.
	 */
	protected Bitmap decodeSampledBitmap(String fn, int size) {
		
		 Bitmap bmp=null;
	     BitmapFactory.Options options = new BitmapFactory.Options();
	     if (size>0) {
	    	 options.inJustDecodeBounds = true;
	    	 options.inSampleSize = 4;
	    	 BitmapFactory.decodeFile(fn, options);
	    	 int h=Math.min(options.outWidth, options.outHeight);
	    	 int t=4;
	    	 while(size <= (h/2)){
	    		 h=h/2;
	    		 t=t*2;
	    	 }
	    	 options.inJustDecodeBounds = false;
	    	 options.inSampleSize = t;
	    	 bmp=BitmapFactory.decodeFile(fn, options);
	     }
	     return bmp;
	}
	
	public void scrollToSection() {
	   if(sectionIndex.isEmpty()){ return; }
	   // Pixels per label, incr sections tall; with a 600 px index, 20 sections and incr 1 that is
	   // 30, so a touch at 95 px selects row 3, section 3.
	   double ll=(double)sideIndexHeight*incr/(double)sectionCount;
	   // The cast truncates before multiplying, so the label row is turned into a section index:
	   // with incr 2 and 60 px labels, an offset of 95 gives row 1 and section 2.
	   int dd=(int)(scrollFraction/ll)*incr;

	   // Clamps touches below the last label to the last section.
	   if(dd>=sectionIndex.size()){ dd = sectionIndex.size()-1;}
	   Object[] p = (Object[]) sectionIndex.get(dd);
	   listView.setSelection(Integer.parseInt(p[1].toString()));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Preferences are read before super.onCreate because the theme has to be set before any
	    // views are created.
	    prefs  = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    if (prefs.getBoolean("whitetheme",false)){this.setTheme(R.style.AppThemeWhite);}
	    
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.contact_layout);
	    
	    cacheDir=new String(this.getApplicationContext().getFilesDir().toString() + "/uhc");
		File dir = new File(cacheDir+"/");
		
		try { dir.mkdirs(); } catch (Exception e) {}
		
		photoOptions = new BitmapFactory.Options();
		photoOptions.inSampleSize=8;
		defaultPhoto=BitmapFactory.decodeResource(getResources(), R.drawable.no_photo, photoOptions);
		
	    contactLoader = ContactStore.getInstance();
	   	contactLoader.init(this);
	    contactLoader.loadContacts();
	    
	    photoCache = PhotoCache.getInstance();
	   	photoCache.init(this);
	    
	    contacts = contactLoader.getContacts();
	    
	    if (prefs.getBoolean("invert_caller_names", false)){ CallerNameInverter.getInstance().invert(contacts); }
		
	    contactAdapter = new ContactListAdapter2(this, this, R.layout.s_list_item, contacts);
	    
	    listView = (ListView) findViewById(R.id.list_view);
	    listView.setTextFilterEnabled(true);
		listView.setAdapter(contactAdapter);

		sideIndex = (LinearLayout) findViewById(R.id.sideindex);
	    // Before layout this is usually 0, which is why onWindowFocusChanged reads it again.
	    sideIndexHeight = sideIndex.getHeight();
	    
	  	gestureDetector = new GestureDetector(this,new GestureListener(this));
	    
	    filterInput = (EditText) findViewById(R.id.myFilter);
	    filterInput.addTextChangedListener(new FilterTextWatcher2(this));
	     
	    listView.setOnItemClickListener(new ItemClickListener(this));
	} 
	
	@Override
	protected void onPause() 
	{
	   super.onPause();
	   
	   listView.setVisibility(View.INVISIBLE);
	   sideIndex.setVisibility(View.INVISIBLE);
	   
	   // Clears the avatar bitmap of every visible row; each row view must contain an R.id.avatar
	   // ImageView.
	   for(int i=0; i<listView.getChildCount(); i++){
		   ((ImageView)listView.getChildAt(i).findViewById(R.id.avatar)).setImageBitmap(null);
	   }
	   
	   System.gc();
	   
	}
	
	@Override
	  public void onRestart(){
		  
		contactLoader.loadContacts();
		contacts = contactLoader.getContacts();
	  
	    if(prefs.getBoolean("invert_caller_names", false)){ CallerNameInverter.getInstance().invert(contacts); }
		
	    contactAdapter = new ContactListAdapter2(this, this, R.layout.s_list_item, contacts);
	    
		sideIndex.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(contactAdapter);
		listView.setSelection(savedScrollPosition);  
	    
		// Clearing and restoring the filter text fires FilterTextWatcher2 again, so the filter is
		// applied to the new adapter; the cursor then goes to the end.
		String ppp=filterInput.getText().toString();
	    filterInput.setText(null);
	    filterInput.setText(ppp);
	    Selection.setSelection(filterInput.getText(), filterInput.length());
	    
		super.onRestart();
}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Both views are set once onCreate has run, so contacts are reloaded on every resume, the
		// first included.
		if ((listView != null)&&(sideIndex != null))	{ this.onRestart(); }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
		return gestureDetector.onTouchEvent(me);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (indexEnabled && (contacts != null)) {
		if(sideIndexHeight==0){ sideIndexHeight = sideIndex.getHeight(); }
		sideIndex.removeAllViews();
		TextView tmpTV = new TextView(this);
		sectionIndex = buildSectionIndex(contacts);
		sectionCount = sectionIndex.size();
		if (sectionCount == 0) {return;}
		
		// One label needs at least 10 px; an index under 10 px tall allows none, ei halves down to
		// 0 and no labels are drawn.
		int indexMaxElements = (int)Math.floor(sideIndexHeight / 10);
        int ei = sectionCount;
        for(;;) 
        {
             // Halving until the labels fit: 26 sections in a 200 px index (max 20) give ei 13, so
             // incr 2 and labels for sections 0, 2, ..., 24.
             if (ei > indexMaxElements) { ei = ei / 2; } 
             else { break; }
        }
        
	    if (ei == 0) { return; }
	 
	    incr = sectionCount/ei;
	    for(double di = 1; di <= sectionCount; di=di+incr) {
            Object[] prev = (Object[]) sectionIndex.get((int)(di -1));
	        String indexText = prev[0].toString();
	        TextView tv = new TextView(this);
	        tv.setText(indexText);
	        tv.setGravity(Gravity.CENTER);
	        // Section height converted to sp; with 600 px, density 1 and 20 sections this is 30,
	        // so labels get 30 px height and 26 sp text.
	        int height = Math.round(sideIndexHeight/getResources().getDisplayMetrics().scaledDensity/sectionCount);
	        tv.setHeight(Math.round((float)sideIndexHeight*incr/sectionCount));
	        tv.setTextSize(height - 4);
	        sideIndex.addView(tv);
	    }
	    sideIndex.setOnTouchListener(new SideIndexTouchListener3(this));
	    super.onWindowFocusChanged(hasFocus);
	}
	}
	
}
