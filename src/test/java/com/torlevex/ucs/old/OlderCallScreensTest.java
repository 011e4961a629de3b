package com.torlevex.ucs.old;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.torlevex.ucs.Host;
import com.torlevex.ucs.OutCallActivity;
import com.torlevex.ucs.Phone;
import com.torlevex.ucs.R;
import com.torlevex.ucs.UltimateCallScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older-version call screens open from the broadcasts UCSReceiver handles, and show the
 * caller found in the phone's contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderCallScreensTest {

	private Application app;

	@Before
	public void setUp() {
		Host.prepare();
		app = RuntimeEnvironment.getApplication();
		Phone.addContact("Anna Berg", "0702223344", null);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("current_number", "0702223344").commit();
	}

	/** Broadcasts the action as the phone would and returns the screen it starts, set up. */
	private Activity open(String action, int callState, Class<? extends Activity> screen) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void incomingBroadcastOpensOldIncomingScreenWithCaller() {
		Activity screen = open("com.torlevex.ucs.action.INCOMING", TelephonyManager.CALL_STATE_RINGING, UltimateCallScreenActivity.class);
		assertEquals("Anna Berg", text(screen, R.id.phonename));
		assertEquals("0702223344", text(screen, R.id.phonenumber));
	}

	@Test
	public void outgoingBroadcastOpensOldOutgoingScreenWithCallee() {
		Activity screen = open("com.torlevex.ucs.action.OUTGOING", TelephonyManager.CALL_STATE_OFFHOOK, OutCallActivity.class);
		assertEquals("Anna Berg", text(screen, R.id.phonename));
		assertEquals("0702223344", text(screen, R.id.phonenumber));
	}
}
