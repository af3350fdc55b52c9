/*
 * onCreate loads LauncherConfig, installs a Launcher on N3vMainActivity and starts runState at
 * Uninitialized. runState either does a state's work and moves on, or steps state to its waiting
 * value and starts a child activity. onActivityResult then picks the next state from the request
 * code and the result. The chain runs from the device query through the app-store download and
 * unpack, checkFiles and a version-mismatch dialog to launchMainProgram, and any failure ends in
 * LoadError, either through showError or a quiet finish.
 */
package com.talvitia.android.jnilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.nvidia.devtech.NvAPKFileHelper;
import com.nvidia.devtech.NvEventQueueActivity;
import com.nvidia.devtech.NvUtil;
import com.talvitia.android.googleplay.N3vGooglePlayDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The app's entry: walks LauncherState from the platform check through the app-store data and the
 * archive download to the main program. Each waiting state ends in onActivityResult.
 */
public abstract class BaseLauncherActivity extends ManagedActivity
{
	static final int REQUEST_PLATFORM_CHECK = 1;
	static final String launcherPrefsName = "N3VLauncherPreferences";
	static final String fileVersionPrefsName = "N3VLauncherFileVersions";

	/**
	 * Null only when fromResources fails, and then runState is never reached.
	 */
	LauncherConfig config = null;
	String downloadUrl = null;
	/** Bit i set: archive i of the config exists but has the wrong version. */
	int badVersions = 0;
	LauncherState state = LauncherState.Uninitialized;
	N3vAppStoreDownloadIface appStore = null;
	/**
	 * Created while the activity is constructed on the main thread, so posted work such as
	 * DownloadLauncher runs there.
	 */
	Handler handler = new Handler();

