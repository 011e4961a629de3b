/*
 * Puts the home-screen widget on a launcher host and checks that its icons follow the preferences:
 * each tap flips one preference, redraws the icons and shows a toast. A change made in the SMS
 * settings screen reaches the widget through a started UpdateWidget service. Each check runs the
 * looper that carries out the work before reading the icons.
 */
package com.torlevex.ucs.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.preferences.SmsPrefs;
import com.torlevex.ucs.ui.MyWidgetProvider;
import com.torlevex.ucs.ui.UpdateWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widget as the launcher shows it: its five toggles, their taps and redraws. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private Application app;
	private SharedPreferences prefs;
	private View widget;

	@Before
	public void placeWidget() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Stored as false so the SMS toggle starts off, while ActivateUCS is left unset.
		prefs.edit().putBoolean("ActivateUCSsms", false).commit();
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		widget = host.getViewFor(host.createWidget(MyWidgetProvider.class, R.layout.widget_layout));
	}

	private int icon(int button) {
		// Compares the drawable's source resource, since the drawable itself is a new object on
		// each redraw.
		return shadowOf(((ImageView) widget.findViewById(button)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void addingShowsTheTogglesInTheirState() {
		// With ActivateUCS unset, the incoming toggle shows as on.
		assertEquals(R.drawable.ic_incoming_white, icon(R.id.button1));
		assertEquals(R.drawable.ic_sms_settings_off_white, icon(R.id.button3));
	}

	@Test
	public void eachTapFlipsItsSettingAndTheNextTapStillWorks() {
		widget.findViewById(R.id.button1).performClick();
		// The tap's work is posted, so the main looper must run before preferences or icons are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("ActivateUCS", true));
		assertEquals(R.drawable.ic_incoming_off_white, icon(R.id.button1));
		assertEquals(app.getString(R.string.ucs_widget_incoming_off), ShadowToast.getTextOfLatestToast());
		widget.findViewById(R.id.button3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("ActivateUCSsms", false));
		assertEquals(R.drawable.ic_sms_settings_white, icon(R.id.button3));
		// The incoming icon keeps its off state across the redraw caused by the SMS tap.
		assertEquals(R.drawable.ic_incoming_off_white, icon(R.id.button1));
	}

	@Test
	public void aChangeInTheSettingsScreensRedrawsIt() {
		// The SMS settings screen must be set up for the preference change below to start the
		// update service.
		Robolectric.buildActivity(SmsPrefs.class).setup();
		prefs.edit().putBoolean("ActivateUCSsms", true).commit();
		Intent update = shadowOf(app).getNextStartedService();
		Robolectric.buildService(UpdateWidget.class, update).create().startCommand(0, 1);
		// The service does its work on a thread named for it, so that thread's looper, not the
		// main one, has to run before the icon changes.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().contains("UpdateWidget")) {
				shadowOf(looper).idle();
			}
		}
		assertEquals(R.drawable.ic_sms_settings_white, icon(R.id.button3));
		widget.findViewById(R.id.button3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("ActivateUCSsms", true));
	}
}
