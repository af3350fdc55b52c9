/*
 * Groups five public final integer constants named for notification and button colours; the class
 * carries no logic.
 */
package com.talvitia.android.driver;

public final class Colors {
    public static final int ButtonBackground=0x7f050003;
    public static final int NotificationText=0x7f050000;
    public static final int NotificationTextSecondary=0x7f050004;
    public static final int NotificationTextShadow=0x7f050001;
    public static final int NotificationTitle=0x7f050002;
}
