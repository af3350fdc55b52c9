/*
 * Accepts only file names ending in the exact lowercase suffix ".ja", whatever the directory.
 */
package com.talvitia.android.jnilib;

import java.io.File;
import java.io.FilenameFilter;

class JaFileFilter implements FilenameFilter {
    final N3vPreferences preferences;

    JaFileFilter(N3vPreferences preferences) {
        super();
        this.preferences = preferences;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".ja");
    }
}
