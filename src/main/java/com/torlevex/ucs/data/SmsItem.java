/*
 * Holder for one SMS message as shown by SmsAdapter: display name, address, body, date text,
 * status, photo, ids, timestamp, callback number and read state, each set and read through its own
 * accessor.
 */
package com.torlevex.ucs.data;

import android.graphics.Bitmap;

public class SmsItem {
	private String name;
	private String address;
	private String body;
	/**
	 * The date is kept as display text, separate from the numeric timestamp.
	 */
	private String date;
	private String status;

	private Bitmap photo;
	/**
	 * The ids and the timestamp are boxed, so their getters return null until the matching setter,
	 * which takes a primitive long, has run.
	 */
	private Long messageId;
	private Long threadId;
	private Long timestamp;
	/**
	 * The matching contact's id, or -1 for an address no contact holds; null until set.
	 */
	private Long contactId;
	/**
	 * The number a call back or reply goes to: the message's address.
	 */
	private String callbackNumber;
	/**
	 * False until setRead is called.
	 */
	private boolean read;
	
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public Bitmap getPhoto() {
		return this.photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}
	public Long getMessageId() {
		return messageId;
	}
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
	public Long getThreadId() {
		return threadId;
	}
	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
	public Long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public Long getContactId() {
		return contactId;
	}
	public void setContactId(long contactId) {
		this.contactId = contactId;
	}
	public String getCallbackNumber() {
		return callbackNumber;
	}
	public void setCallbackNumber(String callbackNumber) {
		this.callbackNumber = callbackNumber;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

}
