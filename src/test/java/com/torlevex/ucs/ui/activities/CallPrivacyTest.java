/*
 * Robolectric tests drive PhoneReceiver with phone-state broadcasts and check whether it starts
 * the UltimateCallPrivacy cover or InCallService, depending on privacy flags written to
 * PrefsStore. setUp adds one contact, makes telephony report a ringing call, turns on the global
 * privacy switch and delivers an idle broadcast, so each test starts from an idle phone. Each test
 * then picks which callers are covered and acts on the cover: it presses unlock or reject, feeds
 * accelerometer readings, or sends an idle broadcast. Results are read from the application
 * shadow's queues of started activities, started services and sent broadcasts, and from whether
 * the cover is finishing. The last test opens the cover from the PrivacyPrefs preview, with no
 * call ringing.
 */
package com.torlevex.ucs.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.Preference;
import android.telephony.TelephonyManager;

import com.torlevex.ucs.Host;
import com.torlevex.ucs.Phone;
import com.torlevex.ucs.R;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.preferences.PrivacyPrefs;
import com.torlevex.ucs.receivers.PhoneReceiver;
import com.torlevex.ucs.service.InCallService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The privacy cover over a ringing call: started by PhoneReceiver, unlock, reject, face down,
 * the missed-call screen when the call ends, and the preview from the privacy settings.
 */
@RunWith(RobolectricTestRunner.class)
public class CallPrivacyTest {

	/**
	 * Broadcast action whose presence in the sent broadcasts shows that the call was declined:
	 * reject and face-down-reject must send it, while unlock and the preview must not.
	 */
	private static final String HANG_UP = "com.android.phone.ACTION_HANG_UP_ONGOING_CALL";
	/**
	 * Its shadow records every activity, service and broadcast started or sent in a test, and the
	 * helpers below read those records.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Host.prepare();
		Phone.addContact("Alice Smith", "5551234", null);
		// Every test sees a ringing call except the preview test, which sets the state back to
		// idle before it opens the preview.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// This global switch alone covers no call; each test also sets the all-callers or
		// known-contacts flag.
		PrefsStore.putBoolean("activate_call_privacy_global_pref", true);
		// The phone is idle before each call (PhoneReceiver keeps call state across broadcasts).
		new PhoneReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_IDLE, null));
	}

	/**
	 * For idle broadcasts the number is null, so EXTRA_INCOMING_NUMBER is present but holds no
	 * value.
	 */
	private static Intent phoneState(String state, String number) {
		return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
	}

	/** Rings the number through PhoneReceiver and returns the cover it started. */
	private UltimateCallPrivacy ring(String number) {
		return ringing(number).get();
	}

