/*
 * Drives the contact picture flow end to end in Robolectric and checks files, preferences and
 * phone contact photos. `Cropper` is opened by intent and the gallery pick is fed back as a fake
 * result. Then `TouchImageViewTestActivity` is built from the tool intent that `Cropper` starts,
 * and its save result is handed back to `Cropper`. Syncers run on a worker thread, so `awaitSync`
 * idles the main looper until their progress dialog closes. `setUp` creates the contact `anna`
 * with a 120x90 photo, and `unlicense` clears the static licence flag after each test.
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
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.torlevex.ucs.Phone;
import com.torlevex.ucs.R;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.core.UcsApplication;
import com.torlevex.ucs.preferences.StandaloneSyncer;
import com.torlevex.ucs.ui.fragments.PluginsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The picture editor and crop tool, the default pictures, and writing saved pictures into the
 * phone's contacts: the phone syncer and the standalone set (square pictures, upload folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditorTest {

	Context app;
	/**
	 * Row id of the contact made in `setUp`, whose 120x90 photo is the crop source in
	 * `phonePhotoIsTheCropSource`.
	 */
	long anna;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.install();
		anna = Phone.addContact("Anna Berg", "0705550000", jpeg(120, 90));
	}

	@After
	public void unlicense() {
		// The licence is set through a static call, so it is cleared here to keep one test's value
		// from reaching the next.
		UcsApplication.setLicensed(false);
	}

	static byte[] jpeg(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank bitmap is enough, since the tests only check the dimensions that survive the
		// JPEG round trip.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static File file(File dir, String name, byte[] bytes) throws Exception {
		// Creates any missing parent folders first, so nested targets such as `uhc/` and the
		// external upload folder can be written directly.
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
		}
		return f;
	}

	/** The phone contact's photo, decoded, or null. */
	Bitmap phonePhoto(long id) {
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(app.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), true);
		// Yields null when the contact has no photo; `assertNull` checks in the sync tests rely on
		// this.
		return in == null ? null : BitmapFactory.decodeStream(in);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a syncer's worker thread to post its end, which closes the progress dialog. */
	static void awaitSync() throws Exception {
		// Polls at most 100 times with 50 ms sleeps, about five seconds. Each pass idles the main
		// looper so the worker's posted end can run and dismiss the dialog.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	Cropper cropper(String cid, boolean fromDetail, String cropmode) {
		Intent intent = new Intent("com.torlevex.ucs.cropper").putExtra("cid", cid).putExtra("mode", "1")
				.putExtra("isFromDetailedContact", fromDetail).putExtra("cropmode", cropmode);
		// `setup()` runs the activity through create, start and resume, so its buttons exist and
		// have listeners before any click.
		return Robolectric.buildActivity(Cropper.class, intent).setup().get();
	}

	/** Picks the file in the gallery and returns the crop tool's intent. */
	IntentForResult pickFromGallery(Cropper cropper, File picture) {
		cropper.findViewById(R.id.btn_fromgallery).performClick();
		// The gallery button must open a chooser with request code 3; the fake pick below is
		// answered against that request.
		IntentForResult chooser = shadowOf(cropper).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals(3, chooser.requestCode);
		// Answers the chooser with a `file:` URI of the picture. `Cropper` reacts by starting the
		// crop tool, which the next line captures.
		shadowOf(cropper).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		return shadowOf(cropper).getNextStartedActivityForResult();
	}

	/** Runs the crop tool on the intent: zoom in, rotate, save; hands its result back. */
	Intent crop(IntentForResult tool, Cropper cropper) {
		// Copies the tool intent so the activity under test cannot change the one later used to
		// route the result back.
		TouchImageViewTestActivity crop = Robolectric.buildActivity(TouchImageViewTestActivity.class, new Intent(tool.intent)).setup().get();
		int width = crop.bitmap.getWidth();
		float[] before = new float[9], after = new float[9];
		crop.imageView.getImageMatrix().getValues(before);
		crop.findViewById(R.id.buttonzoomin).performClick();
		crop.imageView.getImageMatrix().getValues(after);
		// Zoom in multiplies matrix entry 0, the X scale, by 1.05; for example, 0.5 becomes 0.525.
		assertEquals(before[0] * 1.05f, after[0], 0.001f);
		crop.findViewById(R.id.buttonrotate).performClick();
		// A quarter turn swaps the sides, so the old width must now be the height.
		assertEquals(width, crop.bitmap.getHeight());
		crop.findViewById(R.id.buttonsave).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Intent result = shadowOf(crop).getResultIntent();
		// Passing the tool intent lets the shadow match the request code it was started with, 2 or
		// 4, so `Cropper` handles the result in the right branch.
		shadowOf(cropper).receiveResult(tool.intent, Activity.RESULT_OK, result);
		return result;
	}

	@Test
	public void galleryPictureIsCroppedSavedAsHdWrittenToPhoneAndReset() throws Exception {
		String id = String.valueOf(anna);
		Cropper cropper = cropper(id, true, null);
		IntentForResult tool = pickFromGallery(cropper, file(app.getCacheDir(), "pick.jpg", jpeg(400, 300)));
		// HD pictures for a contact are expected under the files folder as `_CID_` plus the
		// contact id plus `.jpg`.
		String saved = app.getFilesDir() + "/_CID_" + id + ".jpg";
		assertEquals(saved, tool.intent.getStringExtra("dstImgPath"));
		// Request code 2 is the plain crop; the square crop in the standalone test expects 4.
		assertEquals(2, tool.requestCode);

		crop(tool, cropper);
		Bitmap hd = BitmapFactory.decodeFile(saved);
		assertNotNull(hd);
		assertTrue(PrefsStore.getBoolean(id + "isHD", false));
		assertEquals(saved, PrefsStore.getString(id + "pic", null));
		assertEquals(1, (int) PrefsStore.getInteger("slayout", 0));
		assertTrue(cropper.isFinishing());

		// from the contact's detail: write the saved picture to the phone contact, then reset
		cropper = cropper(id, true, null);
		cropper.findViewById(R.id.btn_management_sync_to_internal).performClick();
		// The phone photo is compared only by width with the saved HD picture, which shows the
		// file itself was written to the contact.
		assertEquals(hd.getWidth(), phonePhoto(anna).getWidth());
		cropper.findViewById(R.id.btn_management_reset_contact).performClick();
		// Reset must clear the HD flag and delete the file. The default of `true` in the check
		// makes a missing key fail the test.
		assertFalse(PrefsStore.getBoolean(id + "isHD", true));
		assertFalse(new File(saved).exists());
	}

	@Test
	public void phonePhotoIsTheCropSource() {
		Cropper cropper = cropper(String.valueOf(anna), false, null);
		cropper.findViewById(R.id.btn_frominternal).performClick();
		IntentForResult tool = shadowOf(cropper).getNextStartedActivityForResult();
		TouchImageViewTestActivity crop = Robolectric.buildActivity(TouchImageViewTestActivity.class, new Intent(tool.intent)).setup().get();
		assertEquals(120, crop.bitmap.getWidth());
		assertEquals(90, crop.bitmap.getHeight());
	}

	/** A picked video makes the contact a video contact. */
	@Test
	public void videoPickerResultMakesAVideoContact() {
		String id = String.valueOf(anna);
		Cropper cropper = cropper(id, true, null);
		cropper.findViewById(R.id.btn_video).performClick();
		IntentForResult video = shadowOf(cropper).getNextStartedActivityForResult();
		assertEquals(5, video.requestCode);
		shadowOf(cropper).receiveResult(video.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
		assertTrue(PrefsStore.getBoolean(id + "isVideoID", false));
		assertEquals("content://media/external/video/media/7", PrefsStore.getString(id + "_videoUri", null));
		assertTrue(cropper.isFinishing());
	}

	/** The settings screens' default pictures are saved under their cid and start the slave service. */
	@Test
	public void defaultPicturesSaveUnderTheirSlot() throws Exception {
		File pick = file(app.getCacheDir(), "pick.jpg", jpeg(200, 200));
		// Each default id has no phone contact, so the Facebook and phone-photo sources are
		// expected to be hidden.
		for (String cid : new String[] {"DEFAULT", "DEFAULT_UNKNOWN", "DEFAULT_UNKNOWN_OUTGOING", "DEFAULTPRIVATE"}) {
			Cropper cropper = cropper(cid, false, null);
			assertEquals(View.GONE, cropper.findViewById(R.id.btn_fb).getVisibility());
			assertEquals(View.GONE, cropper.findViewById(R.id.btn_frominternal).getVisibility());
			crop(pickFromGallery(cropper, pick), cropper);
			assertTrue(new File(app.getFilesDir(), "_CID_" + cid + ".jpg").exists());
			// The regex drops everything up to the last dot, for example `.a.b.MySlave` becomes
			// `MySlave`, so the check works whatever the package prefix.
			assertEquals("MySlave", shadowOf(cropper).getNextStartedService().getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
	}

	/** The standalone set's contact manager lists every contact and crops square pictures into uhc/. */
	@Test
	public void standaloneSquareCropFromTheContactManager() throws Exception {
		long cleo = Phone.addContact("Cleo Noll", null, null);
		Activity manager = Robolectric.buildActivity(DisplayContactsWithPhoneS.class).setup().get();
		// Clicks the second row; the later checks on Cleo's paths require that row to open her.
		shadowOf((android.widget.ListView) manager.findViewById(R.id.list_view)).performItemClick(1);
		IntentForResult open = shadowOf(manager).getNextStartedActivityForResult();
		assertEquals("square", open.intent.getStringExtra("cropmode"));

		Cropper cropper = Robolectric.buildActivity(Cropper.class, open.intent).setup().get();
		IntentForResult tool = pickFromGallery(cropper, file(app.getCacheDir(), "pick.jpg", jpeg(400, 300)));
		assertEquals(4, tool.requestCode);
		crop(tool, cropper);
		// Square pictures go into the `uhc` subfolder, and their preference keys carry an `s_`
		// prefix.
		String square = app.getFilesDir() + "/uhc/_CID_" + cleo + ".jpg";
		assertEquals(square, PrefsStore.getString("s_" + cleo + "pic", null));
		assertTrue(PrefsStore.getBoolean("s_" + cleo + "isHD", false));
		Bitmap saved = BitmapFactory.decodeFile(square);
		assertEquals(saved.getWidth(), saved.getHeight());
	}

	@Test
	public void phoneSyncerWritesTheContactsSavedPictures() throws Exception {
		long bob = Phone.addContact("Bob Stone", "0705550001", null);
		// Anna gets a 300x200 picture plus the HD flag; Bob only gets a `_CID_F_` file with no
		// flag marking it as in use.
		file(app.getFilesDir(), "_CID_" + anna + ".jpg", jpeg(300, 200));
		file(app.getFilesDir(), "_CID_F_" + bob + ".jpg", jpeg(300, 200));
		PrefsStore.putBoolean(anna + "isHD", true);

		PhoneSyncer syncer = Robolectric.buildActivity(PhoneSyncer.class, new Intent().putExtra("mode", "false")).setup().get();
		syncer.onPreferenceClick(syncer.findPreference("sync_phone_pref"));
		awaitSync();
		// square by default: as large as the shorter side
		assertEquals(200, phonePhoto(anna).getWidth());
		assertEquals(200, phonePhoto(anna).getHeight());
		// a Facebook picture is written only for a contact that uses it
		assertNull(phonePhoto(bob));
	}

	@Test
	public void pluginsTabOpensTheStandaloneSetOnlyWhenLicensed() {
		// The same click is run unlicensed and then licensed. Only the licensed pass may start the
		// standalone set, while the unlicensed pass must start no activity, giving a null action.
		for (boolean licensed : new boolean[] {false, true}) {
			UcsApplication.setLicensed(licensed);
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PluginsFragment()).commit();
			// Idling runs the committed transaction, so the fragment's view is in place before its
			// button is clicked.
			idle();
			host.findViewById(R.id.pluginsfragment_uhc).performClick();
			Intent started = shadowOf(host).getNextStartedActivity();
			assertEquals(licensed ? "com.torlevex.ucs.standalonesyncer" : null, started == null ? null : started.getAction());
		}
	}

	@Test
	public void standaloneSquarePicturesGoToThePhoneAndReset() throws Exception {
		long bob = Phone.addContact("Bob Stone", null, null);
		// `getParentFile` gives back the `uhc` folder, used after the reset to check the file is
		// gone.
		File uhc = file(new File(app.getFilesDir(), "uhc"), "_CID_" + bob + ".jpg", jpeg(90, 90)).getParentFile();
		PrefsStore.putBoolean("s_" + bob + "isHD", true);
		StandaloneSyncer syncer = Robolectric.buildActivity(StandaloneSyncer.class).setup().get();

		syncer.onPreferenceClick(syncer.findPreference("sa_sync_phone_pref"));
		awaitSync();
		assertEquals(90, phonePhoto(bob).getWidth());

		// Reset is expected to work at once, with no sync wait, deleting the square file and
		// clearing its flag.
		syncer.onPreferenceClick(syncer.findPreference("sa_reset_pref"));
		assertFalse(new File(uhc, "_CID_" + bob + ".jpg").exists());
		assertFalse(PrefsStore.getBoolean("s_" + bob + "isHD", true));
	}

	/** Only a .jpg named exactly as a contact is taken: other case, .png and unknown names are not. */
	@Test
	public void uploadFolderMatchesFilesToContactNames() throws Exception {
		long bob = Phone.addContact("Bob Stone", null, null);
		File dir = new File(Environment.getExternalStorageDirectory(), "ucs_upload_tophone");
		// Only `Anna Berg.jpg` matches a contact name exactly. The other names differ in case,
		// extension or have no matching contact.
		for (String name : new String[] {"Anna Berg.jpg", "bob stone.jpg", "Bob Stone.png", "Nobody.jpg"}) {
			file(dir, name, jpeg(80, 60));
		}
		StandaloneSyncer syncer = Robolectric.buildActivity(StandaloneSyncer.class).setup().get();

		syncer.onPreferenceClick(syncer.findPreference("sync_from_dir_pref"));
		// Confirms the dialog and idles the looper, so the posted upload can start before waiting
		// for its progress dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		awaitSync();
		assertEquals(80, phonePhoto(anna).getWidth());
		assertNull(phonePhoto(bob));
		// One matching file, so the finishing toast reports 1 contact.
		assertEquals(syncer.getString(R.string.dialog_upload_from_dir_finished) + " 1 contacts updated", ShadowToast.getTextOfLatestToast());
	}
}
