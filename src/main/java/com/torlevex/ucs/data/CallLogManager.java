/*
 * Shared call-log cache: getInstance returns one lazily created manager whose lists of
 * CallLogEntry are refilled by the two load methods from the system call log, newest first.
 * loadMissedCalls reads every call and keeps the missed ones, while loadUnreadCalls asks the
 * provider only for missed calls still marked new. The getters return the live lists and counts
 * from the last load, empty and zero before any load. markCallAsRead clears the new flag of calls
 * matched by date.
 */
package com.torlevex.ucs.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;

import java.util.ArrayList;

public class CallLogManager {
	
	private static CallLogManager instance = null;
	
	/**
	 * Column order fixes the cursor indexes used below: 0 number, 1 date, 2 type, 3 duration.
	 */
	String[] projection = new String[] {
	        CallLog.Calls.NUMBER,
	        CallLog.Calls.DATE,
	        CallLog.Calls.TYPE,
	        CallLog.Calls.DURATION
	};
	
	private ArrayList calls = new ArrayList();
	private ArrayList missedCalls = new ArrayList();
	private ArrayList unreadCalls = new ArrayList();
	
	Cursor missedCursor;
	Cursor unreadCursor;
	public int missedCount;
	public int unreadCount;
	
	public static CallLogManager getInstance() {
		if (instance == null) {
			instance = new CallLogManager();
		}
		return instance;
	}
	
	public void loadMissedCalls(Context context) {
		missedCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, "date DESC");
		missedCalls.clear();
		missedCount = 0;
		missedCursor.moveToPosition(-1);
		while (missedCursor.moveToNext()) {
			// Type filtering happens here rather than in the query, so every call row is read.
			if (Integer.parseInt(missedCursor.getString(2)) == CallLog.Calls.MISSED_TYPE) {
				missedCalls.add(new CallLogEntry(this, missedCursor.getString(0),missedCursor.getString(1),missedCursor.getString(2),missedCursor.getString(3)));
				missedCount++;
			}
			if (missedCursor.isAfterLast()) break;
		}
		missedCursor.close();
	}
	
	public void markCallAsRead(String callID, Context context) {
        String[] args = new String[] {callID};
        // callID is compared with the DATE column, so callers pass a CallLogEntry's dateMillis;
        // every call with that exact timestamp is updated.
        String selection= CallLog.Calls.DATE+ " = ?";
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NEW, 0);
		// IS_READ exists from API 14, so older devices only get NEW cleared.
		if (Build.VERSION.SDK_INT >= 14) {
			values.put(CallLog.Calls.IS_READ, 1);
		}
		context.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, selection, args);
	}
	
	public ArrayList getMissedCalls() {
		return missedCalls;
	}
	
	public void loadUnreadCalls(Context context) {
		unreadCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?", new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE), "1"}, "date DESC");
		unreadCalls.clear();
		unreadCount = 0;
		unreadCursor.moveToPosition(-1);
		while (unreadCursor.moveToNext()) {
				unreadCalls.add(new CallLogEntry(this, unreadCursor.getString(0),unreadCursor.getString(1),unreadCursor.getString(2),unreadCursor.getString(3)));
				unreadCount++;
			if (unreadCursor.isAfterLast()) break;
		}
		unreadCursor.close();
	}

	public int getMissedCount() {
		return missedCount;
	}

	public ArrayList getUnreadCalls() {
		return unreadCalls;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

}
