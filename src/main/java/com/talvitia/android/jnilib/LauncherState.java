/*
 * Launcher steps in the order they run; nextState relies on declaration order.
 */
package com.talvitia.android.jnilib;

enum LauncherState
{
    Uninitialized,
    
    PlatformCheckReq,
    PlatformCheck,
    PlatformCheckDone,

    ExtDownloadCheckReq,
    ExtDownloadCheck,
    ExtDownloadCheckDone,
    ExtDownloadingReq,
    ExtDownloading,
    ExtDownloadingDone,
    ExtUnpackingReq,
    ExtUnpacking,
    ExtUnpackingDone,
    
    DownloadReq,
    Download,
    DownloadDone,
    
    LaunchMainProgram,
    WaitingForUser,
    LoadError;
	
	public LauncherState nextState()
	{
		// States before LaunchMainProgram advance one step, e.g. DownloadDone to
		// LaunchMainProgram. LaunchMainProgram, WaitingForUser and LoadError return themselves.
		if (ordinal() < LaunchMainProgram.ordinal())
			return values()[ordinal() + 1];
		else
			return this;
	}
}
