/*
 * Holds one contact's name, number, id and photo, and sets key to the name's text, which is "null"
 * when the name is null.
 */
package com.torlevex.ucs.data;

import android.graphics.Bitmap;

public class ContactRecord {
    
    public String name;
    public String number;
    public long id;
    public Bitmap photo;
    public String key;
    
	public ContactRecord(String name, String number, long id, Bitmap photo) {
		super();
		this.name = name;
		this.number = number;
		this.id = id;
		this.photo = photo;
		this.key = ""+name;
	}

}
