/*
 * Serializable pair of a uid and a name, set by the constructor.
 */
package com.torlevex.ucs;

import java.io.Serializable;

public class FbRecord implements Serializable {
	
	public FbRecord(String uid, String name){
		fbUid=uid;
		fbName=name;
	}
	
	public String fbUid;
	public String fbName;

}
