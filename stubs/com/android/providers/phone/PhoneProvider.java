/*
 * Stand-in for the phone's contacts, call log, SMS and media providers (the phone's own part,
 * which the host here lacks): one SQLite database. Registered by the tests and the start runner.
 */
package com.android.providers.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the phone's own providers, which the host (Robolectric) lacks: contacts
 * (authority com.android.contacts), call log (call_log), SMS (sms) and media (media). One SQLite
 * database answers the URIs the app uses; selection, arguments and sort order go to SQLite as
 * given. Contacts are made as on a phone: a raw contact, then its name, number and photo data rows;
 * each raw contact is its own contact. Not in the app's manifest: the tests and the start runner
 * register it for the four authorities.
 */
public class PhoneProvider extends ContentProvider {

	static final String NAME = "vnd.android.cursor.item/name";
	static final String PHONE = "vnd.android.cursor.item/phone_v2";
	static final String PHOTO = "vnd.android.cursor.item/photo";

	private static final int CONTACTS = 1, CONTACT = 2, CONTACT_PHOTO = 3, RAW = 4, RAW_ID = 5,
			DATA = 6, DATA_ID = 7, PHONES = 8, LOOKUP = 9, CALLS = 10, CALL = 11, INBOX = 12,
			INBOX_ID = 13, THREAD = 14, VIDEO = 15, VIDEO_ID = 16, IMAGES = 17, IMAGE_ID = 18,
			DISPLAY_PHOTO = 19;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
		MATCHER.addURI("com.android.contacts", "contacts/#", CONTACT);
		MATCHER.addURI("com.android.contacts", "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI("com.android.contacts", "contacts/#/display_photo", DISPLAY_PHOTO);
		MATCHER.addURI("com.android.contacts", "raw_contacts", RAW);
		MATCHER.addURI("com.android.contacts", "raw_contacts/#", RAW_ID);
		MATCHER.addURI("com.android.contacts", "data", DATA);
		MATCHER.addURI("com.android.contacts", "data/#", DATA_ID);
		MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
		MATCHER.addURI("com.android.contacts", "phone_lookup/*", LOOKUP);
		MATCHER.addURI("call_log", "calls", CALLS);
		MATCHER.addURI("call_log", "calls/#", CALL);
		MATCHER.addURI("sms", "inbox", INBOX);
		MATCHER.addURI("sms", "inbox/#", INBOX_ID);
		MATCHER.addURI("sms", "conversations/#", THREAD);
		MATCHER.addURI("media", "*/video/media", VIDEO);
		MATCHER.addURI("media", "*/video/media/#", VIDEO_ID);
		MATCHER.addURI("media", "*/images/media", IMAGES);
		MATCHER.addURI("media", "*/images/media/#", IMAGE_ID);
	}

