package com.torlevex.ucs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import com.android.providers.phone.PhoneProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The phone around the app in tests and the start runner: registers the stand-in contacts, call
 * log, SMS and media provider and fills it through the resolver, as the phone's own apps would.
 */
public final class Phone {

	private Phone() {
	}

	/** Registers the stand-in for com.android.contacts, call_log, sms and media (empty). */
	public static void install() {
		Robolectric.setupContentProvider(PhoneProvider.class, "com.android.contacts;call_log;sms;media");
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** A raw contact with its name, its mobile number (if any) and its photo (if any); returns the contact id. */
	public static long addContact(String name, String number, byte[] photo) {
		ContentResolver cr = resolver();
		long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		addData(raw, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, CommonDataKinds.StructuredName.DISPLAY_NAME, name);
		if (number != null && number.length() > 0) {
			ContentValues values = data(raw, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, number);
			values.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
			cr.insert(Data.CONTENT_URI, values);
		}
		if (photo != null) {
			ContentValues values = data(raw, CommonDataKinds.Photo.CONTENT_ITEM_TYPE, null, null);
			values.put(CommonDataKinds.Photo.PHOTO, photo);
			cr.insert(Data.CONTENT_URI, values);
		}
		return contactId(raw);
	}

	private static ContentValues data(long raw, String mimetype, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, raw);
		values.put(Data.MIMETYPE, mimetype);
		if (column != null) values.put(column, value);
		return values;
	}

	private static void addData(long raw, String mimetype, String column, String value) {
		resolver().insert(Data.CONTENT_URI, data(raw, mimetype, column, value));
	}

	private static long contactId(long raw) {
		try (android.database.Cursor c = resolver().query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] { ContactsContract.RawContacts.CONTACT_ID }, ContactsContract.RawContacts._ID + " = ?",
				new String[] { String.valueOf(raw) }, null)) {
			c.moveToFirst();
			return c.getLong(0);
		}
	}

	/** A call-log row; type is CallLog.Calls.INCOMING_TYPE, OUTGOING_TYPE or MISSED_TYPE. */
	public static void addCall(String number, int type, long date, boolean isNew) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.DURATION, 0);
		values.put(CallLog.Calls.NEW, isNew ? 1 : 0);
		values.put(CallLog.Calls.IS_READ, isNew ? 0 : 1);
		resolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	/** A received message in the SMS inbox. */
	public static void addSms(String address, String body, long date, boolean read) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		values.put("read", read ? 1 : 0);
		resolver().insert(Uri.parse("content://sms/inbox"), values);
	}

	/**
	 * Loads a phone file, one record a line, fields split by '|'; blank lines and lines starting
	 * with # are skipped. {@code contact|name|number|picture} (number and picture may be empty; the
	 * picture path is relative to the file), {@code call|number|type|time|new},
	 * {@code sms|address|body|time|read}; type 1 incoming, 2 outgoing, 3 missed; time in epoch
	 * milliseconds; flags 1/0 or true/false.
	 */
	public static void load(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			int n = f.length;
			switch (f[0]) {
			case "contact":
				String picture = n > 3 ? f[3].trim() : "";
				byte[] photo = picture.isEmpty() ? null : Files.readAllBytes(file.getAbsoluteFile().getParentFile().toPath().resolve(picture));
				addContact(f[1], n > 2 ? f[2].trim() : null, photo);
				break;
			case "call":
				addCall(f[1].trim(), Integer.parseInt(f[2].trim()), Long.parseLong(f[3].trim()), flag(f[4]));
				break;
			case "sms":
				// The body may hold '|': it is everything between the address and the time.
				addSms(f[1].trim(), String.join("|", Arrays.copyOfRange(f, 2, n - 2)), Long.parseLong(f[n - 2].trim()), flag(f[n - 1]));
				break;
			default:
				throw new IOException(file + ": unknown record: " + line);
			}
		}
	}

	private static boolean flag(String s) {
		s = s.trim();
		return s.equals("1") || s.equalsIgnoreCase("true");
	}
}
