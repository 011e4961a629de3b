/*
 * Shows a full-screen preview of the incoming-call screen for one caller, built from the name,
 * number, cid and ctype values passed in the launching intent. onCreate inflates the layout and
 * caches the views. applyTheme then restyles them from the resources of an installed theme package
 * (drawables, colors, sizes, margins, gravity, font) and applyButtonType picks the answer control.
 * applyHideSettings hides parts according to user preferences, and last the caller photo is chosen
 * by getContactPhoto. The density fields must be filled before applyTheme runs, because every
 * theme dimension and text size is converted with them, and contactType steers which preference
 * set and default photo are used throughout.
 */
package com.torlevex.ucs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactRecord;
import com.torlevex.ucs.ui.callscreen.RingPicker;
import com.torlevex.ucs.ui.callscreen.RotarySelector;
import com.torlevex.ucs.ui.callscreen.SlidingTab;

import java.io.File;
import java.io.InputStream;

public class PreviewContact extends Activity {

	/**
	 * Application context taken in onCreate, later handed to the rotary selector when its dial
	 * background is themed.
	 */
	Context context;
	/**
	 * Display density from the device metrics, used to turn theme integers given in dp into
	 * pixels, e.g. 50 at density 2.0 becomes 100 px.
	 */
	float density;
	/**
	 * Font scale factor used to turn a view's current text size, which is in pixels, back into sp
	 * before an offset in sp is added to it.
	 */
	float scaledDensity;
	
	ImageView cidBackground;
	ImageView buttonBackground;
	RelativeLayout buttonBlock;
	RelativeLayout cidBlock;
	
	ToggleButton loudspeakerToggle;
    ToggleButton muteToggle;
    
    Button answerButton;
    Button rejectButton;
    TextView nameView;
    TextView numberView;
    /**
     * Caller id string from the intent extras; it prefixes preference keys so that one caller can
     * carry its own theme selection.
     */
    String cid;

    SlidingTab slidingTab;
    RotarySelector rotarySelector;
    RingPicker ringPicker;

	/**
	 * Holds the last fallback picture built by getContactPhoto, and only the default and
	 * no-provider-photo branches assign it.
	 */
	public BitmapDrawable defaultPicture;
	
	private ContactManager manager;
	/**
	 * Stays null unless loadThemeFont found a font asset in the theme package; while null the
	 * layout's own typeface is kept.
	 */
	private Typeface themeTypeface = null;
	/**
	 * Set from the ctype extra; true selects the known-contact preference keys and default photo
	 * file, false selects the ones with the unknown suffix.
	 */
	Boolean contactType = false;

	ContactRecord contact;
	ImageView contactImage;
		
	
	/**
	 * Resolves a color by name inside another package's resources. When there are no resources, no
	 * such name, or the lookup throws, it returns android.R.attr.cacheColorHint unchanged, and
	 * callers compare against that same value to decide whether to apply a color at all.
	 */
	public static int getColorResource(Resources resources, String pkgName, String name)
	{
		int defaultColor = android.R.attr.cacheColorHint;
		
        if (resources != null) 
        {
        	final int resId = resources.getIdentifier(name, "color", pkgName);
        	
            if (resId != 0) 
            {
                try { defaultColor = resources.getColor(resId); }
                catch(Resources.NotFoundException e) 
                { defaultColor = android.R.attr.cacheColorHint; }
            }
        }
        
        return defaultColor;
	}
	
	/**
	 * Loads a drawable by name from a theme package and puts it on a view. imgType 1 sets an
	 * ImageView's source image, any other value replaces the background. When there are no
	 * resources, the name is absent, or loading throws, the view is left exactly as it was.
	 */
	public static void setDrawableResource(Resources resources, String pkgName, String name, View view, int imgType)
    {
        if (resources != null) 
        {
        	Drawable d = null;
        	int resId = resources.getIdentifier(name, "drawable", pkgName);
        	
	    	if (resId != 0) 
	    	{
	    		try 
				{ d =  resources.getDrawable(resId);}
	    		catch (Resources.NotFoundException e) 
  				{ return; }				
			}
			else
			{ return;}

	        // The default case serves imgType 0 and every value other than 1, so those types all
	        // go to the background.
	        switch (imgType) 
	        {
		        default: 
		        { 
	        		Drawable previous_bg = view.getBackground();
	        		if(previous_bg != null) 
	            	{
	        			// Clearing the callback makes the replaced drawable drop its reference
	        			// back to this view before the new one takes its place.
	        			previous_bg.setCallback(null);
	            	}
	        		view.setBackgroundDrawable(d); 
		        	break; 
		        }
		        case 1:
				{ 
					// A view that is not an ImageView has no source image, so imgType 1 falls back
					// to setting its background.
					if (view instanceof ImageView) 
					{ 
						Drawable previous_bg = ((ImageView) view).getDrawable();
		        		if(previous_bg != null) 
		            	{
		        			previous_bg.setCallback(null);
		            	}
						((ImageView) view).setImageDrawable(d);
					}
					else
					{
						Drawable previous_bg = view.getBackground();
		        		if(previous_bg != null) 
		            	{
		        			previous_bg.setCallback(null);
		            	}
						view.setBackgroundDrawable(d);
					}
					break;
        		}  			
	        }
        }
    }
	
