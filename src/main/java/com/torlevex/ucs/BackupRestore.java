/*
 * Backs up the app's files folder as a zip on external storage and prepares a restore by reading
 * records back. saveContactRecords builds one UCSRecord per contact from preference values and
 * serializes the list to "ucsr" in the files folder. createBackupArchive then zips that folder, so
 * it must run after saveContactRecords for the archive to hold current records. For restore,
 * scanBackupFiles fills backupFiles for dialog 1000, extractZip unpacks the chosen archive into
 * the temp folder, and loadRecords reads "ucsr" from there. The task runnables and the click and
 * dialog listeners each get this activity, and through it its shared fields.
 */
package com.torlevex.ucs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Button;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackupRestore extends Activity {

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	Context context;
	ProgressDialog progressDialog;
	Handler handler;

	/**
	 * This stays null until scanBackupFiles runs, and onCreateDialog checks for that case.
	 */
	String[] backupFiles; // array to hold the bkp filenames on sdcard
	/**
	 * scanBackupFiles sets this to the first listed file, which matches the dialog's initial check
	 * index of 0. When no files are found, it keeps its earlier value.
	 */
	String selectedBackup;

	private File storageDir = new File(Environment
			.getExternalStorageDirectory() + "/");

	/**
	 * Each archive name is this prefix, then a "yyyy-MM-dd-kk.mm" timestamp, then ".ucs". Two
	 * backups made in the same minute therefore share one name, and the later one overwrites the
	 * earlier.
	 */
	private String backupPrefix = new String(Environment
			.getExternalStorageDirectory() + "/ucs_backup_");
	private final String logTag = "UCSD";

	/**
	 * This path ends with a slash, so appending an entry name gives that entry's path inside the
	 * folder.
	 */
	String tempDir = new String(Environment.getExternalStorageDirectory()
			+ "/ucs_temp/");
	String backupName;

	/**
	 * saveContactRecords reuses this list and clears it on each call before refilling it.
	 */
	private ArrayList records = new ArrayList();
	ArrayList restoredRecords = new ArrayList();

	private Button backupButton;
	private Button restoreButton;

	/**
	 * Both runnables are built during field initialisation, and each holds a reference to this
	 * activity.
	 */
	Runnable backupTask = new BackupTask(this);
	Runnable restoreTask = new RestoreTask(this);

	/**
	 * Extracts the given backup archive into the temp folder
	 */
	private void extractZip(String backupAbsolutePath) {

		FileInputStream fileInputStream = null;
		ZipInputStream zipInputStream = null;
		FileOutputStream fileoutputstream = null;
		try {
			fileInputStream = new FileInputStream(
					backupAbsolutePath);

			zipInputStream = new ZipInputStream(
					fileInputStream);
			ZipEntry zipEntry = null;

			makeTempSubdir(tempDir);

			byte[] buffer = new byte[1024];
			int count;

			// getNextEntry returns null after the last entry, which ends the loop.
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {

				// An entry whose resolved path falls outside the temp folder is skipped.
				// closeEntry moves past its data so the next entry can be read.
				if (!isInTempDir(zipEntry.getName())) {
					zipInputStream.closeEntry();
					continue;
				}

				// Each chunk passes through baos and is then reset, so exactly count bytes are
				// written per read. For example, a read of 300 bytes writes 300 bytes.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				if (zipEntry.isDirectory()) {
					makeTempSubdir(zipEntry.getName());
				} else {

					fileoutputstream = new FileOutputStream(
							tempDir + zipEntry.getName());

					while ((count = zipInputStream.read(buffer)) != -1) {

						baos.write(buffer, 0, count);
						byte[] bytes = baos.toByteArray();

						fileoutputstream.write(bytes);
						baos.reset();
					}

					// fileoutputstream is reassigned for each entry, so the finally block can
					// close only the last one opened. That is why each entry's stream is closed
					// here.
					zipInputStream.closeEntry();
					fileoutputstream.close();
				}

			}

			zipInputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fileoutputstream);
			closeQuietly(zipInputStream);
			closeQuietly(fileInputStream);
		}

	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The result is true when the target lies
	 * under the temp folder or is the folder itself. For example, a name of "../x" resolves to the
	 * folder's parent plus "x", which gives false.
	 */
	private boolean isInTempDir(String name) throws IOException {
		String base = new File(tempDir).getCanonicalPath() + File.separator;
		String target = new File(tempDir + name).getCanonicalPath();
		return target.startsWith(base) || (target + File.separator).equals(base);
	}

	/**
	 * Deletes depth-first: children go before their directory. It returns false at the first child
	 * that fails, leaving the rest in place. An empty directory skips the loop and is deleted
	 * directly.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
		boolean rVal = false;
		if (fileOrDirectory.isDirectory()) {
			String[] files = fileOrDirectory.list();
			for (int i = 0; i < files.length; i++) {
				File f = new File(fileOrDirectory, files[i]);
				rVal = deleteRecursive(f);
				if (rVal == false)
					return false;
			}

		}
		rVal = fileOrDirectory.delete();
		return rVal;
	}
	
	
	/**
	 * Scan for files to retrieve files that can be restored from
	 */
	final void scanBackupFiles() {
		// A SecurityException is only logged, and the scan still continues.
		try {
			storageDir.mkdirs();
		} catch (SecurityException e1) {
			Log.e(logTag, "unable to write on the sd card " + e1.toString());
		}

		// A missing folder, or list returning null, both leave an empty array, so callers can rely
		// on backupFiles not being null afterwards.
		if (storageDir.exists()) {
			BackupFileFilter backupFilter = new BackupFileFilter(this);
			backupFiles = storageDir.list(backupFilter);
			if (backupFiles == null) {
				backupFiles = new String[0];
			}
		} else {
			backupFiles = new String[0];
		}

		if (backupFiles.length >= 1) {
			selectedBackup = backupFiles[0];
		}
	}

	private void makeTempSubdir(String dir) {

		File tempDir = new File(this.tempDir + dir);
		if (!tempDir.isDirectory()) {
			tempDir.mkdirs();
		}
	}

	/**
	 * Preferences are read by the contact's numeric id, while each record carries its lookupKey.
	 * For example, id 42 reads "42_fbid" (default "nope"), "42isHD" and "42isFB". The list is then
	 * written by saveRecords.
	 */
	final void saveContactRecords() {

		ContactStore store = ContactStore.getInstance();
		store.init(context);
		store.load();
		ArrayList cr = store.getContacts();

		records.clear();

		for (int i = 0; i < cr.size(); i++) {

			ContactRecord rec = (ContactRecord) cr.get(i);
			long lookup = rec.id;

			records.add(new UCSRecord(rec.lookupKey, prefs.getString(lookup + "_fbid",
					"nope"), prefs.getBoolean(lookup + "isHD", false), prefs
					.getBoolean(lookup + "isFB", false)));

		}

		saveRecords(records);

	}

	/**
	 * Creates the Archive files
	 */
	final void createBackupArchive() {

		final int BUFFER = 2048;
		String filesDir = new String(getApplicationContext().getFilesDir()
				.toString())
				+ "/";
		ContactStore store = ContactStore.getInstance();
		store.init(context);
		store.load();
		store.getContacts();

		// This holds the entry names already added. ZipOutputStream rejects a duplicate entry
		// name, and two image files can map to the same checksum name.
		ArrayList prevValues = new ArrayList();
		prevValues.clear();

		String new_date = DateFormat.format("yyyy-MM-dd-kk.mm", new Date())
				.toString();

		Checksum checksum = new CRC32();

		FileOutputStream dest = null;
		ZipOutputStream out = null;
		try {
			dest = new FileOutputStream(backupPrefix
					+ new_date + ".ucs");

			out = new ZipOutputStream(new BufferedOutputStream(
					dest));

			byte data[] = new byte[BUFFER];

			File filesDirFile = new File(new String(getApplicationContext()
					.getFilesDir().toString()));

			try {
				filesDirFile.mkdirs();
			} catch (SecurityException e1) {
				Log.e(logTag,
						"unable to write files dir " + e1.toString());
			}

			String files[] = filesDirFile.list();

			// Add content of files folder
			for (int i = 0; i < files.length; i++) {

				// The checksum is reset for each file, so every CRC32 value covers only one lookup
				// key.
				checksum.reset();

				boolean folder = false;

				String filename = files[i];
				// All the digits in the name form the contact id, for example "photo12.jpg" gives
				// "12". A name with no digits counts as a folder and takes the plain-file path
				// below. A digit run too long for an int makes Integer.valueOf throw, which ends
				// the whole backup.
				String numbers = filename.replaceAll("[^0-9]", "");
				if (numbers.length() == 0) {
					folder = true;
				}

				// An image is stored under the decimal CRC32 of its contact's lookup key, not
				// under its numeric id. A name containing "_F_" becomes "<crc>_F_.jpg", and any
				// other becomes "<crc>.jpg".
				if (filename.toString().endsWith("jpg") && !(folder == true)) {

					FileInputStream fi = new FileInputStream(filesDir
							+ files[i]);
					BufferedInputStream origin = new BufferedInputStream(fi,
							BUFFER);

					int count;

					// save image to archive

					String cri = store.getLookupKey(Integer.valueOf(numbers));

					// An image whose id has no lookup key is left out of the archive.
					if (cri != null) {

						checksum.update(cri.getBytes(), 0,
								cri.getBytes().length);
						String cksum = String.valueOf(checksum.getValue());

						ZipEntry imageEntry;
						if (files[i].contains("_F_")) {
							imageEntry = new ZipEntry(cksum + "_F_" + ".jpg");
						} else {
							imageEntry = new ZipEntry(cksum + ".jpg");
						}

						if (!prevValues.contains(imageEntry.toString())) {
							out.putNextEntry(imageEntry);

							while (((count = origin.read(data, 0, BUFFER)) != -1)) {
								out.write(data, 0, count);
							}

							out.closeEntry();
						}

						prevValues.add(imageEntry.toString());

					}

					origin.close();
					continue;
				}

				// Other files, including "ucsr", keep their own names inside the archive.
				FileInputStream fi = new FileInputStream(filesDir + files[i]);
				BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

				// save non-image files to archive

				ZipEntry entry = new ZipEntry(files[i]);

				out.putNextEntry(entry);

				int count;

				while (((count = origin.read(data, 0, BUFFER)) != -1)) {
					out.write(data, 0, count);
				}

				out.closeEntry();
				origin.close();

			}

			// Closing here writes the zip's central directory. The second close in the finally
			// block is then ignored.
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
			closeQuietly(dest);
		}

	}

	/**
	 * Attempts to dismiss progress dialog
	 */
	final void dismissProgress() {
		// Any exception is swallowed, for example when the dialog was never created.
		try {
			progressDialog.dismiss();
		} catch (Exception ee) {
		}
	}

	/*
	 * Load serialized ucsr file
	 */
	public ArrayList loadRecords() {

		// The file format is an int count followed by that many objects, as written by
		// saveRecords. Records are added one at a time, so after a failure the method returns
		// those read so far.
		ArrayList recs = new ArrayList();

		FileInputStream fin = null;
		try {
			fin = new FileInputStream(tempDir
					+ "/ucsr");
			// The backup lies on shared storage, so only the record class is read from it.
			ObjectInputStream ois = new ObjectInputStream(fin) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Any class other than UCSRecord is rejected with an InvalidClassException.
					// The catch below handles it, so the records read before it are still
					// returned.
					if (!UCSRecord.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "not a backup record");
					}
					return super.resolveClass(desc);
				}
			};

			int reclen = ois.readInt();

			for (int i = 0; i < reclen; i++) {
				recs.add((UCSRecord) ois.readObject());
			}

			ois.close();

			return recs;
		}

		catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fin);
		}

		return recs;
	}

	/**
	 * Copies until read returns 0 or less. Exceptions reach the caller, while both streams are
	 * still closed in the finally block.
	 */
	void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * A null argument is ignored, and so is an IOException thrown while closing.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/*
	 * Save the array of UCSRecords to the ucsr file.
	 */
	public void saveRecords(ArrayList records) {

		try {

			// This writes to the app's files folder, not the temp folder, and replaces any earlier
			// "ucsr". createBackupArchive picks the file up from there.
			FileOutputStream fout = new FileOutputStream(new String(
					getApplicationContext().getFilesDir().toString() + "/ucsr"));
			ObjectOutputStream oos = new ObjectOutputStream(fout);

			oos.writeInt(records.size());

			for (Object o : records) {
				// A non-UCSRecord element throws ClassCastException. The catch below handles it,
				// and writing stops at that point.
				oos.writeObject((UCSRecord) o);
			}
			oos.close();

		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Initiate preferences for theme

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (prefs.getBoolean("whitetheme", false) == true) {
			setTheme(R.style.AppThemeWhite);
		}
		super.onCreate(savedInstanceState);

		// saveContactRecords and createBackupArchive pass this to ContactStore.init.
		context = this;
		setContentView(R.layout.br_layout);

		// The Handler is created on the UI thread, so any work posted to it runs on that thread.
		handler = new Handler();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		backupButton = (Button) findViewById(R.id.btn_backup);
		restoreButton = (Button) findViewById(R.id.btn_restore);

		backupButton.setOnClickListener(new BackupClickListener(this));
		restoreButton.setOnClickListener(new RestoreClickListener(this));

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Only id 1000 builds a dialog. Any other id returns null.
		switch (id) {
		case 1000: // choose backup file

			builder.setTitle(R.string.dialog_choose_file_title);

			// Before any scan there is no list, so the dialog shows only its title.
			if (backupFiles == null) {
				alert = builder.create();
				break;
			}

			// The initial check index of 0 matches the selectedBackup chosen by scanBackupFiles.
			builder.setSingleChoiceItems(backupFiles, 0,
					new FileSelectListener(this));
			builder.setNegativeButton(R.string.button_cancel,
					new CancelListener(this));
			builder.setPositiveButton(R.string.button_restore_text,
					new RestoreConfirmListener(this));

			alert = builder.show();
			break;

		}

		return alert;
	}

}
