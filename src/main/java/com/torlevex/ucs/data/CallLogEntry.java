/*
 * Holds one call-log row as strings, turning the date column into readable text and the numeric
 * call type into INCOMING, OUTGOING or MISSED.
 */
package com.torlevex.ucs.data;

import android.provider.CallLog;

import java.util.Date;

public class CallLogEntry {
	
	final CallLogManager manager;
	public String number;
	public String dateMillis;
	public String dateText;
	public String typeLabel;
	public String duration;
	
	public CallLogEntry(CallLogManager manager, String number, String dateMillis, String typeLabel, String duration) {
		super();
		this.manager = manager;
		this.number = number;
		this.dateMillis = dateMillis;
		// dateMillis must be a decimal millisecond count, or NumberFormatException is thrown;
		// Date.toString formats it in the default time zone.
		this.dateText = new Date(Long.parseLong(dateMillis)).toString();
		// Any other call type leaves typeLabel null.
		switch (Integer.parseInt(typeLabel)) {
		case CallLog.Calls.INCOMING_TYPE:
			this.typeLabel = "INCOMING";
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			this.typeLabel = "OUTGOING";
			break;
		case CallLog.Calls.MISSED_TYPE:
			this.typeLabel = "MISSED";
			break;
		}
		this.duration = duration;
	}

}
