/*
 * Lists, as abstract methods, the preference and file operations a preferences service exposes:
 * version numbers, the data folder, a redirect URL, options and saved command-line settings, file
 * copying and deletion, installing JA files and ending the process. Being a Binder, an instance
 * can be returned from onBind and called directly by code in the same process.
 */
package com.talvitia.android.jnilib;

import android.os.Binder;

import java.util.Map;

/**
 * The binder N3vPreferences returns from onBind; PreferenceBridge implements it.
 */
public abstract class PreferenceSource extends Binder {
    public abstract int getPrefsVersion();

    public abstract int getCurrentVersion();

    public abstract String getVersionName();

    public abstract int getInstalledVersion();

    public abstract int getCheckedVersion();

    public abstract String getDataDir();

    public abstract String readRedirect();

    public abstract void writeRedirect(String redirectUrl);

    public abstract String getOptionsFile(String name);

    public abstract Map getSavedCommandLineOptions();

    public abstract void saveCommandLineOptions(Map options);

    public abstract void installJAFiles(String sourcePath, String platformName);

    public abstract boolean installJAFiles(String sourcePath, String platformName, boolean doCopy);

    public abstract boolean copyFile(String sourcePath, String targetPath);

    public abstract boolean deletePath(String targetPath);

    public abstract void killYourself();

    public abstract boolean deletePreferences(String name);
}