	/**
	 * Reads the whole stream as text in the platform charset (as N3vPreferences writes it).
	 * Returns null when reading fails.
	 */
	public static String readStreamToString(InputStream stream)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			// Stops when read returns -1 at the end of the stream; the caller keeps the stream and
			// closes it.
			while ((count = stream.read(buffer)) > 0)
				bytes.write(buffer, 0, count);
			return bytes.toString();
		}
		catch (IOException e)
		{
			Log.e(logTag, "readStreamToString: exception while reading.", e);
			return null;
		}
	}

	/**
	 * Records the version an archive was last unpacked at, under its base name. Called from the
	 * unpack thread, so the context comes from NvAPKFileHelper.
	 */
	public static void storeFileVersion(String fileName, int version)
	{
		Context context = NvAPKFileHelper.getInstance().getContext();
		SharedPreferences.Editor editor = context.getSharedPreferences(fileVersionPrefsName, Context.MODE_PRIVATE).edit();
		editor.putInt(fileName, version);
		// commit writes synchronously, so the version is stored before the unpack thread goes on.
		editor.commit();
	}

	/** The class the app-store downloader's restart PendingIntent reopens. */
	protected abstract Class getActivityClass();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		System.out.println("**** BaseLauncherActivity.onCreate");
		// Services started later (downloads, unpacking) read the context from here.
		NvAPKFileHelper.getInstance().setContext(getApplicationContext());
		N3vMainActivity.SetLauncher(new Launcher());

		config = LauncherConfig.fromResources(this);
		if (config == null)
		{
			showError(StringIds.AllicationMisConfigured);
			return;
		}
		appStore = new N3vGooglePlayDownloader();
		state = LauncherState.Uninitialized;
		runState();
	}

	/** Moves on to the next state and runs it. */
	void advance()
	{
		// nextState follows LauncherState's own order; runState may call advance again, so a chain
		// of immediate states finishes within one call.
		state = state.nextState();
		runState();
	}

	/** Runs the current state. States that wait for an activity result or the user just return. */
	void runState()
	{
		Log.d(logTag, "BaseLauncherActivity.runState: " + state);
		switch (state)
		{
		case PlatformCheckReq:
			Intent query = new Intent(this, N3vDeviceQuery.class);
			query.putExtra(N3vDeviceQuery.SPLASH_SCREEN_ID_EXTRA, config.getSplashLayout(this));
			// State steps to its waiting successor before the activity starts, so a runState call
			// in the meantime does nothing and the result handler finds the state it expects.
			state = state.nextState();
			startActivityForResult(query, REQUEST_PLATFORM_CHECK);
			// 0, 0 removes the transition animation for the device query.
			overridePendingTransition(0, 0);
			break;

		case ExtDownloadCheck:
			// The app's version names the main expansion file, the config's patch version the patch file (0: none).
			int baseVers = N3vMainActivity.GetCurrentVersion(this);
			int patchVers = config.getPatchVersion();
			// When a download is needed, advance moves into the store download; otherwise the
			// state is set directly and the download states are skipped.
			if (appStore.doesNeedToDownload(this, baseVers, patchVers))
				advance();
			else
			{
				// Nothing to fetch from the store; unpack what is already there if it is out of date.
				state = appStore.doesNeedToUnpack(this, baseVers, patchVers) ? LauncherState.ExtUnpackingReq : LauncherState.DownloadReq;
				runState();
			}
			break;

		case ExtDownloadingReq:
			Intent download = appStore.buildIntent(this, true);
			download.setAction(N3vAppStoreDownloadIface.ACTION_DOWNLOAD_DATA);
			download.putExtra(N3vAppStoreDownloadIface.ICON_RESOURCE_STRING, config.getIconResource());
			download.putExtra(N3vAppStoreDownloadIface.LOGO_RESOURCE_STRING, config.getLogoResource());
			Intent restart = new Intent(this, getActivityClass());
			// REQUEST_RESTART with FLAG_UPDATE_CURRENT replaces the extras of any earlier restart
			// PendingIntent; it reopens the class that getActivityClass returns.
			download.putExtra(N3vAppStoreDownloadIface.RESTART_INTENT_STRING, PendingIntent.getActivity(this,
					N3vAppStoreDownloadIface.REQUEST_RESTART, restart, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			state = state.nextState();
			startActivityForResult(download, N3vAppStoreDownloadIface.REQUEST_DOWNLOAD);
			break;

		case ExtUnpackingReq:
			Intent unpack = appStore.buildIntent(this, false);
			unpack.setAction(N3vAppStoreDownloadIface.ACTION_UNPACK_DATA);
			unpack.putExtra(N3vAppStoreDownloadIface.LAUNCHER_CONFIG_KEY, config);
			// The unpacker writes under the same TrainzResources folder that checkFiles and
			// findBadVersions read.
			unpack.putExtra(N3vAppStoreDownloadIface.BASE_DIR_STRING, getResourceDir().getAbsolutePath());
			state = state.nextState();
			startActivityForResult(unpack, N3vAppStoreDownloadIface.REQUEST_UNPACK);
			break;

		case DownloadReq:
			checkFiles();
			break;

		case DownloadDone:
			badVersions = findBadVersions();
			SharedPreferences prefs = getSharedPreferences(launcherPrefsName, Context.MODE_PRIVATE);
			// The dialog shows only when the mismatch set differs from the one stored under
			// IgnoreBadVersions. A bad set of 0b101 with 0b101 stored goes straight on, while a
			// new bad archive, giving 0b111, asks again.
			if (badVersions != 0 && badVersions != prefs.getInt("IgnoreBadVersions", 0))
			{
				// runState does nothing in WaitingForUser; both dialog buttons go to the same
				// LaunchDialogListener.
				state = LauncherState.WaitingForUser;
				LaunchDialogListener listener = new LaunchDialogListener(this);
				new AlertDialog.Builder(this).setMessage(getString(StringIds.DownloadVersionMismatch)).setCancelable(false)
				.setPositiveButton(getString(StringIds.OK), listener)
				.setNegativeButton(getString(StringIds.Cancel), listener)
				.show();
			}
			else
				advance();
			break;

		case LaunchMainProgram:
			launchMainProgram();
			break;

		case PlatformCheck:
		case ExtDownloading:
		case ExtUnpacking:
		case Download:
		case WaitingForUser:
		case LoadError:
			break;

		default:
			// Uninitialized and the check and done states have nothing of their own to do.
			advance();
			break;
		}
	}

	File getResourceDir()
	{
		return new File(NvUtil.getInstance().getAppLocalValue("STORAGE_DATA"), "TrainzResources");
	}

	/**
	 * Sends the archives that are missing or out of date (or whose unpacked copy is) to
	 * N3vDownloadActivity; with nothing to do, goes straight on to DownloadDone.
	 */
	void checkFiles()
	{
		ArchiveEntry[] archives = config.getArchives();
		int ignored = getSharedPreferences(launcherPrefsName, Context.MODE_PRIVATE).getInt("IgnoreBadVersions", 0);
		SharedPreferences unpacked = getSharedPreferences(fileVersionPrefsName, Context.MODE_PRIVATE);
		ArrayList<Bundle> files = new ArrayList<Bundle>();
		for (int i = 0; i < archives.length; i++)
		{
			File file = new File(getResourceDir(), archives[i].path);
			// An archive the user chose to keep at its bad version is not fetched again.
			boolean doDownload = !Launcher.isFileVersionValid(file, archives[i].version, archives[i].checksum)
					&& !(file.exists() && (ignored & (1 << i)) != 0);
			// Unpack records are keyed by base name, as storeFileVersion writes them; with no
			// record getInt returns -1, which differs from any non-negative config version.
			boolean doUnpack = archives[i].unpackTo != null
					&& (doDownload || unpacked.getInt(file.getName(), -1) != archives[i].version);
			if (doDownload || doUnpack)
			{
				Bundle bundle = new Bundle();
				bundle.putSerializable(N3vDownloadActivity.FILENAME_EXTRA, file);
				bundle.putBoolean(N3vDownloadActivity.DODOWNLOAD_EXTRA, doDownload);
				bundle.putString(N3vDownloadActivity.UNPACKTO_EXTRA, doUnpack ? archives[i].unpackTo : null);
				files.add(bundle);
			}
		}

		if (files.isEmpty())
		{
			state = LauncherState.DownloadDone;
			runState();
		}
		else
			handler.post(new DownloadLauncher(this, this, files.toArray(new Bundle[files.size()])));
	}

	/** Archives that exist but whose version does not match the config, one bit per archive. */
	int findBadVersions()
	{
		ArchiveEntry[] archives = config.getArchives();
		int bad = 0;
		for (int i = 0; i < archives.length; i++)
		{
			File file = new File(getResourceDir(), archives[i].path);
			// Missing files are not counted, so they never raise the mismatch dialog.
			if (file.exists() && !Launcher.isFileVersionValid(file, archives[i].version, archives[i].checksum))
				bad |= 1 << i;
		}
		return bad;
	}

	/** Called by DownloadLauncher before it builds the download intent. */
	void prepareDownload()
	{
		state = LauncherState.Download;
		downloadUrl = config.getDownloadUrl(this);
		// The redirect file in the data folder, if present, names another server.
		File redirFile = new File(NvUtil.getInstance().getAppLocalValue("STORAGE_DATA"), config.getRedirectFileName());
		if (redirFile.exists())
		{
			try
			{
				FileInputStream redirStream = new FileInputStream(redirFile);
				String redirect = readStreamToString(redirStream);
				redirStream.close();
				// Only non-blank contents replace the URL, and they are trimmed, so a trailing
				// newline is dropped; if reading fails, the configured URL stays.
				if (redirect != null && redirect.trim().length() > 0)
					downloadUrl = redirect.trim();
			}
			catch (IOException e)
			{
				Log.e(logTag, "prepareDownload: could not read redirect file " + redirFile.getAbsolutePath(), e);
			}
		}
		System.out.println("prepareDownload: downloading from " + downloadUrl);
	}

	void launchMainProgram()
	{
		Intent main = new Intent();
		main.setClassName(this, config.getMainActivityClassName());
		// Launch parameters given to the launcher reach the main activity.
		if (getIntent().getExtras() != null)
			main.putExtras(getIntent().getExtras());
		startActivity(main);
		// finish takes the launcher off the back stack, so back from the main program does not
		// return here.
		finish();
		overridePendingTransition(0, 0);
	}

	void showError(int stringId)
	{
		// Setting LoadError before the dialog makes runState ignore any further calls.
		state = LauncherState.LoadError;
		NvEventQueueActivity.ExShowFatalDialog(this, getString(stringId));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(logTag, "BaseLauncherActivity.onActivityResult: request " + requestCode + ", result " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case REQUEST_PLATFORM_CHECK:
			// data carries the GPU and view-size extras; RESULT_OK with null data falls through to
			// the error branch.
			if (resultCode == Activity.RESULT_OK && data != null)
			{
				N3vMainActivity.SaveGPUInfo(this, data.getBooleanExtra(N3vDeviceQuery.IS_TEGRA_EXTRA, false),
						data.getStringExtra(N3vDeviceQuery.GPU_VENDOR_EXTRA), data.getStringExtra(N3vDeviceQuery.GPU_RENDERER_EXTRA),
						data.getStringExtra(N3vDeviceQuery.GPU_VERSION_EXTRA));
				// A missing width or height is stored as 0.
				N3vMainActivity.SaveRealViewSize(this, data.getIntExtra(N3vDeviceQuery.VIEW_WIDTH_EXTRA, 0),
						data.getIntExtra(N3vDeviceQuery.VIEW_HEIGHT_EXTRA, 0));
				advance();
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				// Backed out of the query: leave quietly.
				state = LauncherState.LoadError;
				finish();
			}
			else
				showError(StringIds.BadPlatformConfiguration);
			break;

		case N3vAppStoreDownloadIface.REQUEST_DOWNLOAD:
			if (resultCode == Activity.RESULT_OK)
			{
				// ExtDownloadingDone is set first so that advance steps on from the download
				// states.
				state = LauncherState.ExtDownloadingDone;
				if (appStore.doesNeedToUnpack(this, N3vMainActivity.GetCurrentVersion(this), config.getPatchVersion()))
					advance();
				else
				{
					state = LauncherState.DownloadReq;
					runState();
				}
			}
			else
			{
				// The store download was left; a finished one reopens the launcher through its
				// restart intent.
				state = LauncherState.LoadError;
				finish();
			}
			break;

		case N3vAppStoreDownloadIface.REQUEST_UNPACK:
			if (resultCode == Activity.RESULT_OK)
				advance();
			else if (resultCode == Activity.RESULT_CANCELED || resultCode == ProgressActivity.RESULT_CANCELLED)
			{
				state = LauncherState.LoadError;
				finish();
			}
			else
				showError(StringIds.DownloadFailedToInstall);
			break;

		// Any result other than RESULT_OK shows the fatal dialog with the message from
		// downloadErrorString.
		case 13:
			if (resultCode == Activity.RESULT_OK)
				advance();
			else
				showError(downloadErrorString(resultCode));
			break;
		}
	}

	/** The message for an N3vDownloadActivity failure code. */
	static int downloadErrorString(int resultCode)
	{
		// Codes not listed here, including unexpected ones, fall to DownloadFailedUnknown.
		switch (resultCode)
		{
		case ProgressActivity.RESULT_STILL_DOWNLOADING:
		case ProgressActivity.RESULT_CANCELLED:
			return StringIds.DownloadCancelledByUser;
		case ProgressActivity.RESULT_DEVICE_FAILURE:
			return StringIds.DownloadFailedOutOfStorageSpace;
		case N3vDownloadActivity.ERROR_NO_FILES:
			return StringIds.NoExternalData;
		case N3vDownloadActivity.ERROR_NO_URL:
			return StringIds.AllicationMisConfigured;
		case N3vDownloadActivity.ERROR_DOWNLOAD_FAILED:
			return StringIds.DownloadFailedBadNetwork;
		case N3vDownloadActivity.ERROR_UNPACK_FAILED:
			return StringIds.DownloadFailedToInstall;
		case N3vDownloadActivity.ERROR_EMPTY_SIZE:
			return StringIds.DownloadFailedToGetSize;
		default:
			return StringIds.DownloadFailedUnknown;
		}
	}
}
