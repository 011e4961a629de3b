package com.torlevex.ucs.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Button;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactRecord;
import com.torlevex.ucs.data.UCSRecord;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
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
import java.util.Iterator;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The activity that gives the user the ability to perform backups and restores
 * of the caller pictures assigned to contacts.
 */
public class BackupRestore extends Activity {
    String backupName;
    /**
     * The progress dialog that will be showing when the backup and restore
     * tasks are running.
     */
    ProgressDialog progressDialog;
    /**
     * An instance of the application context and handler objects.
     */
    Context context;
    Handler handler;
    /**
     * Our logging tag.
     */
    private final String logTag = "UCSD";
    /**
     * The buttons that initiate the backup and restore tasks.
     */
    private Button backupButton;
    private Button restoreButton;
    /**
     * The records holder for UCS.
     */
    private ArrayList ucsRecords = new ArrayList();
    /**
     * The array of backups stored on the device.
     */
    String[] backupFiles;
    /**
     * The currently selected backup to restore from.
     */
    String selectedBackup;
    /**
     * The full path of the backup chosen for restoring.
     */
    String lastPath;
    /**
     * The directory name where the backups will be going on the device.
     */
    private File backupDir = new File(Environment.getExternalStorageDirectory()
            + "/");
    /**
     * The complete path to the backup file, the timestamp and the extension
     * will be added to this prefix at runtime.
     */
    private String backupPrefix = new String(
            Environment.getExternalStorageDirectory() + "/ucs_backup_");
    /**
     * The temporary directory on the device where a backup is extracted.
     */
    String tempDir = new String(Environment.getExternalStorageDirectory()
            + "/ucs_temp/");
    /**
     * A list of the records that will be read back when restoring.
     */
    ArrayList<UCSRecord> restoredRecords = new ArrayList<UCSRecord>();
    /**
     * The runnable instances of the backup and restore tasks.
     */
    Runnable backupTask = new BackupTask(this);
    Runnable restoreTask = new RestoreTask(this);

    /**
     * Unzips the zip file passed to the method and extracts its entries into
     * the temporary directory.
     * 
     * @param zip
     *            The fully qualified path of the zip file to unzip.
     */
    void unzip(String zip) {
        ZipInputStream zi = null;
        FileOutputStream fo = null;
        try {
            FileInputStream fi = new FileInputStream(zip);
            zi = new ZipInputStream(fi);
            ensureDir(tempDir);
            byte[] clearBuffer = new byte[1024];
            ZipEntry zipEntry = null;
            while ((zipEntry = zi.getNextEntry()) != null) {
                int bufferCount;
                ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
                if (!isInsideTempDir(zipEntry.getName())) {
                    zi.closeEntry();
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    ensureDir(zipEntry.getName());
                    continue;
                }
                fo = new FileOutputStream(tempDir
                        + zipEntry.getName());
                while ((bufferCount = zi.read(clearBuffer)) != -1) {
                    byteArrayStream.write(clearBuffer, 0, bufferCount);
                    byte[] contents = byteArrayStream.toByteArray();
                    fo.write(contents);
                    byteArrayStream.reset();
                }
                zi.closeEntry();
                fo.close();
            }
            zi.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ContactUtils.closeQuietly(fo);
            ContactUtils.closeQuietly(zi);
        }
    }

    /**
     * Tells whether an entry name resolves to a location inside the temporary
     * directory.
     * 
     * @param name
     *            The entry name relative to the temporary directory.
     * @return True if the resolved path lies within the temporary directory.
     * @throws IOException
     */
    private boolean isInsideTempDir(String name) throws IOException {
        String base = new File(tempDir).getCanonicalPath() + File.separator;
        String target = new File(tempDir + name).getCanonicalPath();
        return target.startsWith(base);
    }

