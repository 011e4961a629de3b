/*
 * Shared contacts cache: one lazily created manager keeps two lists of ContactRecord, all contacts
 * and those with a phone number, each refilled from the contacts provider sorted by display name
 * regardless of case. The by-name, by-key and by-id lookups scan these lists in order and return
 * the first match, so they give null until the matching load method has run. getContactById and
 * the two number lookups query the provider on every call and build new objects instead of using
 * the lists.
 */
package com.torlevex.ucs.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import java.util.ArrayList;

public class ContactManager {
	
	private static ContactManager instance = null;
	
	String[] lookupProjection = new String[] {
		    Contacts._ID,
		    Contacts.DISPLAY_NAME,
		    Contacts.LOOKUP_KEY,
		    Contacts.PHOTO_ID
		};
	
	String[] contactProjection = new String[] {
			Contacts._ID,
		    Contacts.DISPLAY_NAME,
		    Contacts.LOOKUP_KEY,
		    Contacts.PHOTO_ID,
		    Contacts.HAS_PHONE_NUMBER
		};
	
	String[] dataProjection = new String[] {
			"_id",
			"data1",
			"display_name"
		};
	
	/**
	 * Shared by both load methods, each of which replaces and closes it.
	 */
	Cursor cursor;
	
	private ArrayList allContacts = new ArrayList();
	private ArrayList phoneContacts = new ArrayList();
	private ArrayList cachedContacts = new ArrayList();
	
	public static ContactManager getInstance() {
		if (instance == null) {
			instance = new ContactManager();
		}
		return instance;
	}
	
	public void loadAllContacts(Context context) {
		// Each record takes its name from column 1 and its id from column 0, with the fixed number
		// "123" and no photo; its key becomes the name text.
		cursor = context.getContentResolver().query(Contacts.CONTENT_URI, contactProjection, null, null, Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");
		allContacts.clear();
		int index = 0;
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			index++;
			allContacts.add(new ContactRecord(cursor.getString(1), "123", cursor.getLong(0), null));
			if (cursor.isAfterLast()) break;
		}   
		cursor.close();
	}

	public void loadPhoneContacts(Context context) {
		// Passing the HAS_PHONE_NUMBER column as the selection keeps only rows where that flag is
		// nonzero.
		cursor = context.getContentResolver().query(Contacts.CONTENT_URI, contactProjection, Contacts.HAS_PHONE_NUMBER, null, Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");
		phoneContacts.clear();
		int index = 0;
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			index++;
			phoneContacts.add(new ContactRecord(cursor.getString(1), "123", cursor.getLong(0), null));
			if (cursor.isAfterLast()) break;
		}
		cursor.close();
	}

	public ArrayList getAllContacts() {
		return allContacts;
	}
	
	public ArrayList getPhoneContacts() {
		return phoneContacts;
	}
	
	public ContactRecord getContactById(long id,Context context) {
		ContactRecord contact = null;
		Cursor cursor = null;
		try {
			// The id is bound as a string argument; an IllegalArgumentException from the query
			// counts as no match, so null is returned in that case too.
			cursor = context.getContentResolver().query(Contacts.CONTENT_URI, contactProjection, Contacts._ID + " = ?", new String[]{""+id}, null);
		} catch (java.lang.IllegalArgumentException e) {
			cursor = null;
		}
		if (cursor != null && cursor.moveToFirst()) {
			contact = new ContactRecord(cursor.getString(1), "123", cursor.getLong(0), null);
			cursor.close();
			return contact;
		} else if (cursor != null) cursor.close();
		return null;
	}
	
