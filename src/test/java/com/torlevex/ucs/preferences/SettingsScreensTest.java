/*
 * Robolectric tests for the preference screens that the Settings and Themes tiles open. Each
 * screen is reached by its action, with an optional "mode" extra. The static helpers work as a
 * chain: open resolves and builds the activity, click finds a preference's row and taps it, and
 * dialog, ok, pick, choose, type and pickColor answer the dialog that row shows. Results are read
 * back from the default SharedPreferences. Widget refreshes are checked through the services
 * started for UpdateWidget and their "button" extra. The licensed flag is cleared after each test.
 */
package com.torlevex.ucs.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.UcsApplication;
import com.torlevex.ucs.ui.UpdateWidget;
import com.torlevex.ucs.ui.activities.AnimMode;
import com.torlevex.ucs.ui.activities.StockPics;
import com.torlevex.ucs.ui.fragments.JazzyViewPager;
import com.torlevex.ucs.ui.fragments.PageTransition;
import com.torlevex.ucs.ui.fragments.Revolution;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings screens behind the Settings and Themes tabs: each opens by its action and stores what the app reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void tearDown() {
		UcsApplication.setLicensed(false);
	}

	/** Starts the activity the manifest names for the action, as the tiles do. */
	public static <T extends Activity> T open(String action, String mode) throws Exception {
		Intent intent = new Intent(action);
		// With a null mode the extra is left out entirely, rather than stored as null.
		if (mode != null) intent.putExtra("mode", mode);
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		// If no activity matches the action, resolveActivity gives null and the test fails with a
		// NullPointerException.
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// The cast is unchecked, so a caller that asks for the wrong type fails only when the
		// result is first used as that type.
		return Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Installs a theme app whose label is a string resource, as theme apps have it. */
	public static void installTheme(String packageName) {
		PackageInfo theme = new PackageInfo();
		theme.packageName = packageName;
		theme.applicationInfo = new ApplicationInfo();
		theme.applicationInfo.packageName = packageName;
		// Setting labelRes rather than a plain label means the chooser must load the label through
		// the package's resources.
		theme.applicationInfo.labelRes = R.string.app_name;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(theme);
	}

	/** Taps the preference's row. */
	public static void click(PreferenceActivity a, String key) {
		PreferenceScreen screen = a.getPreferenceScreen();
		// The root adapter flattens the screen, categories included, so the position passed to
		// onItemClick is that row's index in the list.
		ListAdapter rows = screen.getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows are matched by identity with the preference found by key. A key that is missing
			// or not on the root screen reaches fail().
			if (rows.getItem(i) == a.findPreference(key)) {
				screen.onItemClick(null, null, i, 0);
				idle();
				return;
			}
		}
		fail("no row " + key);
	}

	public static AlertDialog dialog() {
		// The cast assumes the latest dialog is an AlertDialog, which holds for every preference
		// these tests tap.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	public static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks entry {@code index} of the list dialog shown. */
	public static void pick(int index) {
		ListView list = dialog().getListView();
		// getChildAt needs the row to be laid out; the index is also passed as the row id.
		list.performItemClick(list.getChildAt(index), index, index);
		idle();
	}

	/** Picks entry {@code index} of a list preference. */
	public static void choose(PreferenceActivity a, String key, int index) {
		click(a, key);
		pick(index);
	}

	public static void type(PreferenceActivity a, String key, String text) {
		click(a, key);
		((EditTextPreference) a.findPreference(key)).getEditText().setText(text);
		ok();
	}

	public static void pickColor(PreferenceActivity a, String key, int... argb) {
		click(a, key);
		// The first four SeekBars in tree order are set as alpha, red, green and blue; for
		// example, 128, 0, 0, 255 gives 0x800000FF.
		List<SeekBar> bars = find(dialog().getWindow().getDecorView(), SeekBar.class, new ArrayList<SeekBar>());
		for (int i = 0; i < 4; i++) bars.get(i).setProgress(argb[i]);
		ok();
	}

	/** The views of a type in a view tree. */
	@SuppressWarnings("unchecked")
	public static <T extends View> List<T> find(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v)) found.add((T) v);
		// The walk is depth-first and visits a parent before its children, so views are found in
		// layout order.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, found);
		return found;
	}

	private Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	private int nextWidgetButton() {
		Intent service;
		// The loop drains every started service, discarding those not for UpdateWidget. It returns
		// 0 when none is found, which no assertion here expects.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			if (service.getComponent().getClassName().equals(UpdateWidget.class.getName())) return service.getIntExtra("button", 0);
		}
		return 0;
	}

	@Test
	public void settingsTabSendsLicensedStateAsScreensReadIt() throws Exception {
		for (boolean licensed : new boolean[] {false, true}) {
			UcsApplication.setLicensed(licensed);
			Revolution main = Robolectric.buildActivity(Revolution.class).setup().get();
			idle();
			// The loop empties the queue of activities started at launch, so the next one taken is
			// the tile's.
			while (nextActivity() != null) { }
			main.findViewById(R.id.settingsfragment_generalcallprefs).performClick();
			Intent intent = nextActivity();
			// An unlicensed screen sends mode "0" and a licensed one sends "3", which
			// GeneralCallSettings turns into isModeThree.
			assertEquals(licensed ? "3" : "0", intent.getStringExtra("mode"));
			GeneralCallSettings settings = Robolectric.buildActivity(GeneralCallSettings.class, intent).setup().get();
			assertEquals(licensed, settings.isModeThree);
		}
	}

	@Test
	public void generalCallSettingsOpensSubScreensAndRefreshesWidget() throws Exception {
		GeneralCallSettings a = open("com.torlevex.ucs.generalcallsettings", "3");
		click(a, "callscreen_pref");
		Intent intent = nextActivity();
		assertEquals("com.torlevex.ucs.callscreenpreferences", intent.getAction());
		assertEquals("3", intent.getStringExtra("mode"));
		click(a, "swipe_prefs");
		assertEquals("com.torlevex.ucs.sensors", nextActivity().getAction());
		click(a, "ActivateUCS");
		// The switch starts true, so one tap stores false, and the widget is refreshed with button
		// 1.
		assertFalse(prefs.getBoolean("ActivateUCS", true));
		assertEquals(1, nextWidgetButton());
	}

	@Test
	public void callScreenDelaysAreStoredInStepsOf500ms() throws Exception {
		CallScreenPrefs a = open("com.torlevex.ucs.callscreenpreferences", "0");
		// Entry index times 500 is stored in milliseconds: 3 gives 1500 and 8 gives 4000.
		choose(a, "delay_incall_pref", 3);
		assertEquals(1500L, prefs.getLong("delay_incall", 0));
		choose(a, "delay_outcall_pref", 8);
		assertEquals(4000L, prefs.getLong("delay_outcall", 0));
		// With the stock-answer workaround on, keeping the call screen is turned off again.
		prefs.edit().putBoolean("workaround_stock_answer", true).commit();
		click(a, "KeepCallscreenOnIncoming");
		click(a, "KeepCallscreenOnIncoming");
		// Two taps would normally bring the switch back to its start; it still ends false while
		// the workaround flag is on.
		assertFalse(prefs.getBoolean("KeepCallscreenOnIncoming", true));
	}

	@Test
	public void missedCallSwipeIsStoredAndViewerOpens() throws Exception {
		MissedCallPrefs a = open("com.torlevex.ucs.missedcallprefs", null);
		choose(a, "missed_call_swipe_up_pref_l", 3);
		// Entry 3 is stored as the string "3", and its summary shows the entry's label.
		assertEquals("3", prefs.getString("missed_call_swipe_up_pref_l", null));
		assertEquals("Dismiss", a.findPreference("missed_call_swipe_up_pref_l").getSummary());
		click(a, "missed_call_viewer");
		Intent intent = nextActivity();
		assertEquals("com.torlevex.ucs.ultimatemissedcallactivity", intent.getAction());
		// The viewer is started with browser_mode true.
		assertTrue(intent.getBooleanExtra("browser_mode", false));
	}

	@Test
	public void sensorsAndSwipesShareOneScreen() throws Exception {
		SensorPrefs a = open("com.torlevex.ucs.sensors", "0");
		click(a, "sensors_enable_pref");
		assertTrue(prefs.getBoolean("sensors_enable_pref", false));
		// Entry 4 is stored as "4", with its label as the summary.
		choose(a, "swipe_left_pref_l", 4);
		assertEquals("4", prefs.getString("swipe_left_pref_l", null));
		assertEquals("Send SMS and reject", a.findPreference("swipe_left_pref_l").getSummary());
	}

	@Test
	public void smsReplyTextIsStoredUnderTheKeyTheCallScreenSends() throws Exception {
		SmsRejectSettings a = open("com.torlevex.ucs.smsrejectsettings", null);
		type(a, "default_oneshot_sms_text", "In a meeting");
		assertEquals("In a meeting", prefs.getString("default_oneshot_sms_text", null));
		// The summary shows the stored reply text.
		assertEquals("In a meeting", a.findPreference("default_oneshot_sms_text").getSummary().toString());
	}

	@Test
	public void smsPopupSwitchRefreshesWidget() throws Exception {
		SmsPrefs a = open("com.torlevex.ucs.smsprefs", "0");
		click(a, "ActivateUCSsms");
		assertFalse(prefs.getBoolean("ActivateUCSsms", true));
		// The SMS switch refreshes the widget with button 3.
		assertEquals(3, nextWidgetButton());
		choose(a, "sms_swipe_down_pref_l", 2);
		assertEquals("Reply", a.findPreference("sms_swipe_down_pref_l").getSummary());
	}

	@Test
	public void privacySwitchRefreshesWidgetAndPreviewOpensCover() throws Exception {
		PrivacyPrefs a = open("com.torlevex.ucs.privacyprefs", "0");
		click(a, "activate_call_privacy_global_pref");
		// The privacy switch refreshes the widget with button 5.
		assertEquals(5, nextWidgetButton());
		click(a, "preview_default_privacy_pref");
		// The preview stores PRIVATEPREVIEW as current_number before starting the privacy cover
		// screen.
		assertEquals("PRIVATEPREVIEW", prefs.getString("current_number", null));
		assertEquals("com.torlevex.ucs.ultimatecallprivacy", nextActivity().getAction());
		click(a, "choose_default_privacy_pref");
		Intent crop = nextActivity();
		// The crop intent carries DEFAULTPRIVATE as cid and mode "1".
		assertEquals("DEFAULTPRIVATE", crop.getStringExtra("cid"));
		assertEquals("1", crop.getStringExtra("mode"));
	}

	@Test
	public void profilePresetsWriteTheirKeys() throws Exception {
		ProfileSettings a = open("com.torlevex.ucs.profilesettings", null);
		click(a, "ucs_profile_HUD");
		// Each preset asks for confirmation; only OK writes its keys.
		ok();
		assertEquals("4", prefs.getString("button_type", null));
		assertEquals("1", prefs.getString("swipe_down_pref_l", null));
		click(a, "ucs_profile_FULLHD");
		ok();
		assertEquals("0", prefs.getString("button_type", null));
		assertTrue(prefs.getBoolean("hide_button_block", false));
		click(a, "ucs_profile_DEFAULT");
		ok();
		assertEquals("3", prefs.getString("button_type", null));
		assertFalse(prefs.getBoolean("hide_button_block", true));
		click(a, "ucs_profile_SMARTINFO");
		ok();
		assertTrue(prefs.getBoolean("smart_info", false));
		assertTrue(prefs.getBoolean("hide_cid_number", false));
		// Cancel leaves the settings as they are.
		click(a, "ucs_profile_HUD");
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("3", prefs.getString("button_type", null));
		// The saved profile comes back on load.
		click(a, "ucs_profile_SAVE");
		prefs.edit().putString("button_type", "1").commit();
		click(a, "ucs_profile_LOAD");
		assertEquals("3", prefs.getString("button_type", null));
	}

	@Test
	public void stockAnswerWorkaroundKeepsTheInverseFlag() throws Exception {
		RootPrefs a = open("com.torlevex.ucs.rootprefs", null);
		click(a, "workaround_stock_answer");
		// The workaround switch goes from off to on, and the keep flag is stored as its inverse on
		// each tap: false, then true.
		assertFalse(prefs.getBoolean("KeepCallscreenOnIncomingWorkaround", true));
		click(a, "workaround_stock_answer");
		assertTrue(prefs.getBoolean("KeepCallscreenOnIncomingWorkaround", false));
	}

	@Test
	public void blockedPrefixesShowInTheirSummaries() throws Exception {
		// The second prefix is stored before the screen opens, so its summary comes from the
		// stored value alone.
		prefs.edit().putString("block_prefix_2", "+4670").commit();
		BlockPrefs a = open("com.torlevex.ucs.callblocker", "0");
		type(a, "block_prefix_1", "0900");
		assertEquals("0900", prefs.getString("block_prefix_1", null));
		assertEquals("0900", a.findPreference("block_prefix_1").getSummary().toString());
		// A stored prefix whose dialog was never opened keeps its summary.
		assertEquals("+4670", a.findPreference("block_prefix_2").getSummary().toString());
		click(a, "activate_blocker_pref");
		assertFalse(prefs.getBoolean("activate_blocker_pref", true));
		// The blocker switch refreshes the widget with button 4.
		assertEquals(4, nextWidgetButton());
		BlockPrefs again = open("com.torlevex.ucs.callblocker", "0");
		// A new instance reads the stored prefix for its summary.
		assertEquals("0900", again.findPreference("block_prefix_1").getSummary());
		// Wizard page 6 edits the same prefixes.
		PreferenceActivity wizard = open("com.torlevex.ucs.setupwizardp6", null);
		type(wizard, "block_prefix_3", "0046");
		// The wizard page reads the same keys, so prefix 2 shows there too.
		assertEquals("+4670", wizard.findPreference("block_prefix_2").getSummary().toString());
	}

	@Test
	public void defaultVideosAreForTheLicensedModeOnly() throws Exception {
		Defaults lite = open("com.torlevex.ucs.defaults", "0");
		click(lite, "video_default_for_known");
		// In mode "0" the tap leaves the value false and shows a dialog; in mode "3" the same tap
		// stores true.
		assertFalse(prefs.getBoolean("video_default_for_known", true));
		assertTrue(dialog().isShowing());
		choose(lite, "videoid_type", 2);
		assertEquals("2", prefs.getString("videoid_type", null));
		click(lite, "choose_default_photo_pref");
		Intent crop = nextActivity();
		// The default photo crop is started with cid DEFAULT and mode "1".
		assertEquals("DEFAULT", crop.getStringExtra("cid"));
		assertEquals("1", crop.getStringExtra("mode"));
		Defaults full = open("com.torlevex.ucs.defaults", "3");
		click(full, "video_default_for_known");
		assertTrue(prefs.getBoolean("video_default_for_known", false));
	}

	@Test
	public void callInterfaceShowsTheOptionsOfTheChosenStyle() throws Exception {
		Mci a = open("com.torlevex.ucs.mci", null);
		choose(a, "button_type", 3);
		assertEquals("3", prefs.getString("button_type", null));
		PreferenceCategory options = (PreferenceCategory) a.findPreference("mci_customize_buttons");
		// Style 3 shows four options, the first of them ring_actions_left.
		assertEquals(4, options.getPreferenceCount());
		assertEquals("ring_actions_left", options.getPreference(0).getKey());
		choose(a, "ring_actions_left", 2);
		assertEquals("2", prefs.getString("ring_actions_left", null));
		// Tapping the preview opens the style list.
		a.findViewById(R.id.preview).performClick();
		idle();
		// The style list shown from the preview has five entries.
		assertEquals(5, dialog().getListView().getCount());
	}

	@Test
	public void callThemeStoresThemeAndAllThreeColours() throws Exception {
		SuperThemeManager a = open("com.torlevex.ucs.superthememanager", "0");
		pickColor(a, "time_color", 255, 255, 0, 0);
		pickColor(a, "name_color", 255, 0, 255, 0);
		pickColor(a, "number_color", 128, 0, 0, 255);
		// Each colour is stored as one ARGB int, and its summary is a hex string with alpha first.
		assertEquals(0xFFFF0000, prefs.getInt("time_color", 0));
		assertEquals(0xFF00FF00, prefs.getInt("name_color", 0));
		assertEquals(0x800000FF, prefs.getInt("number_color", 0));
		assertEquals("#800000FF", a.findPreference("number_color").getSummary());
		// A theme name with no installed package is stored first; the chooser still lists DEFAULT
		// at position 0.
		prefs.edit().putString("ucs_current_theme", "Gone").commit();
		click(a, "choose_theme_pref");
		assertEquals("DEFAULT", dialog().getListView().getAdapter().getItem(0));
		pick(0);
		ok();
		assertEquals("DEFAULT", prefs.getString("ucs_current_theme", null));
		// The package is stored as the theme package prefix plus the name.
		assertEquals("com.ucs.theme.DEFAULT", prefs.getString("ucs_current_theme_package", null));
	}

	@Test
	public void anInstalledThemeAppCanBeChosenForCallsAndSms() throws Exception {
		// The installed theme appears after DEFAULT, at position 1 in both the call and the SMS
		// choosers.
		installTheme("com.ucs.theme.blue");
		click(open("com.torlevex.ucs.superthememanager", "0"), "choose_theme_pref");
		pick(1);
		ok();
		assertEquals("com.ucs.theme.blue", prefs.getString("ucs_current_theme_package", null));
		click(open("com.torlevex.ucs.smsthememanager", null), "choose_sms_theme_pref");
		pick(1);
		ok();
		assertEquals("com.ucs.theme.blue", prefs.getString("ucs_current_theme_package_sms", null));
	}

	@Test
	public void smsThemeIsStoredAndShownInTheSummary() throws Exception {
		SmsThemeManager a = open("com.torlevex.ucs.smsthememanager", null);
		click(a, "choose_sms_theme_pref");
		ok();
		assertEquals("DEFAULT", prefs.getString("ucs_current_theme_sms", null));
		assertTrue(a.findPreference("choose_sms_theme_pref").getSummary().toString().endsWith(": DEFAULT"));
		choose(a, "sms_text_size", 1);
		// Entry 1 is stored as "2", so stored values here are not entry indexes.
		assertEquals("2", prefs.getString("sms_text_size", null));
	}

	@Test
	public void stockPictureSwitchIsStored() throws Exception {
		StockPics a = open("com.torlevex.ucs.stockpics", null);
		click(a, "default_photo_pref");
		// The switch starts true, so one tap stores false.
		assertFalse(prefs.getBoolean("default_photo_pref", true));
	}

	@Test
	public void chosenPageTransitionIsUsedByTheMainScreen() throws Exception {
		AnimMode a = open("com.torlevex.ucs.animmode", null);
		// One row per PageTransition value.
		assertEquals(PageTransition.values().length, a.getListView().getCount());
		// Choosing row 4 sets RESULT_OK and finishes the activity.
		a.getListView().performItemClick(null, 4, 4);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		Revolution main = Robolectric.buildActivity(Revolution.class).setup().get();
		JazzyViewPager pager = (JazzyViewPager) main.findViewById(R.id.pager);
		// A new main screen reads the stored choice; the pager's private effect field is read by
		// reflection, and row 4 gives FlipVertical.
		assertEquals(PageTransition.FlipVertical, ReflectionHelpers.getField(pager, "effect"));
	}
}
