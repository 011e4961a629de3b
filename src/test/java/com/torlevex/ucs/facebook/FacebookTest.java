/*
 * Tests the app's Facebook linking through its screens against a local Graph replacement. setUp
 * presets two flags, prepares the host, adds phone contacts Ann Lee and Zed Zulu, and writes a
 * folder holding a friends JSON of three friends plus a 40x30 PNG per friend id; Graph.serve
 * answers from that folder over HTTP. Tests drive Revolution's Facebook tab, the link list,
 * DisplayContactsDirectFbS and Cropper, then check the "<id>_fbid" and "<id>isFB" preferences, the
 * saved picture files and the phone's contact photo. tearDown stops the server and sets the
 * licence flag back to false.
 */
package com.torlevex.ucs.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.torlevex.ucs.Graph;
import com.torlevex.ucs.Host;
import com.torlevex.ucs.Phone;
import com.torlevex.ucs.R;
import com.torlevex.ucs.core.FacebookHelper;
import com.torlevex.ucs.core.UcsApplication;
import com.torlevex.ucs.data.FbRecord;
import com.torlevex.ucs.ui.activities.Cropper;
import com.torlevex.ucs.ui.activities.DisplayContactsDirectFbS;
import com.torlevex.ucs.ui.activities.DisplayContactsList;
import com.torlevex.ucs.ui.fragments.Revolution;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Facebook jobs with the Graph replacement serving three friends and their pictures, and
 * phone contacts Ann Lee (a friend) and Zed Zulu (no friend).
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * Each test gets fresh folders for its Graph data, which the rule deletes after the test.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private SharedPreferences prefs;
	private HttpServer graph;
	/**
	 * Contact ids from Phone.addContact; they build the preference keys, such as ann + "_fbid",
	 * and the picture file names.
	 */
	private long ann;
	private long zed;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putBoolean("did_run_sw", true).putBoolean(app.getString(R.string.ucs_current_version), false).commit();
		Host.prepare();
		ann = Phone.addContact("Ann Lee", "0701", null);
		zed = Phone.addContact("Zed Zulu", "0702", null);
		File data = folder.newFolder();
		new File(data, "me").mkdir();
		// The friends are listed Bob, Ann, Cid; the sync test expects Ann with id 11 first in the
		// saved list, so the app reorders them before saving.
		Files.write(new File(data, "me/friends").toPath(),
				"{\"data\":[{\"name\":\"Bob Ray\",\"id\":\"22\"},{\"name\":\"Ann Lee\",\"id\":\"11\"},{\"name\":\"Cid Ray\",\"id\":\"33\"}]}".getBytes("UTF-8"));
		for (String id : new String[] {"11", "22", "33"}) {
			new File(data, id).mkdir();
			// Each id folder gets a "picture" file, which the Graph replacement serves for
			// "/<id>/picture".
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(data, id + "/picture"));
		}
		// Kept so that answerPictureAfter can add handlers and tearDown can stop it.
		graph = Graph.serve(data);
	}

	@After
	public void tearDown() {
		graph.stop(0);
		UcsApplication.setLicensed(false);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 250 rounds of 20 ms, about 5 seconds, after which it returns even if done is
		// still false; callers assert afterwards, so a timeout shows up as a failed assertion.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The last idle runs whatever background threads posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Revolution facebookTab() {
		// setup() runs the activity through create, start and resume; page 2 of the pager is the
		// tab whose Facebook buttons the tests click.
		Revolution main = Robolectric.buildActivity(Revolution.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The friend list as the tab saves it: a count, then the records. */
	private void saveFriends(FbRecord... friends) throws Exception {
		// The file must match what the app reads: an int count, then that many serialized FbRecord
		// objects; the sync test reads it back in the same way.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(friendList()))) {
			out.writeInt(friends.length);
			for (FbRecord friend : friends) {
				out.writeObject(friend);
			}
		}
	}

	/** Holds the answer for a friend's picture until the returned latch is counted down. */
	private CountDownLatch answerPictureAfter(String id) {
		CountDownLatch gate = new CountDownLatch(1);
		// The handler blocks the server thread for up to 5 seconds while the gate is closed and
		// answers a fresh PNG even if the wait timed out; a length of 0 makes the response body
		// chunked.
		graph.createContext("/" + id + "/picture", exchange -> {
			try {
				gate.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that await cleared when it threw.
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
			}
		});
		return gate;
	}

	private File friendList() {
		return new File(app.getFilesDir(), "fb_list");
	}

	private File picture(long contact) {
		// For contact 7 this is "_CID_F_7.jpg" in the app's files folder.
		return new File(app.getFilesDir(), "_CID_F_" + contact + ".jpg");
	}

	private boolean hasPhonePhotoOf(long contact) {
		// A non-null stream means the phone's contact has a photo.
		return Contacts.openContactPhotoInputStream(app.getContentResolver(), ContentUris.withAppendedId(Contacts.CONTENT_URI, contact)) != null;
	}

	private DisplayContactsList linkList(boolean batchUnlink) {
		// With batch_unlink true the list shows only linked contacts, as the unlink test's single
		// row for Ann shows.
		Intent intent = new Intent(app, DisplayContactsList.class).putExtra("variant", 2).putExtra("batch_unlink", batchUnlink);
		return Robolectric.buildActivity(DisplayContactsList.class, intent).setup().get();
	}

	private static void tapRow(Activity activity, int position) {
		shadowOf((ListView) activity.findViewById(R.id.list_view)).performItemClick(position);
		// The idle lets the click's dialog appear before chooseFriend reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog's friend names, after choosing the given row (or none) and pressing OK. */
	private static String chooseFriend(int row) {
		// This expects the latest dialog to be a list AlertDialog; any other dialog fails the
		// cast.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView rows = dialog.getListView();
		StringBuilder names = new StringBuilder();
		// The names are read before any row is clicked, so they show what was offered; a row of -1
		// keeps the dialog's default choice.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			names.append(i == 0 ? "" : ",").append(((FbRecord) rows.getAdapter().getItem(i)).name);
		}
		if (row >= 0) {
			shadowOf(rows).performItemClick(row);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return names.toString();
	}

	@Test
	public void logInStoresTheTokenAndItsExpiryAsALong() throws Exception {
		facebookTab().findViewById(R.id.facebookfragment_syncfriends).performClick();
		waitFor(() -> friendList().exists());
		// A token and an expiry in the future, read with getLong, are stored; a new FacebookHelper
		// then rebuilds a valid session from them.
		assertNotNull(prefs.getString("access_token", null));
		assertTrue(prefs.getLong("access_expires", 0) > System.currentTimeMillis());
		FacebookHelper restored = new FacebookHelper();
		restored.restoreSession();
		assertTrue(restored.getFacebook().isSessionValid());
	}

	@Test
	public void syncFriendsSavesTheListAndEnablesTheTiles() throws Exception {
		Revolution main = facebookTab();
		// The link tile has no click listener until a friend list has been synced.
		assertFalse(main.findViewById(R.id.facebookfragment_linkcontacts).hasOnClickListeners());
		main.findViewById(R.id.facebookfragment_syncfriends).performClick();
		// The login saves the list once and the fetch thread again: wait for the thread's toast.
		String updated = app.getString(R.string.warning_facebook_friends_updated);
		waitFor(() -> main.findViewById(R.id.facebookfragment_linkcontacts).hasOnClickListeners()
				&& updated.equals(ShadowToast.getTextOfLatestToast()));
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(friendList()))) {
			assertEquals(3, in.readInt());
			FbRecord first = (FbRecord) in.readObject();
			assertEquals("Ann Lee", first.name);
			assertEquals("11", first.id);
		}
		assertTrue(main.findViewById(R.id.facebookfragment_syncpics).hasOnClickListeners());
	}

	@Test
	public void linkFromSuggestionsDownloadsThePictureAndWritesItToThePhone() throws Exception {
		saveFriends(new FbRecord("Ann Lee", "11"), new FbRecord("Bob Ray", "22"));
		// With sync_auto_pref on, the link also writes the picture to the phone's contact;
		// linkFromTheFullList leaves it off, and no phone photo appears there.
		prefs.edit().putBoolean("sync_auto_pref", true).commit();
		tapRow(linkList(false), 0);
		// Row 0 is Ann Lee, whose exact name match leaves only her as a suggestion.
		assertEquals("Ann Lee", chooseFriend(-1));
		assertEquals("11", prefs.getString(ann + "_fbid", null));
		assertTrue(prefs.getBoolean(ann + "isFB", false));
		assertTrue(picture(ann).length() > 0);
		assertTrue(hasPhonePhotoOf(ann));
	}

	@Test
	public void linkFromTheFullList() throws Exception {
		saveFriends(new FbRecord("Ann Lee", "11"), new FbRecord("Bob Ray", "22"));
		// Row 1 is Zed Zulu, who matches no friend, so the whole list is offered and row 1 there
		// is Bob Ray, id 22.
		tapRow(linkList(false), 1);
		assertEquals("Ann Lee,Bob Ray", chooseFriend(1));
		assertEquals("22", prefs.getString(zed + "_fbid", null));
		assertTrue(picture(zed).length() > 0);
		assertFalse(hasPhonePhotoOf(zed));
	}

	@Test
	public void unlinkClearsTheLinkAndDropsTheRow() {
		prefs.edit().putString(ann + "_fbid", "11").putBoolean(ann + "isFB", true).commit();
		DisplayContactsList list = linkList(true);
		ListView rows = list.findViewById(R.id.list_view);
		// Only Ann is linked, so the unlink list has one row; tapping it clears both preferences
		// and empties the list.
		assertEquals(1, rows.getAdapter().getCount());
		tapRow(list, 0);
		assertNull(prefs.getString(ann + "_fbid", null));
		assertFalse(prefs.getBoolean(ann + "isFB", true));
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void syncPicturesFetchesEveryLinkedContactsPicture() throws Exception {
		saveFriends(new FbRecord("Ann Lee", "11"));
		prefs.edit().putString(ann + "_fbid", "11").putBoolean(ann + "isFB", true).putBoolean("sync_auto_pref", true).commit();
		facebookTab().findViewById(R.id.facebookfragment_syncpics).performClick();
		waitFor(() -> hasPhonePhotoOf(ann));
		assertTrue(picture(ann).length() > 0);
		assertTrue(hasPhonePhotoOf(ann));
		// Zed is not linked, so no picture is fetched for him.
		assertFalse(picture(zed).exists());
	}

	@Test
	public void cropModeIsStoredAndSendsALinkedPictureToTheCropper() throws Exception {
		facebookTab().findViewById(R.id.facebookfragment_cropmode).performClick();
		assertTrue(prefs.getBoolean("ucs_facebook_crop_pref", false));
		saveFriends(new FbRecord("Ann Lee", "11"));
		tapRow(linkList(false), 0);
		chooseFriend(-1);
		Intent crop = shadowOf(app).getNextStartedActivity();
		// After crop mode is switched on, linking hands the downloaded picture to the cropper,
		// with the contact's picture path as the destination.
		assertEquals("com.torlevex.ucs.touchimageviewtestactivity", crop.getAction());
		assertEquals(picture(ann).getPath(), crop.getStringExtra("dstImgPath"));
	}

	@Test
	public void feelLuckyAndTheStandaloneBatchLinkAreForLicensedUsersOnly() throws Exception {
		saveFriends(new FbRecord("Ann Lee", "11"), new FbRecord("Bob Ray", "22"));
		Revolution main = facebookTab();
		main.findViewById(R.id.facebookfragment_feellucky).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// While unlicensed, the feel-lucky tile shows the licensed-only dialog; on page 3 the uhc
		// tile shows a dialog too, and nothing is started or linked.
		assertEquals(app.getString(R.string.warning_licensed_only_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		ShadowDialog.getLatestDialog().dismiss();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.pluginsfragment_uhc).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(prefs.getString(ann + "_fbid", null));
	}

	@Test
	public void feelLuckyLinksContactsWithOneMatchingFriend() throws Exception {
		// "Ray" shares a word with both Bob Ray and Cid Ray, so it has no single match; Ann
		// matches one friend and Zed none, so exactly one _fbid key is expected.
		Phone.addContact("Ray", "0703", null);
		saveFriends(new FbRecord("Ann Lee", "11"), new FbRecord("Bob Ray", "22"), new FbRecord("Cid Ray", "33"));
		UcsApplication.setLicensed(true);
		// The batch's progress is shown before its picture comes, as on a phone.
		CountDownLatch progressShown = answerPictureAfter("11");
		facebookTab().findViewById(R.id.facebookfragment_feellucky).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The gate opens only after the idle, so the progress is already on screen when Ann's
		// picture is answered.
		progressShown.countDown();
		// Until the batch thread has ended, so that nothing it posts reaches the next test.
		waitFor(() -> picture(ann).exists() && Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().endsWith("BatchUnlinkRunnable")));
		assertEquals("11", prefs.getString(ann + "_fbid", null));
		assertTrue(prefs.getBoolean(ann + "isFB", false));
		assertNull(prefs.getString(zed + "_fbid", null));
		assertEquals(1, prefs.getAll().keySet().stream().filter(k -> k.endsWith("_fbid")).count());
	}

	@Test
	public void standaloneBatchLinkStoresThePictureForTheStandaloneSync() throws Exception {
		saveFriends(new FbRecord("Ann Lee", "11"), new FbRecord("Bob Ray", "22"));
		DisplayContactsDirectFbS batch = Robolectric.buildActivity(DisplayContactsDirectFbS.class,
				new Intent("com.torlevex.ucs.displaycontactsdirectfbs")).setup().get();
		tapRow(batch, 0);
		assertEquals("Ann Lee", chooseFriend(-1));
		assertEquals("11", prefs.getString(ann + "_fbid", null));
		// The standalone batch marks the contact with the "s_" prefix and stores the picture under
		// uhc/ rather than as _CID_F_.
		assertTrue(prefs.getBoolean("s_" + ann + "isFB", false));
		assertTrue(new File(app.getFilesDir(), "uhc/_CID_" + ann + ".jpg").length() > 0);
	}

	@Test
	public void leavingTheStandaloneCropWithBackKeepsTheList() throws Exception {
		prefs.edit().putBoolean("sa_facebook_crop_pref", true).commit();
		saveFriends(new FbRecord("Ann Lee", "11"));
		DisplayContactsDirectFbS batch = Robolectric.buildActivity(DisplayContactsDirectFbS.class,
				new Intent("com.torlevex.ucs.displaycontactsdirectfbs")).setup().get();
		tapRow(batch, 0);
		chooseFriend(-1);
		Intent crop = shadowOf(batch).getNextStartedActivityForResult().intent;
		// A cancelled crop result must not finish the list activity.
		shadowOf(batch).receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertFalse(batch.isFinishing());
	}

	@Test
	public void aMalformedFriendListClosesTheProgress() throws Exception {
		File data = folder.newFolder();
		new File(data, "me").mkdir();
		// A body that is not JSON must still close the progress dialog that the sync opened.
		Files.write(new File(data, "me/friends").toPath(), "Service Unavailable".getBytes("UTF-8"));
		HttpServer down = Graph.serve(data);
		try {
			facebookTab().findViewById(R.id.facebookfragment_syncfriends).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			down.stop(0);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anUndecodablePictureKeepsTheSavedOne() throws Exception {
		File data = folder.newFolder();
		new File(data, "44").mkdir();
		Files.write(new File(data, "44/picture").toPath(), "not a picture".getBytes("UTF-8"));
		HttpServer odd = Graph.serve(data);
		try {
			// A 3-byte picture is saved first; neither the link list nor the Cropper's Facebook
			// button may replace it with the undecodable answer.
			Files.write(picture(ann).toPath(), new byte[] {1, 2, 3});
			saveFriends(new FbRecord("Ann Lee", "44"));
			tapRow(linkList(false), 0);
			chooseFriend(-1);
			assertEquals(3, picture(ann).length());
			Cropper editor = Robolectric.buildActivity(Cropper.class, new Intent().putExtra("cid", String.valueOf(ann))).setup().get();
			editor.findViewById(R.id.btn_fb).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			chooseFriend(-1);
			waitFor(editor::isFinishing);
			assertEquals(3, picture(ann).length());
		} finally {
			odd.stop(0);
		}
	}

	@Test
	public void pictureEditorFacebookButtonLinksTheContact() throws Exception {
		saveFriends(new FbRecord("Bob Ray", "22"), new FbRecord("Ann Lee", "11"));
		prefs.edit().putString("access_token", "t").putLong("access_expires", System.currentTimeMillis() + 3600000).commit();
		// The picture is answered only once the screen's thread is back from the dialog.
		CountDownLatch screenFree = answerPictureAfter("11");
		Cropper editor = Robolectric.buildActivity(Cropper.class, new Intent().putExtra("cid", String.valueOf(ann))).setup().get();
		editor.findViewById(R.id.btn_fb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ann Lee", chooseFriend(-1));
		// The picture is still missing while the gate is closed, so the download runs after the
		// dialog returns; opening the gate lets it finish and the editor close.
		assertFalse(picture(ann).exists());
		screenFree.countDown();
		waitFor(editor::isFinishing);
		assertEquals("11", prefs.getString(ann + "_fbid", null));
		assertTrue(prefs.getBoolean(ann + "isFB", false));
		assertTrue(picture(ann).length() > 0);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void suggestionsKeepAnExactNameAloneAndOfferNamesSharingAWord() throws Exception {
		long bob = Phone.addContact("Bob Ray", "0703", null);
		saveFriends(new FbRecord("Ann Lee", "11"), new FbRecord("Cid Ray", "33"), new FbRecord("Bob Ray", "22"), new FbRecord("Dee Ray", "44"));
		DisplayContactsList list = linkList(false);
		tapRow(list, 1);
		// Row 1 is Bob Ray, whose exact match leaves him as the only suggestion.
		assertEquals("Bob Ray", chooseFriend(-1));
		Phone.addContact("Ray", "0704", null);
		list = linkList(false);
		// Once "Ray" is added it becomes row 2; the friends sharing the word Ray are offered in
		// the saved order, and Ann Lee is left out.
		tapRow(list, 2);
		assertEquals("Cid Ray,Bob Ray,Dee Ray", chooseFriend(-1));
		assertEquals("22", prefs.getString(bob + "_fbid", null));
	}

	@Test
	public void aMissingPictureKeepsTheIdButDoesNotMarkTheContact() throws Exception {
		// No folder exists for id 99, so its picture is missing: the id is kept, but isFB stays
		// false.
		saveFriends(new FbRecord("Ann Lee", "99"));
		tapRow(linkList(false), 0);
		chooseFriend(-1);
		assertEquals("99", prefs.getString(ann + "_fbid", null));
		assertFalse(prefs.getBoolean(ann + "isFB", false));
	}
}
