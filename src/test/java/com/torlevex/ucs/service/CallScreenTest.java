package com.torlevex.ucs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torlevex.ucs.Host;
import com.torlevex.ucs.Phone;
import com.torlevex.ucs.core.PrefsStore;

import java.io.ByteArrayOutputStream;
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
	private static final String HANG_UP = "com.android.phone.ACTION_HANG_UP_ONGOING_CALL";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Host.prepare();
		InCallService.previewMode = false;
		// The phone is at rest before each call.
		broadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", "IDLE"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		while (shadowOf(app).getNextStartedService() != null) {
			// The restart after the last call.
		}
	}

	private static byte[] picture() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rings with a number and runs the service the receiver starts; null when none is started. */
	private InCallService ring(String number) {
		broadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", "RINGING").putExtra("incoming_number", number));
		Intent started = shadowOf(app).getNextStartedService();
		if (started == null) {
			return null;
		}
		return Robolectric.buildService(InCallService.class, started).create().startCommand(0, 1).get();
	}

	private OutcallService dial(String number) {
		Intent dial = new Intent("android.intent.action.NEW_OUTGOING_CALL");
		app.sendOrderedBroadcast(dial, null, null, null, 0, number, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		if (started == null) {
			return null;
		}
		return Robolectric.buildService(OutcallService.class, started).create().startCommand(0, 1).get();
	}

	private boolean hungUp() {
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> HANG_UP.equals(i.getAction()));
	}

	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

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
		assertEquals("070-222-3344", service.numberView.getText().toString());
		assertTrue(service.hasContactPhoto);
		assertNotNull(service.photoView.getDrawable());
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
		drag(tab.slidingTab, 470, 30, 10, 30);
		assertTrue(hungUp());

		shadowOf(app).clearBroadcastIntents();
		PrefsStore.putString("current_number", "lixo");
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
		rotary.onSideSelected(rotary.rotarySelector, 2);
		assertTrue(hungUp());

		shadowOf(app).clearBroadcastIntents();
		PrefsStore.putString("current_number", "lixo");
		PrefsStore.putString("button_type", "4");
		InCallService hud = ring("0833334444");
		hud.callWindow.findViewById(com.torlevex.ucs.R.id.button_5).performLongClick();
		assertTrue(hungUp());
	}

	@Test
	public void rejectWithSmsOpensReplyOrTemplates() {
		InCallService service = ring("0811112222");
		service.replyWithSms();
		Intent reply = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, reply.getAction());
		assertEquals("smsto:0811112222", reply.getDataString());

		PrefsStore.putBoolean("sms_reject_ativate_templates", true);
		service.replyWithSms();
		assertEquals("com.torlevex.ucs.sendtemplate", shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void speakerAndMuteToggleTheAudio() {
		PrefsStore.putString("button_type", "0");
		InCallService service = ring("0811112222");
		AudioManager audio = app.getSystemService(AudioManager.class);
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
		service.callWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The call is acknowledged and the slave restarts the screens without showing them.
		assertTrue(service.callScreenIdle);
		assertEquals(MySlave.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void unansweredCallOpensMissedCallsAndAnsweredOneThePostCallCard() {
		InCallService missed = ring("0811112222");
		missed.onDestroy();
		assertEquals("com.torlevex.ucs.ultimatemissedcallactivity", shadowOf(app).getNextStartedActivity().getAction());
		broadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", "IDLE"));

		long id = Phone.addContact("Anna Berg", "0702223344", null);
		PrefsStore.putBoolean("ShowPostCall", true);
		InCallService answered = ring("0702223344");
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
		assertNotNull(service.callWindow.getWindowToken());
		service.rejectButton.performLongClick();
		assertTrue(hungUp());
	}

	@Test
	public void serviceCodesGetNoScreen() {
		assertNull(dial("*#06#"));
		assertNull(dial("#31#"));
	}

	@Test
	public void callEndRestartsServicesIdleAfterTheDelay() {
		PrefsStore.putLong("delay_incall", 3000L);
		ring("0811112222");
		broadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", "IDLE"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(InCallService.class.getName(), restart.getComponent().getClassName());
		assertFalse(restart.getBooleanExtra("show", true));
	}

	@Test
	public void bootStartsBothServices() {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(InCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(OutcallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void settingsChangeRestartsThemThroughTheSlave() {
		com.torlevex.ucs.core.ContactUtils.startSlaveService(app);
		Intent slave = shadowOf(app).getNextStartedService();
		assertEquals(MySlave.class.getName(), slave.getComponent().getClassName());
		Robolectric.buildIntentService(MySlave.class, slave).create().handleIntent();
		assertEquals(OutcallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(InCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Rings and tells whether the blocker declined the call instead of showing the screen. */
	private boolean declined(String number) {
		shadowOf(app).clearBroadcastIntents();
		InCallService shown = ring(number);
		broadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", "IDLE"));
		return hungUp() && shown == null;
	}

	@Test
	public void blockerDeclinesByEachRuleAndSkipsExcludedContacts() {
		long friend = Phone.addContact("Anna Berg", "0702223344", null);
		long pest = Phone.addContact("Carl Pest", "0709998877", null);
		PrefsStore.putBoolean("activate_blocker_pref", true);
		assertFalse(declined("0811112222"));

		PrefsStore.putBoolean(pest + "isBlocked", true);
		assertTrue(declined("0709998877"));
		assertFalse(declined("0702223344"));
		PrefsStore.putBoolean("black_list_mode_pref", false);
		assertTrue(declined("0702223344"));
		PrefsStore.putBoolean("black_list_mode_pref", true);

		PrefsStore.putBoolean("unknown_callers_pref", true);
		assertTrue(declined("0811112222"));
		PrefsStore.putBoolean("unknown_callers_pref", false);

		PrefsStore.putBoolean("prefix_blocking_pref", true);
		PrefsStore.putString("block_prefix_2", "0811");
		assertTrue(declined("0811112222"));
		assertFalse(declined("0833334444"));

		PrefsStore.putBoolean("private_callers_pref", true);
		assertTrue(declined(null));

		PrefsStore.putBoolean("block_all_calls_pref", true);
		assertTrue(declined("0702223344"));
		PrefsStore.putBoolean(friend + "isExcluded", true);
		assertFalse(declined("0702223344"));
	}
}
