/*
 * Worker thread that takes unpack jobs from N3vDownloadService's shared queue and extracts each
 * file's archive into the STORAGE_DATA directory. It holds a partial wake lock while it runs. It
 * reads each file's DownloadFileInfo under fileInfoLock, then writes the unpack progress, result
 * and finished flag into that record. It also stores the archive's file version, keyed by the
 * archive's file name. It stops when unpackRunning turns false or a job with a negative index
 * arrives.
 */
package com.talvitia.android.jnilib;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.nvidia.devtech.NvUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class UnpackThread extends Thread {
    final N3vDownloadService service;

    UnpackThread(N3vDownloadService service) {
        super();
        this.service = service;
        this.setName("UnpackThread");
    }

    @Override
    public void run() {
        PowerManager powerManager = (PowerManager)this.service.getSystemService(Context.POWER_SERVICE);
        // Keeps the CPU running while the screen may be off.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "N3vDownloadService.wakeLock_unpack");
        wakeLock.acquire();
        while(true) {
            if(!N3vDownloadService.unpackRunning) {
                break;
            }

            try {
                // Waits at most 10 s, so a cleared unpackRunning is noticed even when no jobs
                // arrive.
                UnpackJob job = N3vDownloadService.unpackQueue.poll(10000, TimeUnit.MILLISECONDS);
                if(job == null) {
                    continue;
                }

                int fileIndex = job.fileIndex;
                // A negative index acts as a stop signal: it ends the loop, and the wake lock is
                // released.
                if(fileIndex < 0) {
                    break;
                }

                DownloadFileInfo info;
                N3vDownloadService.fileInfoLock.lock();
                // Only the array read is locked; the record's fields are then written without the
                // lock.
                try {
                    info = N3vDownloadService.fileInfos[fileIndex];
                }
                finally {
                    N3vDownloadService.fileInfoLock.unlock();
                }

                // A null slot is skipped, and nothing is written for that job.
                if(info != null) {
                    String storageDir = NvUtil.getInstance().getAppLocalValue("STORAGE_DATA");
                    File archiveFile = new File(info.archivePath);
                    File destination = new File(storageDir, info.destinationName);
                    ArchiveReader reader = new ArchiveReader(archiveFile);
                    // unpacked takes the unpack result, and unpackFinished is set either way so
                    // pollers can see the job finished.
                    info.unpacked = reader.unpack(destination, info.progress);
                    info.unpackFinished = true;
                    Log.d(N3vMainActivity.TAG, "N3vDownloadService::UnpackThread: UnpackDone.  success: "
                        + info.unpacked);
                    int fileVersion = reader.readFileVersion();
                    BaseLauncherActivity.storeFileVersion(new File(info.archivePath).getName(), fileVersion);
                }

                continue;
            }
            catch(Exception e) {
                Log.e(N3vMainActivity.TAG, "N3vDownloadService::UnpackThread: Exception",
                    e);
                continue;
            }
        }

        wakeLock.release();
    }
}