	/**
	 * Returns the controller rather than the activity, so a test can later take the cover through
	 * pause, stop and destroy.
	 */
	private ActivityController<UltimateCallPrivacy> ringing(String number) {
		new PhoneReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING, number));
		// getNextStartedActivity removes the intent from the shadow's queue, so later checks see
		// only activities started after this ring.
		Intent started = shadowOf(app).getNextStartedActivity();
		// Fails here if the receiver started nothing or something else, for example when the
		// caller is not covered.
		assertEquals(UltimateCallPrivacy.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(UltimateCallPrivacy.class, started).setup();
	}

	/**
	 * Scans every broadcast sent since the test began, so one check after several steps covers all
	 * of them.
	 */
	private boolean broadcastSent(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) return true;
		}
		return false;
	}

	@Test
	public void ringingCallWithPrivacyOnShowsTheCoverNotTheCallScreen() {
		PrefsStore.putBoolean("activate_call_privacy_all_pref", true);
		UltimateCallPrivacy cover = ring("5551234");
		// The cover takes the place of the call screen, so no InCallService start is queued.
		assertNull(shadowOf(app).getNextStartedService());
		// The receiver stores the ringing number, which the later unlock uses to rebuild the call
		// screen.
		assertEquals("5551234", PrefsStore.getString("current_number", null));
		assertFalse(cover.isFinishing());
	}

	@Test
	public void knownOnlyPrivacyCoversContactsAndLetsOthersThrough() {
		PrefsStore.putBoolean("activate_call_privacy_all_known_pref", true);
		ring("5551234");
		assertNull(shadowOf(app).getNextStartedService());
		// 5550000 is not a contact, so the known-only flag must not cover it.
		new PhoneReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(InCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void unlockShowsTheCallScreenForTheSameCaller() {
		PrefsStore.putBoolean("activate_call_privacy_all_pref", true);
		UltimateCallPrivacy cover = ring("5551234");
		// Unlock finishes the cover without declining the call.
		cover.findViewById(R.id.button_unlock).performClick();
		assertTrue(cover.isFinishing());
		assertFalse(broadcastSent(HANG_UP));
		// The broadcast as PhoneReceiver gets it.
		new PhoneReceiver().onReceive(app, new Intent("com.torlevex.ucs.action.INDIRECT_CALL"));
		// The service carries the number saved at ring time and the contact name matched to it.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(InCallService.class.getName(), service.getComponent().getClassName());
		assertEquals("5551234", service.getStringExtra("rec_number"));
		assertEquals("Alice Smith", service.getStringExtra("rec_name"));
		// The receiver was called directly above, which records no broadcast, so this record shows
		// the cover itself sent INDIRECT_CALL when unlocked.
		assertTrue(broadcastSent("com.torlevex.ucs.action.INDIRECT_CALL"));
	}

	@Test
	public void rejectDeclinesTheCall() {
		PrefsStore.putBoolean("activate_call_privacy_all_pref", true);
		UltimateCallPrivacy cover = ring("5551234");
		cover.findViewById(R.id.button_reject).performClick();
		assertTrue(broadcastSent(HANG_UP));
		// Reject must not also hand the call on to the call screen.
		assertFalse(broadcastSent("com.torlevex.ucs.action.INDIRECT_CALL"));
		assertTrue(cover.isFinishing());
	}

	@Test
	public void faceDownMutesOrRejectsAsSet() {
		PrefsStore.putBoolean("activate_call_privacy_all_pref", true);
		// Face-down handling runs only with this switch on, and the cover needs an accelerometer
		// to listen to, which is added below.
		PrefsStore.putBoolean("sensors_enable_pref", true);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(gravity);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starts from the normal ringer mode, so a change to silent can only come from the
		// face-down handling.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		PrefsStore.putBoolean("turn_to_mute_pref", true);
		ring("5551234");
		// Face up (z = +9.8) leaves the ringer alone.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {0, 0, 9.8f}).build());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// Face down (z = -9.8, small x and y) silences the ringer in mute mode.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {1, 1, -9.8f}).build());
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertFalse(broadcastSent(HANG_UP));

		// The prefs change while the same cover stays open, so the next up-then-down pair of
		// readings is handled by the reject setting.
		PrefsStore.putBoolean("turn_to_mute_pref", false);
		PrefsStore.putBoolean("turn_to_reject_pref", true);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {0, 0, 9.8f}).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {1, 1, -9.8f}).build());
		assertTrue(broadcastSent(HANG_UP));
	}

	@Test
	public void unansweredCallEndOpensTheMissedCallScreenUnlessUnlocked() {
		PrefsStore.putBoolean("activate_call_privacy_all_pref", true);
		ActivityController<UltimateCallPrivacy> cover = ringing("5551234");
		// Sent through the application, so receivers the cover registered get it once the main
		// looper runs.
		app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null));
		shadowOf(Looper.getMainLooper()).idle();
		// When the call ends unanswered, the missed-call screen is started by its action and the
		// cover closes.
		assertEquals("com.torlevex.ucs.ultimatemissedcallactivity", shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(cover.get().isFinishing());
		// Ends the first cover's lifecycle, so only the second cover is live for the next idle
		// broadcast.
		cover.pause().stop().destroy();

		// Unlocked, the call is handled on the call screen: no missed-call screen.
		PrefsStore.putString("current_number", "lixo");
		// current_number was overwritten just above, so this ring has to store the number again.
		UltimateCallPrivacy unlocked = ring("5551234");
		unlocked.findViewById(R.id.button_unlock).performClick();
		app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null));
		shadowOf(Looper.getMainLooper()).idle();
		// After an unlock the ended call opens no missed-call screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void previewFromThePrivacySettingsShowsAnInertCover() {
		// No call is ringing, as when a user opens the preview from the settings.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// The mode extra is passed as PrivacyPrefs expects it for this screen.
		PrivacyPrefs prefs = Robolectric.buildActivity(PrivacyPrefs.class, new Intent().putExtra("mode", "1")).setup().get();
		Preference preview = prefs.findPreference("preview_default_privacy_pref");
		// Invokes the preference's listener directly rather than through a click on the settings
		// list.
		preview.getOnPreferenceClickListener().onPreferenceClick(preview);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.torlevex.ucs.ultimatecallprivacy", started.getAction());
		// The preview is started by action alone, so the manifest's intent filter must resolve it
		// to the cover.
		assertEquals(UltimateCallPrivacy.class.getName(), app.getPackageManager().resolveActivity(started, 0).activityInfo.name);

		UltimateCallPrivacy cover = Robolectric.buildActivity(UltimateCallPrivacy.class, started).setup().get();
		assertFalse(cover.isFinishing());
		// In the preview both buttons are inert: nothing finishes and no hang-up or hand-off
		// broadcast is sent.
		cover.findViewById(R.id.button_unlock).performClick();
		cover.findViewById(R.id.button_reject).performClick();
		assertFalse(cover.isFinishing());
		assertFalse(broadcastSent(HANG_UP));
		assertFalse(broadcastSent("com.torlevex.ucs.action.INDIRECT_CALL"));
	}
}
