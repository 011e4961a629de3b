/*
 * Restores a backup on the thread RestoreConfirmListener starts: it unzips the archive at
 * lastPath, reads the saved records, and for each record whose key matches a phone contact writes
 * that contact's HD, Facebook and Facebook-id settings and copies its saved pictures into the
 * app's files folder under the new contact id. Pictures in the archive are found by the CRC32 of
 * the record key. It then copies up to four default pictures, deletes the temp folder and posts
 * RestoreFinishedNotifier to the handler.
 */
package com.torlevex.ucs.ui.activities;

import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactRecord;
import com.torlevex.ucs.data.UCSRecord;

import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

class RestoreTask implements Runnable {
	
	final BackupRestore restore;

	RestoreTask(BackupRestore restore) {
		this.restore = restore;
	}

	@Override
	public void run() {
		
		// Extract the zip file into the temp folder
		restore.unzip(restore.lastPath);
		// restoredRecords is replaced by the records read back, and its size bounds the loop
		// below.
		restore.restoredRecords = restore.readRecords();
		
		// Go through contacts, db contacts and the rest. Check if there is
		// a phone contact matching the index key, and if so, link the database record with the new id.
		ContactManager man = ContactManager.getInstance();
    	// Loads the current phone contacts so the key lookups below resolve to ids on this device.
    	man.loadPhoneContacts(restore.context);
    	man.getPhoneContacts();
    	
    	// One CRC32 instance serves every record in the loop.
    	Checksum checksum = new CRC32();
    	
    	for(int i=0; i<restore.restoredRecords.size(); i++){
    		
    		UCSRecord restoredRecord = restore.restoredRecords.get(i);
    		// Reset per record; without it the checksum would run on over the previous keys' bytes
    		// and name the wrong picture files.
    		checksum.reset();
    		
    		ContactRecord record = null;
    		record = man.getContactByKey(restoredRecord.key);
    		
    		// A record whose key matches no phone contact is skipped entirely: no settings and no
    		// pictures are restored for it.
    		if(record != null){ 
    			
    			long cid = record.id;
    			
    			// Apply settings
    			PrefsStore.putBoolean(cid + "isHD", restoredRecord.isHD);
    			// All settings are keyed by the phone contact's current id, e.g. id 42 gives
    			// "42isFB" and "42_fbid".
    			PrefsStore.putBoolean(cid + "isFB", restoredRecord.isFB);
    			PrefsStore.putString(cid + "_fbid", restoredRecord.fbId);
    		
    			// The checksum covers every byte of the key in the platform default charset.
    			checksum.update(restoredRecord.key.getBytes(), 0, restoredRecord.key.getBytes().length);
    			// The CRC32 value is an unsigned 32-bit number written in decimal, so the archive
    			// file is named "<that number>.jpg".
    			String thisChecksum = String.valueOf(checksum.getValue());
    		
    			// Copy the contact picture back, named by the key checksum
    			File picFile = new File(restore.tempDir + thisChecksum + ".jpg");
    		
    			// A missing picture is skipped; the "pic" setting is written only after the copy
    			// succeeds, and a failed copy is printed while the loop goes on.
    			if(picFile.exists()){
    			
    				File newFile = new File (new String(restore.getApplicationContext().getFilesDir().toString() + "/_CID_" + cid + ".jpg"));
    				try {
    					restore.copyFile(picFile, newFile);
    					PrefsStore.putString(cid + "pic", new String(restore.getApplicationContext().getFilesDir().toString() + "/_CID_" + cid + ".jpg"));
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    			}
    		
    			// _F_ picture
    			File picHdFile = new File(restore.tempDir + thisChecksum + "_F_.jpg");
    		
    			if(picHdFile.exists()){
    			
    				// The HD copy lands in the files folder as "_CID_F_<cid>.jpg", e.g.
    				// "_CID_F_42.jpg".
    				File newFile = new File (new String(restore.getApplicationContext().getFilesDir().toString() + "/_CID_F_" + cid + ".jpg"));
    				try {
    					restore.copyFile(picHdFile, newFile);
    					PrefsStore.putString(cid + "pic", new String(restore.getApplicationContext().getFilesDir().toString() + "/_CID_" + cid + ".jpg"));
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    			}
    		}
    	}
    	
    	// Default picture    	
    	File defFile = new File(restore.tempDir + "_CID_DEFAULT.jpg");
    	// The default pictures do not depend on any record and are looked up by fixed names in the
    	// temp folder.
    	File defNaFile = new File(restore.tempDir + "_CID_DEFAULT_UNKNOWN.jpg");
    	File defNaOutFile = new File(restore.tempDir + "_CID_DEFAULT_UNKNOWN_OUTGOING.jpg");
    	File defPrivFile = new File(restore.tempDir + "_CID_DEFAULTPRIVATE.jpg");
    	// Each default picture is copied only if present, and a failed copy is printed without
    	// stopping the others or the cleanup.
    	if(defFile.exists()){
    		File newFile = new File (new String(restore.getApplicationContext().getFilesDir().toString() + "/_CID_DEFAULT.jpg"));
    		try {
    			restore.copyFile(defFile, newFile);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	// Default na pic
    	if(defNaFile.exists()){
    		File newFile = new File (new String(restore.getApplicationContext().getFilesDir().toString() + "/_CID_DEFAULT_UNKNOWN.jpg"));
    		try {
    			restore.copyFile(defNaFile, newFile);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	// Default outgoing na pic
    	if(defNaOutFile.exists()){
    		File newFile = new File (new String(restore.getApplicationContext().getFilesDir().toString() + "/_CID_DEFAULT_UNKNOWN_OUTGOING.jpg"));
    		try {
    			restore.copyFile(defNaOutFile, newFile);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	// Default private pic
    	if(defPrivFile.exists()){
    		File newFile = new File (new String(restore.getApplicationContext().getFilesDir().toString() + "/_CID_DEFAULTPRIVATE.jpg"));
    		try {
    			restore.copyFile(defPrivFile, newFile);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}    	
    	
    	// Delete temp
    	BackupRestore.deleteRecursive(new File(restore.tempDir));
    	
    	// Show the finished toast on the main thread
    	restore.handler.post(new RestoreFinishedNotifier(this));

	}
}
