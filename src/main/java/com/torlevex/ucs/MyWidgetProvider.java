/*
 * Runs a home-screen widget with five buttons that each toggle one call feature. A button press
 * sends an "ACTION" broadcast with an id from 1 to 5 back to this provider. onReceive flips that
 * button's stored flag and the matching feature key in the default SharedPreferences, shows a
 * toast, then calls onUpdate. onUpdate reads the five feature keys, copies them back into the
 * button keys, and rebuilds every widget instance with matching icons and click intents. The
 * preferences file is the only state that carries across broadcasts.
 */
package com.torlevex.ucs;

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

public class MyWidgetProvider extends AppWidgetProvider {

	/**
	 * Hold the feature values last read by onUpdate; onReceive works from same-named local
	 * variables instead of these fields.
	 */
	private boolean incomingOn;
	private boolean outgoingOn;
	private boolean smsOn;
	private boolean blockerOn;
	private boolean privacyOn;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction() == null){
			Log.e("TORLEVEX","null action");
		} else {
			// Only the custom "ACTION" broadcast is handled here; every other action, such as the
			// standard widget update, goes to the superclass.
			if (intent.getAction().equals("ACTION")) {
				Bundle extras = intent.getExtras();
				if(extras!=null) {
					// The id defaults to -1 when absent, so the id > 0 check skips toggling. An id
					// above 5 matches no case, yet the widgets are still refreshed below.
					int id = extras.getInt("id", -1);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = prefs.edit();
					RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
					if (id > 0) {
						switch (id) {
						case 1:
							// Defaults to true, so the first press on a fresh install turns
							// incoming off. For example, stored true writes false to both keys,
							// shows the "off" icon and toast.
							boolean incomingOn = prefs.getBoolean("button1", true);
							editor.putBoolean("button1", !incomingOn);
							editor.putBoolean("ActivateUCS", !incomingOn);
							view.setImageViewResource(R.id.button1, incomingOn? R.drawable.ic_incoming_off_white: R.drawable.ic_incoming_white);
							// commit writes synchronously, so the onUpdate call below already
							// reads the flipped value.
							editor.commit();
							Toast.makeText(context, incomingOn? R.string.ucs_widget_incoming_off: R.string.ucs_widget_incoming_on,Toast.LENGTH_SHORT).show();
							break;
						case 2:
							boolean outgoindOn = prefs.getBoolean("button2", true);
							editor.putBoolean("button2", !outgoindOn);
							editor.putBoolean("ActivateUCSoutgoing", !outgoindOn);
							view.setImageViewResource(R.id.button2, outgoindOn? R.drawable.ic_outgoing_off_white: R.drawable.ic_outgoing_white);
							editor.commit();
							Toast.makeText(context, outgoindOn? R.string.ucs_widget_outgoing_off: R.string.ucs_widget_outgoing_on,Toast.LENGTH_SHORT).show();
							break;
						case 3:
							boolean smsOn = prefs.getBoolean("button3", true);
							editor.putBoolean("button3", !smsOn);
							editor.putBoolean("ActivateUCSsms", !smsOn);
							view.setImageViewResource(R.id.button3, smsOn? R.drawable.ic_sms_settings_off_white: R.drawable.ic_sms_settings_white);
							editor.commit();
							Toast.makeText(context, smsOn? R.string.ucs_widget_sms_off: R.string.ucs_widget_sms_on,Toast.LENGTH_SHORT).show();
							break;
						case 4:
							boolean blockerOn = prefs.getBoolean("button4", true);
							editor.putBoolean("button4", !blockerOn);
							editor.putBoolean("activate_blocker_pref", !blockerOn);
							view.setImageViewResource(R.id.button4, blockerOn? R.drawable.ic_call_blocker_white_off: R.drawable.ic_call_blocker_white);
							editor.commit();
							Toast.makeText(context, blockerOn? R.string.ucs_widget_blocker_off: R.string.ucs_widget_blocker_on,Toast.LENGTH_SHORT).show();
							break;
						case 5:
							boolean privacyOn = prefs.getBoolean("button5", true);
							editor.putBoolean("button5", !privacyOn);
							editor.putBoolean("activate_call_privacy_global_pref", !privacyOn);
							view.setImageViewResource(R.id.button5, privacyOn? R.drawable.ic_privacy_white_off: R.drawable.ic_privacy_white);
							editor.commit();
							Toast.makeText(context, privacyOn? R.string.ucs_widget_privacy_off: R.string.ucs_widget_privacy_on,Toast.LENGTH_SHORT).show();
							break;
						}
					}

					// onUpdate re-reads the feature keys, so every widget instance shows the new
					// state.
					ComponentName componentName = new ComponentName(context, MyWidgetProvider.class);
					AppWidgetManager manager = AppWidgetManager.getInstance(context);
					onUpdate(context, manager, manager.getAppWidgetIds(componentName));
				}		
			} else super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Queries all instances itself rather than using appWidgetIds, so each call redraws every
		// widget of this provider.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Each feature defaults to on when its key has never been written.
		this.incomingOn = prefs.getBoolean("ActivateUCS", true);
		this.outgoingOn = prefs.getBoolean("ActivateUCSoutgoing", true);
		this.smsOn = prefs.getBoolean("ActivateUCSsms", true);
		this.blockerOn = prefs.getBoolean("activate_blocker_pref", true);
		this.privacyOn = prefs.getBoolean("activate_call_privacy_global_pref", true);

		boolean incomingEnabled = this.incomingOn;
		boolean outgoingEnabled = this.outgoingOn;
		boolean smsEnabled = this.smsOn;
		boolean blockerEnabled = this.blockerOn;
		boolean privacyEnabled = this.privacyOn;

		// Resyncs the button keys from the feature keys, so the next press in onReceive starts
		// from the current feature value.
		editor.putBoolean("button1", incomingEnabled);
		editor.putBoolean("button2", outgoingEnabled);
		editor.putBoolean("button3", smsEnabled);
		editor.putBoolean("button4", blockerEnabled);
		editor.putBoolean("button5", privacyEnabled);
		editor.commit();

		for (int widgetId : allWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			remoteViews.setImageViewResource(R.id.button1, incomingEnabled? R.drawable.ic_incoming_white: R.drawable.ic_incoming_off_white);
			remoteViews.setImageViewResource(R.id.button2, outgoingEnabled? R.drawable.ic_outgoing_white: R.drawable.ic_outgoing_off_white);
			remoteViews.setImageViewResource(R.id.button3, smsEnabled? R.drawable.ic_sms_settings_white: R.drawable.ic_sms_settings_off_white);
			remoteViews.setImageViewResource(R.id.button4, blockerEnabled? R.drawable.ic_call_blocker_white: R.drawable.ic_call_blocker_white_off);
			remoteViews.setImageViewResource(R.id.button5, privacyEnabled? R.drawable.ic_privacy_white: R.drawable.ic_privacy_white_off);
			Intent intent = new Intent(context, MyWidgetProvider.class);
			intent.setAction("ACTION");
			intent.putExtra("id", 1);
			// Distinct request codes 1 to 5 keep the five PendingIntents apart; extras are not
			// part of Intent equality, so a shared code with flags 0 would reuse one intent and
			// its first id.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);
			remoteViews.setOnClickPendingIntent(R.id.button1, pendingIntent);

			Intent intent2 = new Intent(context, MyWidgetProvider.class);
			intent2.setAction("ACTION");
			intent2.putExtra("id", 2);
			PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 2, intent2, 0);
			remoteViews.setOnClickPendingIntent(R.id.button2, pendingIntent2);
			
			Intent intent3 = new Intent(context, MyWidgetProvider.class);
			intent3.setAction("ACTION");
			intent3.putExtra("id", 3);
			PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context, 3, intent3, 0);
			remoteViews.setOnClickPendingIntent(R.id.button3, pendingIntent3);

			Intent intent4 = new Intent(context, MyWidgetProvider.class);
			intent4.setAction("ACTION");
			intent4.putExtra("id", 4);
			PendingIntent pendingIntent4 = PendingIntent.getBroadcast(context, 4, intent4, 0);
			remoteViews.setOnClickPendingIntent(R.id.button4, pendingIntent4);

			Intent intent5 = new Intent(context, MyWidgetProvider.class);
			intent5.setAction("ACTION");
			intent5.putExtra("id", 5);
			PendingIntent pendingIntent5 = PendingIntent.getBroadcast(context, 5, intent5, 0);
			remoteViews.setOnClickPendingIntent(R.id.button5, pendingIntent5);

			// Each instance gets a full RemoteViews with icons and click handlers, replacing its
			// previous layout.
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}
}
