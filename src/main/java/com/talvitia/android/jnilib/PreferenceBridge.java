/*
 * Adapts N3vPreferences to the PreferenceSource type by forwarding each call. Version numbers come
 * from N3vPreferences statics, and the installed and checked versions come from the main
 * activity's private shared preferences. File, redirect and option work is passed straight to the
 * wrapped instance.
 */
package com.talvitia.android.jnilib;

import android.content.Context;

import java.util.Map;

class PreferenceBridge extends PreferenceSource {
    /**
     * The wrapped instance that every method reads from or forwards to, apart from the three
     * static version getters.
     */
    final N3vPreferences preferences;

    PreferenceBridge(N3vPreferences preferences) {
        super();
        this.preferences = preferences;
    }

    @Override
    public int getPrefsVersion() {
        return N3vPreferences.PREFS_VERSION;
    }

    @Override
    public int getCurrentVersion() {
        return N3vPreferences.currentVersion;
    }

    @Override
    public String getVersionName() {
        return N3vPreferences.versionName;
    }

    @Override
    public int getInstalledVersion() {
        // Returns 0 when the key has never been written.
        return this.preferences.getSharedPreferences(N3vPreferences.MAIN_ACTIVITY_PREFS_NAME, Context.MODE_PRIVATE).getInt(N3vPreferences.INSTALLED_VERSION_KEY, 0);
    }

    @Override
    public int getCheckedVersion() {
        // Like getInstalledVersion, an absent key yields 0.
        return this.preferences.getSharedPreferences(N3vPreferences.MAIN_ACTIVITY_PREFS_NAME, Context.MODE_PRIVATE).getInt(N3vPreferences.CHECKED_VERSION_KEY, 0);
    }

    @Override
    public String getDataDir() {
        // Reads the field at call time, so later changes to dataDir show through.
        return this.preferences.dataDir;
    }

    @Override
    public String readRedirect() {
        return this.preferences.readRedirect();
    }

    @Override
    public void writeRedirect(String redirectUrl) {
        this.preferences.writeRedirect(redirectUrl);
    }

    @Override
    public String getOptionsFile(String name) {
        // Example: dataDir /data/x and name Foo give /data/x/UserData/FooOptions.txt. The name is
        // inserted exactly as given.
        return String.format("%s/UserData/%sOptions.txt", this.preferences.dataDir, name);
    }

    @Override
    public Map getSavedCommandLineOptions() {
        return this.preferences.getSavedCommandLineOptions();
    }

    @Override
    public void saveCommandLineOptions(Map options) {
        this.preferences.saveCommandLineOptions(options);
    }

    @Override
    public void installJAFiles(String sourcePath, String platformName) {
        // Always copies; the three-argument installJAFiles lets the caller choose and returns
        // the result.
        this.preferences.installJAFiles(sourcePath, platformName, true);
    }

    @Override
    public boolean installJAFiles(String sourcePath, String platformName, boolean doCopy) {
        return this.preferences.installJAFiles(sourcePath, platformName, doCopy);
    }

    @Override
    public boolean copyFile(String sourcePath, String targetPath) {
        return this.preferences.copyFile(sourcePath, targetPath);
    }

    @Override
    public boolean deletePath(String targetPath) {
        this.preferences.deletePath(targetPath);
        // The outcome of deletePath is not passed on, so callers always get true.
        return true;
    }

    @Override
    public void killYourself() {
        this.preferences.killYourself();
    }

    @Override
    public boolean deletePreferences(String name) {
        return this.preferences.deletePreferences(name);
    }
}