	/**
	 * Reads a named integer from a theme package, falling back to Gravity.CENTER when it is absent
	 * or unreadable; the result is used only as a gravity value, so missing entries center the
	 * view's content.
	 */
	public static int getIntegerResource(Resources resources, String pkgName, String name)
	{		
        int defaultInt = android.view.Gravity.CENTER;
  
        if (resources != null)
        {
            final int id = resources.getIdentifier(name, "integer", pkgName);

            if (0 != id) 
            {
            	try { defaultInt = resources.getInteger(id); }
                catch (Resources.NotFoundException e) 
                { defaultInt = android.view.Gravity.CENTER; }
            }
        }
        
        return defaultInt;	
	}
	
	/**
	 * Reads a named integer from a theme package and returns -1 when it is absent or unreadable;
	 * the size callers treat any negative result as "theme gave no size".
	 */
	public static int getIntegerResourceOrMinusOne(Resources resources, String pkgName, String name)
	{
        int defaultInt = -1;
        
        if (resources != null)
        {
            final int id = resources.getIdentifier(name, "integer", pkgName);

            if (0 != id) 
            {
            	try { defaultInt = resources.getInteger(id); }
                catch (Resources.NotFoundException e) 
                { defaultInt = -1; }
            }
        }
        
        return defaultInt;
	}

	
	/**
	 * Chooses the caller picture in a fixed order. A pref keyed with the id plus isFB wins first,
	 * then one with isHD, each loading its own file from app storage. Next, default_photo_pref
	 * (true when unset) forces the default. Only when none of those apply is the contacts provider
	 * photo used. Every fallback tries the default jpg in app storage and then the bundled
	 * default_caller_pic resource.
	 */
	public BitmapDrawable getContactPhoto(ContentResolver cr, long contactId)
	{
	
		// The provider stream is opened before the branches, whichever one runs, and is closed
		// once at the end.
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream input;
		if (Build.VERSION.SDK_INT > 13) 
		{
			//hi-res photos only available from API 14 onwards
			input = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri, true);
		}
		else
		{
			input = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
		}
		
		String pathPtrn;
		// The default file name depends on contactType, so known and unknown callers can have
		// separate fallback pictures in the files directory.
		if (contactType)
			pathPtrn = new String("/_CID_DEFAULT.jpg");
		else
			pathPtrn = new String("/_CID_DEFAULT_UNKNOWN.jpg");
		
		BitmapDrawable defaultImage;
		
