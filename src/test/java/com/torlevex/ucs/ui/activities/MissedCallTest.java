/*
 * Robolectric tests of UltimateMissedCallActivity work over call-log rows added with
 * Phone.addCall. setUp adds two contacts and stores the second one's number as current_number, the
 * caller the screen shows first. start() checks that the intent resolves to the activity, builds
 * it, then runs the main looper for one second so the screen's delayed refresh from the call log
 * has run. Tests click buttons or dispatch swipes, then read the name and count text, the intents
 * started, and each call-log row's NEW flag, found by its date.
 */
package com.torlevex.ucs.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.torlevex.ucs.Host;
import com.torlevex.ucs.Phone;
import com.torlevex.ucs.R;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.preferences.MissedCallPrefs;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The missed-call screen over the phone's call log: new missed calls, stepping, dismiss, call
 * back, SMS, browser mode, the privacy view and swipes.
 */
@RunWith(RobolectricTestRunner.class)
public class MissedCallTest {

	/**
	 * Call dates in milliseconds, 100 s apart; each call in addCalls has its own date, so isNew
	 * can find a row by date.
	 */
	private static final long ALICE = 1700000000000L, BOB = ALICE + 100000;
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Host.prepare();
		Phone.addContact("Alice Smith", "5551234", null);
		Phone.addContact("Bob Jones", "5559876", null);
		PrefsStore.putString("current_number", "5559876");
	}

	/**
	 * Two new missed calls from contacts, one read missed call from an unknown number and one read
	 * incoming call; the last argument is the NEW flag that isNew reads back.
	 */
	private void addCalls() {
		Phone.addCall("5551234", CallLog.Calls.MISSED_TYPE, ALICE, true);
		Phone.addCall("5559876", CallLog.Calls.MISSED_TYPE, BOB, true);
		Phone.addCall("5550000", CallLog.Calls.MISSED_TYPE, BOB + 100000, false);
		Phone.addCall("5559876", CallLog.Calls.INCOMING_TYPE, BOB + 200000, false);
	}

	/** Starts the screen as InCallService or the viewer does, and lets its refresh run. */
	private UltimateMissedCallActivity start(Intent intent) {
		assertEquals(UltimateMissedCallActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		UltimateMissedCallActivity screen = Robolectric.buildActivity(UltimateMissedCallActivity.class, intent).setup().get();
		// Delayed tasks are due within one second; before this the screen shows only the caller
		// from current_number.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return screen;
	}

	private UltimateMissedCallActivity start() {
		return start(new Intent("com.torlevex.ucs.ultimatemissedcallactivity"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads one row's NEW column by its date; 1 means the call is still new.
	 */
	private boolean isNew(long date) {
		try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] {CallLog.Calls.NEW},
				CallLog.Calls.DATE + " = ?", new String[] {String.valueOf(date)}, null)) {
			c.moveToFirst();
			return c.getInt(0) == 1;
		}
	}

	@Test
	public void listsNewMissedCallsAndStepsThroughThem() {
		addCalls();
		UltimateMissedCallActivity screen = Robolectric.buildActivity(UltimateMissedCallActivity.class,
				new Intent("com.torlevex.ucs.ultimatemissedcallactivity")).setup().get();
		// First the caller that just rang, then the call log's new missed calls, newest first.
		assertEquals("Bob Jones", text(screen, R.id.missedcallname));
		// Before the refresh only the caller that just rang is counted.
		assertEquals("1", text(screen, R.id.missedcallcount));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the refresh the count covers only the two new missed calls; read and incoming
		// calls are left out.
		assertEquals("2 new", text(screen, R.id.missedcallcount));
		assertEquals("(5559876)", text(screen, R.id.missedcallnumber));
		click(screen, R.id.button_next);
		assertEquals("Alice Smith", text(screen, R.id.missedcallname));
		// At the last caller, next stays where it is.
		click(screen, R.id.button_next);
		assertEquals("Alice Smith", text(screen, R.id.missedcallname));
		click(screen, R.id.button_previous);
		assertEquals("Bob Jones", text(screen, R.id.missedcallname));
	}

	@Test
	public void dismissMarksTheCallReadAndDropsIt() {
		addCalls();
		UltimateMissedCallActivity screen = start();
		click(screen, R.id.button_dismiss);
		// Dismiss clears NEW only on the shown caller's row.
		assertFalse(isNew(BOB));
		assertTrue(isNew(ALICE));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The refresh then drops the dismissed call, which leaves the other caller.
		assertEquals("1 new", text(screen, R.id.missedcallcount));
		assertEquals("Alice Smith", text(screen, R.id.missedcallname));
	}

	/** Dismiss before the call log has loaded leaves the screen up; the list then follows. */
	@Test
	public void dismissBeforeTheListLoads() {
		addCalls();
		UltimateMissedCallActivity screen = Robolectric.buildActivity(UltimateMissedCallActivity.class,
				new Intent("com.torlevex.ucs.ultimatemissedcallactivity")).setup().get();
		// Nothing is loaded yet, so this dismiss marks no row.
		click(screen, R.id.button_dismiss);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Both calls are still new once the list loads.
		assertEquals("2 new", text(screen, R.id.missedcallcount));
	}

	@Test
	public void callBackAndSmsOpenTheirAppsForTheCaller() {
		addCalls();
		UltimateMissedCallActivity screen = start();
		click(screen, R.id.button_callback);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5559876", call.getDataString());
		// Dismissed when seen (the default).
		assertFalse(isNew(BOB));
		click(screen, R.id.button_sms);
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:5559876", sms.getDataString());
	}

	@Test
	public void viewerBrowsesAllMissedCalls() {
		addCalls();
		// With new-only off, the screen lists read missed calls too.
		PrefsStore.putBoolean("missed_call_new_only", false);
		MissedCallPrefs prefs = Robolectric.buildActivity(MissedCallPrefs.class).setup().get();
		Preference viewer = prefs.findPreference("missed_call_viewer");
		viewer.getOnPreferenceClickListener().onPreferenceClick(viewer);
		UltimateMissedCallActivity screen = start(shadowOf(app).getNextStartedActivity());
		// Read ones too, newest first; an unknown caller shows the number as the name.
		assertEquals("3 missed", text(screen, R.id.missedcallcount));
		// The newest missed call is from 5550000, which matches no contact, so the number is shown
		// as the name.
		assertEquals("5550000", text(screen, R.id.missedcallname));
		// Dismiss over all calls only closes the screen.
		click(screen, R.id.button_dismiss);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void privacyViewHidesTheCallerUntilShow() {
		addCalls();
		PrefsStore.putBoolean("activate_call_privacy_missed_call_pref", true);
		UltimateMissedCallActivity screen = start();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.missedcallname).getVisibility());
		// In the privacy view dismiss is hidden and show takes its place until pressed.
		assertEquals(View.GONE, screen.findViewById(R.id.button_dismiss).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.button_show).getVisibility());
		// The count follows the call log; nothing else is shown.
		assertEquals("2 new", text(screen, R.id.missedcallcount));
		click(screen, R.id.button_show);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.missedcallname).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.button_dismiss).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.button_show).getVisibility());
		assertEquals("Bob Jones", text(screen, R.id.missedcallname));
	}

	@Test
	public void emptyListStaysOnlyInBrowserMode() {
		// With browser mode and an empty call log, the screen shows a warning and "0 new".
		UltimateMissedCallActivity browser = start(new Intent("com.torlevex.ucs.ultimatemissedcallactivity").putExtra("browser_mode", true));
		assertEquals(app.getString(R.string.no_missed_calls_warning), text(browser, R.id.missedcallname));
		assertEquals("0 new", text(browser, R.id.missedcallcount));
		click(browser, R.id.button_dismiss);
		click(browser, R.id.button_callback);
		// In browser mode dismiss and call back do nothing on the empty list and the screen stays.
		assertFalse(browser.isFinishing());
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		UltimateMissedCallActivity afterCall = start();
		// Without browser mode, an empty list closes the screen.
		assertTrue(afterCall.isFinishing());
	}

	/** A swipe across the middle of the screen; moves past ten touch slops run an action. */
	private static void swipe(Activity a, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// The swipe is centred on (160, 235); DOWN and UP are 100 ms apart with no MOVE events
		// between them.
		float x = 160 - dx / 2, y = 235 - dy / 2;
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void swipesRunTheActionsTheirCodesName() {
		addCalls();
		// Each direction gets its own action code; the results below show what each code does.
		PrefsStore.putString("missed_call_swipe_left_pref_l", "2");
		PrefsStore.putString("missed_call_swipe_right_pref_l", "1");
		PrefsStore.putString("missed_call_swipe_up_pref_l", "3");
		PrefsStore.putString("missed_call_swipe_down_pref_l", "0");
		UltimateMissedCallActivity screen = start();
		int slop = ViewConfiguration.getTouchSlop();
		// Eight slops is under the ten-slop threshold, so nothing changes.
		swipe(screen, -8 * slop, 0);
		assertEquals("Bob Jones", text(screen, R.id.missedcallname));
		// Twelve slops to the left, with one slop of vertical drift, counts as a left swipe; code
		// "2" steps to the next caller.
		swipe(screen, -12 * slop, slop);
		assertEquals("Alice Smith", text(screen, R.id.missedcallname));
		// A right swipe with code "1" steps back to the previous caller.
		swipe(screen, 12 * slop, 0);
		assertEquals("Bob Jones", text(screen, R.id.missedcallname));
		// A downward swipe with code "0" does nothing, so the call stays new.
		swipe(screen, 0, 12 * slop);
		assertTrue(isNew(BOB));
		swipe(screen, slop, -12 * slop);
		// An upward swipe with code "3" dismisses the caller and marks the row read.
		assertFalse(isNew(BOB));
	}
}
