package com.talvitia.android.jnilib;

import java.util.Map;

/**
 * Adapts N3vPreferences to the PreferenceSource interface. Every method forwards to the wrapped
 * instance or returns a fixed value.
 */
class PreferenceBridge extends PreferenceSource {
    final N3vPreferences preferences;

    PreferenceBridge(N3vPreferences preferences) {
        super();
        this.preferences = preferences;
    }

    @Override
    public int getMode() {
        return 5;
    }

    @Override
    public int getFallbackVersion() {
        return N3vPreferences.currentVersion;
    }

    @Override
    public String getPrefsName() {
        return N3vPreferences.versionName;
    }

    @Override
    public int getInstalledVersion() {
        // Reads "N3VMainActivityPreferences" in mode 0. It returns 0 when the key has never been
        // written.
        return this.preferences.getSharedPreferences("N3VMainActivityPreferences", 0).getInt("InstalledVersion", 0);
    }

    @Override
    public int getCheckedVersion() {
        // Uses the same store as getInstalledVersion and also returns 0 when unset.
        return this.preferences.getSharedPreferences("N3VMainActivityPreferences", 0).getInt("CheckedVersion", 0);
    }

    @Override
    public String getBaseDir() {
        return this.preferences.dataDir;
    }

    @Override
    public String getDataPath() {
        return this.preferences.readRedirect();
    }

    @Override
    public void setDataPath(String path) {
        this.preferences.writeRedirect(path);
    }

    @Override
    public String getOptionsFile(String name) {
        // Example: dataDir "/x" and name "Game" give "/x/UserData/GameOptions.txt".
        return String.format("%s/UserData/%sOptions.txt",
            (Object[])new Object[]{this.preferences.dataDir, name});
    }

    @Override
    public Map getPreferenceMap() {
        return this.preferences.getSavedCommandLineOptions();
    }

    @Override
    public void setPreferenceMap(Map options) {
        this.preferences.saveCommandLineOptions(options);
    }

    @Override
    public void putPreference(String source, String target) {
        // The flag is always true here; putPreferenceChecked lets the caller choose it and returns
        // the result.
        this.preferences.installJAFiles(source, target, true);
    }

    @Override
    public boolean putPreferenceChecked(String source, String target, boolean flag) {
        return this.preferences.installJAFiles(source, target, flag);
    }

    @Override
    public boolean addPreference(String source, String target) {
        return this.preferences.copyFile(source, target);
    }

    @Override
    public boolean removePreference(String name) {
        this.preferences.deletePath(name);
        // The outcome of deletePath is not passed on, so callers always get true.
        return true;
    }

    @Override
    public void clearPreferences() {
        this.preferences.killYourself();
    }

    @Override
    public boolean hasPreference(String name) {
        return this.preferences.deletePreferences(name);
    }
}
