/*
 * Groups five int constants named for colors; instances of the class carry no state.
 */
package com.talvitia.android.jnilib;

public final class ColorIds {
    public static final int ButtonBackground = 2131034115;
    public static final int NotificationText = 2131034112;
    public static final int NotificationTextSecondary = 2131034116;
    public static final int NotificationTextShadow = 2131034113;
    public static final int NotificationTitle = 2131034114;

    public ColorIds() {
        super();
    }
}
