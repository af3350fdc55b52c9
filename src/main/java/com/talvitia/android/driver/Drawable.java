/*
 * Groups four public final integer constants named for background, icon and logo images.
 */
package com.talvitia.android.driver;

public final class Drawable {
    public static final int bg_main=0x7f020000;
    public static final int icon_driver=0x7f020001;
    public static final int logo_phone=0x7f020002;
    public static final int notify_panel_notification_icon_bg=0x7f020003;
}
