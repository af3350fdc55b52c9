package com.talvitia.android.googleplay;

/**
 * Static Android resource constants compiled in the resources.  Fixed once built.
 * Enumerates the R.color set of values.
 */
public final class ColorResources {
		/**
		 * These are colour resource ids, not colour values; resolve them through Resources before
		 * applying them to a view.
		 */
		public static final int ButtonBackground = 0x7f050003;
		public static final int NotificationText = 0x7f050000;
		public static final int NotificationTextSecondary = 0x7f050004;
		public static final int NotificationTextShadow = 0x7f050001;
		public static final int NotificationTitle = 0x7f050002;
}
