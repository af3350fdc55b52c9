/*
 * Groups six int constants named for layouts; the class carries no instance state and its
 * constructor adds nothing.
 */
package com.talvitia.android.jnilib;

public final class LayoutIds {
    public static final int driverwebview = 2130903040;
    public static final int googledownloader = 2130903041;
    public static final int loadingscreen = 2130903042;
    public static final int start_splash_con_logo = 2130903043;
    public static final int start_splash_dialog = 2130903044;
    public static final int status_bar_ongoing_event_progress_bar = 2130903045;

    public LayoutIds() {
        super();
    }
}
