package com.talvitia.android.jnilib;

import android.os.Binder;

import java.util.Map;

/**
 * The binder N3vPreferences returns from onBind; PreferenceBridge implements it.
 */
public abstract class PreferenceSource extends Binder {
    public abstract int getMode();

    public abstract int getFallbackVersion();

    public abstract String getPrefsName();

    public abstract int getInstalledVersion();

    public abstract int getCheckedVersion();

    public abstract String getBaseDir();

    public abstract String getDataPath();

    public abstract void setDataPath(String path);

    public abstract String getOptionsFile(String name);

    public abstract Map getPreferenceMap();

    public abstract void setPreferenceMap(Map options);

    public abstract void putPreference(String source, String target);

    public abstract boolean putPreferenceChecked(String source, String target, boolean flag);

    public abstract boolean addPreference(String source, String target);

    public abstract boolean removePreference(String name);

    public abstract void clearPreferences();

    public abstract boolean hasPreference(String name);
}
