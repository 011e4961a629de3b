package com.torlevex.ucs.data;

import java.io.Serializable;

/**
 * The per-contact record written to and read back from a backup: the contact's key (its name),
 * its Facebook id and whether it has an HD or a Facebook picture.
 */
public class UCSRecord implements Serializable {

	public String key;
	public String fbId;
	public boolean isHD;
	public boolean isFB;

	public UCSRecord(String key, String fbId, boolean isHD, boolean isFB) {
		this.key = key;
		this.fbId = fbId;
		this.isHD = isHD;
		this.isFB = isFB;
	}
}
