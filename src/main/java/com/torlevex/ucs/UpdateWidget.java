/*
 * Refreshes the home-screen widget so its five toggle icons match the current feature preferences.
 * Each request reads the incoming, outgoing, SMS, blocker and global privacy switches, all
 * defaulting to true, and copies them into the "button1" to "button5" keys. It then picks the on
 * or off drawable for each button and pushes the RemoteViews to every widget of MyWidgetProvider.
 * The work runs on the IntentService worker thread, so the synchronous commit does not block the
 * main thread.
 */
package com.torlevex.ucs;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class UpdateWidget extends IntentService {
	String logTag = "UCS_WUS";

    private boolean activateIncoming;
    private boolean activateOutgoing;
    private boolean activateSms;
    private boolean blockerEnabled;
    private boolean privacyEnabled;
  
    public UpdateWidget () {
    	super("UpdateWidget");
    }
	 
  @Override
  protected void onHandleIntent(Intent intent) {
  		  SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
	      SharedPreferences.Editor editor = settings.edit();
		  activateIncoming = settings.getBoolean("ActivateUCS", true);
		  activateOutgoing = settings.getBoolean("ActivateUCSoutgoing", true);
		  activateSms = settings.getBoolean("ActivateUCSsms", true);
		  blockerEnabled = settings.getBoolean("activate_blocker_pref", true);
		  privacyEnabled = settings.getBoolean("activate_call_privacy_global_pref", true);
		  // The mirrored "buttonN" keys use the same numbering as the widget's button ids.
		  editor.putBoolean("button1", activateIncoming);
		  editor.putBoolean("button2", activateOutgoing);
		  editor.putBoolean("button3", activateSms);
		  editor.putBoolean("button4", blockerEnabled);
		  editor.putBoolean("button5", privacyEnabled);
		  editor.commit();
	      RemoteViews remoteViews = new RemoteViews(getPackageName(),
	              R.layout.widget_layout);

	      remoteViews.setImageViewResource(R.id.button1, activateIncoming?R.drawable.ic_incoming_white:R.drawable.ic_incoming_off_white);
	      remoteViews.setImageViewResource(R.id.button2, activateOutgoing?R.drawable.ic_outgoing_white:R.drawable.ic_outgoing_off_white);
	      remoteViews.setImageViewResource(R.id.button3, activateSms?R.drawable.ic_sms_settings_white:R.drawable.ic_sms_settings_off_white);
	      remoteViews.setImageViewResource(R.id.button4, blockerEnabled?R.drawable.ic_call_blocker_white:R.drawable.ic_call_blocker_white_off);
	      remoteViews.setImageViewResource(R.id.button5, privacyEnabled?R.drawable.ic_privacy_white:R.drawable.ic_privacy_white_off);

        ComponentName thisWidget = new ComponentName(this, MyWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // Updating by ComponentName replaces the views of every placed instance of this widget at
        // once.
        manager.updateAppWidget(thisWidget, remoteViews);
        intent.getExtras();
  }

}
