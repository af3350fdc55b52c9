package com.talvitia.android.googleplay;

/**
 * Static Android resource constants compiled in the resources.  Fixed once built.
 * Enumerates the R.layout set of values.
 */
public final class LayoutResources {
		/**
		 * A value out of step with the build makes setContentView or an inflater load the wrong
		 * layout.
		 */
		public static final int driverwebview = 0x7f030000;
		public static final int googledownloader = 0x7f030001;
		public static final int loadingscreen = 0x7f030002;
		public static final int start_splash_con_logo = 0x7f030003;
		public static final int start_splash_dialog = 0x7f030004;
		public static final int status_bar_ongoing_event_progress_bar = 0x7f030005;
}
