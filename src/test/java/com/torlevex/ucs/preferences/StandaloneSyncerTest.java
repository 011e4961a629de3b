package com.torlevex.ucs.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;

import com.torlevex.ucs.Phone;
import com.torlevex.ucs.R;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.core.UcsApplication;
import com.torlevex.ucs.ui.fragments.PluginsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The standalone set, reached from the Plugins tab when licensed: square pictures and an upload
 * folder written into the phone's contacts, and their reset.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandaloneSyncerTest {

	Context app;
	long anna;
	long bob;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.install();
		anna = Phone.addContact("Anna Berg", "0705550000", null);
		bob = Phone.addContact("Bob Stone", null, null);
	}

	@After
	public void unlicense() {
		UcsApplication.setLicensed(false);
	}

	static void write(File dir, String name, int w, int h) throws Exception {
		dir.mkdirs();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		try (FileOutputStream f = new FileOutputStream(new File(dir, name))) {
			f.write(out.toByteArray());
		}
	}

	Bitmap phonePhoto(long id) {
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(app.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), true);
		return in == null ? null : BitmapFactory.decodeStream(in);
	}

	/** Waits for the worker thread to post its end and close the progress dialog. */
	static void awaitSync(StandaloneSyncer syncer) throws Exception {
		for (int i = 0; i < 100 && syncer.progressDialog.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(syncer.progressDialog.isShowing());
	}

	@Test
	public void pluginsTabOpensTheSetOnlyWhenLicensed() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PluginsFragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		host.findViewById(R.id.pluginsfragment_uhc).performClick();
		assertNull(shadowOf(host).getNextStartedActivity());

		UcsApplication.setLicensed(true);
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PluginsFragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		host.findViewById(R.id.pluginsfragment_uhc).performClick();
		assertEquals("com.torlevex.ucs.standalonesyncer", shadowOf(host).getNextStartedActivity().getAction());
	}

	@Test
	public void squarePicturesGoToThePhoneAndReset() throws Exception {
		File uhc = new File(app.getFilesDir(), "uhc");
		write(uhc, "_CID_" + bob + ".jpg", 90, 90);
		PrefsStore.putBoolean("s_" + bob + "isHD", true);
		StandaloneSyncer syncer = Robolectric.buildActivity(StandaloneSyncer.class).setup().get();

		syncer.onPreferenceClick(syncer.findPreference("sa_sync_phone_pref"));
		awaitSync(syncer);
		assertEquals(90, phonePhoto(bob).getWidth());

		syncer.onPreferenceClick(syncer.findPreference("sa_reset_pref"));
		assertFalse(new File(uhc, "_CID_" + bob + ".jpg").exists());
		assertFalse(PrefsStore.getBoolean("s_" + bob + "isHD", true));
	}

	/** Only a .jpg named exactly as a contact is taken: other case, .png and unknown names are not. */
	@Test
	public void uploadFolderMatchesFilesToContactNames() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "ucs_upload_tophone");
		write(dir, "Anna Berg.jpg", 80, 60);
		write(dir, "bob stone.jpg", 80, 60);
		write(dir, "Bob Stone.png", 80, 60);
		write(dir, "Nobody.jpg", 80, 60);
		StandaloneSyncer syncer = Robolectric.buildActivity(StandaloneSyncer.class).setup().get();

		syncer.onPreferenceClick(syncer.findPreference("sync_from_dir_pref"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitSync(syncer);
		assertEquals(80, phonePhoto(anna).getWidth());
		assertNull(phonePhoto(bob));
		assertEquals(syncer.getString(R.string.dialog_upload_from_dir_finished) + " 1 contacts updated", ShadowToast.getTextOfLatestToast());
	}
}
