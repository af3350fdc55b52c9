/*
 * Hard-coded int ids for the views in the app's layouts, used in place of R.id. Each constant must
 * equal the id assigned in the built layouts, or any lookup that uses it will not find the
 * intended view.
 */
package com.talvitia.android.googleplay;

/**
 * Static Android resource constants compiled in the resources.  Fixed once built.
 * Enumerates the R.id set of values.
 */
public final class ViewIdResources {
		/**
		 * Entries are sorted by name in ASCII order, not by id value, so capitals sort before
		 * underscores and lowercase letters. A new id is placed according to its name.
		 */
		public static final int appIcon = 0x7f06001c;
		public static final int approveCellular = 0x7f06000c;
		public static final int buttonRow = 0x7f06000f;
		public static final int cancelButton = 0x7f06000b;
		public static final int cancelDownload = 0x7f060016;
		public static final int deprecatedTextField = 0x7f060017;
		public static final int description = 0x7f060022;
		public static final int downloadProgressBar = 0x7f060013;
		public static final int downloaderDashboard = 0x7f060004;
		public static final int downloader_icon = 0x7f060001;
		public static final int downloader_logo = 0x7f060002;
		public static final int downloadtext = 0x7f060012;
		public static final int dummyFill = 0x7f060018;
		public static final int image = 0x7f06001a;
		public static final int layout_root = 0x7f060019;
		public static final int notificationLayout = 0x7f06001b;
		public static final int pauseButton = 0x7f06000a;
		/**
		 * The camel-case progress ids here are different views from progress_bar,
		 * progress_bar_frame and progress_text further down. The names differ only in style, but
		 * each one maps to its own id.
		 */
		public static final int progressAsFraction = 0x7f060005;
		public static final int progressAsPercentage = 0x7f060006;
		public static final int progressAverageSpeed = 0x7f060008;
		public static final int progressBar = 0x7f060007;
		public static final int progressTimeRemaining = 0x7f060009;
		public static final int progress_bar = 0x7f060021;
		public static final int progress_bar_frame = 0x7f060020;
		public static final int progress_text = 0x7f06001d;
		public static final int resumeOverCellular = 0x7f060010;
		public static final int statusText = 0x7f060003;
		public static final int textPausedParagraph1 = 0x7f06000d;
		public static final int textPausedParagraph2 = 0x7f06000e;
		public static final int time_remaining = 0x7f06001f;
		public static final int title = 0x7f06001e;
		public static final int unpackProgressBar = 0x7f060015;
		public static final int unpacktext = 0x7f060014;
		public static final int webview = 0x7f060000;
		public static final int wifiSettingsButton = 0x7f060011;
}
