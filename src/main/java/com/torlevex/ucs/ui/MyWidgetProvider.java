/*
 * Runs a five-button home-screen widget that toggles five feature preferences. A tap broadcasts
 * "ACTION" with an id from 1 to 5, and onReceive flips that button's mirror key (button1 to
 * button5). It writes the same new value to the matching feature key, shows a toast, then redraws
 * all instances through onUpdate. onUpdate reads the feature keys, copies them back into the
 * mirror keys, and draws on or off icons with fresh taps from setClickIntents, which UpdateWidget
 * also uses. Keys never set count as true.
 */
package com.torlevex.ucs.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.torlevex.ucs.R;

public class MyWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Snapshots of the five feature preferences, refreshed on each onUpdate before drawing.
	 */
	private boolean incomingEnabled;
	private boolean outgoingEnabled;
	private boolean smsEnabled;
	private boolean blockerEnabled;
	private boolean privacyEnabled;
	
	
	

   @Override
   
   public void onReceive(Context context, Intent intent) {
	   
      // A null action is only logged; calling equals on it would throw.
      if (intent.getAction() == null) {
    	  
         Log.e("UCS_WIDGET", "null action");
      }
      else if (intent.getAction().equals("ACTION")) {
         Bundle extras = intent.getExtras();
         // A tap without extras changes nothing and does not redraw.
         if (extras != null) {
        	 
            // An absent id gives -1, which matches no case, so no preference changes, but the
            // widget is still redrawn.
            int currentWidgetId = extras.getInt("id", -1);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefsEditor = preferences.edit();

            // Each case flips the mirror key's stored value, default true, and writes the result
            // to both keys. For example, button1 true becomes false, ActivateUCS is set false and
            // the incoming-off toast is shown. The mirror key is read rather than the feature key,
            // so the two are kept equal by onUpdate.
            switch (currentWidgetId) {
            	
               case 1:
                  boolean oldValue1 = preferences.getBoolean("button1", true);
                  prefsEditor.putBoolean("button1", !oldValue1);
                  prefsEditor.putBoolean("ActivateUCS", !oldValue1 ? true : false);
                  // commit finishes before onUpdate runs below and reads the feature key back.
                  prefsEditor.commit();
                  int toastId1 = !oldValue1 ? R.string.ucs_widget_incoming_on: R.string.ucs_widget_incoming_off;
                  Toast.makeText(context, toastId1, Toast.LENGTH_SHORT).show();
                  break;
                  
                  
               case 2:
                  boolean oldValue2 = preferences.getBoolean("button2", true);
                  prefsEditor.putBoolean("button2", !oldValue2);
                  prefsEditor.putBoolean("ActivateUCSoutgoing", !oldValue2 ? true : false);
                  prefsEditor.commit();
                  int toastId2 = !oldValue2 ? R.string.ucs_widget_outgoing_on: R.string.ucs_widget_outgoing_off;
                  Toast.makeText(context, toastId2, Toast.LENGTH_SHORT).show();
                  break;
                  
               case 3:
                  boolean oldValue3 = preferences.getBoolean("button3", true);
                  prefsEditor.putBoolean("button3", !oldValue3);
                  prefsEditor.putBoolean("ActivateUCSsms", !oldValue3 ? true : false);
                  prefsEditor.commit();
                  int toastId3 = !oldValue3 ? R.string.ucs_widget_sms_on: R.string.ucs_widget_sms_off;
                  Toast.makeText(context, toastId3, Toast.LENGTH_SHORT).show();
                  break;
                  
               case 4:
                  boolean oldValue5 = preferences.getBoolean("button4", true);
                  prefsEditor.putBoolean("button4", !oldValue5);
                  prefsEditor.putBoolean("activate_blocker_pref", !oldValue5 ? true : false);
                  prefsEditor.commit();
                  int toastId5 = !oldValue5 ? R.string.ucs_widget_blocker_on: R.string.ucs_widget_blocker_off;
                  Toast.makeText(context, toastId5, Toast.LENGTH_SHORT).show();
                  break;
                  
               case 5:
                  boolean oldValue6 = preferences.getBoolean("button5", true);
                  prefsEditor.putBoolean("button5", !oldValue6);
                  prefsEditor.putBoolean("activate_call_privacy_global_pref", !oldValue6 ? true : false);
                  prefsEditor.commit();
                  int toastId6 = !oldValue6 ? R.string.ucs_widget_privacy_on: R.string.ucs_widget_privacy_off;
                  Toast.makeText(context, toastId6, Toast.LENGTH_SHORT).show();
                  break;
            }

            // Every placed instance is redrawn whole, so all five icons and their taps stay.
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class)));
         }
      }
      else super.onReceive(context, intent);
   }

   @Override
   
   public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	   
      // The ids passed in are replaced by every instance of this provider, so a partial update
      // still redraws all of them.
      appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class));
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor prefsEditor = preferences.edit();
      // Unset keys count as enabled, matching the true default used when toggling.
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
      // Mirror keys are rewritten from the feature keys, so a change made elsewhere is what the
      // next tap flips.
      prefsEditor.putBoolean("button1", incomingView);
      prefsEditor.putBoolean("button2", outgoingView);
      prefsEditor.putBoolean("button3", smsView);
      prefsEditor.putBoolean("button4", blockerView);
      prefsEditor.putBoolean("button5", privacyView);
      prefsEditor.commit();

      // Each instance gets its own RemoteViews with identical icons and taps.
      for (int i = 0; i < appWidgetIds.length; i++) {
    	  
         RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

         views.setImageViewResource(R.id.button1, incomingView ? R.drawable.ic_incoming_white: R.drawable.ic_incoming_off_white);
         views.setImageViewResource(R.id.button2, outgoingView ? R.drawable.ic_outgoing_white: R.drawable.ic_outgoing_off_white);
         views.setImageViewResource(R.id.button3, smsView ? R.drawable.ic_sms_settings_white: R.drawable.ic_sms_settings_off_white);
         views.setImageViewResource(R.id.button4, blockerView ? R.drawable.ic_call_blocker_white: R.drawable.ic_call_blocker_white_off);
         views.setImageViewResource(R.id.button5, privacyView ? R.drawable.ic_privacy_white: R.drawable.ic_privacy_white_off);

         // Taps are set on every redraw because updateAppWidget replaces the whole view.
         setClickIntents(context, views);
         appWidgetManager.updateAppWidget(appWidgetIds[i], views);
      }
   }

   /**
    * Gives each of the five buttons its tap: a broadcast of "ACTION" to this provider with the
    * button's "id".
    */
   static void setClickIntents(Context context, RemoteViews views) {
      Intent intent = new Intent(context, MyWidgetProvider.class);
      intent.setAction("ACTION");
      intent.putExtra("id", 1);
      // The request code equals the id so the five PendingIntents stay distinct; intents that
      // differ only in extras would otherwise match and share the first one's extras.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);
      views.setOnClickPendingIntent(R.id.button1, pendingIntent);

      intent = new Intent(context, MyWidgetProvider.class);
      intent.setAction("ACTION");
      intent.putExtra("id", 2);
      pendingIntent = PendingIntent.getBroadcast(context, 2, intent, 0);
      views.setOnClickPendingIntent(R.id.button2, pendingIntent);

      intent = new Intent(context, MyWidgetProvider.class);
      intent.setAction("ACTION");
      intent.putExtra("id", 3);
      pendingIntent = PendingIntent.getBroadcast(context, 3, intent, 0);
      views.setOnClickPendingIntent(R.id.button3, pendingIntent);

      intent = new Intent(context, MyWidgetProvider.class);
      intent.setAction("ACTION");
      intent.putExtra("id", 4);
      pendingIntent = PendingIntent.getBroadcast(context, 4, intent, 0);
      views.setOnClickPendingIntent(R.id.button4, pendingIntent);

      intent = new Intent(context, MyWidgetProvider.class);
      intent.setAction("ACTION");
      intent.putExtra("id", 5);
      pendingIntent = PendingIntent.getBroadcast(context, 5, intent, 0);
      views.setOnClickPendingIntent(R.id.button5, pendingIntent);
   }
}