		if(PrefsStore.getBoolean(String.valueOf(contactId) + "isFB", false))
		{
			// Image for the isFB case is read from files/_CID_F_<id>.jpg; if that file is missing
			// it falls back to the default file, then to the bundled drawable.
			String fbUserPic = new String(getApplicationContext().getFilesDir().toString() + "/_CID_F_" + String.valueOf(contactId) + ".jpg");
			File file = new File(fbUserPic);
			
			if(file.exists())
			{	 
				defaultImage = (BitmapDrawable) Drawable.createFromPath(fbUserPic);
			}		
			else
			{
				File file2 = new File(new String(getApplicationContext().getFilesDir().toString() + pathPtrn));
				if (file2.exists())
				{				
					defaultImage = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + pathPtrn));
				}					
				else
					defaultImage = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
			}					
		}
		else if(PrefsStore.getBoolean(String.valueOf(contactId) + "isHD", false))
		{
			// Same fallback chain as the isFB branch, but the picture is files/_CID_<id>.jpg.
			String hdUserPic = new String(getApplicationContext().getFilesDir().toString() + "/_CID_" + String.valueOf(contactId) + ".jpg");
			File file = new File(hdUserPic);
			
			if(file.exists())
			{	 
				defaultImage = (BitmapDrawable) Drawable.createFromPath(hdUserPic);
			}
			else
			{
				File file2 = new File(new String(getApplicationContext().getFilesDir().toString() + pathPtrn));
				if (file2.exists())
				{				
					defaultImage = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + pathPtrn));
				}					
				else
					defaultImage = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
			}
		}
		else if (PrefsStore.getBoolean("default_photo_pref", true))
		{
			//force default image.
			File file = new File(new String(getApplicationContext().getFilesDir().toString() + pathPtrn));			
			if (file.exists())
			{  
				defaultPicture = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString() + pathPtrn));
			}				
			else
				defaultPicture = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));		

			// This branch also leaves the chosen picture in the defaultPicture field, unlike the
			// two per-contact branches above.
			defaultImage = defaultPicture;
		}	
		else	
		{
			// A null stream means the provider has no photo for this contact, which leads to the
			// same default chain as above.
			if (input != null)
			{
				defaultImage = new BitmapDrawable(input);
			}			
			else
			{
				File file = new File(new String(getApplicationContext().getFilesDir().toString() + pathPtrn));			
				if (file.exists())
				{  
					defaultPicture = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString() + pathPtrn));
				}				
				else
					defaultPicture = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));		

				defaultImage = defaultPicture;
			}
		}
		
		// The stream has already been decoded into the drawable by this point, so closing it here
		// is safe for every branch, including a null stream.
		ContactUtils.closeQuietly(input);
		
		return defaultImage;
	}
	
	/**
	 * Loads themeFont.ttf from the theme package's assets. If creation throws a RuntimeException
	 * the method returns and themeTypeface keeps its previous value.
	 */
	public void loadThemeFont(Resources resources)
    {
    	if (resources != null)
        {
	    	try
	    	{
	    		themeTypeface = Typeface.createFromAsset(resources.getAssets(), "themeFont.ttf");
	    	}
	    	catch(RuntimeException e)
	    	{
	    		return;
	    	}
        }
    }
	
	/**
	 * Selects the answer control from the button_type preference: 0 keeps the two standard
	 * buttons, 1 shows the sliding tab, 2 the rotary dial, and 3 the ring picker. Any themed
	 * drawable that throws NotFoundException ends the method at once, so the parts after it keep
	 * their defaults.
	 */
	void applyButtonType(Resources resources, String pkgName) 
    {
    	final int type_left = 0;
    	final int type_right = 2;
    	final int type_ring = 3;

    	// With no stored preference the ring picker (style 3) is used.
    	String buttonStyle = PrefsStore.getString("button_type", null);

		if(buttonStyle == null)
			buttonStyle = "3";

		if(buttonStyle.equalsIgnoreCase("0"))
		{
			//standard buttons, nothing to change
		}
		else if (buttonStyle.equalsIgnoreCase("1"))
		{
			// Every alternative style hides the standard button block and shows its own widget
			// instead.
			buttonBackground.setVisibility(View.GONE);
			answerButton.setVisibility(View.GONE);
			rejectButton.setVisibility(View.GONE);
			slidingTab.setVisibility(View.VISIBLE);

			slidingTab.setLeftTab(R.drawable.ic_jog_dial_answer, 
					R.drawable.jog_tab_target_green,
					R.drawable.jog_tab_bar_left_answer,
					R.drawable.jog_tab_left_answer);

			slidingTab.setRightTab(R.drawable.ic_jog_dial_decline,
					R.drawable.jog_tab_target_red,
					R.drawable.jog_tab_bar_right_decline,
					R.drawable.jog_tab_right_decline);

			// With no theme resources the tab keeps only the bundled drawables set just above.
			if (resources != null)
			{   
				final int resId_right = resources.getIdentifier("dial_handle_right", "drawable", pkgName);

				if (resId_right != 0) 
				{
					Drawable d_right = null;

					try { d_right = resources.getDrawable(resId_right); }
					catch (Resources.NotFoundException e) { return; }

					slidingTab.setRightHandle(d_right);
				}

				final int resId_left = resources.getIdentifier("dial_handle_left", "drawable", pkgName);

				if (resId_left != 0)
				{
					Drawable d_left = null;

					try { d_left = resources.getDrawable(resId_left); }
					catch (Resources.NotFoundException e) { return; }

					slidingTab.setLeftHandle(d_left);
				}
			}
		}
		else if (buttonStyle.equalsIgnoreCase("2"))
		{
			buttonBackground.setVisibility(View.GONE);
			answerButton.setVisibility(View.GONE);
			rejectButton.setVisibility(View.GONE);
			rotarySelector.setVisibility(View.VISIBLE);

			// The answer and decline icons are always the bundled ones; only the dial background
			// and the handles come from the theme.
			rotarySelector.setTopBitmapResource(R.drawable.ic_jog_dial_answer);
			rotarySelector.setBottomBitmapResource(R.drawable.ic_jog_dial_decline);

			if (resources != null)
			{
				//set slider background
				final int resId_bg = resources.getIdentifier("dial_background", "drawable", pkgName);        		
				if (resId_bg != 0) 
				{        
					Drawable d_bg = null;

					try { d_bg = resources.getDrawable(resId_bg); }
					catch (Resources.NotFoundException e) { return; }

					// The dial background takes the application context as well as the drawable.
					rotarySelector.setDialDrawable(context, d_bg);
				}

				//set slider knobs
				final int resId_right = resources.getIdentifier("dial_handle_right", "drawable", pkgName);        		
				if (resId_right != 0) 
				{        
					Drawable d_right = null;

					try { d_right = resources.getDrawable(resId_right); }
					catch (Resources.NotFoundException e) { return; }

					// The right handle image goes to the bottom of the dial and the left handle to
					// the top, matching decline on the bottom and answer on top.
					rotarySelector.setBottomDrawable(d_right);
				}

				final int resId_left = resources.getIdentifier("dial_handle_left", "drawable", pkgName);        		
				if (resId_left != 0)
				{        
					Drawable d_left = null;

					try { d_left = resources.getDrawable(resId_left); }
					catch (Resources.NotFoundException e) { return; }

					rotarySelector.setTopDrawable(d_left);
				}
			}
		}
		else if (buttonStyle.equalsIgnoreCase("3"))
		{
			buttonBackground.setVisibility(View.GONE);
			answerButton.setVisibility(View.GONE);
			rejectButton.setVisibility(View.GONE);
			ringPicker.setVisibility(View.VISIBLE);
			// The picker is enabled here as well as shown; styles 1 and 2 only change visibility.
			ringPicker.setEnabled(true);

			if (resources != null)
			{
				//left arch
				final int resId_target_1 = resources.getIdentifier("ring_left_target", "drawable", pkgName);
				if (resId_target_1 != 0)
				{
					Drawable d_target_1 = null;

					try { d_target_1 = resources.getDrawable(resId_target_1); }
					catch (Resources.NotFoundException e) { return; }

					// Picker slots are indexed 0 left, 1 down, 2 right, 3 up; each slot takes a
					// target and a chevron drawable.
					ringPicker.setTarget(type_left, d_target_1);
				}

				final int resId_chevron_1 = resources.getIdentifier("ring_left_chevron", "drawable", pkgName);
				if (resId_chevron_1 != 0)
				{
					Drawable d_chevron_1 = null;

					try { d_chevron_1 = resources.getDrawable(resId_chevron_1); }
					catch (Resources.NotFoundException e) { return; }

					ringPicker.setChevron(type_left, d_chevron_1);
				}


				//down arch
				final int resId_target_2 = resources.getIdentifier("ring_down_target", "drawable", pkgName);
				if (resId_target_2 != 0)
				{
					Drawable d_target_2 = null;

					try { d_target_2 = resources.getDrawable(resId_target_2); }
					catch (Resources.NotFoundException e) { return; }

					// The down slot is passed as the literal 1, which has no named constant above.
					ringPicker.setTarget(1, d_target_2);
				}

				final int resId_chevron_2 = resources.getIdentifier("ring_down_chevron", "drawable", pkgName);
				if (resId_chevron_2 != 0)
				{
					Drawable d_chevron_2 = null;

					try { d_chevron_2 = resources.getDrawable(resId_chevron_2); }
					catch (Resources.NotFoundException e) { return; }

					ringPicker.setChevron(1, d_chevron_2);
				}

				//right arch
				final int resId_target_3 = resources.getIdentifier("ring_right_target", "drawable", pkgName);
				if (resId_target_3 != 0)
				{
					Drawable d_target_3 = null;

					try { d_target_3 = resources.getDrawable(resId_target_3); }
					catch (Resources.NotFoundException e) { return; }

					ringPicker.setTarget(type_right, d_target_3);
				}

				final int resId_chevron_3 = resources.getIdentifier("ring_right_chevron", "drawable", pkgName);
				if (resId_chevron_3 != 0)
				{
					Drawable d_chevron_3 = null;

					try { d_chevron_3 = resources.getDrawable(resId_chevron_3); }
					catch (Resources.NotFoundException e) { return; }

					ringPicker.setChevron(type_right, d_chevron_3);
				}

				//up arch
				final int resId_target_4 = resources.getIdentifier("ring_up_target", "drawable", pkgName);
				if (resId_target_4 != 0)
				{
					Drawable d_target_4 = null;

					try { d_target_4 = resources.getDrawable(resId_target_4); }
					catch (Resources.NotFoundException e) { return; }

					// type_ring holds 3, the up slot, so the up target and chevron use it.
					ringPicker.setTarget(type_ring, d_target_4);
				}

				final int resId_chevron_4 = resources.getIdentifier("ring_up_chevron", "drawable", pkgName);
				if (resId_chevron_4 != 0)
				{
					Drawable d_chevron_4 = null;

					try { d_chevron_4 = resources.getDrawable(resId_chevron_4); }
					catch (Resources.NotFoundException e) { return; }

					ringPicker.setChevron(type_ring, d_chevron_4);
				}

				//outer ring of ring picker
				final int resId_bg = resources.getIdentifier("ring_outer_ring", "drawable", pkgName);        		
				if (resId_bg != 0) 
				{        
					Drawable d_bg = null;

					try { d_bg = resources.getDrawable(resId_bg); }
					catch (Resources.NotFoundException e) { return; }

					ringPicker.setOuterRing(d_bg);
				}

				//handle in the center of ring picker
				final int resId_handle = resources.getIdentifier("ring_handle", "drawable", pkgName);
				if (resId_handle != 0)
				{
					Drawable d_handle = null;

					try { d_handle = resources.getDrawable(resId_handle); }
					catch (Resources.NotFoundException e) { return; }

					ringPicker.setHandle(d_handle);
				}
			}
		}
    }

    /**
     * Sets a view's width from a named theme integer in dp. A theme value equal to WRAP_CONTENT
     * (-2) is taken as a request for MATCH_PARENT. Any other value is scaled by density, and a
     * scaled result of exactly -1 leaves the width alone.
     */
    public void setViewWidth(Resources resources, String pkgName, String name, View view)
    {
        if (resources != null)
        {
            final int id = resources.getIdentifier(name, "integer", pkgName);

            if (0 != id)
            {
                int value = 0;
                boolean match_parent = false;

                try { value = resources.getInteger(id); }
                catch (Resources.NotFoundException e) { return; }

                // The flag is recorded before scaling because after multiplying by density the -2
                // would no longer be recognisable, e.g. -4 at density 2.0.
                if (value == ViewGroup.LayoutParams.WRAP_CONTENT)
                {
                    match_parent = true;
                }

                // The cast truncates, e.g. 45 dp at density 1.5 gives 67 px.
                value = (int)(value * density);

                if (value == -1)
                {
                	return;
                }

				// The cast requires the view's parent to supply margin-capable layout params.
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();

                if (match_parent)
                { mlp.width = ViewGroup.LayoutParams.MATCH_PARENT; }
                else
                { mlp.width = value; }

                view.requestLayout();
            }
        }
    }
    
    /**
     * Styles the views from the selected theme package. Preference keys differ for known and
     * unknown callers, and a per-contact theme overrides both. When the package is DEFAULT or
     * cannot be loaded, only the call_text_size enlargement applies. It ends by choosing the
     * answer control either way.
     */
    public void applyTheme(boolean contact)
    {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		String packageKey = "ucs_current_theme_package";
		String themeKey = "ucs_current_theme";
		
		// contact true keeps the global key pair; false switches to the keys with the unknown
		// suffix.
		if(contact)
		{
			packageKey = "ucs_current_theme_package";
			themeKey = "ucs_current_theme";
		}
		else
		{
			packageKey = "ucs_current_theme_package_unknown";
			themeKey = "ucs_current_theme_unknown";
		}
		
		String themePkgName = "com.ucs.theme.DEFAULT";


		float cidAddon;
		// call_text_size is stored as a string and parsed here; the default of "0" means no size
		// enlargement.
		cidAddon = Float.valueOf(prefs.getString("call_text_size", "0"));

		//per-contact theme overrides the global one
		if(!prefs.getBoolean(cid + "isThemed", false))
		{
			themePkgName = prefs.getString(packageKey, "com.ucs.theme.DEFAULT");
		}
		else
		{
			// A caller marked isThemed has its package stored under the cid-prefixed key.
			themePkgName = prefs.getString(cid + packageKey, "com.ucs.theme.DEFAULT");
			// The key names are prefixed as well, so a reset after a failed package load rewrites
			// this caller's entries rather than the global ones.
			packageKey = cid + packageKey;
			themeKey = cid + themeKey;
		}

		//------- GET EXTERNAL PACKAGE RESOURCES ----------
		Resources extRsrcs = null;
		PackageManager manager = getPackageManager();

		// DEFAULT means the layout's own resources are kept and no external package is loaded.
		if (! themePkgName.equalsIgnoreCase("com.ucs.theme.DEFAULT")) 
		{
			try
			{ 
				extRsrcs = manager.getResourcesForApplication(themePkgName); 
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// If the theme package is no longer installed, the stored selection is reset to
				// DEFAULT, so later launches stop looking for that package.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(packageKey, "com.ucs.theme.DEFAULT");
				editor.putString(themeKey, "DEFAULT");
				editor.commit();
				extRsrcs = null; 
			}
		}

		if(extRsrcs != null)
		{			
			// Type 0 makes each of these drawables a background, including for the two ImageViews.
			setDrawableResource(extRsrcs, themePkgName, "item_background_btn", buttonBackground, 0);
			setDrawableResource(extRsrcs, themePkgName, "item_background_cid", cidBackground, 0);

			// load the custom buttons
			setDrawableResource(extRsrcs, themePkgName, "phone_btn_answer", answerButton, 0);
			setDrawableResource(extRsrcs, themePkgName, "phone_btn_end", rejectButton, 0);
			setDrawableResource(extRsrcs, themePkgName, "speaker_btn", loudspeakerToggle, 0);
			setDrawableResource(extRsrcs, themePkgName, "mic_btn", muteToggle, 0);

			// setup any text color differences
			int defaultColor = android.R.attr.cacheColorHint;
			// Each color is applied only when it differs from the sentinel returned for a missing
			// entry.
			int resNameColor = getColorResource(extRsrcs, themePkgName, "incoming_name");
			int resNumColor = getColorResource(extRsrcs, themePkgName, "incoming_number");
			int rejectTxtColor = getColorResource(extRsrcs, themePkgName, "reject");
			int answerTxtColor = getColorResource(extRsrcs, themePkgName, "answer");

			if (resNameColor != defaultColor)
			{
				nameView.setTextColor(resNameColor);
			}
			if (resNumColor != defaultColor)
			{
				numberView.setTextColor(resNumColor);
			}
			if (rejectTxtColor != defaultColor)              
			{
				rejectButton.setTextColor(rejectTxtColor);
			}
			if (answerTxtColor != defaultColor)              
			{  
				answerButton.setTextColor(answerTxtColor);
			}

			//name, number & button text size
			int resNameSize = getIntegerResourceOrMinusOne(extRsrcs, themePkgName, "incoming_name_size");
			// Sizes are in sp. With no theme size the current size is converted back, e.g. 36 px
			// at scaledDensity 2.0 is 18 sp, and with call_text_size 3 it becomes 21 sp.
			if (resNameSize >= 0)
				nameView.setTextSize(resNameSize + cidAddon);
			else
				nameView.setTextSize(nameView.getTextSize()/scaledDensity + cidAddon);


			int resNumSize = getIntegerResourceOrMinusOne(extRsrcs, themePkgName, "incoming_number_size");
			if (resNumSize >= 0)
				numberView.setTextSize(resNumSize + cidAddon);
			else
				numberView.setTextSize(numberView.getTextSize()/scaledDensity + cidAddon);

			int rejectTxtSize = getIntegerResourceOrMinusOne(extRsrcs, themePkgName, "reject_text_size");
			if (rejectTxtSize >= 0)
				rejectButton.setTextSize(rejectTxtSize + cidAddon);
			else
				rejectButton.setTextSize(rejectButton.getTextSize()/scaledDensity + cidAddon);

			int answerTxtSize = getIntegerResourceOrMinusOne(extRsrcs, themePkgName, "answer_text_size");
			if (answerTxtSize >= 0)
				answerButton.setTextSize(answerTxtSize + cidAddon);
			else
				answerButton.setTextSize(answerButton.getTextSize()/scaledDensity + cidAddon);

			// get all offsets to set view in the right place
			setViewMargin(extRsrcs, themePkgName, "cid_offset",cidBlock, 0);
			// The last argument picks the margin side: the cid block gets a top margin, the button
			// block a bottom one, answer a right one, reject a left one.
			setViewMargin(extRsrcs, themePkgName, "button_offset", buttonBlock, 3);
			setViewMargin(extRsrcs, themePkgName, "answer_margin", answerButton, 2);
			setViewMargin(extRsrcs, themePkgName, "reject_margin", rejectButton, 1);

			//get button sizes to set how big the buttons are
			setViewWidth(extRsrcs, themePkgName, "answer_width", answerButton);
			setViewWidth(extRsrcs, themePkgName, "reject_width", rejectButton);
			setViewHeight(extRsrcs, themePkgName, "answer_height", answerButton);
			setViewHeight(extRsrcs, themePkgName, "reject_height", rejectButton);

			setViewHeight(extRsrcs, themePkgName, "cidblock_height", cidBackground);
			setViewHeight(extRsrcs, themePkgName, "buttonblock_height", buttonBackground);
			
			// The caller-id background grows by three dp per point of text enlargement, e.g. 4 at
			// density 1.5 adds 18 px to its current height.
			if (cidAddon > 0) 
			{
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)cidBackground.getLayoutParams();
				mlp.height = (int)((cidAddon * 3) * density) + mlp.height;
				cidBackground.requestLayout();
			}


			// The font must be loaded before the typeface check below, because that check reads
			// the field this call sets.
			loadThemeFont(extRsrcs);

			//adjust theme gravity..
			int resNameGravity = getIntegerResource(extRsrcs, themePkgName, "name_gravity");
			// Names missing from the theme come back as Gravity.CENTER, so those texts are
			// centered.
			int resNumberGravity = getIntegerResource(extRsrcs, themePkgName, "number_gravity");

			nameView.setGravity(resNameGravity);
			numberView.setGravity(resNumberGravity);


			//adjust button alignment..
			int resAcceptGravity = getIntegerResource(extRsrcs, themePkgName, "accept_gravity");
			int resRejectGravity = getIntegerResource(extRsrcs, themePkgName, "dismiss_gravity");

			answerButton.setGravity(resAcceptGravity);
			rejectButton.setGravity(resRejectGravity);

			// apply the theme font if the package has one
			if (themeTypeface != null)
			{
				nameView.setTypeface(themeTypeface);
				numberView.setTypeface(themeTypeface);
				answerButton.setTypeface(themeTypeface);
				rejectButton.setTypeface(themeTypeface);
			}
			
		}
		else if(cidAddon>0)
		{
			// Without a theme only the text-size enlargement and the matching taller caller-id
			// background are applied.
			nameView.setTextSize(nameView.getTextSize()/scaledDensity + cidAddon);
			numberView.setTextSize(numberView.getTextSize()/scaledDensity + cidAddon);

			rejectButton.setTextSize(rejectButton.getTextSize()/scaledDensity + cidAddon);
			answerButton.setTextSize(answerButton.getTextSize()/scaledDensity + cidAddon);
			
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)cidBackground.getLayoutParams();
			mlp.height = (int)((cidAddon * 3) * density) + mlp.height;
			cidBackground.requestLayout();
		}

		// This runs even when extRsrcs is null; the widget is still switched, but only bundled
		// drawables are used.
		applyButtonType(extRsrcs, themePkgName);
    }
	
    /**
     * Same rules as setViewWidth, applied to the height: -2 becomes MATCH_PARENT, other values are
     * scaled by density, and a scaled result of -1 is ignored.
     */
    public void setViewHeight(Resources resources, String pkgName, String name, View view)
    {
        if (resources != null)
        {
            final int id = resources.getIdentifier(name, "integer", pkgName);

            if (0 != id)
            {
                int value = 0;
                boolean match_parent = false;
                
                try { value = resources.getInteger(id); }
                catch (Resources.NotFoundException e) { return; }

                if (value == ViewGroup.LayoutParams.WRAP_CONTENT)
                {
                    match_parent = true;
                }

                value = (int)(value * density);

                if (value == -1)
                {
                	return;
                }

                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();

                if (match_parent)
                { mlp.height = ViewGroup.LayoutParams.MATCH_PARENT; }
                else
                { mlp.height = value; }

                view.requestLayout();
            }
        }
    }
    
    /**
     * Sets a single margin from a named theme integer in dp. Negative values other than a scaled
     * -1 are applied as they are.
     */
    public void setViewMargin(Resources resources, String pkgName, String name, View view, int margin)//0=top, 1=left, 2=right, 3=bottom
    {
		if (resources != null)
    	{
    		final int id = resources.getIdentifier(name, "integer", pkgName);
	    	
	    	if (0 != id)
	    	{
	    		int value = 0;
	    		
	    		try { value = resources.getInteger(id); }
	    		catch (Resources.NotFoundException e) { return; }

	    		// Scaling happens before the -1 check, so with density 1.0 a theme value of -1 is
	    		// skipped, e.g. at density 2.0 it would become -2 and be applied.
	    		value = (int)(value * density);
	    		
	    		if (value == -1) 
    		{
	    			return;
	    		}
	    			
	    		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
	    		
	    		// A margin code outside 0 to 3 changes nothing, though a layout pass is still
	    		// requested.
	    		switch(margin)
	    		{
	    			case 0: {mlp.topMargin = value; break;}	    			    			
	    			case 1: {mlp.leftMargin = value;break;}	   				
	    			case 2: {mlp.rightMargin = value;break;}
	    			case 3: 
	    			{
	    				mlp.bottomMargin = value;
					break;
	    				
	    			}
    			}

	    		view.requestLayout();
	    	}
    	}
    }
    
    /**
     * Applies the user's hide preferences, with keys for unknown callers carrying the unknown
     * suffix. A block-wide flag takes precedence over the individual flags inside it. It runs
     * after theming, so it can strip backgrounds and text the theme just set.
     */
    public void applyHideSettings(boolean contact)
    {    	
    	if(contact)
		{
			if(PrefsStore.getBoolean("hide_cid_block", false))
			{
				// Caller-id views are made INVISIBLE and keep their space, whereas button views
				// below are set GONE and collapse.
				cidBackground.setVisibility(View.INVISIBLE);
				nameView.setVisibility(View.INVISIBLE);
				numberView.setVisibility(View.INVISIBLE);		
			}
			else
			{
				if(PrefsStore.getBoolean("hide_cid_name", false))
				{
					nameView.setVisibility(View.INVISIBLE);
				}
				if(PrefsStore.getBoolean("hide_cid_number", false))
				{
					numberView.setVisibility(View.INVISIBLE);
				}
				if(PrefsStore.getBoolean("hide_cid_background", false))
				{
					cidBackground.setVisibility(View.INVISIBLE);
				}
			}
			
			if(PrefsStore.getBoolean("hide_button_block", false))
			{
				buttonBackground.setVisibility(View.GONE);
				answerButton.setVisibility(View.GONE);
				rejectButton.setVisibility(View.GONE);
			}
			else
			{
				if(PrefsStore.getBoolean("hide_button_background", false))
				{
					buttonBackground.setVisibility(View.GONE);
				}
				if(PrefsStore.getBoolean("hide_button_images", false))
				{
					// This removes the button images, including any set from the theme, while the
					// buttons themselves stay visible.
					answerButton.setBackgroundDrawable(null);
					rejectButton.setBackgroundDrawable(null);
				}
				if(PrefsStore.getBoolean("hide_button_text", false))
				{
					answerButton.setText("");
					rejectButton.setText("");
				}
			}
		}
		else
		{
			if(PrefsStore.getBoolean("hide_cid_block_unknown", false))
			{
				cidBackground.setVisibility(View.INVISIBLE);
				nameView.setVisibility(View.INVISIBLE);
				numberView.setVisibility(View.INVISIBLE);
			}
			else
			{
				if(PrefsStore.getBoolean("hide_cid_name_unknown", false))
				{
					nameView.setVisibility(View.INVISIBLE);
				}
				if(PrefsStore.getBoolean("hide_cid_number_unknown", false))
				{
					numberView.setVisibility(View.INVISIBLE);
				}
				if(PrefsStore.getBoolean("hide_cid_background_unknown", false))
				{
					cidBackground.setVisibility(View.INVISIBLE);
				}				
				
			}
			if(PrefsStore.getBoolean("hide_button_block_unknown", false))
			{
				buttonBackground.setVisibility(View.GONE);
				answerButton.setVisibility(View.GONE);
				rejectButton.setVisibility(View.GONE);
			}
			else
			{
				if(PrefsStore.getBoolean("hide_button_background_unknown", false))
				{
					buttonBackground.setVisibility(View.GONE);
				}
				if(PrefsStore.getBoolean("hide_button_images_unknown", false))
				{
					answerButton.setBackgroundDrawable(null);
					rejectButton.setBackgroundDrawable(null);
				}
				if(PrefsStore.getBoolean("hide_button_text_unknown", false))
				{
					answerButton.setText("");
					rejectButton.setText("");
				}
			}
		}
    }
    
	/**
	 * Builds the preview in a fixed order: read extras, set up preferences and the window, inflate
	 * and find the views, fill the text, theme, hide, then load the photo.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
      
        // The name, number, cid and ctype values come only from the launching intent.
        Bundle extras = getIntent().getExtras();         
        String name = extras.getString("name");
        String number = extras.getString("number");
        cid = extras.getString("cid");
        contactType = extras.getBoolean("ctype", false);
        
        context = getApplicationContext();
        // PrefsStore is initialised before its first read just below.
        PrefsStore.getInstance().init(context);
        // Fullscreen is the default when the preference has never been set.
        if(PrefsStore.getBoolean("hide_status_bar", true))
        {
	        Window window = getWindow();        
	        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
        	Window window = getWindow();        
	        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        // The layout must be inflated before any findViewById call, or every lookup would return
        // null.
        setContentView(R.layout.old_two_button_frame);
        //------- GET ALL VIEW REFERENCES ----------
        nameView = (TextView) findViewById(R.id.phonename);
        numberView = (TextView) findViewById(R.id.phonenumber);
        contactImage = (ImageView)findViewById(R.id.frame_image_view); 
        cidBackground = (ImageView)findViewById(R.id.cid_background);
        buttonBackground = ((ImageView) findViewById(R.id.button_background));                  
        answerButton = (Button) findViewById(R.id.answerbutton);
        rejectButton = (Button) findViewById(R.id.rejectbutton);
        loudspeakerToggle = (ToggleButton) findViewById(R.id.loudspeaker);
        muteToggle = (ToggleButton) findViewById(R.id.mutecall);
        buttonBlock = (RelativeLayout) findViewById(R.id.buttonblock);
        cidBlock = (RelativeLayout) findViewById(R.id.cidblock);
        
        slidingTab = (SlidingTab) findViewById(R.id.tab_selector);
        rotarySelector = (RotarySelector) findViewById(R.id.rotary_selector);        
        ringPicker = (RingPicker) findViewById(R.id.ring_picker);
        

        //------- SET VIEW PROPERTIES ----------
        nameView.setText(name);
        numberView.setText(number);
        
        if(!PrefsStore.getBoolean("show_loudspeaker", true))
        {
        	loudspeakerToggle.setVisibility(View.GONE);
        }
        if(!PrefsStore.getBoolean("show_mic", true))
        {
        	muteToggle.setVisibility(View.GONE);
        }
        
        // Both densities must be read before applyTheme, which uses them for every size and
        // margin.
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Theming comes before the hide settings so that those preferences get the final say over
        // visibility and images.
        applyTheme(contactType);

        applyHideSettings(contactType);
        
        manager = ContactManager.getInstance();
        // The contact is looked up by display name, not by cid, after all contacts have been
        // loaded.
        manager.loadAllContacts(this);
	    contact = manager.getContactByName(name);
	    
	    if (contact != null)
		{
			contactImage.setImageDrawable(getContactPhoto(this.getContentResolver(), contact.id));
		}
		else
		{
			// With no matching contact a fixed id is passed, so the picture comes from whatever
			// preferences and default files exist for that id.
			contactImage.setImageDrawable(getContactPhoto(this.getContentResolver(), 999999L)); //contact unknown..
		}
    }
}
