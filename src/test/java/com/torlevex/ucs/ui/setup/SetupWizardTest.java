/*
 * Walks the setup wizard's nine pages forward and back, then checks that each page writes the
 * preference keys the call screen and settings screens read, including the summaries, dialogs and
 * activities each choice brings up. The checks go through the helpers shared with the settings
 * screens' tests. Each started activity is read back from the application's queue of started
 * intents, so each check must take its intent before the next tap queues another.
 */
package com.torlevex.ucs.ui.setup;

import static com.torlevex.ucs.preferences.SettingsScreensTest.choose;
import static com.torlevex.ucs.preferences.SettingsScreensTest.click;
import static com.torlevex.ucs.preferences.SettingsScreensTest.dialog;
import static com.torlevex.ucs.preferences.SettingsScreensTest.find;
import static com.torlevex.ucs.preferences.SettingsScreensTest.idle;
import static com.torlevex.ucs.preferences.SettingsScreensTest.installTheme;
import static com.torlevex.ucs.preferences.SettingsScreensTest.ok;
import static com.torlevex.ucs.preferences.SettingsScreensTest.open;
import static com.torlevex.ucs.preferences.SettingsScreensTest.pick;
import static com.torlevex.ucs.preferences.SettingsScreensTest.pickColor;
import static com.torlevex.ucs.preferences.SettingsScreensTest.start;
import static com.torlevex.ucs.preferences.SettingsScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.torlevex.ucs.R;
import com.torlevex.ucs.preferences.SmsRejectSettings;
import com.torlevex.ucs.ui.activities.DisplayContactsList;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The setup wizard: the walk through its pages, and what each page stores for the app. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
	/**
	 * The wizard's order of pages by the suffix of their action: page 11 comes between 1 and 2, so
	 * a forward walk taps next eight times and ends on page 8.
	 */
	private static final String[] PAGES = {"1", "11", "2", "3", "4", "5", "6", "7", "8"};
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Taps a page button and returns the page it starts, after checking the page left is finishing. */
	private Activity go(Activity page, int button, String expected) throws Exception {
		page.findViewById(button).performClick();
		assertTrue(page.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals("com.torlevex.ucs.setupwizardp" + expected, next.getAction());
		return start(next);
	}

	@Test
	public void walkFromWelcomeToFinishAndBackThenOpenContacts() throws Exception {
		Activity page = open("com.torlevex.ucs.setupwizardp1", "0");
		for (int i = 1; i < PAGES.length; i++) page = go(page, R.id.button_next, PAGES[i]);
		// Starts at index 7 because the forward walk ended on page 8; eight taps on previous lead
		// back to page 1.
		for (int i = PAGES.length - 2; i >= 0; i--) page = go(page, R.id.button_previous, PAGES[i]);
		assertTrue(page instanceof SetupWP1);

		// A fresh page 8 is opened so the contacts button is tested apart from the walk above.
		SetupWP8 last = open("com.torlevex.ucs.setupwizardp8", null);
		last.findViewById(R.id.button_c_manager).performClick();
		Intent contacts = shadowOf(app).getNextStartedActivity();
		assertEquals(DisplayContactsList.class.getName(), contacts.getComponent().getClassName());
		assertEquals(0, contacts.getIntExtra("variant", -1));
		assertTrue(last.isFinishing());
		SetupWP8 done = open("com.torlevex.ucs.setupwizardp8", null);
		done.findViewById(R.id.button_next).performClick();
		assertTrue(done.isFinishing());
		// The contacts intent was already taken, so null here shows that next on the last page
		// only closes the wizard.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void swipeToSmsAsksForTheTextTheCallScreenSends() throws Exception {
		SetupWP4 page = open("com.torlevex.ucs.setupwizardp4", null);
		// Option 4 both stores the choice and opens a dialog asking for the text to send.
		choose(page, "swipe_up_pref_l", 4);
		assertEquals("4", prefs.getString("swipe_up_pref_l", null));
		find(dialog().getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText("Driving");
		ok();
		assertEquals("Driving", prefs.getString("default_oneshot_sms_text", null));
		SmsRejectSettings settings = open("com.torlevex.ucs.smsrejectsettings", null);
		// The SMS reject settings screen reads the same key, so the text typed in the wizard
		// appears there as the summary.
		assertEquals("Driving", settings.findPreference("default_oneshot_sms_text").getSummary().toString());
	}

	@Test
	public void styleAndThemePagesStoreWhatTheCallScreenReads() throws Exception {
		SetupWP2 style = open("com.torlevex.ucs.setupwizardp2", null);
		style.findViewById(R.id.preview).performClick();
		// Lets the main looper run what the tap posted before the choice is made.
		idle();
		pick(1);
		assertEquals("1", prefs.getString("button_type", null));

		SetupWP3 theme = open("com.torlevex.ucs.setupwizardp3", null);
		click(theme, "choose_theme_pref");
		// Confirming with no pick keeps the default theme, stored both by name and by package.
		ok();
		assertEquals("DEFAULT", prefs.getString("ucs_current_theme", null));
		assertEquals("com.ucs.theme.DEFAULT", prefs.getString("ucs_current_theme_package", null));
		pickColor(theme, "name_color", 255, 1, 2, 3);
		// Alpha 255 and red, green, blue 1, 2, 3 pack as 0xFF << 24 | 0x01 << 16 | 0x02 << 8 |
		// 0x03, which is 0xFF010203.
		assertEquals(0xFF010203, prefs.getInt("name_color", 0));
		theme.findViewById(R.id.btn_find_themes).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=com.ucs.theme", store.getDataString());
	}

	@Test
	public void theThemePageOffersAnInstalledThemeAppAndShowsThePickedColour() throws Exception {
		installTheme("com.ucs.theme.blue");
		SetupWP3 theme = open("com.torlevex.ucs.setupwizardp3", null);
		click(theme, "choose_theme_pref");
		// With one theme app installed, index 1 picks it over the default.
		pick(1);
		ok();
		assertEquals("com.ucs.theme.blue", prefs.getString("ucs_current_theme_package", null));
		pickColor(theme, "name_color", 255, 1, 2, 3);
		assertEquals("#FF010203", theme.findPreference("name_color").getSummary());
		// From here, starting an activity that no installed app can handle fails; no store is
		// installed, and the page must still stay open.
		shadowOf(app).checkActivities(true);
		theme.findViewById(R.id.btn_find_themes).performClick();
		assertFalse(theme.isFinishing());
	}

	@Test
	public void otherPagesStoreUnderTheSettingsScreensKeys() throws Exception {
		SetupWP11 missed = open("com.torlevex.ucs.setupwizardp11", null);
		choose(missed, "missed_call_swipe_down_pref_l", 4);
		assertEquals("4", prefs.getString("missed_call_swipe_down_pref_l", null));
		assertEquals("Call back", missed.findPreference("missed_call_swipe_down_pref_l").getSummary());

		SetupWP5 sensors = open("com.torlevex.ucs.setupwizardp5", null);
		click(sensors, "turn_to_mute_pref");
		assertTrue(prefs.getBoolean("turn_to_mute_pref", false));

		SetupWP6 blocker = open("com.torlevex.ucs.setupwizardp6", null);
		click(blocker, "unknown_callers_pref");
		assertTrue(prefs.getBoolean("unknown_callers_pref", false));
		type(blocker, "block_prefix_2", "+44");
		assertEquals("+44", prefs.getString("block_prefix_2", null));
		assertEquals("+44", blocker.findPreference("block_prefix_2").getSummary().toString());

		SetupWP7 root = open("com.torlevex.ucs.setupwizardp7", null);
		click(root, "workaround_stock_answer");
		assertTrue(prefs.getBoolean("workaround_stock_answer", false));
		// The default of true means the stock-answer workaround must actively write this key as
		// false, not just leave it unset.
		assertFalse(prefs.getBoolean("KeepCallscreenOnIncomingWorkaround", true));
	}
}
