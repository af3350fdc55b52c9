/*
 * Groups four int constants named for drawables; instances hold no state.
 */
package com.talvitia.android.jnilib;

public final class DrawableIds {
    public static final int bg_main = 2130837504;
    public static final int icon_driver = 2130837505;
    public static final int logo_phone = 2130837506;
    public static final int notify_panel_notification_icon_bg = 2130837507;

    public DrawableIds() {
        super();
    }
}
