package com.torlevex.ucs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.core.UcsApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start runner: does the host's part and starts the app as a phone would. Without
 * properties it launches the manifest's MAIN/LAUNCHER activity; {@code -Dstart=<action or class>}
 * with {@code -Dextra.<name>=<value>} starts that activity, or sends the intent as a broadcast to
 * the app's receivers when no activity or service answers it. {@code -Dsms.from} and
 * {@code -Dsms.body} deliver an arriving SMS; {@code -Dphone=<file>} loads the phone's contents;
 * {@code -Dpref.<key>=<value>} presets a setting (not one that a licence, signing or lite-limit
 * check keeps); {@code -Dgraph=<folder>} serves that folder as the Facebook Graph replacement
 * ({@link Graph}).
 * It follows the activities and services the app starts, then prints the screen shown last (an
 * overlay window when one is shown) and saves its picture to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private static final int MAX_HOPS = 10;
	private static final long LOOK_MILLIS = 2000;
	/**
	 * Settings that the signing checks (ccid, ccif, ccic), the lite limit (ccdm, mucs, slayout and
	 * the per-contact {@code <id>l} flags) and the licence (the licensed-only default videos) keep.
	 */
	private static final Set<String> KEPT = Set.of("ccid", "ccif", "ccic", "ccdm", "mucs", "slayout", "video_default_for_known", "video_default_for_unknown");

	private Application app;
	private Activity shownActivity;
	private Service shownService;

	@Test
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.prepare();
		String phone = System.getProperty("phone");
		if (phone != null && !phone.isEmpty()) {
			Phone.load(new File(phone));
		}
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("pref.")) {
				putPref(name.substring("pref.".length()), System.getProperty(name));
			}
		}
		String graph = System.getProperty("graph");
		if (graph != null && !graph.isEmpty()) {
			Graph.serve(new File(graph));
		}
		Deque<Intent> pending = new ArrayDeque<>();
		Intent first = firstIntent();
		if (first == null) {
			return;
		}
		pending.add(first);
		for (int hop = 0; hop < MAX_HOPS && !pending.isEmpty(); hop++) {
			deliver(pending.poll());
			shadowOf(Looper.getMainLooper()).idle();
			collect(pending);
			if (pending.isEmpty()) {
				// The user looks at the screen for a while: what the app posts for later runs.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LOOK_MILLIS));
				collect(pending);
			}
		}
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
		View overlay = null;
		for (View window : windows) {
			// Activities and dialogs show through their decor views; a service's overlay is its own view.
			if (!window.getClass().getSimpleName().equals("DecorView")) {
				overlay = window;
			}
		}
		if (overlay != null) {
			// Services inflate their overlays with the application's context: name it after the service.
			Object owner = shownService != null ? shownService : overlay.getContext();
			show("Overlay window of " + owner.getClass().getName(), overlay, owner.getClass().getSimpleName());
		} else if (shownActivity != null) {
			show(shownActivity.getClass().getName(), shownActivity.getWindow().getDecorView(), shownActivity.getClass().getSimpleName());
		} else {
			System.out.println("No screen is shown.");
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			show("Dialog", dialog.getWindow().getDecorView(), "Dialog");
		}
	}

	/** Queues the activities and services the app started. */
	private void collect(Deque<Intent> pending) {
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			pending.add(next);
		}
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
			pending.add(next);
		}
	}

	/** The intent the properties ask for, or the launcher's; null when it is refused. */
	private Intent firstIntent() throws Exception {
		String from = System.getProperty("sms.from");
		if (from != null) {
			// The phone's messaging app keeps the arriving message in the inbox.
			Phone.addSms(from, System.getProperty("sms.body", ""), System.currentTimeMillis(), false);
			Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
			sms.putExtra("pdus", new Object[] {smsPdu(from, System.getProperty("sms.body", ""))});
			sms.putExtra("format", "3gpp");
			return sms;
		}
		String start = System.getProperty("start");
		Intent intent;
		if (start == null || start.isEmpty()) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			// The first launcher entry in the manifest's order, as a phone's launcher lists it first.
			List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
			for (android.content.pm.ActivityInfo activity : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
				if (intent.getComponent() == null && launchers.stream().anyMatch(r -> r.activityInfo.name.equals(activity.name))) {
					intent.setClassName(app, activity.name);
				}
			}
		} else if (isClass(start)) {
			intent = new Intent(app, Class.forName(start));
		} else {
			intent = new Intent(start);
		}
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.equals("extra.mode") && System.getProperty(name).equals("3") && !UcsApplication.isLicensed()) {
				// The app's own callers send mode 3 only when licensed.
				System.out.println("Refused -Dextra.mode=3: the app is unlicensed. Nothing is started.");
				return null;
			}
			if (name.startsWith("extra.")) {
				putExtra(intent, name.substring("extra.".length()), System.getProperty(name));
			}
		}
		return intent;
	}

	/** Puts a string extra; {@code int:}, {@code long:} and {@code bool:} values go in typed. */
	private static void putExtra(Intent intent, String name, String value) {
		if (value.startsWith("int:")) {
			intent.putExtra(name, Integer.parseInt(value.substring(4)));
		} else if (value.startsWith("long:")) {
			intent.putExtra(name, Long.parseLong(value.substring(5)));
		} else if (value.startsWith("bool:")) {
			intent.putExtra(name, Boolean.parseBoolean(value.substring(5)));
		} else {
			intent.putExtra(name, value);
		}
	}

	/** Presets a setting, as a user who set it before would have it; typed like the extras. */
	private static void putPref(String key, String value) {
		if (KEPT.contains(key) || key.matches("\\d+l")) {
			System.out.println("Refused -Dpref." + key + ": a licence, signing or lite-limit check keeps it. Not set.");
			return;
		}
		if (value.startsWith("int:")) {
			PrefsStore.putInteger(key, Integer.parseInt(value.substring(4)));
		} else if (value.startsWith("long:")) {
			PrefsStore.putLong(key, Long.parseLong(value.substring(5)));
		} else if (value.startsWith("bool:")) {
			PrefsStore.putBoolean(key, Boolean.parseBoolean(value.substring(5)));
		} else {
			PrefsStore.putString(key, value);
		}
	}

	private static boolean isClass(String name) {
		try {
			Class.forName(name);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** Hands an intent to the activity or service that answers it, else broadcasts it. */
	@SuppressWarnings("unchecked")
	private void deliver(Intent intent) throws Exception {
		PackageManager pm = app.getPackageManager();
		ComponentName component = intent.getComponent();
		Class<?> target = null;
		if (component != null) {
			target = Class.forName(component.getClassName());
		} else {
			ResolveInfo activity = pm.resolveActivity(intent, 0);
			ResolveInfo service = pm.resolveService(intent, 0);
			if (activity != null && activity.activityInfo.packageName.equals(app.getPackageName())) {
				target = Class.forName(activity.activityInfo.name);
			} else if (service != null && service.serviceInfo.packageName.equals(app.getPackageName())) {
				target = Class.forName(service.serviceInfo.name);
			}
		}
		if (target != null && Activity.class.isAssignableFrom(target)) {
			System.out.println("Starting activity " + target.getName() + " for " + intent);
			shownActivity = Robolectric.buildActivity((Class<Activity>) target, intent).setup().get();
		} else if (target != null && Service.class.isAssignableFrom(target)) {
			System.out.println("Starting service " + target.getName() + " for " + intent);
			shownService = Robolectric.buildService((Class<Service>) target, intent).create().startCommand(0, 1).get();
		} else if (target == null && (intent.getAction() == null || intent.getAction().startsWith("android.intent.action.MAIN"))) {
			System.out.println("Nothing answers " + intent);
		} else {
			System.out.println("Broadcasting " + intent + " to " + shadowOf(app).getReceiversForIntent(intent).size() + " receiver(s)");
			if ("com.torlevex.ucs.action.INCOMING".equals(intent.getAction())) {
				// Its callers send it while a call rings: the phone rings for the number it shows.
				shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, PrefsStore.getString("current_number", null));
			}
			String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			if (number != null) {
				// A dialled number goes out as the phone sends it: an ordered broadcast whose result is the number.
				app.sendOrderedBroadcast(intent, null, null, null, Activity.RESULT_OK, number, null);
			} else {
				app.sendBroadcast(intent);
			}
		}
	}

	/** Prints the texts a view tree shows and saves its picture. */
	private void show(String title, View root, String name) throws Exception {
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, root.getMeasuredWidth(), Math.max(1, root.getMeasuredHeight()));
		}
		System.out.println("Screen: " + title);
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println("  " + text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	/** An SMS-DELIVER PDU from a number with a text in the GSM 7-bit alphabet, as the network sends it. */
	public static byte[] smsPdu(String from, String body) throws Exception {
		java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		String digits = from.replaceAll("[^0-9]", "");
		pdu.write(digits.length());
		pdu.write(from.startsWith("+") ? 0x91 : 0x81);
		for (int i = 0; i < digits.length(); i += 2) {
			int low = digits.charAt(i) - '0';
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0f;
			pdu.write((high << 4) | low);
		}
		pdu.write(0x00);
		pdu.write(0x00);
		java.util.Calendar now = java.util.Calendar.getInstance();
		int[] stamp = {now.get(java.util.Calendar.YEAR) % 100, now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH), now.get(java.util.Calendar.HOUR_OF_DAY), now.get(java.util.Calendar.MINUTE), now.get(java.util.Calendar.SECOND), 0};
		for (int part : stamp) {
			pdu.write(((part % 10) << 4) | (part / 10));
		}
		pdu.write(GsmAlphabet.stringToGsm7BitPacked(body));
		return pdu.toByteArray();
	}
}
