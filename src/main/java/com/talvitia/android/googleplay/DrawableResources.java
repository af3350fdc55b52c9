package com.talvitia.android.googleplay;

/**
 * Static Android resource constants compiled in the resources.  Fixed once built.
 * Enumerates the R.drawable set of values.
 */
public final class DrawableResources {
		/**
		 * Change these only together with the resources; a value out of step with the build loads
		 * a different drawable.
		 */
		public static final int bg_main = 0x7f020000;
		public static final int icon_driver = 0x7f020001;
		public static final int logo_phone = 0x7f020002;
		public static final int notify_panel_notification_icon_bg = 0x7f020003;
}
