/*
 * Accepts a directory entry only when its name ends with "ucs"; the match is case-sensitive and
 * needs no dot, so "xucs" passes too.
 */
package com.torlevex.ucs.ui.activities;

import java.io.File;
import java.io.FilenameFilter;

class BackupRestoreFileFilter implements FilenameFilter {
    final BackupRestore restore;

    BackupRestoreFileFilter(BackupRestore restore2) {
        this.restore = restore2;
    }

    @Override
    public boolean accept(File current, String name) {
        File file = new File(current, name);
        return name.endsWith("ucs");
    }
}
