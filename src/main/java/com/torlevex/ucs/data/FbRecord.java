/*
 * A serializable pair of a name and an id string.
 */
package com.torlevex.ucs.data;

import java.io.Serializable;

public class FbRecord implements Serializable {
    
    public String name;
    public String id;
    
	public FbRecord(String name, String id) {
		super();
		this.name = name;
		this.id = id;
	}

}