    /**
     * Recursively deletes a given file or directory.
     * 
     * @param dir
     *            The complete path of the file or directory to delete.
     * @return True if the deletion was successful, false otherwise.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Scans the directory containing the backup files, and filters and load
     * the names of the existing backups.
     */
    final void scanBackups() {
        try {
            backupDir.mkdirs();
        } catch (SecurityException e) {
            Log.e(logTag, "unable to write on the sd card " + e.toString());
        }
        if (backupDir.exists()) {
            BackupRestoreFileFilter filter = new BackupRestoreFileFilter(this);
            backupFiles = backupDir.list(filter);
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

    /**
     * Ensures that the named directory exists, and if it doesn't then it will
     * be created.
     * 
     * @param dir
     *            The name of the directory to scan and ensure existence.
     */
    private void ensureDir(String dir) {
        File fo = new File(tempDir + dir);

        // See if the directory exists, if not then we create it.
        if (!fo.isDirectory()) {
            fo.mkdirs();
        }
    }

    /**
     * Writes a record with the settings of each phone contact to the records
     * file in the application's files directory.
     */
    final void exportContacts() {
        ContactManager cm = ContactManager.getInstance();
        cm.loadPhoneContacts(context);
        ArrayList ucsrl = cm.getPhoneContacts();
        ucsRecords.clear();
        for (int i = 0; i < ucsrl.size(); i++) {
            ContactRecord ucsr = (ContactRecord) ucsrl.get(i);
            long id = ucsr.id;
            ucsRecords.add(new UCSRecord(ucsr.name, PrefsStore.getString(id
                    + "_fbid", "nope"), PrefsStore.getBoolean(id + "isHD",
                    false), PrefsStore.getBoolean(id + "isFB", false)));
        }

        writeRecords(ucsRecords);
    }

    /**
     * Zips the application's files into a timestamped backup. Contact
     * pictures are stored under a checksum of the contact's name.
     */
    final void backup() {
        String outpath = new String(getApplicationContext().getFilesDir()
                .toString())
                + "/";
        ContactManager cm = ContactManager.getInstance();
        cm.loadPhoneContacts(context);
        cm.getPhoneContacts();
        Boolean safe = false;
        ArrayList written = new ArrayList();
        written.clear();

        String timestamp = DateFormat.format("yyyy-MM-dd-kk.mm",
                new Date()).toString();
        Checksum checksum = new CRC32();
        ZipOutputStream out = null;
        try {
            FileOutputStream dest = new FileOutputStream(backupPrefix
                    + timestamp + ".ucs");
            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte[] data = new byte[2048];
            File of = new File(new String(getApplicationContext().getFilesDir()
                    .toString()));
            try {
                of.mkdirs();
            } catch (SecurityException e) {
                Log.e(logTag, "unable to write files dir " + e.toString());
            }
            String[] outdir = of.list();
            if (outdir.length == 0) {
            }
            for (int i = 0; i < outdir.length; i++) {
                if (new File(outpath + outdir[i]).isDirectory()) {
                    continue;
                }
                checksum.reset();
                Boolean notNumber = false;
                String filterNo = outdir[i].replaceAll("[^0-9]", "");
                if (filterNo.length() == 0) {
                    notNumber = true;
                }
                if (outdir[i].endsWith("jpg") && !notNumber) {
                    FileInputStream fi = new FileInputStream(outpath
                            + outdir[i]);
                    BufferedInputStream origin = new BufferedInputStream(fi,
                            2048);
                    String deviceName = cm.getPhoneNameById(Integer
                            .valueOf(filterNo));
                    if (deviceName != null) {
                        checksum.update(deviceName.getBytes(), 0,
                                deviceName.getBytes().length);
                        String checksumValue = String.valueOf(checksum
                                .getValue());
                        ZipEntry entry = null;
                        if (outdir[i].contains("_F_")) {
                            entry = new ZipEntry(checksumValue + "_F_" + ".jpg");
                        } else {
                            entry = new ZipEntry(checksumValue + ".jpg");
                        }
                        if (!written.contains(entry.toString())) {
                            out.putNextEntry(entry);
                            int count;
                            while ((count = origin
                                    .read(data, 0, data.length)) != -1) {
                                out.write(data, 0, count);
                            }
                            out.closeEntry();
                        }
                        written.add(entry.toString());
                    }
                    origin.close();
                } else {
                    FileInputStream fi = new FileInputStream(outpath
                            + outdir[i]);
                    BufferedInputStream origin = new BufferedInputStream(fi,
                            2048);
                    ZipEntry entry = new ZipEntry(outdir[i]);
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, data.length)) != -1) {
                        out.write(data, 0, count);
                    }
                    out.closeEntry();
                    origin.close();
                }
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            ContactUtils.closeQuietly(out);
        }
    }

    /**
     * Dismisses the progress dialog activity once the backup or restore tasks
     * are done. This method can be called from other entities to force such an
     * outcome if necessary.
     */
    final void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception pe) {

        }
    }

    /**
     * Reads the records from a previous backup into an array and returns that
     * to the caller.
     * 
     * @return An ArrayList of the contact records that were stored on the
     *         backup.
     */
    public ArrayList readRecords() {
        ArrayList recs = new ArrayList();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(tempDir + "/ucsr");
            // The backup lies on shared storage, so only the record class is read from it.
            ObjectInputStream ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!UCSRecord.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "not a backup record");
                    }
                    return super.resolveClass(desc);
                }
            };
            int n = ois.readInt();
            for (int i = 0; i < n; i++) {
                UCSRecord ucsr = (UCSRecord) ois.readObject();
                recs.add(ucsr);
            }
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
            ContactUtils.closeQuietly(fis);
        }
        return recs;
    }

    /**
     * Copies one file to another.
     * 
     * @param in
     *            The file to copy.
     * @param out
     *            The new destination of the file copy.
     * @throws IOException
     */
    void copyFile(File in, File out) throws IOException {
        InputStream ins = new FileInputStream(in);
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            byte[] buf = new byte[1024];
            int len;
            while ((len = ins.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            ins.close();
            os.close();
        } finally {
            ContactUtils.closeQuietly(ins);
            ContactUtils.closeQuietly(os);
        }
    }

    /**
     * Writes a list of contact records to the device files.
     * 
     * @param recs
     *            The contact records to write to the device storage.
     */
    public void writeRecords(ArrayList recs) {
        try {
            FileOutputStream fos = new FileOutputStream(new String(
                    getApplicationContext().getFilesDir().toString()
                            + "/ucsr"));
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeInt(recs.size());
            Iterator i = recs.iterator();
            while (i.hasNext()) {
                oos.writeObject((UCSRecord) i.next());
            }
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PrefsStore.applyTheme(this);
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.br_layout);
        handler = new Handler();
        backupButton = (Button) findViewById(R.id.btn_backup);
        restoreButton = (Button) findViewById(R.id.btn_restore);
        backupButton.setOnClickListener(new BackupButtonClickListener(this));
        restoreButton.setOnClickListener(new BackupRestoreClickListener(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;
        switch (id) {
        // This is a dialog to allow user to choose a backup to restore from.
        case 1000:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_choose_file_title);
            if (backupFiles == null || backupFiles.length == 0) {
                dialog = builder.create();
                break;
            }
            builder.setSingleChoiceItems(backupFiles, 0,
                    new BackupFileSelectListener(this));
            builder.setNegativeButton(R.string.button_cancel,
                    new BackupCancelListener(this));
            builder.setPositiveButton(R.string.button_restore_text,
                    new RestoreConfirmListener(this));
            dialog = builder.create();
            break;
        default:
            break;
        }
        return dialog;
    }
}