	private static final String[] SCHEMA = {
		"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER)",
		"CREATE TRIGGER raw_contact_aggregate AFTER INSERT ON raw_contacts WHEN NEW.contact_id IS NULL"
				+ " BEGIN UPDATE raw_contacts SET contact_id = NEW._id WHERE _id = NEW._id; END",
		"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
				+ " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data1, data2, data3,"
				+ " data4, data5, data6, data7, data8, data9, data10, data11, data12, data13, data14, data15)",
		"CREATE VIEW contacts AS SELECT r.contact_id AS _id,"
				+ " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + NAME + "') AS display_name,"
				+ " CAST(r.contact_id AS TEXT) AS lookup,"
				+ " (SELECT MAX(_id) FROM data WHERE raw_contact_id = r._id AND mimetype = '" + PHOTO + "'"
				+ " AND data15 IS NOT NULL) AS photo_id,"
				+ " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + PHONE + "')"
				+ " AS has_phone_number FROM raw_contacts r",
		"CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, c.display_name AS display_name,"
				+ " c.photo_id AS photo_id FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
				+ " JOIN contacts c ON c._id = r.contact_id",
		"CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, data1 AS number, data2 AS type,"
				+ " data3 AS label, data4 AS normalized_number, photo_id FROM view_data WHERE mimetype = '" + PHONE + "'",
		"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
				+ " duration INTEGER DEFAULT 0, type INTEGER, new INTEGER DEFAULT 1, is_read INTEGER DEFAULT 0,"
				+ " name TEXT, numbertype INTEGER, numberlabel TEXT)",
		"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
				+ " person INTEGER, date INTEGER, body TEXT, type INTEGER, read INTEGER DEFAULT 0,"
				+ " seen INTEGER DEFAULT 0)",
		"CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _data TEXT,"
				+ " _display_name TEXT, mime_type TEXT)"
	};

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// In memory: the phone's contents live as long as this provider.
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : SCHEMA) db.execSQL(sql);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	/**
	 * Where a URI reads from (table or view), where it writes (a table, or null when it cannot be
	 * written), the condition the URI itself adds with its one argument, and its default order.
	 */
	private static final class Target {
		final String read, write, where, arg, sort;

		Target(String read, String write, String where, String arg, String sort) {
			this.read = read;
			this.write = write;
			this.where = where;
			this.arg = arg;
			this.sort = sort;
		}
	}

	private static Target target(Uri uri) {
		String id = uri.getLastPathSegment();
		switch (MATCHER.match(uri)) {
		case CONTACTS: return new Target("contacts", null, null, null, null);
		case CONTACT: return new Target("contacts", null, "_id = ?", id, null);
		case CONTACT_PHOTO:
		case DISPLAY_PHOTO:
			return new Target("view_data", "data", "_id = photo_id AND contact_id = ?", uri.getPathSegments().get(1), null);
		case RAW: return new Target("raw_contacts", "raw_contacts", null, null, null);
		case RAW_ID: return new Target("raw_contacts", "raw_contacts", "_id = ?", id, null);
		case DATA: return new Target("view_data", "data", null, null, null);
		case DATA_ID: return new Target("view_data", "data", "_id = ?", id, null);
		case PHONES: return new Target("view_data", "data", "mimetype = ?", PHONE, null);
		case LOOKUP:
			// As the phone matches numbers: on their last seven digits, ignoring spaces and dashes.
			return new Target("phone_lookup", null, "substr(normalized_number, -7) = substr(?, -7)",
					PhoneNumberUtils.normalizeNumber(id), null);
		case CALLS: return new Target("calls", "calls", null, null, "date DESC");
		case CALL: return new Target("calls", "calls", "_id = ?", id, null);
		case INBOX: return new Target("sms", "sms", "type = 1", null, "date DESC");
		case INBOX_ID: return new Target("sms", "sms", "type = 1 AND _id = ?", id, null);
		case THREAD: return new Target("sms", "sms", "thread_id = ?", id, "date DESC");
		case VIDEO: return new Target("files", "files", "media_type = 3", null, null);
		case VIDEO_ID: return new Target("files", "files", "media_type = 3 AND _id = ?", id, null);
		case IMAGES: return new Target("files", "files", "media_type = 1", null, null);
		case IMAGE_ID: return new Target("files", "files", "media_type = 1 AND _id = ?", id, null);
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** The URI's own condition joined with the caller's selection. */
	private static String where(Target t, String selection) {
		if (t.where == null) return selection;
		return selection == null ? t.where : t.where + " AND (" + selection + ")";
	}

	/** The URI's argument, if any, before the caller's. */
	private static String[] args(Target t, String[] selectionArgs) {
		if (t.arg == null) return selectionArgs;
		String[] all = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
		all[0] = t.arg;
		if (selectionArgs != null) System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
		return all;
	}

	/** The condition for a write: on a view, the rows of the written table that the view shows. */
	private static String writeWhere(Target t, String selection) {
		if (t.write == null) throw new UnsupportedOperationException("Read-only: " + t.read);
		String where = where(t, selection);
		if (t.read.equals(t.write)) return where;
		return "_id IN (SELECT _id FROM " + t.read + (where == null ? "" : " WHERE " + where) + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Target t = target(uri);
		return db.query(t.read, projection, where(t, selection), args(t, selectionArgs), null, null,
				sortOrder == null ? t.sort : sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target t = target(uri);
		if (t.write == null || t.arg != null) throw new UnsupportedOperationException("Cannot insert into " + uri);
		ContentValues row = new ContentValues(values);
		switch (MATCHER.match(uri)) {
		case INBOX:
			row.put("type", 1);
			// One thread for each address, as the phone's messaging keeps them.
			row.put("thread_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT thread_id FROM sms WHERE address = ?),"
					+ " (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))", new String[] { row.getAsString("address") }));
			break;
		case VIDEO:
			row.put("media_type", 3);
			break;
		case IMAGES:
			row.put("media_type", 1);
			break;
		}
		if (PHONE.equals(row.getAsString("mimetype")) && !row.containsKey("data4")) {
			row.put("data4", PhoneNumberUtils.normalizeNumber(row.getAsString("data1")));
		}
		return ContentUris.withAppendedId(uri, db.insertOrThrow(t.write, "_id", row));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri);
		return db.update(t.write, values, writeWhere(t, selection), args(t, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri);
		return db.delete(t.write, writeWhere(t, selection), args(t, selectionArgs));
	}

	/** A contact's photo (photo or display_photo) as a file: its data15 picture, read-only. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int match = MATCHER.match(uri);
		byte[] photo = null;
		if (match == CONTACT_PHOTO || match == DISPLAY_PHOTO) {
			try (Cursor c = query(uri, new String[] { "data15" }, null, null, null)) {
				if (c.moveToFirst()) photo = c.getBlob(0);
			}
		}
		if (photo == null) throw new FileNotFoundException("No photo at " + uri);
		try {
			File file = File.createTempFile("photo", null, getContext().getCacheDir());
			Files.write(file.toPath(), photo);
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	/** The media scanner's {@code scan_file}: the file gets an images row, whose address is answered. */
	@Override
	public Bundle call(String authority, String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) return null;
		ContentValues row = new ContentValues();
		row.put("_data", arg);
		Bundle result = new Bundle();
		result.putParcelable(Intent.EXTRA_STREAM, insert(Uri.parse("content://media/external/images/media"), row));
		return result;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
