/*
 * Reorders contact names so the last word comes first, then sorts a list of ContactRecord objects
 * case-insensitively by the new name. sortByName rewrites each record's name in place before
 * sorting, so callers get the reordered names back.
 */
package com.torlevex.ucs.ui;

import com.torlevex.ucs.data.ContactRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

public class NameFormatter {
	
	private static NameFormatter instance = null;
    
    public static NameFormatter getInstance() {
    	
    	if (instance == null) {
    		
    		instance = new NameFormatter();
    		
    	}
    	
    	return instance;
    }
    
    /**
     * Splits on whitespace: "John Paul Smith" has 3 tokens, the first two form "John Paul", and
     * the result is "Smith, John Paul". One word is returned alone; empty or blank input comes
     * back unchanged.
     */
    public String reorderName(String original) {
    	
    	String rebuilt = original;
    	String surName = "";
    	int aliasCount = 0;
    	StringTokenizer st = new StringTokenizer(original);
    	if (st.hasMoreElements()) {
    		
    		aliasCount = st.countTokens();
    		for (int i = 1; i < aliasCount; i++) {
    			
    			surName += st.nextToken();
    			if (i < aliasCount - 1) surName += " ";
    		}
    		rebuilt = st.nextToken();
    		if (aliasCount > 1) rebuilt += ", " + surName;
    	}
    	
    	return rebuilt;
    }
    
    public void reorderRecordName(ContactRecord original) {
    	
    	original.name = this.reorderName(original.name);
    }
    
    /**
     * The raw list must hold only ContactRecord objects, or the casts throw.
     */
    public void sortByName(ArrayList queryResult) {
    	
    	// Reformat each name so that its last word comes first
    	for (int i = 0; i < queryResult.size(); i++) {
    		
    		String currentName = ((ContactRecord)(queryResult.get(i))).name;
    	    ((ContactRecord)(queryResult.get(i))).name = reorderName(currentName);
    	}
    			
    	// Sort the name records by actual name
    	Collections.sort(queryResult, new ContactNameComparator(this));
    }

}
