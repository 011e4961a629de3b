/*
 * Delivers SMS broadcasts the way the system would and checks the popup activity, the SMS browser,
 * the template sender and the look preview. `receivedIntent` builds a PDU through a private static
 * method of `Start`. It hands the PDU to a fresh instance of the receiver the manifest names, then
 * returns whatever activity intent that receiver started. `start` resolves each intent to its
 * manifest activity and builds it, so tests use the real intent routing. Inbox rows come from
 * `Phone.addSms`, and the tests read the `read` column back through the SMS provider.
 */
package com.torlevex.ucs.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlevex.ucs.Host;
import com.torlevex.ucs.Phone;
import com.torlevex.ucs.R;
import com.torlevex.ucs.Start;
import com.torlevex.ucs.core.PrefsStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The SMS popup from an arriving message, its buttons, privacy mode and swipes; the SMS browser,
 * the reply templates and the look preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsTest {
	/**
	 * Phone number that Anna's contact, her messages and the expected call and reply URIs all
	 * share.
	 */
	private static final String ANNA = "0702223344";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Host.prepare();
	}

	@Test
	public void arrivingSmsShowsSendersNamePictureAndText() throws Exception {
		PrefsStore.putBoolean("default_photo_pref", false);
		Phone.addContact("Anna Berg", ANNA, redPng());
		// The contact carries a 20x20 red picture, so a red pixel in the popup shows the photo
		// came from the contact.
		ActivityController<UltimateSmsActivity> popup = receive(ANNA, "Lunch at one?");

		assertEquals("Anna Berg", text(popup.get(), R.id.smstext_from));
		assertEquals("Lunch at one?", text(popup.get(), R.id.smstext));
		assertEquals(Color.RED, photoPixel(popup.get()));

		// The next message reaches the popup already shown; an unknown sender shows the number.
		popup.newIntent(receivedIntent("0709998877", "Who is this?"));
		assertEquals("0709998877", text(popup.get(), R.id.smstext_from));
		assertEquals("Who is this?", text(popup.get(), R.id.smstext));
	}

	/** The network stamps the phone's wall time as UTC, five hours off here; the popup shows the local time. */
	@Test
	public void arrivingSmsShowsTheLocalTimeWhenTheNetworkClockIsOff() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Forcing GMT-05:00 puts the default zone five hours away from UTC, so a time shown in UTC
		// would fail the check. The `finally` block restores the zone so later tests are
		// unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
		try {
			// Truncated to the whole second, for example 12345 ms becomes 12000. The loop then
			// formats every second from there to now, and the shown time must be one of them.
			long before = System.currentTimeMillis() / 1000 * 1000;
			String shown = text(receive(ANNA, "On my way").get(), R.id.smstext_when);
			List<String> times = new ArrayList<>();
			for (long t = before; t <= System.currentTimeMillis(); t += 1000) {
				times.add(DateFormat.getTimeInstance().format(new Date(t)));
			}
			assertTrue(shown + " is not one of " + times, times.contains(shown));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void dismissMarksTheMessageRead() throws Exception {
		Phone.addSms(ANNA, "Lunch at one?", 1000, false);
		UltimateSmsActivity popup = receive(ANNA, "Lunch at one?").get();
		popup.findViewById(R.id.button_dismiss).performClick();
		assertTrue(popup.isFinishing());
		// Only one message is stored, so row 0 is it; "1" means the dismiss marked it read.
		assertEquals("1", column("read", 0));
	}

	@Test
	public void nextAndPreviousStepThroughTheInbox() throws Exception {
		Phone.addSms(ANNA, "first", 1000, false);
		Phone.addSms("0709998877", "second", 2000, true);
		Phone.addSms(ANNA, "third", 3000, false);
		// Received "third" is the newest row; next steps to older rows, "second" and then "first".
		UltimateSmsActivity popup = receive(ANNA, "third").get();
		View next = popup.findViewById(R.id.button_next);
		next.performClick();
		assertEquals("second", text(popup, R.id.smstext));
		assertEquals("0709998877", text(popup, R.id.smstext_from));
		next.performClick();
		// After two more clicks the oldest message is still expected.
		next.performClick();
		assertEquals("first", text(popup, R.id.smstext));
		popup.findViewById(R.id.button_previous).performClick();
		assertEquals("second", text(popup, R.id.smstext));
	}

	@Test
	public void callBackAndReplySendTheirIntents() throws Exception {
		UltimateSmsActivity popup = receive(ANNA, "Call me").get();
		popup.findViewById(R.id.button_callback).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + ANNA, call.getDataString());
		popup.findViewById(R.id.button_sms).performClick();
		Intent reply = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, reply.getAction());
		assertEquals("smsto:" + ANNA, reply.getDataString());
		assertTrue(popup.isFinishing());
	}

	/** The popup's buttons act only while the signing check passes; past its tries they open the market. */
	@Test
	public void failedSigningCheckOpensTheMarketAndLeavesTheMessageUnread() throws Exception {
		Phone.addSms(ANNA, "Lunch at one?", 1000, false);
		UltimateSmsActivity popup = receive(ANNA, "Lunch at one?").get();
		// The check is called repeatedly before any button press, so the dismiss below takes the
		// failed-check path.
		for (int i = 0; i < 13; i++) {
			popup.checkSignature(popup);
		}
		popup.findViewById(R.id.button_dismiss).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://"));
		// The message stays unread, with "0" in its read column, because the failed check replaced
		// the dismiss.
		assertEquals("0", column("read", 0));
	}

	@Test
	public void privacyModeHidesTextAndSenderUntilShown() throws Exception {
		Phone.addContact("Anna Berg", ANNA, null);
		PrefsStore.putBoolean("activate_sms_privacy_global_pref", true);
		PrefsStore.putBoolean("activate_sms_privacy_name_pref", true);
		UltimateSmsActivity popup = receive(ANNA, "Secret").get();
		assertEquals(app.getString(R.string.sms_private_text), text(popup, R.id.smstext));
		assertEquals(app.getString(R.string.sms_private_contact), text(popup, R.id.smstext_from));
		assertEquals(View.GONE, popup.findViewById(R.id.sms_buttonblock).getVisibility());
		popup.findViewById(R.id.sms_privacy_show_button).performClick();
		assertEquals("Secret", text(popup, R.id.smstext));
		assertEquals("Anna Berg", text(popup, R.id.smstext_from));
		assertEquals(View.VISIBLE, popup.findViewById(R.id.sms_buttonblock).getVisibility());
	}

	/** Global privacy alone hides the text, not the sender; the popup switch off shows nothing. */
	@Test
	public void privacyAndPopupFlags() throws Exception {
		Phone.addContact("Anna Berg", ANNA, null);
		PrefsStore.putBoolean("activate_sms_privacy_global_pref", true);
		UltimateSmsActivity popup = receive(ANNA, "Secret").get();
		assertEquals(app.getString(R.string.sms_private_text), text(popup, R.id.smstext));
		assertEquals("Anna Berg", text(popup, R.id.smstext_from));

		PrefsStore.putBoolean("ActivateUCSsms", false);
		// With the popup switch off the receiver starts no activity, so `receivedIntent` returns
		// null.
		assertNull(receivedIntent(ANNA, "Again"));
	}

	/** Codes: 0 nothing, 1 dismiss, 2 reply, 3 next, 4 previous; short moves do nothing. */
	@Test
	public void swipesRunTheirCodes() throws Exception {
		Phone.addSms(ANNA, "first", 1000, false);
		Phone.addSms(ANNA, "second", 2000, false);
		PrefsStore.putString("sms_swipe_right_pref_l", "3");
		PrefsStore.putString("sms_swipe_down_pref_l", "4");
		PrefsStore.putString("sms_swipe_up_pref_l", "0");
		PrefsStore.putString("sms_swipe_left_pref_l", "1");
		UltimateSmsActivity popup = receive(ANNA, "second").get();
		// A 30 px move is too short to count as a swipe, so the text stays "second".
		swipe(popup, 30, 0);
		assertEquals("second", text(popup, R.id.smstext));
		// Right swipe runs code 3 (next) and shows the older "first". The down swipe then runs
		// code 4 (previous); screen y grows downward, so +300 is down.
		swipe(popup, 300, 0);
		assertEquals("first", text(popup, R.id.smstext));
		swipe(popup, 0, 300);
		assertEquals("second", text(popup, R.id.smstext));
		// Up runs code 0 and does nothing. Left runs code 1, and only that dismiss finishes the
		// popup.
		swipe(popup, 0, -300);
		assertFalse(popup.isFinishing());
		swipe(popup, -300, 0);
		assertTrue(popup.isFinishing());
	}

	@Test
	public void browserListsMessagesAndThreadsAndOpensOneInThePopup() throws Exception {
		Phone.addContact("Anna Berg", ANNA, null);
		Phone.addSms(ANNA, "first", 1000, true);
		Phone.addSms("0709998877", "second", 2000, true);
		Phone.addSms(ANNA, "third", 3000, false);
		SBrowser browser = (SBrowser) start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, SBrowser.class.getName())).get();
		// Message mode shows one row per message, three in all, newest first, with the sender's
		// contact name in place of the number.
		assertEquals(3, browser.getListAdapter().getCount());
		View row = browser.getListAdapter().getView(0, null, browser.getListView());
		assertEquals("Anna Berg", ((TextView) row.findViewById(R.id.s_address)).getText().toString());
		assertEquals("third", ((TextView) row.findViewById(R.id.s_body)).getText().toString());

		shadowOf(browser).clickMenuItem(R.id.view_mode);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		// Item 1 of the view-mode dialog is expected to group by conversation: two numbers give
		// two rows.
		assertEquals(2, browser.getListAdapter().getCount());

		shadowOf(browser.getListView()).performItemClick(1);
		UltimateSmsActivity popup = (UltimateSmsActivity) start(shadowOf(app).getNextStartedActivity()).get();
		assertEquals("second", text(popup, R.id.smstext));
		assertEquals("0709998877", text(popup, R.id.smstext_from));
		// The status view stays invisible for "second", which was added with `true` as its read
		// flag.
		assertEquals(View.INVISIBLE, popup.findViewById(R.id.sms_status).getVisibility());
	}

	/**
	 * Threaded mode steps through one conversation; sent messages are labelled as the user's and
	 * show the picture set from the browser.
	 */
	@Test
	public void threadedModeStepsThroughOneConversation() throws Exception {
		Phone.addSms(ANNA, "my answer", 1000, true);
		Phone.addSms("0709998877", "other", 2000, false);
		Phone.addSms(ANNA, "question", 3000, false);
		ContentValues sent = new ContentValues();
		sent.put("type", 2);
		// Type 2 is the SMS provider's value for a sent message, so "my answer" becomes Anna's own
		// outgoing reply in her thread.
		app.getContentResolver().update(Uri.parse("content://sms/inbox"), sent, "body = ?", new String[] {"my answer"});
		PrefsStore.putBoolean("ThreadedMode", true);
		SBrowser browser = (SBrowser) start(new Intent(app, SBrowser.class)).get();
		// The picture for sent messages is cropped under the id DEFAULT_SMS_OUT.
		shadowOf(browser).clickMenuItem(R.id.set_picture);
		// Only the crop intent's id is checked; the picture file is then written by hand in place
		// of running the cropper.
		assertEquals("DEFAULT_SMS_OUT", shadowOf(app).getNextStartedActivity().getStringExtra("cid"));
		Files.write(new File(app.getFilesDir(), "_CID_DEFAULT_SMS_OUT.jpg").toPath(), redPng());
		// Row 0 is Anna's conversation, which opens on its newest message, "question".
		shadowOf(browser.getListView()).performItemClick(0);
		UltimateSmsActivity popup = (UltimateSmsActivity) start(shadowOf(app).getNextStartedActivity()).get();
		assertEquals("question", text(popup, R.id.smstext));
		popup.findViewById(R.id.button_next).performClick();
		assertEquals("my answer", text(popup, R.id.smstext));
		// Next stays within the conversation, skipping "other", and labels the sent message as the
		// user's.
		assertEquals(app.getString(R.string.sms_you_answered), text(popup, R.id.smstext_from));
		assertEquals(Color.RED, photoPixel(popup));
	}

	@Test
	public void templateIsSentToTheCaller() throws Exception {
		PrefsStore.putString("sms_template_2", "In a meeting");
		Intent intent = new Intent("com.torlevex.ucs.sendtemplate").putExtra("number", ANNA)
				.putExtra("cid", 9999L).putExtra("isKnownContact", false);
		Activity template = start(intent).get();
		ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		// Item 1 sends `sms_template_2`, so list positions are one below the template numbers.
		dialog.clickOnItem(1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ANNA, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("In a meeting", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertTrue(template.isFinishing());
	}

	@Test
	public void templateLongerThanOneSmsIsSentWhole() throws Exception {
		// 37 characters repeated five times gives 185, over the 160 of a single GSM SMS. It must
		// go as a multipart message whose parts join back to the whole text.
		String text = "Sorry, I am in a meeting until four. ".repeat(5);
		PrefsStore.putString("sms_template_1", text);
		start(new Intent("com.torlevex.ucs.sendtemplate").putExtra("number", ANNA).putExtra("cid", 9999L).putExtra("isKnownContact", false));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(text, String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
	}

	@Test
	public void lookPreviewShowsTheSample() throws Exception {
		Activity preview = start(new Intent("com.torlevex.ucs.previewsms")).get();
		assertEquals(app.getString(R.string.test_sms), text(preview, R.id.smstext));
		assertEquals(app.getString(R.string.string_YOUR_CONTACT), text(preview, R.id.smstext_from));
		// A fixed sample time, independent of the clock or zone.
		assertEquals("21:55", text(preview, R.id.smstext_when));
	}

	/** The sample sender is a known contact, so the preview shows the default picture for known callers. */
	@Test
	public void lookPreviewShowsTheKnownCallersDefaultPicture() throws Exception {
		Files.write(new File(app.getFilesDir(), "_CID_DEFAULT.jpg").toPath(), redPng());
		Activity preview = start(new Intent("com.torlevex.ucs.previewsms")).get();
		assertEquals(Color.RED, photoPixel(preview));
	}

	/** Starts the activity the manifest names for the intent. */
	@SuppressWarnings("unchecked")
	private ActivityController<? extends Activity> start(Intent intent) throws Exception {
		// Asks the package manager which manifest activity handles the intent and builds that
		// class, so action strings are tested as routed.
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		return Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup();
	}

	/** The network delivers an SMS; returns the popup the app starts for it. */
	@SuppressWarnings("unchecked")
	private ActivityController<UltimateSmsActivity> receive(String from, String body) throws Exception {
		return (ActivityController<UltimateSmsActivity>) start(receivedIntent(from, body));
	}

	/**
	 * The intent the app starts for an arriving SMS, delivered as the phone does: to a new
	 * instance of the receiver the manifest names for it.
	 */
	private Intent receivedIntent(String from, String body) throws Exception {
		// `smsPdu` is a private static method, so it is made accessible and called with a null
		// receiver.
		Method pdu = Start.class.getDeclaredMethod("smsPdu", String.class, String.class);
		pdu.setAccessible(true);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
				.putExtra("pdus", new Object[] {pdu.invoke(null, from, body)});
		// Uses the first receiver registered for `SMS_RECEIVED`, and a new instance is made for
		// the call, as the system does for each broadcast.
		String name = app.getPackageManager().queryBroadcastReceivers(sms, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(name).getDeclaredConstructor().newInstance()).onReceive(app, sms);
		// Null when the receiver started nothing, as `privacyAndPopupFlags` expects.
		return shadowOf(app).getNextStartedActivity();
	}

	private static byte[] redPng() {
		Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	private static int photoPixel(Activity popup) {
		// Pixel (5,5) lies inside the 20x20 test picture, so a scaled copy is still read from a
		// red area.
		return ((BitmapDrawable) ((ImageView) popup.findViewById(R.id.sms_image_view)).getDrawable()).getBitmap().getPixel(5, 5);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A column of the inbox's row at a position (newest first). */
	private String column(String name, int position) {
		// No sort order is passed; callers use position 0 only where a single row exists.
		try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] {name}, null, null, null)) {
			c.moveToPosition(position);
			return c.getString(0);
		}
	}

	private static void swipe(Activity activity, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Down at (400,400), then up 100 ms later moved by dx and dy, with no move events in
		// between; the popup sees a two-point gesture.
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400 + dx, 400 + dy, 0));
	}
}
