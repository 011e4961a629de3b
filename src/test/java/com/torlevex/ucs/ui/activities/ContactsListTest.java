/*
 * Robolectric tests cover the contact screens: DisplayContactsList and its
 * DisplayContactsDirectFbS and DisplayContactsWithPhoneS variants, DisplayDetailedContact, Cropper
 * and ContactProfileActivity. setUp installs Phone, adds fourteen numbered contacts, keeping their
 * ids by index, and adds one contact with no number. The list helper builds a screen, gives it
 * window focus and drains the main looper, and only then do tests read the side index or rows.
 * Tests touch the side index, type filters, click rows, checkboxes and spinners, and then check
 * three things. These are PrefsStore keys formed from a contact id followed by a suffix, the
 * intents started next, and the latest dialog or toast.
 */
package com.torlevex.ucs.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torlevex.ucs.Phone;
import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.ContactRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The contacts list, a contact's detail, sharing a picture to a contact and the post-call card,
 * on contacts put in the phone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {

	/**
	 * Fourteen names whose first letters run A to N with no repeats, so a list sorted by name has
	 * one section per letter and row i holds NAMES[i].
	 */
	static final String[] NAMES = {"Anna Berg", "Bob Stone", "Cleo Noll", "Dan Ek", "Eva Lind", "Finn Ahl",
			"Gus Berg", "Hanna Dahl", "Ivar Sund", "Jon Alm", "Karin Ek", "Lars Oh", "Mia Ny", "Nils Ros"};
	/**
	 * Contact ids in NAMES order; per-contact prefs are keyed by the id as text plus a suffix, for
	 * example ids[1] + "isBlocked".
	 */
	long[] ids = new long[NAMES.length];

	@Before
	public void setUp() {
		Phone.install();
		// Number i is "070555000" + i, for example 0705550001 for i = 1, which the detail test
		// expects.
		for (int i = 0; i < NAMES.length; i++) ids[i] = Phone.addContact(NAMES[i], "070555000" + i, null);
		// Left out of DisplayContactsList, whose count stays NAMES.length, but listed by the batch
		// and all-contacts screens, where it adds a Z section.
		Phone.addContact("Zed Nonumber", null, null);
	}

	/**
	 * Runs everything posted to the main looper, such as filter results, adapter refreshes and
	 * list scrolls.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * intent may be null for a plain launch.
	 */
	DisplayContactsList list(Intent intent) {
		ActivityController<DisplayContactsList> c = Robolectric.buildActivity(DisplayContactsList.class, intent).setup();
		// Window focus is given by hand; every side-index check here does this before counting or
		// touching letters.
		c.get().onWindowFocusChanged(true);
		idle();
		return c.get();
	}

	@Test
	public void listFiltersAndJumpsBySideIndex() {
		DisplayContactsList screen = list(null);
		ListView listView = screen.findViewById(R.id.list_view);
		assertEquals(NAMES.length, listView.getAdapter().getCount());

		// one letter a section, touched near the bottom of the side index
		assertEquals(NAMES.length, screen.sideIndex.getChildCount());
		// The side index is split into fourteen equal bands, one per letter; 5.5/14 of its height
		// is the middle of the sixth band, F, whose section starts at row 5.
		float y = screen.sideIndex.getHeight() * 5.5f / NAMES.length;
		screen.sideIndex.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		idle();
		assertEquals(5, listView.getFirstVisiblePosition());

		((EditText) screen.findViewById(R.id.myFilter)).setText("berg");
		idle();
		// The filter matches case-insensitively inside the name, so "berg" keeps two contacts.
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals("Gus Berg", ((TextView) listView.getAdapter().getView(1, null, listView).findViewById(R.id.cname)).getText());
		// While a filter is typed the side index is hidden, and its static enabled flag stays off
		// for later tests.
		assertEquals(android.view.View.INVISIBLE, screen.sideIndex.getVisibility());
	}

	/** A contact with an empty name opens no section; the others keep theirs. */
	@Test
	public void anEmptyNameLeavesTheSideIndexUp() {
		// A named contact with an empty name, added on top of the setUp contacts.
		Phone.addContact("", "0705559999", null);
		// a filter typed in an earlier test may have left the index off
		DisplayContactsList.sideIndexEnabled = true;
		DisplayContactsDirectFbS.sideIndexEnabled = true;
		// The empty name adds a row but no letter, so the main list still has fourteen sections.
		assertEquals(NAMES.length, list(null).sideIndex.getChildCount());
		ActivityController<DisplayContactsDirectFbS> batch = Robolectric.buildActivity(DisplayContactsDirectFbS.class).setup();
		batch.get().onWindowFocusChanged(true);
		// One more letter than the main list, from the number-less contact that this screen lists.
		assertEquals(NAMES.length + 1, batch.get().sideIndex.getChildCount());
		DisplayContactsWithPhoneS all = Robolectric.buildActivity(DisplayContactsWithPhoneS.class).setup().get();
		all.onWindowFocusChanged(true);
		assertEquals(NAMES.length + 1, all.sideIndex.getChildCount());
	}

	/** With more sections than fit, a touch on a letter drawn selects that letter's section. */
	@Test
	public void thinnedSideIndexLettersJumpToTheirOwnSections() {
		// Adds 32 contacts, one per character in this range, each starting with a different
		// character, so the side index has too many letters to show them all.
		for (char c = '\u0410'; c <= '\u042f'; c++) Phone.addContact(c + "x", "0706660" + (int) c, null);
		DisplayContactsList.sideIndexEnabled = true;
		DisplayContactsList screen = list(null);
		ListView listView = screen.findViewById(R.id.list_view);
		// The touch goes to the centre of a label actually drawn, not to a share of the index
		// height.
		int middle = screen.sideIndex.getChildCount() / 2;
		TextView label = (TextView) screen.sideIndex.getChildAt(middle);
		float y = label.getTop() + label.getHeight() / 2f;
		screen.sideIndex.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		idle();
		// The first visible row must start with the touched label's letter, which shows the
		// thinned index maps each label to its own section.
		String shown = ((ContactRecord) listView.getAdapter().getItem(listView.getFirstVisiblePosition())).name.substring(0, 1);
		assertEquals(label.getText().toString(), shown);
	}

	@Test
	public void phonePictureStatusIsVisible() {
		ListView listView = list(null).findViewById(R.id.list_view);
		TextView status = listView.getAdapter().getView(0, null, listView).findViewById(R.id.cstatus);
		assertEquals("Phone picture", status.getText().toString());
		// An alpha of 0xff means the status text is fully opaque.
		assertEquals(0xff, Color.alpha(status.getCurrentTextColor()));
	}

	@Test
	public void detailSetsBlockExcludeThemeRingerAndPictureType() {
		// Installs a theme package whose label is plain text, so the theme dialog has one
		// installed theme to list.
		PackageInfo theme = new PackageInfo();
		theme.packageName = "com.ucs.theme.blue";
		theme.applicationInfo = new ApplicationInfo();
		theme.applicationInfo.packageName = theme.packageName;
		theme.applicationInfo.nonLocalizedLabel = "Blue";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(theme);

		DisplayContactsList screen = list(null);
		ListView listView = screen.findViewById(R.id.list_view);
		// Row 1 is the second contact, ids[1].
		shadowOf(listView).performItemClick(1);
		IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.torlevex.ucs.displaydetailedcontact", open.intent.getAction());
		// The detail opens for a result with request code 10000.
		assertEquals(10000, open.requestCode);

		DisplayDetailedContact detail = Robolectric.buildActivity(DisplayDetailedContact.class, open.intent).setup().get();
		idle();
		String id = String.valueOf(ids[1]);
		assertEquals("Bob Stone", ((TextView) detail.findViewById(R.id.cname)).getText());
		// Each phone row is the number, two spaces, then the type in brackets.
		assertEquals("0705550001  (Mobile)", ((ListView) detail.findViewById(R.id.phone_list)).getAdapter().getItem(0));

		((CheckBox) detail.findViewById(R.id.checkBox_blockcontact)).performClick();
		((CheckBox) detail.findViewById(R.id.checkBox_exclude)).performClick();
		((CheckBox) detail.findViewById(R.id.checkBox_video_sound)).performClick();
		assertTrue(PrefsStore.getBoolean(id + "isBlocked", false));
		assertTrue(PrefsStore.getBoolean(id + "isExcluded", false));
		// The default passed is true, so false proves the video-sound checkbox wrote the key.
		assertFalse(PrefsStore.getBoolean(id + "ucs_videoid_override_ringer", true));
		// Three changes to one contact raise the customised-contact counter only once.
		assertEquals(1, (int) PrefsStore.getInteger("slayout", 0));

		((CheckBox) detail.findViewById(R.id.checkBox_theme)).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With one theme installed the dialog holds two items, as the resource-label test checks,
		// and item 1 is the installed theme.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("com.ucs.theme.blue", PrefsStore.getString(id + "ucs_current_theme_package", null));
		assertTrue(PrefsStore.getBoolean(id + "isThemed", false));

		((Spinner) detail.findViewById(R.id.spinner_pictype)).setSelection(3);
		((Spinner) detail.findViewById(R.id.spinner_videotype)).setSelection(2);
		// Lets the spinner selection callbacks run before their prefs are read.
		idle();
		assertTrue(PrefsStore.getBoolean(id + "isVideoID", false));
		// The video type is stored as the spinner position in text, here "2".
		assertEquals("2", PrefsStore.getString(id + "videoid_type", null));
	}

	/** With more letters than fit, every other letter is shown; a touched letter opens its own section. */
	@Test
	@Config(qualifiers = "h160dp")
	public void allContactsThinnedSideIndexJumpsToTheTouchedLetter() {
		DisplayContactsWithPhoneS screen = Robolectric.buildActivity(DisplayContactsWithPhoneS.class).setup().get();
		screen.onWindowFocusChanged(true);
		idle();
		// Fewer letters are drawn than sections exist.
		assertTrue(screen.sideIndex.getChildCount() < NAMES.length);
		TextView e = (TextView) screen.sideIndex.getChildAt(2);
		// Every other letter is shown (A, C, E, and so on), so child 2 is E.
		assertEquals("E", e.getText().toString());
		screen.sideIndex.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, e.getTop() + e.getHeight() / 2f, 0));
		idle();
		// E's section starts at row 4.
		assertEquals(4, ((ListView) screen.findViewById(R.id.list_view)).getFirstVisiblePosition());
	}

	/** With no contacts, a drag over the screen leaves the list as it is. */
	@Test
	public void allContactsEmptyListTakesADrag() {
		// Removes every raw contact, including those added in setUp.
		RuntimeEnvironment.getApplication().getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
		DisplayContactsWithPhoneS screen = Robolectric.buildActivity(DisplayContactsWithPhoneS.class).setup().get();
		screen.onWindowFocusChanged(true);
		assertEquals(0, screen.contacts.size());
		long t = SystemClock.uptimeMillis();
		// A downward drag near the right edge on the empty screen; the test passes if these events
		// raise nothing.
		screen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 310, 100, 0));
		screen.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 310, 200, 0));
		idle();
	}

	/** A theme app labelled by a string resource, as apps usually are, is listed in the theme dialog. */
	@Test
	public void themeDialogListsAThemeLabelledByAResource() {
		PackageInfo theme = new PackageInfo();
		theme.packageName = "com.ucs.theme.green";
		theme.applicationInfo = new ApplicationInfo();
		theme.applicationInfo.packageName = theme.packageName;
		// The label comes from a resource id rather than text, which the dialog must still list.
		theme.applicationInfo.labelRes = 0x7f0a0001;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(theme);
		// The detail screen is opened directly with these extras instead of through a row click.
		Intent open = new Intent().putExtra("testecid", ids[0]).putExtra("testename", NAMES[0]);
		DisplayDetailedContact detail = Robolectric.buildActivity(DisplayDetailedContact.class, open).setup().get();
		((CheckBox) detail.findViewById(R.id.checkBox_theme)).performClick();
		// Two items: the one the dialog always adds at position 0 and the installed theme.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
	}

	/** One picture type at a time; on opening, Facebook wins over HD (and HD over video). */
	@Test
	public void pictureFlagsAreExclusiveAndFacebookWins() {
		String id = String.valueOf(ids[0]);
		// Both picture flags are set at once, which the detail screen must resolve on opening.
		PrefsStore.putBoolean(id + "isHD", true);
		PrefsStore.putBoolean(id + "isFB", true);
		Intent open = new Intent().putExtra("testecid", ids[0]).putExtra("testename", NAMES[0]);
		DisplayDetailedContact detail = Robolectric.buildActivity(DisplayDetailedContact.class, open).setup().get();
		idle();
		// Position 2 of the picture-type spinner is the isFB type; opening it clears isHD, so only
		// one flag stays set.
		assertEquals(2, ((Spinner) detail.findViewById(R.id.spinner_pictype)).getSelectedItemPosition());
		assertTrue(PrefsStore.getBoolean(id + "isFB", false));
		assertFalse(PrefsStore.getBoolean(id + "isHD", true));
	}

	@Test
	public void sharedImageGoesToTheChosenContactsCrop() {
		Uri picture = Uri.parse("file:///sdcard/shared.jpg");
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, picture);
		// DisplayContactsList must be the first activity that resolves an image share.
		assertEquals(DisplayContactsList.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(send, 0).get(0).activityInfo.name);
		send.setClass(RuntimeEnvironment.getApplication(), DisplayContactsList.class);

		DisplayContactsList screen = list(send);
		// Row 2 is the third contact.
		shadowOf((ListView) screen.findViewById(R.id.list_view)).performItemClick(2);
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.torlevex.ucs.cropper", crop.getAction());
		assertEquals(String.valueOf(ids[2]), crop.getStringExtra("cid"));
		// The list passes the cropper the id as text and the mode "5".
		assertEquals("5", crop.getStringExtra("mode"));
		// The share list closes as soon as a contact is picked.
		assertTrue(screen.isFinishing());

		Cropper cropper = Robolectric.buildActivity(Cropper.class, crop).setup().get();
		IntentForResult tool = shadowOf(cropper).getNextStartedActivityForResult();
		assertEquals("com.torlevex.ucs.touchimageviewtestactivity", tool.intent.getAction());
		// The cropper hands the shared image on, unchanged, as srcImgUri.
		assertEquals(picture, tool.intent.getParcelableExtra("srcImgUri"));
	}

	/** Batch unlink lists the linked contacts and a tap drops the link; an empty run leaves later lists usable. */
	@Test
	public void batchUnlinkDropsFacebookLinks() {
		// Links only the second contact.
		PrefsStore.putString(ids[1] + "_fbid", "42");
		PrefsStore.putBoolean(ids[1] + "isFB", true);
		Intent unlink = new Intent().putExtra("variant", 2).putExtra("batch_unlink", true);
		DisplayContactsList screen = list(unlink);
		// The batch-unlink list holds only linked contacts.
		assertEquals(1, screen.contacts.size());
		shadowOf((ListView) screen.findViewById(R.id.list_view)).performItemClick(0);
		assertNull(PrefsStore.getString(ids[1] + "_fbid", null));
		assertFalse(PrefsStore.getBoolean(ids[1] + "isFB", true));
		// A tap drops the link, clears isFB and removes the row at once.
		assertEquals(0, screen.contacts.size());

		// Reopened with nothing linked, the list holds a single placeholder row instead of being
		// empty.
		assertEquals("No Contacts Found!", ((ContactRecord) list(unlink).contacts.get(0)).name);
		screen = list(new Intent().putExtra("variant", 2));
		// Row 0 here is an unlinked contact, and tapping it shows the link warning toast.
		shadowOf((ListView) screen.findViewById(R.id.list_view)).performItemClick(0);
		assertEquals(screen.getString(R.string.dialog_facebook_link_dialog_warning), ShadowToast.getTextOfLatestToast());
	}

	/** The lite counter counts each customised contact once; past six a new one gets the limit dialog. */
	@Test
	public void seventhCustomisedContactGetsTheLiteLimitDialog() {
		// Counts six distinct contacts, then repeats the first, which must not count again.
		for (int i = 0; i < 6; i++) ContactUtils.updateLayoutCounter(String.valueOf(ids[i]));
		ContactUtils.updateLayoutCounter(String.valueOf(ids[0]));
		assertEquals(6, (int) PrefsStore.getInteger("slayout", 0));

		DisplayContactsList screen = list(null);
		ListView listView = screen.findViewById(R.id.list_view);
		// A contact already counted still opens its detail.
		shadowOf(listView).performItemClick(0);
		assertNotNull(shadowOf(screen).getNextStartedActivityForResult());
		// Row 6 is a seventh, uncounted contact, so no detail opens and the limit dialog appears.
		shadowOf(listView).performItemClick(6);
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.warning_lite_limit_reached_title), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button starts a store view for the license package.
		assertEquals("market://details?id=com.torlevex.ucshdlicense", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void postCallCardTogglesBlockExcludeAndOpensTheEditor() {
		// The post-call card gets the contact's id, name and number as extras.
		Intent card = new Intent("com.torlevex.ucs.contactprofileactivity").putExtra("contactId", ids[3])
				.putExtra("contactName", "Dan Ek").putExtra("contactNumber", "0705550003");
		Activity screen = Robolectric.buildActivity(ContactProfileActivity.class, card).setup().get();
		assertEquals("Dan Ek", ((TextView) screen.findViewById(R.id.contact_name)).getText());
		assertEquals("0705550003", ((TextView) screen.findViewById(R.id.contact_number)).getText());
		screen.findViewById(R.id.block_contact).performClick();
		screen.findViewById(R.id.exclude_contact).performClick();
		assertTrue(PrefsStore.getBoolean(ids[3] + "isBlocked", false));
		assertTrue(PrefsStore.getBoolean(ids[3] + "isExcluded", false));
		// A second click on block clears it, so each button toggles its flag.
		screen.findViewById(R.id.block_contact).performClick();
		assertFalse(PrefsStore.getBoolean(ids[3] + "isBlocked", true));

		screen.findViewById(R.id.edit_picture).performClick();
		IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.torlevex.ucs.cropper", edit.intent.getAction());
		assertEquals(String.valueOf(ids[3]), edit.intent.getStringExtra("cid"));
		// Edit starts the cropper for a result with request code 1000.
		assertEquals(1000, edit.requestCode);
	}
}
