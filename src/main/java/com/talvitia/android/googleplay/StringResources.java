/*
 * Hard-coded int ids for the app's string resources, used in place of R.string. Each constant must
 * equal the id in the built resource table, and must be updated whenever strings are added or
 * removed. Entries are grouped by topic rather than ordered by value.
 */
package com.talvitia.android.googleplay;

/**
 * Static Android resource constants compiled in the resources.  Fixed once built.
 * Enumerates the R.string set of values.
 */
public final class StringResources {
		/**
		 * Generic dialog and button labels. Abort, Cancel, Continue, OK and Quit are kept together
		 * even though their ids are not in ascending order.
		 */
		public static final int Abort = 0x7f040011;
		public static final int Cancel = 0x7f04000f;
		public static final int CancelDownload = 0x7f04000c;
		public static final int Continue = 0x7f040010;
		public static final int DetermingFiles = 0x7f040014;
		public static final int Download = 0x7f040013;
		/**
		 * Download failure and cancellation messages. The suffix names the cause, for example
		 * BadNetwork or OutOfStorageSpace.
		 */
		public static final int DownloadCancelledByUser = 0x7f040018;
		public static final int DownloadFailedBadNetwork = 0x7f040015;
		public static final int DownloadFailedOutOfStorageSpace = 0x7f040016;
		public static final int DownloadFailedToGetSize = 0x7f040019;
		public static final int DownloadFailedToInstall = 0x7f04001c;
		public static final int DownloadFailedUnknown = 0x7f040017;
		/**
		 * Progress and size labels for the download. UnpackProgress and InstallProgress appear
		 * further down.
		 */
		public static final int DownloadProgress = 0x7f040024;
		public static final int DownloadSize = 0x7f040023;
		public static final int DownloadVersionMismatch = 0x7f04001d;
		public static final int DownloadedDataMoved = 0x7f04001f;
		public static final int EnterTextHere = 0x7f04000d;
		/**
		 * Messages for moved or misconfigured installs and for failed startup.
		 * AllicationMisConfigured keeps its spelling because callers bind to the identifier, not
		 * to the text.
		 */
		public static final int ApplicationMoved = 0x7f04001e;
		public static final int ApplicationClose = 0x7f040022;
		public static final int BadPlatformConfiguration = 0x7f04001a;
		public static final int AllicationMisConfigured = 0x7f04001b;
		public static final int InitializationFailed = 0x7f040021;
		public static final int NoExternalData = 0x7f040020;
		public static final int OK = 0x7f04000e;
		public static final int Quit = 0x7f040012;
		/**
		 * Language settings and build descriptors. buildtextureid here is a string resource id,
		 * which is distinct from the manifest meta-data value under the same key that
		 * TextureIdResolver reads.
		 */
		public static final int allowed_languages = 0x7f040000;
		public static final int app_name = 0x7f04000a;
		public static final int app_name_the9 = 0x7f040053;
		public static final int buildargs = 0x7f040006;
		public static final int buildbranch = 0x7f040003;
		public static final int buildsync = 0x7f040052;
		public static final int builddate = 0x7f040005;
		public static final int buildmachine = 0x7f040004;
		public static final int buildtextureid = 0x7f040008;
		public static final int buildtexturetype = 0x7f040007;
		public static final int configname = 0x7f040009;
		public static final int default_language = 0x7f040001;
		public static final int downloadURL = 0x7f040002;
		/**
		 * Notification texts for a completed download and for a failed download.
		 */
		public static final int notification_download_complete = 0x7f040028;
		public static final int notification_download_failed = 0x7f040029;
		public static final int short_app_name = 0x7f04000b;
		/**
		 * Downloader state texts, one per state name. The state_paused group separates each reason
		 * a download can be paused, and the state_failed group separates each failure reason.
		 */
		public static final int state_completed = 0x7f04002f;
		public static final int state_connecting = 0x7f04002d;
		public static final int state_downloading = 0x7f04002e;
		public static final int state_failed = 0x7f04003b;
		public static final int state_failed_cancelled = 0x7f04003a;
		public static final int state_failed_fetching_url = 0x7f040038;
		public static final int state_failed_sdcard_full = 0x7f040039;
		public static final int state_failed_unlicensed = 0x7f040037;
		public static final int state_fetching_url = 0x7f04002c;
		public static final int state_idle = 0x7f04002b;
		public static final int state_paused_by_request = 0x7f040032;
		public static final int state_paused_network_setup_failure = 0x7f040031;
		public static final int state_paused_network_unavailable = 0x7f040030;
		public static final int state_paused_roaming = 0x7f040035;
		public static final int state_paused_sdcard_unavailable = 0x7f040036;
		public static final int state_paused_wifi_disabled = 0x7f040034;
		public static final int state_paused_wifi_unavailable = 0x7f040033;
		public static final int state_unknown = 0x7f04002a;
		/**
		 * Button captions. text_button_pause and text_button_resume name the two pause states, and
		 * text_button_resume_cellular names the option to resume over cellular.
		 */
		public static final int text_button_cancel = 0x7f040050;
		public static final int text_button_cancel_verify = 0x7f040051;
		public static final int text_button_pause = 0x7f04004e;
		public static final int text_button_resume = 0x7f04004f;
		public static final int text_button_resume_cellular = 0x7f040049;
		public static final int text_button_wifi_settings = 0x7f04004a;
		/**
		 * Texts for the message shown when paused on cellular, and for the outcomes of download
		 * verification.
		 */
		public static final int text_paused_cellular = 0x7f040047;
		public static final int text_paused_cellular_2 = 0x7f040048;
		public static final int text_verifying_download = 0x7f04004b;
		public static final int text_validation_complete = 0x7f04004c;
		public static final int text_validation_failed = 0x7f04004d;
		/**
		 * Time and speed formats. time_remaining_notification is a separate id from time_remaining
		 * below.
		 */
		public static final int time_remaining_notification = 0x7f04003e;
		/**
		 * Licence check messages: FailedRetry and FailedInvalid cover check results, and the
		 * LicenceAppError group covers application-side errors.
		 */
		public static final int LicenceFailedRetry = 0x7f04003f;
		public static final int LicenceFailedInvalid = 0x7f040040;
		public static final int LicenceAppErrorInvalidPackage = 0x7f040041;
		public static final int LicenceAppErrorNoUID = 0x7f040042;
		public static final int LicenceAppErrorNotMarketManaged = 0x7f040043;
		public static final int LicenceAppErrorCheckInProgress = 0x7f040044;
		public static final int LicenceAppErrorInvalidKey = 0x7f040045;
		public static final int LicenceAppErrorMissingPermission = 0x7f040046;
		/**
		 * Labels for install, unpack and undetermined progress. UndeterminedProgres keeps its
		 * spelling as an identifier.
		 */
		public static final int InstallProgress = 0x7f040026;
		public static final int UndeterminedProgres = 0x7f040027;
		public static final int kilobytes_per_second = 0x7f04003c;
		public static final int time_remaining = 0x7f04003d;
		public static final int UnpackProgress = 0x7f040025;
}
