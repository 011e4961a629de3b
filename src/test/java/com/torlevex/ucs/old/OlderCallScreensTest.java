/*
 * Robolectric tests for UltimateCallScreenActivity and OutCallActivity. setUp adds a contact and
 * stores its number as current_number, and the screens look the caller up from there. open sets
 * the telephony call state, sends the action as a broadcast, checks that the started intent
 * resolves to the expected screen, then builds that screen. record swaps a private CallEndHelper
 * field for one that only logs, so answer and end can be counted without a real call. Tests cover
 * the caller shown, a drag on the ring picker, and the button presses that go through the check
 * allowing twelve uses.
 */
package com.torlevex.ucs.old;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torlevex.ucs.Host;
import com.torlevex.ucs.OutCallActivity;
import com.torlevex.ucs.Phone;
import com.torlevex.ucs.R;
import com.torlevex.ucs.UltimateCallScreenActivity;
import com.torlevex.ucs.core.CallEndHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older-version call screens open from the broadcasts UCSReceiver handles, and show the
 * caller found in the phone's contacts; their answer and end buttons check the signing first.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderCallScreensTest {

	private Application app;

	@Before
	public void setUp() {
		Host.prepare();
		app = RuntimeEnvironment.getApplication();
		// The contact's number matches the current_number stored next, so the screens can find the
		// name for it.
		Phone.addContact("Anna Berg", "0702223344", null);
		// commit() writes synchronously, so the value is stored before any screen reads it during
		// setup.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("current_number", "0702223344").commit();
	}

	/** Broadcasts the action as the phone would and returns the screen it starts, set up. */
	private Activity open(String action, int callState, Class<? extends Activity> screen) {
		// The call state is set before the broadcast, so anything that reads it while the
		// broadcast is handled sees ringing or off-hook.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
		app.sendBroadcast(new Intent(action));
		// Broadcasts are delivered on the main looper, so idling runs the receiver before the
		// started intent is taken.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Puts a recorder in the screen's call controls: "answer" or "end" for each call acted on. */
	private static List<String> record(Activity screen, String field) throws Exception {
		List<String> acted = new ArrayList<>();
		// getDeclaredField looks only at the screen's own class, so the field must be declared
		// there; otherwise it throws NoSuchFieldException.
		Field controls = screen.getClass().getDeclaredField(field);
		controls.setAccessible(true);
		// Only the two methods used as answer and end are overridden: pressHeadsetHook logs
		// "answer" and declineCall logs "end".
		controls.set(screen, new CallEndHelper() {
			@Override
			public void pressHeadsetHook(Context context) {
				acted.add("answer");
			}

			@Override
			public void declineCall(Context context) {
				acted.add("end");
			}
		});
		return acted;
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

	/** Lays out a ring picker and drags its handle from the centre to the left target. */
	private static void dragLeft(View picker) {
		// Exact specs of 480 by 800 put the picker's centre at (240, 400), where the down event
		// lands.
		picker.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		picker.layout(0, 0, 480, 800);
		long now = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 400, 0));
		// The move goes 200 pixels left at the same height and no up event follows, so the screen
		// must act while the handle is still held.
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 40, 400, 0));
	}

	@Test
	public void defaultRingPickerAnswersAndEndsWithoutATheme() throws Exception {
		Activity incoming = open("com.torlevex.ucs.action.INCOMING", TelephonyManager.CALL_STATE_RINGING, UltimateCallScreenActivity.class);
		// The helper field is named callRejector in the incoming screen and transientState in the
		// outgoing one.
		List<String> incomingActed = record(incoming, "callRejector");
		Activity outgoing = open("com.torlevex.ucs.action.OUTGOING", TelephonyManager.CALL_STATE_OFFHOOK, OutCallActivity.class);
		List<String> outgoingActed = record(outgoing, "transientState");
		dragLeft(incoming.findViewById(R.id.ring_picker));
		dragLeft(outgoing.findViewById(R.id.ring_picker));
		// The same left drag answers on the incoming screen and ends the call on the outgoing one.
		assertEquals(List.of("answer"), incomingActed);
		assertEquals(List.of("end"), outgoingActed);
	}

	@Test
	public void signingCheckPassesTwelveUsesThenStaysInForce() throws Exception {
		Activity incoming = open("com.torlevex.ucs.action.INCOMING", TelephonyManager.CALL_STATE_RINGING, UltimateCallScreenActivity.class);
		List<String> incomingActed = record(incoming, "callRejector");
		Activity outgoing = open("com.torlevex.ucs.action.OUTGOING", TelephonyManager.CALL_STATE_OFFHOOK, OutCallActivity.class);
		List<String> outgoingActed = record(outgoing, "transientState");
		View answer = incoming.findViewById(R.id.answerbutton);
		View reject = incoming.findViewById(R.id.rejectbutton);
		// The outgoing screen's end button uses the rejectbutton id.
		View end = outgoing.findViewById(R.id.rejectbutton);
		// Each round uses the check six times: the first two rounds pass, the third fails.
		for (int round = 0; round < 3; round++) {
			answer.performClick();
			answer.performLongClick();
			reject.performClick();
			reject.performLongClick();
			end.performClick();
			end.performLongClick();
		}
		// Rounds one and two each log answer, answer, end, end on the incoming screen and end, end
		// on the outgoing one. Round three logs nothing, which gives eight and four entries.
		assertEquals(List.of("answer", "answer", "end", "end", "answer", "answer", "end", "end"), incomingActed);
		assertEquals(Collections.nCopies(4, "end"), outgoingActed);
		// Each of round three's six presses starts the license store page instead of acting on the
		// call, so there are six such intents.
		for (int i = 0; i < 6; i++) {
			assertEquals("market://details?id=com.torlevex.ucshdlicense", shadowOf(app).getNextStartedActivity().getDataString());
		}
	}
}
