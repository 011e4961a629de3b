/*
 * Runs as an IntentService, so onHandleIntent executes on a worker thread, one request at a time,
 * and the service stops itself when its queue is empty. Unlike MyWidgetProvider.onUpdate, it
 * builds one RemoteViews and passes the whole id array to a single updateAppWidget call. Nothing
 * in the intent changes what it draws.
 */
package com.torlevex.ucs.ui;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.torlevex.ucs.R;

/**
 * Re-reads the five feature preferences, mirrors them into button1 to button5, and redraws the
 * icons and their taps on every MyWidgetProvider instance. The logic matches
 * MyWidgetProvider.onUpdate.
 */
public class UpdateWidget extends IntentService {
	
   String logTag = "UCS_WUS";
   private boolean incomingEnabled;
   private boolean outgoingEnabled;
   private boolean smsEnabled;
   private boolean blockerEnabled;
   private boolean privacyEnabled;

   /**
    * IntentService needs a name for its worker thread; the no-argument constructor lets the
    * platform create the service.
    */
   public UpdateWidget() {
	   
      super("UpdateWidget");
   }

   @Override
   
   protected void onHandleIntent(Intent intent) {
	   
	  // A default of true treats a never-set feature as enabled, as the provider does.
	  SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
      SharedPreferences.Editor prefsEditor = preferences.edit();
      this.incomingEnabled = preferences.getBoolean("ActivateUCS", true);
      this.outgoingEnabled = preferences.getBoolean("ActivateUCSoutgoing", true);
      this.smsEnabled = preferences.getBoolean("ActivateUCSsms", true);
      this.blockerEnabled = preferences.getBoolean("activate_blocker_pref", true);
      this.privacyEnabled = preferences.getBoolean("activate_call_privacy_global_pref", true);
      boolean incomingView = incomingEnabled;
      boolean outgoingView = outgoingEnabled;
      boolean smsView = smsEnabled;
      boolean blockerView = blockerEnabled;
      boolean privacyView = privacyEnabled;
      // Mirror keys are rewritten so the provider's next toggle flips from the current feature
      // state.
      prefsEditor.putBoolean("button1", incomingView);
      prefsEditor.putBoolean("button2", outgoingView);
      prefsEditor.putBoolean("button3", smsView);
      prefsEditor.putBoolean("button4", blockerView);
      prefsEditor.putBoolean("button5", privacyView);
      // commit writes synchronously, on the worker thread rather than the main thread.
      prefsEditor.commit();
      RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.widget_layout);

      views.setImageViewResource(R.id.button1, incomingView ? R.drawable.ic_incoming_white: R.drawable.ic_incoming_off_white);
      views.setImageViewResource(R.id.button2, outgoingView ? R.drawable.ic_outgoing_white: R.drawable.ic_outgoing_off_white);
      views.setImageViewResource(R.id.button3, smsView ? R.drawable.ic_sms_settings_white: R.drawable.ic_sms_settings_off_white);
      views.setImageViewResource(R.id.button4, blockerView ? R.drawable.ic_call_blocker_white: R.drawable.ic_call_blocker_white_off);
      views.setImageViewResource(R.id.button5, privacyView ? R.drawable.ic_privacy_white: R.drawable.ic_privacy_white_off);

      // Shared with the provider, so request codes and ids 1 to 5 match the cases onReceive
      // handles.
      MyWidgetProvider.setClickIntents(this, views);

      // Every placed instance is redrawn whole, so its taps stay with the icons.
      AppWidgetManager manager = AppWidgetManager.getInstance(this);
      manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(this, MyWidgetProvider.class)), views);
      intent.getExtras();
   }
}
