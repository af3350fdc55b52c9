/*
 * Mutable per-file record of a download and its unpack step. It holds the download state and
 * percent, the unpack progress and result, and the URL and paths involved. A new record starts as
 * not downloaded and not unpacked; applyFlags resets both halves from a bit mask.
 */
package com.talvitia.android.jnilib;

public class DownloadFileInfo {
    public String label;
    /**
     * Unpack progress from 0 to 100; UnpackThread hands this object to the archive reader while
     * unpacking.
     */
    public FloatValue progress;
    public boolean unpackFinished;
    public float percentComplete;
    public int statusFlags;
    public boolean downloadFinished;
    public DownloadState status;
    public boolean unpacked;
    public String remoteUrl;
    public String destinationName;
    public String archivePath;
    public String localName;
    public int completedFiles;
    public int totalFiles;

    DownloadFileInfo() {
        super();
        this.progress = new FloatValue();
        this.statusFlags = 0;
        this.downloadFinished = false;
        this.status = DownloadState.DS_Undefined;
        this.percentComplete = 0f;
        this.unpackFinished = false;
        this.unpacked = false;
        this.progress.value = 0f;
    }

    // Bit 1: download still needed; bit 2: unpack still needed
    public void applyFlags(int flags) {
        this.statusFlags = flags;
        // Example: flags 2 marks the download done at 100 percent with DS_Successful but leaves
        // unpacking pending at 0. Flags 0 marks both as finished, and flags 3 marks both as still
        // needed.
        if((flags & 1) != 0) {
            this.downloadFinished = false;
            this.status = DownloadState.DS_Undefined;
            this.percentComplete = 0f;
        }
        else {
            this.downloadFinished = true;
            this.status = DownloadState.DS_Successful;
            this.percentComplete = 100f;
        }

        if((flags & 2) != 0) {
            this.unpackFinished = false;
            this.unpacked = false;
            this.progress.value = 0f;
        }
        else {
            this.unpackFinished = true;
            this.unpacked = true;
            this.progress.value = 100f;
        }
    }
}
