/*
 * Filename filter for the folder upload that keeps names ending in "jpg" or "png",
 * case-sensitively, so "a.JPG" is left out.
 */
package com.torlevex.ucs.preferences;

import java.io.File;
import java.io.FilenameFilter;

class ImageFileFilter implements FilenameFilter {

	final StandaloneSyncer syncer;

	ImageFileFilter(StandaloneSyncer syncer) {
		this.syncer = syncer;
	}

	@Override
	public boolean accept(File dir, String name) {
		File sel = new File(dir,name);
		return name.endsWith("jpg") || name.endsWith("png");
	}

}
