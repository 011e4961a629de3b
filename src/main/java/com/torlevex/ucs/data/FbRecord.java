package com.torlevex.ucs.data;

import java.io.Serializable;

/**
 * Implements Serializable, so any added field must also be serializable.
 */
public class FbRecord implements Serializable {
    
    public String facebookId;
    public String displayName;
    
	public FbRecord(String facebookId, String displayName) {
		super();
		this.facebookId = facebookId;
		this.displayName = displayName;
	}

}