	public PhoneLookupResult lookupContactByNumber(String number, Context context) {
		 if (number != null) {
			 PhoneLookupResult result = null;
			 Cursor cursor = null;
			 // The number is URL-encoded into the filter URI, and the provider applies its own
			 // phone-number matching to it.
			 Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,Uri.encode(number));
			 try {
			    	cursor = context.getContentResolver().query(uri,
			    			new String[]{PhoneLookup.DISPLAY_NAME,
						             PhoneLookup._ID}, null, null, null);
			    } catch (java.lang.IllegalArgumentException e) {
			        cursor = null;
			    }
			 // Only the first matching row is used and the label stays empty; a null number, no
			 // row or a rejected query all give null.
			 result = new PhoneLookupResult(this,"","", -1);
			 if (cursor!=null && cursor.moveToFirst()) {
			    	result.name = cursor.getString(0);
			    	result.id = cursor.getLong(1);
			    	if (cursor != null) cursor.close();
			    } else {
			    	if (cursor != null) cursor.close();
			    	result = null;
			    }
			 return result;
		 } else {
			 return null;
		 }
	}
	
	public PhoneLookupResult lookupPhoneDetails(String number, Context context) {
		if (number != null) {
			PhoneLookupResult result = null;
			Cursor cursor = null;
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,Uri.encode(number));
			try {
		    	cursor = context.getContentResolver().query(uri,
		    			new String[]{PhoneLookup.DISPLAY_NAME,
					             PhoneLookup.TYPE,
					             PhoneLookup.LABEL,
					             PhoneLookup._ID}, null, null, null);
		    } catch (java.lang.IllegalArgumentException e) {
		        cursor = null;
		    }
			// Columns are found by name and each field is filled only if its column exists;
			// without the name column the result keeps an empty name and label and id -1.
			result = new PhoneLookupResult(this,"","", -1);
			if (cursor!=null && cursor.moveToFirst()) {
				final int nameIndex = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				final int typeIndex = cursor.getColumnIndex(PhoneLookup.TYPE);
				final int customLabel = cursor.getColumnIndex(PhoneLookup.LABEL);
				final int idIndex = cursor.getColumnIndex(PhoneLookup._ID);
		        
				if (nameIndex != -1) {
		        	result.name = cursor.getString(nameIndex);
		        	if (typeIndex != -1) {
		        		final int typeInt = cursor.getInt(typeIndex);
		        		String typeLabel = "";
		        		if (customLabel != -1) {
		        			typeLabel = cursor.getString(customLabel);
		        		}
		        		// getTypeLabel turns the numeric type into a localized label, using the
		        		// custom label text when the type is TYPE_CUSTOM.
		        		result.label = 
		        				Phone.getTypeLabel(context.getResources(),
		        						typeInt, typeLabel)
		        						.toString();
		        	}
		        	if (idIndex != -1) {
		        		result.id = cursor.getLong(idIndex);
		        	}
		        }
		    	if (cursor != null) cursor.close();
			 } else {
			    	if (cursor != null) cursor.close();
			    	result = null;
			    }			 
		 return result;
	 } else {
		 return null;
	 }
	}
	
	/**
	 * First name in allContacts whose id matches, or null.
	 */
	public String getAllNameById(long id) {
		String name=null;
		int i;
		for (i=0;i < allContacts.size(); i++) {
			if (((ContactRecord) allContacts.get(i)).id == id) {
				name = ((ContactRecord) allContacts.get(i)).name;
				break;
			}
		}
		return name;
	}
	
	public String getPhoneNameById(long id) {
		String name=null;
		int i;
		for (i=0;i < phoneContacts.size(); i++) {
			if (((ContactRecord) phoneContacts.get(i)).id == id) {
				name = ((ContactRecord) phoneContacts.get(i)).name;
				break;
			}
		}
		return name;
	}
	
	/**
	 * The key of the phone contact with this id, or null before loadPhoneContacts runs or when the
	 * id is absent.
	 */
	public String getContactKeyById(long id) {
		String key=null;
		int i;
		for (i=0;i < phoneContacts.size(); i++) {
			if (((ContactRecord) phoneContacts.get(i)).id == id) {
				key = ((ContactRecord) phoneContacts.get(i)).key;
				break;
			}
		}
		return key;
	}
	
	/**
	 * Exact, case-sensitive match on allContacts; records with a null name are skipped.
	 */
	public ContactRecord getContactByName(String name) {
		ContactRecord contactRecord=null;
		int i;
		for (i=0;i < allContacts.size(); i++) {
			if (((ContactRecord) allContacts.get(i)).name != null && ((ContactRecord) allContacts.get(i)).name.equals(name)) {
				contactRecord = ((ContactRecord) allContacts.get(i));
				break;
			}
		}
		return contactRecord;
	}
	
	/**
	 * The key is the record's name text, so this is an exact name match within phoneContacts; a
	 * record with a null name was stored with the key "null".
	 */
	public ContactRecord getContactByKey(String key) {
		ContactRecord contactRecord=null;
		int i;
		for (i=0;i < phoneContacts.size(); i++) {
			if (((ContactRecord) phoneContacts.get(i)).key != null && ((ContactRecord) phoneContacts.get(i)).key.equals(key)) {
				contactRecord = ((ContactRecord) phoneContacts.get(i));
				break;
			}
		}
		return contactRecord;
	}
	
	/**
	 * Both must hold for the same record: an equal key and the same id.
	 */
	public ContactRecord getContactByKeyAndId(String key, long id) {
		ContactRecord contactRecord=null;
		int i;
		for (i=0;i < phoneContacts.size(); i++) {
			if (((ContactRecord) phoneContacts.get(i)).key != null && ((ContactRecord) phoneContacts.get(i)).key.equals(key) && ((ContactRecord) phoneContacts.get(i)).id == id) {
				contactRecord = ((ContactRecord) phoneContacts.get(i));
				break;
			}
		}
		return contactRecord;
	}
	
	

}
