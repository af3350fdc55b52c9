/*
 * Groups thirty-five int constants named for views; the class holds no instance state.
 */
package com.talvitia.android.jnilib;

public final class ViewIds {
    public static final int appIcon = 2131099676;
    public static final int approveCellular = 2131099660;
    public static final int buttonRow = 2131099663;
    public static final int cancelButton = 2131099659;
    public static final int cancelDownload = 2131099670;
    public static final int deprecatedTextField = 2131099671;
    public static final int description = 2131099682;
    public static final int downloadProgressBar = 2131099667;
    public static final int downloaderDashboard = 2131099652;
    public static final int downloader_icon = 2131099649;
    public static final int downloader_logo = 2131099650;
    public static final int downloadtext = 2131099666;
    public static final int dummyFill = 2131099672;
    public static final int image = 2131099674;
    public static final int layout_root = 2131099673;
    public static final int notificationLayout = 2131099675;
    public static final int pauseButton = 2131099658;
    public static final int progressAsFraction = 2131099653;
    public static final int progressAsPercentage = 2131099654;
    public static final int progressAverageSpeed = 2131099656;
    /**
     * progressBar and progress_bar are separate constants with different values, so the spelling
     * picks the view.
     */
    public static final int progressBar = 2131099655;
    public static final int progressTimeRemaining = 2131099657;
    public static final int progress_bar = 2131099681;
    public static final int progress_bar_frame = 2131099680;
    public static final int progress_text = 2131099677;
    public static final int resumeOverCellular = 2131099664;
    public static final int statusText = 2131099651;
    public static final int textPausedParagraph1 = 2131099661;
    public static final int textPausedParagraph2 = 2131099662;
    /**
     * time_remaining also exists in StringIds with a different value, so the class prefix decides
     * which one is meant.
     */
    public static final int time_remaining = 2131099679;
    public static final int title = 2131099678;
    public static final int unpackProgressBar = 2131099669;
    public static final int unpacktext = 2131099668;
    public static final int webview = 2131099648;
    public static final int wifiSettingsButton = 2131099665;

    public ViewIds() {
        super();
    }
}
