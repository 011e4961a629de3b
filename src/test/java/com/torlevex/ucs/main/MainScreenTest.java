/*
 * Robolectric tests that follow the launch path from UcsTHandler into Revolution. They then check
 * the four-tab pager and its page transitions, the wizard, changelog and rate prompts, and the
 * intents or dialogs each tile produces. Flags written through PrefsStore before a launch decide
 * which prompt Revolution shows. Every launch drains the main looper before returning, so dialogs
 * and posted work exist when a test looks for them. The licensed flag is set through a static call
 * on UcsApplication, so it is cleared after every test to keep the others unlicensed.
 */
package com.torlevex.ucs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.core.UcsApplication;
import com.torlevex.ucs.core.UcsCHandler;
import com.torlevex.ucs.core.UcsTHandler;
import com.torlevex.ucs.ui.fragments.JazzyViewPager;
import com.torlevex.ucs.ui.fragments.PageTransition;
import com.torlevex.ucs.ui.fragments.Revolution;
import com.torlevex.ucs.ui.fragments.WarningDialogFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launcher's way to the main screen, its first-launch, changelog and rate prompts, and what
 * the tiles of its four tabs start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Each started activity is queued on this application's shadow, and getNextStartedActivity
	 * removes one per call, oldest first, returning null once the queue is empty.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Undoes the setLicensed(true) in the licensed-user test, so a later test does not see the
	 * licensed title, a missing upgrade tile or mode "3" intents.
	 */
	@After
	public void unlicense() {
		UcsApplication.setLicensed(false);
	}

	/** Launches UcsTHandler as the launcher does and opens the screen it starts. */
	private Revolution launch() {
		// setup() takes UcsTHandler through create, start and resume; it is expected to start the
		// next screen rather than show one, so its own instance is not kept.
		Robolectric.buildActivity(UcsTHandler.class).setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		// Resolving through the package manager checks that the manifest maps the intent to
		// Revolution, whether the intent names a class or only an action.
		assertEquals(Revolution.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		Revolution main = Robolectric.buildActivity(Revolution.class, next).setup().get();
		// Drains work that Revolution posted while starting, so a changelog or rate dialog is
		// already the latest AlertDialog when the caller asks.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** A later launch: the wizard has run and this version's changelog was seen. */
	private Revolution launchAgain() {
		// With did_run_sw true, no wizard is started. The false value is stored under the key
		// named by the version string resource, not under a fixed name.
		PrefsStore.putBoolean("did_run_sw", true);
		PrefsStore.putBoolean(app.getString(R.string.ucs_current_version), false);
		return launch();
	}

	/**
	 * The result is null when the view started no activity, which the plugin and find-themes tests
	 * rely on; the idle lets a handler posted by the click run first.
	 */
	private Intent click(Revolution main, int id) {
		main.findViewById(id).performClick();
		idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private static ViewGroup tabs(Revolution main) {
		// The first child of the titles strip holds one TextView per tab, in page order, so child
		// i is the tab for page i.
		return (ViewGroup) ((ViewGroup) main.findViewById(R.id.titles)).getChildAt(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the clock run until the pager's scroll has come to rest, as the screen's frames would. */
	private static void settle(JazzyViewPager pager) {
		// One second of fake time lets the scroller reach its end. The first computeScroll applies
		// the final position; the second sees the scroller finished and completes the scroll,
		// which lets page transforms be cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
	}

	private static void showPage(Revolution main, int page) {
		((JazzyViewPager) main.findViewById(R.id.pager)).setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether any page of the pager is turned, scaled, shifted or faded. */
	private static boolean anyPageMoved(JazzyViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			// Each property is compared with its resting value (rotation 0, scale 1, translationX
			// 0, alpha 1); translationY is not checked.
			if (p.getRotation() != 0 || p.getRotationX() != 0 || p.getRotationY() != 0 || p.getScaleX() != 1
					|| p.getScaleY() != 1 || p.getTranslationX() != 0 || p.getAlpha() != 1) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void launcherOpensFourTabsThatTapAndSwipeWithTheStoredTransition() {
		// Storing the CubeIn ordinal before launch makes Revolution read the transition from
		// PrefsStore, so the test does not set it on the pager directly.
		PrefsStore.putInteger("ucs_anim_mode", PageTransition.CubeIn.ordinal());
		Revolution main = launchAgain();
		ViewGroup tabs = tabs(main);
		String[] titles = { "SETTINGS", "THEMES", "FACEBOOK", "PLUGINS" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		// The contacts tile belongs to the Settings page, so its being shown proves the pager
		// opens on page 0.
		assertTrue(main.findViewById(R.id.settingsfragment_contacts).isShown());

		JazzyViewPager pager = (JazzyViewPager) main.findViewById(R.id.pager);
		tabs.getChildAt(2).performClick();
		settle(pager);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(2).isSelected());

		pager.beginFakeDrag();
		// A negative drag moves content left, toward the next page. Two drags of a third each move
		// two thirds of a page (with a width of 480, −160 twice is −320), past halfway, so the
		// release settles on page 3.
		pager.fakeDragBy(-pager.getWidth() / 3f);
		// The check comes mid-drag, while CubeIn is still applying its transforms between pages 2
		// and 3.
		assertTrue(anyPageMoved(pager));
		pager.fakeDragBy(-pager.getWidth() / 3f);
		pager.endFakeDrag();
		settle(pager);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(3).isSelected());
		// After the scroll completes, every page is back at its resting values.
		assertFalse(anyPageMoved(pager));
	}

	@Test
	public void everyTransitionButStandardMovesThePagesWhileSwiping() {
		JazzyViewPager pager = (JazzyViewPager) launchAgain().findViewById(R.id.pager);
		for (PageTransition effect : PageTransition.values()) {
			// The effect is set directly on the pager, so the preference read at launch plays no
			// part here.
			pager.setTransitionEffect(effect);
			pager.beginFakeDrag();
			pager.fakeDragBy(-pager.getWidth() / 3f);
			// The effect's name is the failure message, so a failing transition is named; Standard
			// is the one case expected to leave every page untouched.
			assertEquals(effect.name(), effect != PageTransition.Standard, anyPageMoved(pager));
			// Dragging back by the same third returns to the start page before ending, so each
			// effect begins from the same position.
			pager.fakeDragBy(pager.getWidth() / 3f);
			pager.endFakeDrag();
		}
	}

	@Test
	public void firstLaunchStartsTheWizardAndLaterOnesShowTheChangelogOncePerVersion() {
		// Fresh preferences make this a first launch: the wizard's action is started and
		// did_run_sw is stored, but no changelog appears.
		Revolution main = launch();
		assertEquals("com.torlevex.ucs.setupwizardp1", shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(PrefsStore.getBoolean("did_run_sw", false));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The second launch finds did_run_sw set by the first but no stored changelog flag, so the
		// changelog shows with the version in its title.
		launch();
		AlertDialog changelog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("What's new - 1.0", shadowOf(changelog).getTitle().toString());
		assertEquals(app.getString(R.string.changelog), shadowOf(changelog).getMessage().toString());

		// reset() forgets the latest dialog, so the null that follows proves the third launch
		// showed nothing new.
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theRateDialogComesAfterTenCountedLaunchesAndItsButtonsAreRemembered() {
		// Each launch adds one to ncalls; after ten launches it is 10 and still no dialog has
		// appeared.
		for (int i = 1; i <= 10; i++) {
			launchAgain();
			assertEquals(i, PrefsStore.getInteger("ncalls", 0).intValue());
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The eleventh launch finds ncalls at 10 and shows the rate dialog instead of counting.
		launchAgain();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.rate_dialog_title), shadowOf(rate).getTitle().toString());
		// The neutral button sets ncalls back to 0 and stores didShowRateDialog.
		rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(0, PrefsStore.getInteger("ncalls", -1).intValue());
		assertTrue(PrefsStore.getBoolean("didShowRateDialog", false));

		// Setting the counter to 10 again brings the dialog back, even though didShowRateDialog is
		// already true.
		PrefsStore.putInteger("ncalls", 10);
		launchAgain();
		// The positive button starts the store page for the app and stores didrate.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.torlevex.ucs", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(PrefsStore.getBoolean("didrate", false));

		ShadowAlertDialog.reset();
		// Once didrate is set, no dialog appears and the counter is no longer changed, so it stays
		// at 10.
		launchAgain();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(10, PrefsStore.getInteger("ncalls", 0).intValue());
	}

	@Test
	public void settingsTilesStartTheirScreensAndShowTheirDialogs() {
		Revolution main = launchAgain();
		assertEquals("UCS Lite   -   1.0", ((TextView) main.findViewById(R.id.settingsfragment_label)).getText().toString());
		// tiles and actions are parallel arrays: tile i must start the action at index i, with the
		// package prefix added at the comparison.
		int[] tiles = { R.id.settingsfragment_generalcallprefs, R.id.settingsfragment_smsprefs,
				R.id.settingsfragment_blockerprefs, R.id.settingsfragment_privacyprefs, R.id.settingsfragment_profileprefs,
				R.id.settingsfragment_sensorprefs, R.id.settingsfragment_workaroundprefs, R.id.settingsfragment_syncprefs,
				R.id.settingsfragment_backuprestoreprefs, R.id.settingsfragment_wizardprefs };
		String[] actions = { "generalcallsettings", "smsprefs", "callblocker", "privacyprefs", "profilesettings",
				"sensors", "rootprefs", "phonesyncer", "backup", "setupwizardp1" };
		for (int i = 0; i < tiles.length; i++) {
			Intent started = click(main, tiles[i]);
			assertEquals("com.torlevex.ucs." + actions[i], started.getAction());
			// A null here would mean the action has no activity in the manifest.
			assertNotNull(app.getPackageManager().resolveActivity(started, 0));
		}
		// The contacts tile uses an explicit component, not an action, so its class name is
		// compared.
		assertEquals("com.torlevex.ucs.ui.activities.DisplayContactsList",
				click(main, R.id.settingsfragment_contacts).getComponent().getClassName());

		// The tips and privacy tiles show AlertDialogs instead of starting activities, so the
		// check is on the latest dialog's message.
		click(main, R.id.settingsfragment_tipsprefs);
		assertEquals(app.getString(R.string.tips), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(main, R.id.settingsfragment_privacypolicy);
		assertEquals(app.getString(R.string.privacy_policy), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Each rate tile starts a store intent and stores its own flag: didrate for the app,
		// didrateLicense for the license.
		assertEquals("market://details?id=com.torlevex.ucs", click(main, R.id.settingsfragment_ratelite).getDataString());
		assertTrue(PrefsStore.getBoolean("didrate", false));
		assertEquals("market://details?id=com.torlevex.ucshdlicense", click(main, R.id.settingsfragment_ratelicense).getDataString());
		assertTrue(PrefsStore.getBoolean("didrateLicense", false));
		// The upgrade tile opens the same store page as the license rating and also finishes the
		// main screen.
		assertEquals("market://details?id=com.torlevex.ucshdlicense", click(main, R.id.settingsfragment_upgrade).getDataString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void theRateLiteTileShowsOnlyOnceTheRateDialogWasAnsweredWithoutRating() {
		// With neither flag stored, the tile is gone; it appears after the rate dialog has been
		// shown, and hides again once didrate is stored.
		assertEquals(View.GONE, launchAgain().findViewById(R.id.settingsfragment_ratelite).getVisibility());
		PrefsStore.putBoolean("didShowRateDialog", true);
		assertEquals(View.VISIBLE, launchAgain().findViewById(R.id.settingsfragment_ratelite).getVisibility());
		PrefsStore.putBoolean("didrate", true);
		assertEquals(View.GONE, launchAgain().findViewById(R.id.settingsfragment_ratelite).getVisibility());
	}

	@Test
	public void aLicensedUserSeesTheLicensedTitleAndNoUpgradeTile() {
		PrefsStore.putBoolean("did_run_sw", true);
		UcsApplication.setLicensed(true);
		// Revolution is built straight from its action, skipping UcsTHandler; did_run_sw is stored
		// first so no wizard is started.
		Revolution main = Robolectric.buildActivity(Revolution.class, new Intent("com.torlevex.ucs.revolution")).setup().get();
		assertEquals("UCS Licensed   -   1.0", ((TextView) main.findViewById(R.id.settingsfragment_label)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.settingsfragment_upgrade).getVisibility());
	}

	@Test
	public void theAppThemeTileFlipsWhiteThemeAndRestartsThroughTheLauncherActivity() {
		Revolution main = launchAgain();
		showPage(main, 1);
		// The theme tile toggles whitetheme from false to true, starts UcsTHandler by class and
		// finishes the current screen.
		Intent restart = click(main, R.id.settingsfragment_appthemesprefs);
		assertTrue(PrefsStore.getBoolean("whitetheme", false));
		assertEquals(UcsTHandler.class.getName(), restart.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// A fresh launch reads whitetheme and applies AppThemeWhite.
		assertEquals(R.style.AppThemeWhite, shadowOf(launch()).callGetThemeResId().intValue());

		// The finishing instance is still created, so its remaining Themes tiles can be tapped;
		// each compares its store search or action.
		assertEquals("market://search?q=com.ucs.theme", click(main, R.id.themesfragment_download).getDataString());
		assertEquals("com.torlevex.ucs.superthememanager", click(main, R.id.themesfragment_callscreen).getAction());
		assertEquals("com.torlevex.ucs.smsthememanager", click(main, R.id.themesfragment_smsscreen).getAction());
		assertEquals("com.torlevex.ucs.mci", click(main, R.id.themesfragment_callscreeninterface).getAction());
		assertEquals("com.torlevex.ucs.defaults", click(main, R.id.themesfragment_defaults).getAction());
	}

	@Test
	public void findThemesWithNoStoreAppKeepsTheMainScreen() {
		Revolution main = launchAgain();
		showPage(main, 1);
		// With activity checking on, starting an intent that no activity resolves throws. The
		// find-themes tile must handle that, since no store app is installed, so nothing is
		// started and the screen is not finished.
		shadowOf(app).checkActivities(true);
		assertNull(click(main, R.id.themesfragment_download));
		assertFalse(main.isFinishing());
	}

	@Test
	public void unlicensedEveryPluginShowsTheLicensedOnlyWarning() {
		Revolution main = launchAgain();
		showPage(main, 3);
		int[] plugins = { R.id.pluginsfragment_findme, R.id.pluginsfragment_stockpics, R.id.pluginsfragment_uhc,
				R.id.pluginsfragment_themepreviewer, R.id.pluginsfragment_animmode };
		for (int id : plugins) {
			// Unlicensed, no plugin tile starts an activity. Each shows a WarningDialogFragment
			// tagged "dialog" whose AlertDialog carries the licensed-only title.
			assertNull(click(main, id));
			WarningDialogFragment warning = (WarningDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
			assertEquals(app.getString(R.string.warning_licensed_only_title),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			// Dismissing and idling removes the fragment, so the next tile's lookup finds its own
			// dialog rather than this one.
			warning.dismiss();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theSecondEntryOpensTheContactsList() {
		// UcsCHandler is the second entry point: it starts the contacts list by class, finishes
		// itself and leaves the licensed flag false.
		UcsCHandler entry = Robolectric.buildActivity(UcsCHandler.class).setup().get();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals("com.torlevex.ucs.ui.activities.DisplayContactsList", next.getComponent().getClassName());
		assertTrue(entry.isFinishing());
		assertFalse(UcsApplication.isLicensed());
	}
}
