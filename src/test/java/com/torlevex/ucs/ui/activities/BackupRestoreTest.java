/*
 * Tests the BackupRestore screen by clicking its backup and restore buttons and waiting for the
 * background work to post its finishing toast. It then reads the zip written to external storage,
 * or the pictures and per-contact preferences that restore put back. setUp creates two contacts:
 * Alice has an HD picture with isHD, and Bob has an FB picture with isFB and _fbid. It also writes
 * a default picture and a file in the uhc folder. Inside the zip, contact pictures are named by
 * the CRC32 of the contact's name, and a "ucsr" entry holds the records. Restore matches them back
 * by name, so a contact whose id has changed still gets its data.
 */
package com.torlevex.ucs.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;

import com.torlevex.ucs.Host;
import com.torlevex.ucs.Phone;
import com.torlevex.ucs.R;
import com.torlevex.ucs.core.PrefsStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Backup of the caller pictures and per-contact records to external storage, and restore by
 * contact name.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	private Application app;
	private File files;
	private long alice, bob;
	private BackupRestore screen;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		Host.prepare();
		files = app.getFilesDir();
		alice = Phone.addContact("Alice Smith", "5551234", null);
		bob = Phone.addContact("Bob Jones", "5559876", null);
		// An HD picture is named _CID_ followed by the contact id. An FB picture carries an extra
		// F_, matching the isHD and isFB flags set beside each.
		write("_CID_" + alice + ".jpg", "alice hd");
		PrefsStore.putBoolean(alice + "isHD", true);
		write("_CID_F_" + bob + ".jpg", "bob fb");
		PrefsStore.putBoolean(bob + "isFB", true);
		PrefsStore.putString(bob + "_fbid", "fb42");
		write("_CID_DEFAULT.jpg", "default");
		// The standalone pictures' folder.
		write("uhc/_CID_" + alice + ".jpg", "standalone");
		screen = Robolectric.buildActivity(BackupRestore.class, new Intent("com.torlevex.ucs.backup")).setup().get();
	}

	private void write(String name, String content) throws IOException {
		File file = new File(files, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(files, name).toPath()), StandardCharsets.UTF_8);
	}

	/** Runs the main looper until the background task posts its toast. */
	private void awaitToast(int text) throws InterruptedException {
		// Polls up to 200 times, 25 ms apart, which is about five seconds. The work runs off the
		// main thread, so idling the looper is what delivers its toast.
		for (int i = 0; i < 200 && !app.getString(text).equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
	}

	private File backUp() throws InterruptedException {
		screen.findViewById(R.id.btn_backup).performClick();
		awaitToast(R.string.dialog_backup_finished);
		// Backups go to the external storage root as ucs_backup_*.ucs. Each test must find exactly
		// one.
		File[] backups = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("ucs_backup_") && name.endsWith(".ucs"));
		assertEquals(1, backups.length);
		return backups[0];
	}

	private void restore() throws InterruptedException {
		screen.findViewById(R.id.btn_restore).performClick();
		AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The chooser lists one backup, and its positive button restores the selected one.
		assertEquals(1, choose.getListView().getCount());
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitToast(R.string.dialog_restore_finished);
	}

	/**
	 * CRC32 of the name's bytes in the platform's default charset, as an unsigned decimal string.
	 * It must match how backup names picture entries.
	 */
	private static String crc(String name) {
		CRC32 crc = new CRC32();
		crc.update(name.getBytes());
		return String.valueOf(crc.getValue());
	}

	@Test
	public void backupZipsEveryPictureAndTheRecords() throws Exception {
		Map<String, String> entries = new HashMap<>();
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(backUp().toPath()))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				// ISO-8859-1 turns each byte into exactly one character, so entry contents compare
				// as strings without decoding failures.
				entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.ISO_8859_1));
			}
		}
		// Contact pictures go under the checksum of the contact's name.
		assertEquals("alice hd", entries.get(crc("Alice Smith") + ".jpg"));
		// FB pictures take the name's checksum followed by _F_.
		assertEquals("bob fb", entries.get(crc("Bob Jones") + "_F_.jpg"));
		assertEquals("default", entries.get("_CID_DEFAULT.jpg"));
		assertTrue(entries.get("ucsr").contains("Alice Smith"));
		assertTrue(entries.get("ucsr").contains("fb42"));
	}

	@Test
	public void restoreBringsBackPicturesAndFlags() throws Exception {
		// These three default pictures are not created in setUp. Each is written with its own name
		// as content, so every one can be checked after the round trip.
		String[] defaults = {"_CID_DEFAULT_UNKNOWN.jpg", "_CID_DEFAULT_UNKNOWN_OUTGOING.jpg", "_CID_DEFAULTPRIVATE.jpg"};
		for (String name : defaults) write(name, name);
		backUp();
		write("_CID_" + alice + ".jpg", "changed");
		new File(files, "_CID_F_" + bob + ".jpg").delete();
		new File(files, "_CID_DEFAULT.jpg").delete();
		for (String name : defaults) new File(files, name).delete();
		PrefsStore.putBoolean(alice + "isHD", false);
		PrefsStore.putBoolean(bob + "isFB", false);
		PrefsStore.remove(bob + "_fbid");

		restore();
		assertEquals("alice hd", read("_CID_" + alice + ".jpg"));
		assertEquals("bob fb", read("_CID_F_" + bob + ".jpg"));
		assertEquals("default", read("_CID_DEFAULT.jpg"));
		for (String name : defaults) assertEquals(name, read(name));
		assertTrue(PrefsStore.getBoolean(alice + "isHD", false));
		assertTrue(PrefsStore.getBoolean(bob + "isFB", false));
		// A flag that was false at backup stays false after restore.
		assertFalse(PrefsStore.getBoolean(bob + "isHD", true));
		assertEquals("fb42", PrefsStore.getString(bob + "_fbid", null));
		// Restore deletes its ucs_temp working folder on external storage when it is done.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ucs_temp").exists());
	}

	@Test
	public void restoreMatchesContactsByName() throws Exception {
		backUp();
		// Bob comes back under another id (as on a new phone); Carol was never backed up.
		app.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, bob), null, null);
		long newBob = Phone.addContact("Bob Jones", "5559876", null);
		long carol = Phone.addContact("Carol White", "5554444", null);

		restore();
		assertTrue(PrefsStore.getBoolean(newBob + "isFB", false));
		assertEquals("fb42", PrefsStore.getString(newBob + "_fbid", null));
		assertArrayEquals("bob fb".getBytes(), Files.readAllBytes(new File(files, "_CID_F_" + newBob + ".jpg").toPath()));
		// Carol has no record in the backup and receives no flags or picture.
		assertFalse(PrefsStore.getBoolean(carol + "isFB", false));
		assertFalse(new File(files, "_CID_F_" + carol + ".jpg").exists());
	}

	@Test
	public void restoreListIsEmptyWithoutBackupsAndShowsOneMadeLater() throws Exception {
		screen.findViewById(R.id.btn_restore).performClick();
		AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(choose.isShowing());
		// With no backups the dialog still shows, but with no list view and no visible positive
		// button.
		assertNull(choose.getListView());
		assertNotEquals(View.VISIBLE, choose.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		choose.dismiss();
		backUp();
		restore();
	}

	/** Storage that is there but cannot be listed shows the empty restore list. */
	@Test
	public void restoreListOpensWhenTheStorageCannotBeListed() throws Exception {
		File storage = new File(app.getCacheDir(), "storage");
		// An empty file in place of the storage directory exists but cannot be listed. The restore
		// dialog must still open, with no list.
		Files.write(storage.toPath(), new byte[0]);
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		screen = Robolectric.buildActivity(BackupRestore.class, new Intent("com.torlevex.ucs.backup")).setup().get();
		screen.findViewById(R.id.btn_restore).performClick();
		assertNull(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView());
	}
}
