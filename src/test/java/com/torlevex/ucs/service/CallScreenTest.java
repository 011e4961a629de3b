/*
 * Tests the incoming and outgoing call screens by replaying the phone system's broadcasts. These
 * are PHONE_STATE with RINGING, OFFHOOK or IDLE, and an ordered NEW_OUTGOING_CALL whose result
 * data is the number. Each test then builds whatever service the receivers started and checks its
 * views, the audio state, the activities it started and the broadcasts it sent. Settings are
 * written through PrefsStore and contacts through Phone.addContact before each ring or dial. setUp
 * returns the phone to IDLE and empties the queue of started services, so the first service a test
 * sees is its own.
 */
package com.torlevex.ucs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torlevex.ucs.Host;
import com.torlevex.ucs.Phone;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.preferences.Defaults;
import com.torlevex.ucs.ui.activities.DisplayDetailedContact;
import com.torlevex.ucs.ui.callscreen.RotarySelector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The incoming and outgoing call screens, started as the phone system starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
	/**
	 * The tests treat a broadcast with this action as the call being ended or declined. hungUp
	 * searches every broadcast sent so far for it.
	 */
	private static final String HANG_UP = "com.android.phone.ACTION_HANG_UP_ONGOING_CALL";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Host.prepare();
		// previewMode is static, so it outlives a test. Without this reset, a preview test would
		// make every later call behave as a preview.
		InCallService.previewMode = false;
		// The phone is at rest before each call.
		broadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", "IDLE"));
		// Ending a call schedules a delayed restart of the screens (see restartAfter). Running
		// five seconds of looper time lets any such restart fire now instead of during the test.
		// The delays the tests set stay under that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Each getNextStartedService call takes one intent off the queue. The empty loop runs
		// until the queue is empty.
		while (shadowOf(app).getNextStartedService() != null) {
			// The restart after the last call.
		}
	}

	/**
	 * Gives a real 40x40 PNG to store as a contact photo.
	 */
	private static byte[] picture() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void phoneState(String state) {
		broadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", state));
	}

	/** Rings with a number and runs the service the receiver starts; null when none is started. */
	private InCallService ring(String number) {
		// Passing a null number sends the broadcast with no caller number. declined(null) uses
		// this to stand for a private caller.
		broadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", "RINGING").putExtra("incoming_number", number));
		Intent started = shadowOf(app).getNextStartedService();
		if (started == null) {
			return null;
		}
		// A screen started for a ring must be asked to show itself. Restarts after a call carry
		// show=false instead (see restartAfter).
		assertTrue(started.getBooleanExtra("show", false));
		// startCommand(0, 1) delivers the started intent with flags 0 and start id 1. This runs
		// onStartCommand, which builds the views the tests read.
		return Robolectric.buildService(InCallService.class, started).create().startCommand(0, 1).get();
	}

	private OutcallService dial(String number) {
		Intent dial = new Intent("android.intent.action.NEW_OUTGOING_CALL");
		// The number travels as the ordered broadcast's initial result data. No final receiver is
		// given, so the test never reads back what the receivers leave in it.
		app.sendOrderedBroadcast(dial, null, null, null, 0, number, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		if (started == null) {
			return null;
		}
		return Robolectric.buildService(OutcallService.class, started).create().startCommand(0, 1).get();
	}

	/**
	 * This sees every broadcast sent since startup or since the last clearBroadcastIntents. Tests
	 * with several calls clear the list first so an earlier hang-up does not count.
	 */
	private boolean hungUp() {
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> HANG_UP.equals(i.getAction()));
	}

	/**
	 * Sends a down, one move and an up event, 50 ms apart and sharing one down time. With only one
	 * move, a widget must judge the gesture from where it ends.
	 */
	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/**
	 * Gives the view a fixed 480x800 size so the drag coordinates land on known positions. Unlaid
	 * views have zero size and would ignore the touches.
	 */
	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	@Test
	public void knownCallerShowsNameNumberAndPicture() {
		Phone.addContact("Anna Berg", "0702223344", picture());
		PrefsStore.putBoolean("default_photo_pref", false);
		InCallService service = ring("0702223344");
		assertEquals("Anna Berg", service.nameView.getText().toString());
		// The screen shows the stored ten-digit number grouped with dashes as 3-3-4.
		assertEquals("070-222-3344", service.numberView.getText().toString());
		assertTrue(service.hasContactPhoto);
		assertNotNull(service.photoView.getDrawable());
	}

	@Test
	public void textSizeOffsetIsAddedOnceForAThemedContact() {
		long anna = Phone.addContact("Anna Berg", "0702223344", null);
		// Button type "0" gives plain answer and reject buttons, which is what the answerButton
		// and rejectButton fields refer to in these tests.
		PrefsStore.putString("button_type", "0");
		PrefsStore.putString("call_text_size", "4");
		InCallService plain = ring("0702223344");
		phoneState("IDLE");
		OutcallService plainOut = dial("0702223344");
		phoneState("IDLE");
		// Per-contact settings are keyed by the contact id followed by a suffix. The tests use
		// isThemed, isBlocked, isExcluded, isHD and isFB this way.
		PrefsStore.putBoolean(anna + "isThemed", true);
		InCallService themed = ring("0702223344");
		phoneState("IDLE");
		OutcallService themedOut = dial("0702223344");
		// Sizes that match with and without the theme show that the call_text_size offset is added
		// only once, not a second time on the themed path.
		assertEquals(plain.nameView.getTextSize(), themed.nameView.getTextSize(), 0f);
		assertEquals(plain.answerButton.getTextSize(), themed.answerButton.getTextSize(), 0f);
		assertEquals(plainOut.numberView.getTextSize(), themedOut.numberView.getTextSize(), 0f);
		assertEquals(plainOut.rejectButton.getTextSize(), themedOut.rejectButton.getTextSize(), 0f);
	}

	@Test
	public void unknownCallerShowsUnknownLook() {
		InCallService service = ring("0811112222");
		assertEquals(app.getString(com.torlevex.ucs.R.string.contact_unknown_caller_text), service.nameView.getText().toString());
	}

	@Test
	public void buttonsAnswerAndReject() {
		PrefsStore.putString("button_type", "0");
		InCallService service = ring("0811112222");
		service.answerButton.performClick();
		assertTrue(service.callInProgress);
		service.rejectButton.performClick();
		assertTrue(hungUp());
	}

	@Test
	public void slidingTabAndRingPickerReject() {
		PrefsStore.putString("button_type", "1");
		InCallService tab = ring("0811112222");
		layout(tab.slidingTab);
		// Dragging the tab from the right edge to the left rejects the call. Answering drags the
		// other way (see eachStyleAnswersThroughItsControl).
		drag(tab.slidingTab, 470, 30, 10, 30);
		assertTrue(hungUp());

		shadowOf(app).clearBroadcastIntents();
		phoneState("IDLE");
		PrefsStore.putString("button_type", "3");
		InCallService ring = ring("0833334444");
		layout(ring.ringPicker);
		// Target 2 (right) carries the reject action by default.
		float reach = 240 - 240 / 3f / 2;
		drag(ring.ringPicker, 240, 400, 240 + reach, 400);
		assertTrue(hungUp());
	}

	@Test
	public void rotaryAndHudReject() {
		PrefsStore.putString("button_type", "2");
		InCallService rotary = ring("0811112222");
		// The rotary callback is called directly instead of by dragging. Side 2 rejects and side 1
		// answers unless mci_invert_rotary swaps them.
		rotary.onSideSelected(rotary.rotarySelector, 2);
		assertTrue(hungUp());

		shadowOf(app).clearBroadcastIntents();
		phoneState("IDLE");
		PrefsStore.putString("button_type", "4");
		InCallService hud = ring("0833334444");
		// In this style a long press on button_5 rejects, while a plain click on button_1 answers.
		hud.callWindow.findViewById(com.torlevex.ucs.R.id.button_5).performLongClick();
		assertTrue(hungUp());
	}

	@Test
	public void rotaryTakesTheSizeOfAThemesDial() {
		RotarySelector rotary = new RotarySelector(app);
		int[] heights = new int[2];
		for (int i = 0; i < 2; i++) {
			// The two dials are 100x50 and 100x100. Both are measured at an exact width of 480
			// with no height limit, so the measured height follows each drawable's shape.
			rotary.setDialDrawable(app, new BitmapDrawable(app.getResources(), Bitmap.createBitmap(100, 50 * (i + 1), Bitmap.Config.ARGB_8888)));
			rotary.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// For a display w pixels wide the heights come to w/2 and w, so they differ by w/2.
			// The exact 480 spec does not set the scale.
			heights[i] = rotary.getMeasuredHeight();
		}
		// Both dials are scaled to the display's width, the second twice as tall as the first.
		assertEquals(app.getResources().getDisplayMetrics().widthPixels / 2, heights[1] - heights[0]);
	}

	@Test
	public void eachStyleAnswersThroughItsControl() {
		for (String type : new String[] {"1", "2", "3", "4"}) {
			// Setting the phone back to IDLE ends the previous loop's call, so the next ring
			// starts a fresh screen.
			phoneState("IDLE");
			PrefsStore.putString("button_type", type);
			InCallService service = ring("0811112222");
			if (type.equals("1")) {
				layout(service.slidingTab);
				// Left-to-right is the answering direction, the reverse of the reject drag.
				drag(service.slidingTab, 10, 30, 470, 30);
			} else if (type.equals("2")) {
				service.onSideSelected(service.rotarySelector, 1);
			} else if (type.equals("3")) {
				layout(service.ringPicker);
				// The drag goes from the centre to x=40, onto the left target, which answers by
				// default.
				drag(service.ringPicker, 240, 400, 40, 400);
			} else {
				service.callWindow.findViewById(com.torlevex.ucs.R.id.button_1).performClick();
			}
			assertTrue("style " + type, service.callInProgress);
		}
		// None of the four answering controls may also send a hang-up.
		assertFalse(hungUp());
	}

	@Test
	public void rejectWithSmsOpensReplyOrTemplates() {
		InCallService service = ring("0811112222");
		// With templates off, the reply opens a message to smsto: followed by the caller's number.
		service.replyWithSms();
		Intent reply = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, reply.getAction());
		assertEquals("smsto:0811112222", reply.getDataString());

		// The key is used exactly as spelled. With it on, the reply opens the template picker
		// instead of the message.
		PrefsStore.putBoolean("sms_reject_ativate_templates", true);
		service.replyWithSms();
		assertEquals("com.torlevex.ucs.sendtemplate", shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void speakerAndMuteToggleTheAudio() {
		PrefsStore.putString("button_type", "0");
		InCallService service = ring("0811112222");
		AudioManager audio = app.getSystemService(AudioManager.class);
		// Changing the checked state directly fires the toggles' listeners, and the audio manager
		// shadow shows the effect.
		service.speakerButton.setChecked(true);
		service.muteButton.setChecked(true);
		assertTrue(audio.isSpeakerphoneOn());
		assertTrue(audio.isMicrophoneMute());
		service.speakerButton.setChecked(false);
		assertFalse(audio.isSpeakerphoneOn());
	}

	@Test
	public void backLeavesTheOverlay() {
		InCallService service = ring("0811112222");
		// Only the key-up event is sent, so the screen must act on key-up alone.
		service.callWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The call is acknowledged and the slave restarts the screens without showing them.
		assertTrue(service.callScreenIdle);
		assertEquals(MySlave.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void swipeRunsTheActionOfItsDirection() {
		// Setting "2" gives the left swipe the reject action. The 50 px drag is too short to count
		// and the 300 px drag counts, so the threshold lies between them.
		PrefsStore.putString("swipe_left_pref_l", "2");
		InCallService service = ring("0811112222");
		drag(service.callWindow, 400, 400, 350, 400);
		assertFalse(hungUp());
		drag(service.callWindow, 400, 400, 100, 400);
		assertTrue(hungUp());
	}

	@Test
	public void previewsFromTheSettingsAndTheContactDetail() {
		Defaults settings = Robolectric.buildActivity(Defaults.class, new Intent().putExtra("mode", "0")).setup().get();
		android.preference.Preference preview = settings.findPreference("preview_default_photo_pref");
		// Clicking the preview preference starts InCallService itself, with no phone broadcast.
		// The test then builds that service by hand.
		preview.getOnPreferenceClickListener().onPreferenceClick(preview);
		InCallService service = Robolectric.buildService(InCallService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		assertTrue(InCallService.previewMode);
		assertEquals(app.getString(com.torlevex.ucs.R.string.string_YOUR_CONTACT), service.nameView.getText().toString());
		// Answering a preview only closes it.
		service.answerButton.performClick();
		assertFalse(service.callInProgress);
		// Closing a preview restarts the screens through MySlave, just as leaving a real call
		// does.
		assertEquals(MySlave.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		long id = Phone.addContact("Anna Berg", "0702223344", null);
		// The detail screen takes the contact's id in testecid and its name in testename. Its
		// preview then shows that contact's name.
		Intent open = new Intent("com.torlevex.ucs.displaydetailedcontact").putExtra("testecid", id).putExtra("testename", "Anna Berg");
		Robolectric.buildActivity(DisplayDetailedContact.class, open).setup().get().findViewById(com.torlevex.ucs.R.id.preview).performClick();
		service = Robolectric.buildService(InCallService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		assertTrue(InCallService.previewMode);
		assertEquals("Anna Berg", service.nameView.getText().toString());
	}

	@Test
	public void unansweredCallOpensMissedCallsAndAnsweredOneThePostCallCard() {
		InCallService missed = ring("0811112222");
		// Destroying a screen whose call was never acknowledged opens the missed-calls activity.
		missed.onDestroy();
		assertEquals("com.torlevex.ucs.ultimatemissedcallactivity", shadowOf(app).getNextStartedActivity().getAction());
		phoneState("IDLE");

		long id = Phone.addContact("Anna Berg", "0702223344", null);
		PrefsStore.putBoolean("ShowPostCall", true);
		InCallService answered = ring("0702223344");
		// Acknowledging the call, with ShowPostCall on, makes onDestroy open the contact's profile
		// card instead, passing the contact id in contactId.
		answered.acknowledgeCall();
		answered.onDestroy();
		Intent card = shadowOf(app).getNextStartedActivity();
		assertEquals("com.torlevex.ucs.contactprofileactivity", card.getAction());
		assertEquals(id, card.getLongExtra("contactId", 0));
	}

	@Test
	public void dialledContactShowsTheOutgoingScreen() {
		Phone.addContact("Bob Stone", "0701112233", null);
		OutcallService service = dial("0701112233");
		assertEquals("Bob Stone", service.nameView.getText().toString());
		// A non-null window token shows the call window was actually added to the window manager.
		assertNotNull(service.callWindow.getWindowToken());
		// On the outgoing screen ending the call needs a long press.
		service.rejectButton.performLongClick();
		assertTrue(hungUp());
	}

	@Test
	public void hangUpButtonIsCentredWithInvertedButtons() {
		PrefsStore.putString("button_type", "0");
		// With inverted buttons, once the call is answered the reject button's midpoint sits at
		// x=240, the centre of the 480-wide layout.
		PrefsStore.putBoolean("mci_invert_buttons", true);
		InCallService service = ring("0811112222");
		service.answerButton.performClick();
		layout(service.callWindow);
		assertEquals(240, service.rejectButton.getLeft() + service.rejectButton.getWidth() / 2);
	}

	@Test
	public void endButtonHiddenForContactsShowsForAnUnknownCallee() {
		PrefsStore.putString("button_type", "0");
		// The end button stays visible for a number that belongs to no contact, even with
		// hide_button_block on.
		PrefsStore.putBoolean("hide_button_block", true);
		assertEquals(View.VISIBLE, dial("0811112222").rejectButton.getVisibility());
	}

	@Test
	public void defaultVideoWithoutAFilePathShowsThePicture() {
		// A media row inserted with no values has no file path, so the screen falls back to a
		// picture.
		Uri video = app.getContentResolver().insert(Uri.parse("content://media/external/video/media"), new ContentValues());
		PrefsStore.putBoolean("video_default_for_unknown", true);
		PrefsStore.putString("DEFAULT_UNKNOWN_videoUri", video.toString());
		assertNotNull(dial("0811112222").frameImage.getDrawable());
	}

	@Test
	public void outgoingRingPickerEndsTheCallByADrag() {
		PrefsStore.putString("button_type", "3");
		OutcallService service = dial("0811112222");
		layout(service.ringPicker);
		drag(service.ringPicker, 240, 400, 40, 400);
		assertTrue(hungUp());
	}

	@Test
	public void dialledUnknownNumberShowsTheUnknownLookOrItsOwnPicture() throws Exception {
		OutcallService plain = dial("0811112222");
		assertEquals(app.getString(com.torlevex.ucs.R.string.contact_unknown_caller_text), plain.nameView.getText().toString());
		phoneState("IDLE");
		// This file in the app's files directory is the unknown callee's own picture, 10 px wide.
		try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "_CID_DEFAULT_UNKNOWN_OUTGOING.jpg"))) {
			Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Without the override the file is not used: the drawable is 320 px wide.
		assertEquals(320, ((BitmapDrawable) dial("0811112222").frameImage.getDrawable()).getBitmap().getWidth());
		phoneState("IDLE");
		PrefsStore.putBoolean("override_outgoing_unknown", true);
		// With the override on, the 10 px file is shown at its own size.
		assertEquals(10, ((BitmapDrawable) dial("0811112222").frameImage.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void outgoingSpeakerMuteBackAndTimer() {
		OutcallService service = dial("0811112222");
		AudioManager audio = app.getSystemService(AudioManager.class);
		service.loudspeakerToggle.setChecked(true);
		service.muteToggle.setChecked(true);
		assertTrue(audio.isSpeakerphoneOn());
		assertTrue(audio.isMicrophoneMute());
		// After 65 seconds of looper time the timer reads minutes and seconds, here 1:05.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		assertEquals("1:05", service.timerView.getText().toString());
		// Back hands the screen back to the phone: the slave restarts the screens without showing them.
		service.callWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(MySlave.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void serviceCodesGetNoScreen() {
		// Dialled strings made of digits, * and # like these start no outgoing screen, so dial
		// returns null.
		assertNull(dial("*#06#"));
		assertNull(dial("#31#"));
	}

	/** Ends the call and returns the service restarted after {@code delay} ms, checking none comes before. */
	private Intent restartAfter(long delay) {
		phoneState("IDLE");
		// Checks the restart window. For a delay of 3000 ms no service has started by 2900 ms, and
		// one has started by 3100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 100));
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent restart = shadowOf(app).getNextStartedService();
		// The default is true, so an intent missing the extra fails this check.
		assertFalse(restart.getBooleanExtra("show", true));
		return restart;
	}

	@Test
	public void callEndRestartsServicesIdleAfterTheDelay() {
		// Each call direction has its own delay, stored as a long.
		PrefsStore.putLong("delay_incall", 3000L);
		PrefsStore.putLong("delay_outcall", 1500L);
		ring("0811112222");
		assertEquals(InCallService.class.getName(), restartAfter(3000).getComponent().getClassName());
		dial("0811112222");
		assertEquals(OutcallService.class.getName(), restartAfter(1500).getComponent().getClassName());
	}

	@Test
	public void withDualSimOrNoNetworkTheOutgoingScreenStartsAtOffhook() {
		phoneState("OFFHOOK");
		// OFFHOOK with no dial before it starts no screen.
		assertNull(shadowOf(app).getNextStartedService());
		dial("0811112222");
		phoneState("OFFHOOK");
		// A normal dial has already started its screen, so OFFHOOK adds nothing.
		assertNull(shadowOf(app).getNextStartedService());
		phoneState("IDLE");

		PrefsStore.putBoolean("dual_sim_workaround", true);
		// With the dual-SIM workaround the dial starts nothing. The screen waits for OFFHOOK and
		// receives the dialled number in rec_number.
		assertNull(dial("0701112233"));
		phoneState("OFFHOOK");
		assertEquals("0701112233", shadowOf(app).getNextStartedService().getStringExtra("rec_number"));
		phoneState("IDLE");

		PrefsStore.putBoolean("dual_sim_workaround", false);
		// An empty network operator delays the screen until OFFHOOK in the same way.
		shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setNetworkOperator("");
		assertNull(dial("0702223344"));
		phoneState("OFFHOOK");
		assertEquals("0702223344", shadowOf(app).getNextStartedService().getStringExtra("rec_number"));
	}

	@Test
	public void signingCheckPassesTwelveUsesThenStaysInForce() {
		OutcallService outgoing = dial("0811112222");
		for (int i = 0; i < 12; i++) {
			// The first twelve signature checks pass. After them the check stays in force for both
			// call screens.
			assertTrue(outgoing.hasValidSignature(app));
		}
		outgoing.rejectButton.performLongClick();
		// The long press now does not hang up. Instead it opens the store page for the license and
		// restarts the screens through MySlave.
		assertFalse(hungUp());
		assertEquals("market://details?id=com.torlevex.ucshdlicense", shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals(MySlave.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		phoneState("IDLE");

		PrefsStore.putString("button_type", "0");
		InCallService incoming = ring("0833334444");
		incoming.answerButton.performClick();
		// The incoming answer button is refused as well, and also opens the store page.
		assertFalse(incoming.callInProgress);
		assertEquals("market://details?id=com.torlevex.ucshdlicense", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void ringPickerTargetsRunTheirActionsUntilTheScreenIsIdle() {
		PrefsStore.putString("button_type", "3");
		InCallService service = ring("0811112222");
		AudioManager audio = app.getSystemService(AudioManager.class);
		// Defaults: left answers, down replies by SMS, right rejects, up silences the ringer.
		service.onRingTrigger(service.ringPicker, 3);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertFalse(hungUp());
		// Target 1 opens the message screen and also sends a hang-up.
		service.onRingTrigger(service.ringPicker, 1);
		assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(hungUp());
		// Once idle, every target only rejects.
		service.onRingTrigger(service.ringPicker, 0);
		// After the SMS reply the screen is idle, so the answer target does not start the call.
		assertFalse(service.callInProgress);

		phoneState("IDLE");
		PrefsStore.putString("button_type", "2");
		PrefsStore.putBoolean("mci_invert_rotary", true);
		InCallService rotary = ring("0833334444");
		// With mci_invert_rotary on, side 2 answers instead of rejecting.
		rotary.onSideSelected(rotary.rotarySelector, 2);
		assertTrue(rotary.callInProgress);
	}

	@Test
	public void bootStartsBothServices() {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Boot starts InCallService first and OutcallService second.
		assertEquals(InCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(OutcallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void settingsChangeRestartsThemThroughTheSlave() {
		com.torlevex.ucs.core.ContactUtils.startSlaveService(app);
		Intent slave = shadowOf(app).getNextStartedService();
		assertEquals(MySlave.class.getName(), slave.getComponent().getClassName());
		// handleIntent runs the slave's work synchronously. It restarts OutcallService before
		// InCallService, the reverse of the boot order.
		Robolectric.buildIntentService(MySlave.class, slave).create().handleIntent();
		assertEquals(OutcallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(InCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Rings and tells whether the blocker declined the call instead of showing the screen. */
	private boolean declined(String number) {
		// Clearing first means hungUp sees only this ring. A call counts as declined only if it
		// was hung up and no screen was started. IDLE then ends the call before the next check.
		shadowOf(app).clearBroadcastIntents();
		InCallService shown = ring(number);
		phoneState("IDLE");
		return hungUp() && shown == null;
	}

	@Test
	public void blockerDeclinesByEachRuleAndSkipsExcludedContacts() {
		long friend = Phone.addContact("Anna Berg", "0702223344", null);
		long pest = Phone.addContact("Carl Pest", "0709998877", null);
		PrefsStore.putBoolean("activate_blocker_pref", true);
		// Turning the blocker on with no rules declines nothing.
		assertFalse(declined("0811112222"));

		PrefsStore.putBoolean(pest + "isBlocked", true);
		assertTrue(declined("0709998877"));
		assertFalse(declined("0702223344"));
		// With black list mode off, a contact with no isBlocked mark is declined as well.
		PrefsStore.putBoolean("black_list_mode_pref", false);
		assertTrue(declined("0702223344"));
		PrefsStore.putBoolean("black_list_mode_pref", true);

		PrefsStore.putBoolean("unknown_callers_pref", true);
		assertTrue(declined("0811112222"));
		PrefsStore.putBoolean("unknown_callers_pref", false);

		PrefsStore.putBoolean("prefix_blocking_pref", true);
		// A prefix stored in slot 2 declines any number that begins with it, and only such
		// numbers.
		PrefsStore.putString("block_prefix_2", "0811");
		assertTrue(declined("0811112222"));
		assertFalse(declined("0833334444"));

		PrefsStore.putBoolean("private_callers_pref", true);
		// With private callers blocked, a ring with no number is declined.
		assertTrue(declined(null));

		PrefsStore.putBoolean("block_all_calls_pref", true);
		assertTrue(declined("0702223344"));
		// Blocking all calls declines contacts too, unless they are marked isExcluded.
		PrefsStore.putBoolean(friend + "isExcluded", true);
		assertFalse(declined("0702223344"));
	}
}
