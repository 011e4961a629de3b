/*
 * Builds the main settings screen from several preference XML resources, chosen by API level,
 * restricted mode and install state of a separate license package, then routes each preference
 * click to a sub-screen via intent actions. On creation it also runs first-launch steps kept as
 * flags in default shared preferences: a manufacturer check, a setup wizard launch and a
 * once-per-version changelog. Launch counters decide when a rate prompt appears. All state is
 * shared through the single prefs/prefsEdit pair. Returning to a stopped instance forwards to
 * another activity and closes this one.
 */
package com.torlevex.ucs;

import java.util.List;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;

import com.torlevex.ucs.core.FacebookHelper;
import com.torlevex.ucs.core.PrefsStore;

@SuppressWarnings("deprecation")
public class UltimateCallScreenPrefs extends PreferenceActivity  implements  Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	
	SharedPreferences prefs;
	/**
	 * Single editor reused by every method; each batch of writes is followed by commit() so later
	 * reads through prefs see the new values.
	 */
	SharedPreferences.Editor prefsEdit;
	/**
	 * Taken from the launching intent's "mode" extra and forwarded to most child screens; "3"
	 * selects restricted mode.
	 */
	String mode;
	/**
	 * Static, so it is shared by all instances, but onCreate recomputes it each time before
	 * anything reads it.
	 */
	static boolean  licenseInstalled=false;
	Preference contactManagerPref;
	Preference upgradePref;
	Preference tipsPref;
	Preference smsPref;
	Preference backupPref;
	Preference syncPhoneScreenPref;
	Preference testUcsPref;
	Preference rateUcsPref;
	Preference generalCallSettingsPref;
	Preference sensorsPref;
	Preference rootPref;
	Preference setupPref;
	Preference profilesPref;
	Preference privacyPref;
	private FacebookHelper callHelper;		
	public boolean restrictedMode=false;
	boolean showChangelog=false;
	/**
	 * Also used as the preference key that records whether this version's changelog has been
	 * shown.
	 */
	String currentVersion="9.4.0";
	
	
	class FirstClickHandler implements View.OnClickListener
    {
		@Override
		public void onClick(View v) 
		{
		}
    }

	class SecondClickHandler implements View.OnClickListener
    {

		@Override
		public void onClick(View v) 
		{
		}
    }
	private View.OnClickListener firstClickListener=new FirstClickHandler();
	private View.OnClickListener secondClickListener=new SecondClickHandler();

	/**
	 * True when at least one activity matches with MATCH_DEFAULT_ONLY; onCreate uses this to
	 * detect whether the companion license package is installed.
	 */
	private boolean canResolveIntent(Intent intent)
    {
        List<ResolveInfo> resolveInfo =
        	getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

	/**
	 * Uppercases only the first character and leaves the rest as is: "nexus" gives "Nexus",
	 * "Nexus" comes back unchanged, and null or "" give "".
	 */
	private String capitalizeFirst(String s) 
	{
		String shortDecriptionUG="";
		if (s == null || s.length() == 0) 
			{
				shortDecriptionUG="";
			}
		else
		{
			char first = s.charAt(0);
			if (Character.isUpperCase(first))
			{
				shortDecriptionUG=s;
			}
			else
			{
				shortDecriptionUG= Character.toUpperCase(first) + s.substring(1);
			}
		}
		return shortDecriptionUG;
	}
	private void showTipsDialog()
	{
		AlertDialog.Builder tipsDialogBuilder = new AlertDialog.Builder(this);
		
		tipsDialogBuilder.setTitle(R.string.ucs_tips_title);
		tipsDialogBuilder.setMessage(R.string.tips);
		tipsDialogBuilder.setPositiveButton("Ok",null);
		AlertDialog alertDialog = tipsDialogBuilder.create();
		alertDialog.show();
	
	}
	/**
	 * Handles all three buttons of the rate dialog. Positive opens the store page, records didrate
	 * and closes this screen. Negative only records didrate. Neutral records nothing, so the
	 * prompt returns on the next creation while ncalls stays at or above the limit.
	 */
	private DialogInterface.OnClickListener rateDialogListener=new DialogInterface.OnClickListener()
	{
		public 	void	onClick(DialogInterface dialog, int result)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);   
			switch (result)
		       {  
		       case DialogInterface.BUTTON_POSITIVE:
		    	   intent = new Intent(Intent.ACTION_VIEW);   
		    	   intent.setData(Uri.parse("market://details?id=com.torlevex.ucs"));
		    	   prefsEdit.putBoolean("didrate", true);
		    	   prefsEdit.commit();
		    	   startActivity(intent);  
		    	   finish();
		    	   
		    	   break;
		       case DialogInterface.BUTTON_NEGATIVE:
		    	   prefsEdit.putBoolean("didrate", true);
		    	   prefsEdit.commit();
		    	   break;
		       case DialogInterface.BUTTON_NEUTRAL:
		    	   break;
		       }
			
			dialog.dismiss();
		}

	};
	private DialogInterface.OnClickListener licenseRateDialogListener=new DialogInterface.OnClickListener()
	{
		public 	void	onClick(DialogInterface dialog, int result)
		{

		}
	};
	private DialogInterface.OnClickListener htcDialogListener=new DialogInterface.OnClickListener()
	{
		public 	void	onClick(DialogInterface dialog, int result)
		{

		}
	};
	private void showRateDialog()
	{
		AlertDialog.Builder rateDialogBuilder = new AlertDialog.Builder(this);
		
		rateDialogBuilder.setTitle(R.string.rate_dialog_title);
		rateDialogBuilder.setMessage(R.string.rate_dialog_message);
		rateDialogBuilder.setPositiveButton(R.string.rate_dialog_rate,rateDialogListener);
		rateDialogBuilder.setNegativeButton(R.string.rate_dialog_dismiss,rateDialogListener);
		rateDialogBuilder.setNeutralButton(R.string.rate_dialog_later,rateDialogListener);
		AlertDialog alertDialog = rateDialogBuilder.create();
		alertDialog.show();
	}
	private void showLicenseRateDialog()
	{
		AlertDialog.Builder licenseRateDialogBuilder = new AlertDialog.Builder(this);
		licenseRateDialogBuilder.setTitle(R.string.rate_license_dialog_title);
		licenseRateDialogBuilder.setMessage(R.string.rate_license_dialog_message);
		licenseRateDialogBuilder.setPositiveButton(R.string.rate_dialog_rate,licenseRateDialogListener);
		licenseRateDialogBuilder.setNegativeButton(R.string.rate_dialog_dismiss,licenseRateDialogListener);
		licenseRateDialogBuilder.setNeutralButton(R.string.rate_dialog_later,licenseRateDialogListener);
		AlertDialog alertDialog = licenseRateDialogBuilder.create();
		alertDialog.show();
	}
	private void showHtcDialog()
	{
		AlertDialog.Builder htcDialogBuilder = new AlertDialog.Builder(this);
		htcDialogBuilder.setTitle(R.string.htc_dialog_title);
		htcDialogBuilder.setMessage(R.string.htc_dialog_message);
		htcDialogBuilder.setPositiveButton(R.string.button_ok,htcDialogListener);
		AlertDialog alertDialog = htcDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Lowercases the description so the substring matches ignore case, and also requires API level
	 * 16 or higher.
	 */
	private boolean isHtcDevice()
	{
		String descString=getDeviceDescription().toLowerCase();
		boolean isHtc=false;
		if( descString.contains("htc") &&  (descString.contains("endeav") || descString.contains("primo") || descString.contains("ville"))  &&  Build.VERSION.SDK_INT>15)
		{
			isHtc=true;
		}
		return isHtc;
	}
	/**
	 * The same substring test as isHtcDevice, with a lower API floor of 15.
	 */
	private boolean isSamsungDevice()
	{
		String descString=getDeviceDescription().toLowerCase();
		boolean isSamsung=false;
		if( descString.contains("samsung") && Build.VERSION.SDK_INT >= 15)
		{
			isSamsung=true;
		}
		return isSamsung;
	}

	/**
	 * Joins manufacturer, model, board, product and release with spaces. The manufacturer is
	 * dropped when the model already starts with it: manufacturer "acme" with model "acme X1"
	 * gives "Acme X1 board product release" rather than "Acme acme X1 ...".
	 */
	public String getDeviceDescription() 
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String board = Build.BOARD;
		String product = Build.PRODUCT;
		String version = Build.VERSION.RELEASE;

		String str="";
		if (model.startsWith(manufacturer)) 
		{
			str= capitalizeFirst(model)+" "+board+" "+product+" "+version;
		}
		else
		{
			str= capitalizeFirst(manufacturer) + " " + model+" "+board+" "+product+" "+version;
		}
		return str;
	}
		
	/**
	 * Passes activity results to callHelper's session so that an authorization flow started from
	 * this screen can finish.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);		
		callHelper.getFacebook().authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public void  onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Precondition: the launching intent must carry extras with a "mode" string, otherwise
		// these two lines throw a NullPointerException.
		Bundle extras = getIntent().getExtras();
		mode=extras.getString("mode");
		if ( mode.equals("3"))
		{
			restrictedMode=true;
		}
		else
		{
			restrictedMode=false;
		}
		int sdkVersion=Build.VERSION.SDK_INT;
		if(sdkVersion >10)
		{
			// On API 11 and up, lifts all main-thread StrictMode checks for the rest of this
			// thread's work.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	 
		prefs=PreferenceManager.getDefaultSharedPreferences(this);

		prefsEdit=prefs.edit();
		// Written before the branch below so that it goes out with the commit at 299.
		prefsEdit.putBoolean("ccdm", true);
		callHelper = new FacebookHelper();
		callHelper.restoreSession();
				
		Intent myIntent = new Intent();
		myIntent.setClassName("com.torlevex.ucshdlicense","com.torlevex.ucshdlicense.UltimateCallScreenProLicenseActivity");          
        // Looks for the license package's activity by explicit class name, which sets which rate
        // preference and counter apply below.
        if(canResolveIntent(myIntent))
        {	//yes
        	licenseInstalled=true;
        }
        else
        { //no
        	licenseInstalled=false;
        }
		
		if(restrictedMode==false)
		{ 
			if(sdkVersion > 10)
			{
				// API levels above 10 get the ics variant of each preference resource.
				addPreferencesFromResource(R.xml.m_prefs_ics);
			}
			else
			{
				addPreferencesFromResource(R.xml.m_prefs);
			}
			
			// Assumes the resource defines this key, since no null check follows, while
			// testUcsPref and privacyPref are optional.
			upgradePref	=findPreference("upgrade_ucs_pref");
			upgradePref.setOnPreferenceClickListener(this);			
			
			testUcsPref	=findPreference("test_ucs_pref");
			if (testUcsPref!=null)
			{
				testUcsPref.setOnPreferenceClickListener(this);
			}
			// Keeps the current restricted state in "mucs", false here and true in the branch
			// below.
			prefsEdit.putBoolean("mucs", false);
		}
		else
		{
			prefsEdit.putBoolean("mucs", true);
		}
		prefsEdit.commit();
		
		if(licenseInstalled==true)
		{
			// The license rate entry is added only until it has been used, since clicking it
			// stores didrateLicense.
			if(prefs.getBoolean("didrateLicense", false) == false)
			{
				if(sdkVersion > 10)
				{
					addPreferencesFromResource(R.xml.rate_license_prefs_ics);
				}
				else
				{
					addPreferencesFromResource(R.xml.rate_license_prefs);
				}
			    rateUcsPref	=findPreference("license_rate_ucs_pref");
			    rateUcsPref.setOnPreferenceClickListener(this);
			}
		}
		else
		{
			
			// Without the license, the rate entry appears only when the user has not rated and the
			// rate dialog has already been shown at least once.
			if(prefs.getBoolean("didrate", false) == false && prefs.getBoolean("didShowRateDialog", false)==true )
			{
				if(sdkVersion > 10)
				{
					addPreferencesFromResource(R.xml.rate_prefs);
				}
				else
				{
					addPreferencesFromResource(R.xml.rate_prefs);
				}
			    rateUcsPref	=findPreference("lite_rate_ucs_pref");
			    rateUcsPref.setOnPreferenceClickListener(this);
			}
		}
		    

		if(sdkVersion > 10)
		{
			addPreferencesFromResource(R.xml.ucs_prefs_ics);
		}
		else
		{
			addPreferencesFromResource(R.xml.ucs_prefs);
		}

		// Each key looked up here must exist in ucs_prefs or ucs_prefs_ics, because the listener
		// calls below run without null checks.
		generalCallSettingsPref			= findPreference("general_call_settings_pref");	
		generalCallSettingsPref.setOnPreferenceClickListener(this);
		
		contactManagerPref	= findPreference("contact_manager_pref");		
		tipsPref			= findPreference("tips_pref");	
		smsPref				= findPreference("sms_pref");
		backupPref			= findPreference("backup_pref");
		sensorsPref     	= findPreference("sensors_pref");
		rootPref        	= findPreference("root_pref");
		setupPref       	= findPreference("setup_pref");
		syncPhoneScreenPref = findPreference("sync_phone_screen_pref");
		profilesPref    	= findPreference("profiles_pref");
		privacyPref    		= findPreference("privacy_pref");
		

		
		
		
		contactManagerPref.setOnPreferenceClickListener(this);
		tipsPref.setOnPreferenceClickListener(this);
		smsPref.setOnPreferenceClickListener(this);
		backupPref.setOnPreferenceClickListener(this);
		sensorsPref.setOnPreferenceClickListener(this);
		rootPref.setOnPreferenceClickListener(this);
		setupPref.setOnPreferenceClickListener(this);
		syncPhoneScreenPref.setOnPreferenceClickListener(this);
		profilesPref.setOnPreferenceClickListener(this);

		if(privacyPref!=null)
		{
			privacyPref.setOnPreferenceClickListener(this);
		}
		
		// Restricted mode always forces the screen layout setting back to 0.
		if((restrictedMode==true) || (prefs.getBoolean("ccdm", true)==false ) ) 
		{
			//reset the screen layout to the default one
			prefsEdit.putInt("slayout", 0);
			prefsEdit.commit();
		}
		
		//one-time check: enable the screenlock workaround on Samsung devices
        if(prefs.getBoolean("did_run_samsungcheck_new", false) == false)
        {
    		if(isSamsungDevice())
    		{
    			prefsEdit.putBoolean("workaround_activate_screenlock", true);
    		}
            // Set whether or not the device matched, so the check never runs again.
            prefsEdit.putBoolean("did_run_samsungcheck_new", true);
            prefsEdit.commit();
        }            
		
		// The flag is committed before the dialog shows, so the manufacturer dialog appears at
		// most once even if the activity is recreated. On other devices the first launch hands off
		// straight to the activity that onRestart starts.
		if(prefs.getBoolean("did_run_htccheck", false) == false)
		{
			prefsEdit.putBoolean("did_run_htccheck", true);
			prefsEdit.commit();
			if(isHtcDevice())
			{
			   	showHtcDialog();
			}
			else
			{
				 onRestart();
			}
		}
		else
		{
			// Runs only on a launch after the manufacturer check, and starts the setup wizard a
			// single time.
			if(prefs.getBoolean("did_run_sw", false) == false)
			{
				Intent intent = new Intent("com.torlevex.ucs.setupwizardp1");
				intent.putExtra("mode", mode);		
				startActivity(intent);
				prefsEdit.putBoolean("did_run_sw", true);	
				prefsEdit.commit();
			}
			else
			{
				// Missing keys default to true, so each new currentVersion value shows its
				// changelog once and then stores false.
				showChangelog=prefs.getBoolean(currentVersion, true);
				if(showChangelog)
				{
					AlertDialog.Builder changeLogDialogBuilder = new AlertDialog.Builder(this);
					changeLogDialogBuilder.setTitle("What's new - "+currentVersion);
					changeLogDialogBuilder.setMessage(R.string.changelog);
					changeLogDialogBuilder.setPositiveButton("Ok",null);
					AlertDialog alertDialog = changeLogDialogBuilder.create();
					alertDialog.show();
					prefsEdit.putBoolean(currentVersion, false);
					prefsEdit.commit();
				}
			}
				
		}

		// Counts launches up to 10. From a fresh install ncalls goes 0, 1, ... 10 across ten
		// creations, and the eleventh sees 10 and shows the rate dialog unless didrate is set.
		// With the license installed the value is rewritten unchanged, so it never reaches the
		// limit from below.
		boolean showRateDialog=false;
		int initialCount=0;
		int rateBoundary=10;
		initialCount=prefs.getInt("ncalls", 0);
		showRateDialog=prefs.getBoolean("didrate", false);
		if(initialCount<rateBoundary)
		{
			if(licenseInstalled==false) //increment it only if the license is not installed; the license has its own counter
			{
				initialCount++;
			}
			prefsEdit.putInt("ncalls", initialCount);
			prefsEdit.commit();
		}
		else
		{
			if(showRateDialog==false)
			{
				showRateDialog();		
			}
		}
		if(licenseInstalled==true)
		{
			// The license has its own counter. ncallsLicense rises by one each creation until it
			// reaches 10, after which the license rate dialog shows until didrateLicense is set.
			int initialCountLicense=0;
			int rateBoundaryLicense=10;
			initialCountLicense=prefs.getInt("ncallsLicense", 0);
			showRateDialog=prefs.getBoolean("didrateLicense", false);
			if(initialCountLicense<rateBoundaryLicense)
			{
				prefsEdit.putInt("ncallsLicense", 1+initialCountLicense);
				prefsEdit.commit();
			}
			else
			{
				if(showRateDialog==false)
				{
					showLicenseRateDialog();		
				}
			}
		}
		
		//call screen manager
		PrefsStore.getInstance().init(this);

	}
	

	@Override
	public void onPause()
	{
		super.onPause();
	}
	/**
	 * Accepts every change so that the new value is persisted.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{

		return true;
	}
	/**
	 * Matches the clicked preference by identity against the fields set in onCreate and starts the
	 * matching screen by intent action. Most pass mode on. Fields left null in this mode never
	 * match, and returning true marks the click handled.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) 
	{
		if(preference==generalCallSettingsPref)
		{
			Intent intent = new Intent("com.torlevex.ucs.generalcallsettings");
			intent.putExtra("mode", mode);		
			startActivity(intent);
		}
		if(preference==contactManagerPref)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setComponent(new ComponentName("com.torlevex.ucs","com.torlevex.ucs.DisplayContactsWithPhone") );
			intent.putExtra("mode", mode);
			startActivity(intent);
		}
		else
		{
			// Opens the license package's store page and closes this screen.
			if(preference==upgradePref)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.torlevex.ucshdlicense"));
				startActivity(intent);
				finish();
			}
		}
		if(preference==tipsPref)
		{
			showTipsDialog();
		}
		if(preference==backupPref)
		{
			
			Intent intent = new Intent("com.torlevex.ucs.backup");
			startActivity(intent);
		}
		if(preference==smsPref)
		{
			Intent intent = new Intent("com.torlevex.ucs.smsprefs");
			intent.putExtra("mode", mode);
			startActivity(intent);
		}
	
		if(preference==sensorsPref)
		{
			Intent intent = new Intent("com.torlevex.ucs.sensors"); 
			intent.putExtra("mode", mode);
			startActivity(intent);
		}

		if(preference==rootPref)
		{
			Intent intent = new Intent("com.torlevex.ucs.rootprefs"); 
			startActivity(intent);
		}
		
		if(preference==setupPref)
		{
			Intent intent = new Intent("com.torlevex.ucs.setupwizardp1"); 
			intent.putExtra("mode", mode);
			startActivity(intent);
		}
		
		if(preference==syncPhoneScreenPref)
		{
			Intent intent = new Intent("com.torlevex.ucs.phonesyncer"); 
			intent.putExtra("mode", mode);
			startActivity(intent);
		}
		
		if(preference==testUcsPref)
		{
			Intent intent = new Intent("com.torlevex.ucs.ultimatemissedcallactivity");
			startActivity(intent);
		}
		// The store page and the flag follow licenseInstalled, matching which rate entry onCreate
		// added. Setting the flag hides that entry on the next creation.
		if(preference==rateUcsPref)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			if(licenseInstalled == true)
			{
				intent.setData(Uri.parse("market://details?id=com.torlevex.ucshdlicense"));
				prefsEdit.putBoolean("didrateLicense", true);
			}
			else
			{
				intent.setData(Uri.parse("market://details?id=com.torlevex.ucs"));
				prefsEdit.putBoolean("didrate", true);
			}
			prefsEdit.commit();
			startActivity(intent);	
		}
		
		if(preference==profilesPref)
		{
			Intent intent = new Intent("com.torlevex.ucs.profilesettings"); 
			startActivity(intent);
		}
		if(preference==privacyPref)
		{
			Intent intent = new Intent("com.torlevex.ucs.privacyprefs"); 
			intent.putExtra("mode", mode);
			startActivity(intent);
		}
		return true;
	}
	/**
	 * Runs whenever a stopped instance comes back, for example on return from any child screen. It
	 * starts the handler activity and finishes, so this screen does not stay on the back stack.
	 */
	@Override
	public void onRestart()
	{
		super.onRestart();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName("com.torlevex.ucs","com.torlevex.ucs.core.UcsTHandler") );
		startActivity(intent);		
		finish();
	}
}
