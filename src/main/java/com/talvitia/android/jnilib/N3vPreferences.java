/*
 * Bound service that works out where app data lives and offers file and preference operations to
 * clients through the binder that onBind returns. On creation it picks the data directory and
 * fills the static package and version fields. The other methods work from that directory or from
 * named preferences: reading and writing a redirect URL file, storing command-line options,
 * installing downloaded archives into a resources folder, copying and deleting paths, clearing
 * preferences and starting a termination thread. dataDir is set only in onCreate, so the file
 * methods need the service created first.
 */
package com.talvitia.android.jnilib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class N3vPreferences extends Service 
{
	// Reserved preference keys.
	public static final String INSTALLED_VERSION_KEY = "InstalledVersion";
	public static final String CHECKED_VERSION_KEY = "CheckedVersion";

	// * Note, this file also reads/writes "CommandLinePreferences".
	
	public static final String APK_PREFS_NAME = "NVApkPreferences";
	public static final String MAIN_ACTIVITY_PREFS_NAME = "N3VMainActivityPreferences";
	public static final String PREFS_NAME = "N3VPreferences";
	public static final int PREFS_VERSION = 5;
	/**
	 * Static fields, readable without a service instance, that keep these defaults until
	 * initDataDir runs. packageName is set on each creation; the version fields are set only when
	 * the package lookup succeeds.
	 */
	public static String packageName = "";
	public static String versionName = "0.0";
	public static int currentVersion = 0;
	
	/**
	 * Root for the redirect file and the archive install target; null until initDataDir runs.
	 */
	String dataDir;
	private LauncherConfig launcherConfig = null;

	/**
	 * One bridge per service instance, handed to every client that binds.
	 */
	private final PreferenceSource binder = new PreferenceBridge(this);
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		// Runs after super.onCreate because it reads preferences and storage paths through this
		// context.
		initDataDir();
	}
	
	@Override
    public IBinder onBind(Intent args) 
    {
        return binder;
	}
	
	protected void initDataDir()
	{
    	SharedPreferences nvPrefs = getSharedPreferences(APK_PREFS_NAME, Context.MODE_PRIVATE);
    	boolean firstRun = false;
    	// A run counts as the first when the appInstalledExternal key is absent from the APK
    	// preferences.
    	if (!nvPrefs.contains("appInstalledExternal"))
    		firstRun = true;
    	
    	// Look for an external storage dir.  WARNING: THIS ASSUMES WE'RE JUST USING THE PRIMARY RIGHT NOW.
    	boolean haveExt = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	// True when the app itself is installed on external storage.
    	boolean installExt = (getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    	
    	String intStorage = getFilesDir().getAbsolutePath();
    	String extStorage = "noExternalData";
    	
    	// getExternalFilesDir is only called when storage is mounted; otherwise the placeholder
    	// text stays in extStorage.
    	if (haveExt)
    		extStorage = getExternalFilesDir(null).getAbsolutePath();
    	
    	if (firstRun)
    	{
    		// External data needs both an externally installed app and mounted storage; any other
    		// combination goes internal.
    		if (installExt && haveExt)
    		{
    			System.out.println("First run - installing data externally.");
    			dataDir = extStorage;
    		}
    		else
    		{
    			System.out.println("First run - installing data internally.");
    			dataDir = intStorage;
    		}
    	}
    	else
    	{
    		// Later runs take dataDir from the saved preference; the default string is used when
    		// none was saved.
    		dataDir = nvPrefs.getString("dataDir", "This should be set for not first run.");
    	}
    	
    	PackageManager pm = getPackageManager();
		packageName = this.getApplicationInfo().packageName;
        
    	try
    	{
			PackageInfo info = pm.getPackageInfo(packageName, 0);
	        // currentVersion comes from N3vMainActivity.GetCurrentVersion, not from the
	        // PackageInfo. If the lookup throws, both version fields keep their previous values.
	        currentVersion = N3vMainActivity.GetCurrentVersion(this);
	        versionName = info.versionName;
	    }
		catch (PackageManager.NameNotFoundException e)
		{
            System.out.println("PackageManager.NameNotFoundException: exception getting version info.");  
	    }
    }
	
	/**
	 * Builds the config class name from the platform name, so "Android" loads
	 * com.talvitia.android.android.androidConfig. The class needs a public no-argument
	 * constructor. Returns null on any failure.
	 */
	protected LauncherConfig getLauncherConfig(String platformName)
	{
		LauncherConfig config = null;
    	try
    	{
    		platformName = platformName.toLowerCase();
    		Class<?> configClass = Class.forName(String.format("com.talvitia.android.%s.%sConfig", platformName, platformName));
    		config = (LauncherConfig)configClass.newInstance();
    	}
    	catch (Exception e)
    	{
            System.out.println("N3vPreferences.getLauncherConfig: exception while getting config class. " + e.toString());
        }
    	
    	return config;
	}
	
	protected String readRedirect()
	{
		File redirFile = new File(dataDir, "remoteDataUrl.txt");
		String redirectUrl = "";

		// An absent file and a read failure both yield the empty string, which callers see as no
		// redirect.
		if (!redirFile.exists())
			return "";
		
		try 
		{
			FileInputStream redirStream = new FileInputStream(redirFile);
			redirectUrl = BaseLauncherActivity.readStreamToString(redirStream);
			redirStream.close();
			
			// A null result from the stream reader is also mapped to the empty string.
			if (redirectUrl == null)
				return "";
		}
		catch (IOException e)
		{
			System.out.println("checkForLocalRedirect file " + redirFile.getAbsolutePath() + " not found.");
			return "";
		}
		
		// Strip off trailing slash.
		redirectUrl = redirectUrl.trim();
		// Every trailing slash goes, so "base//" becomes "base".
		while (redirectUrl.endsWith("/"))
			redirectUrl = redirectUrl.substring(0, redirectUrl.length() - 1);
		
		return redirectUrl;
		
	}

	protected void writeRedirect(String redirectUrl)
	{
		File redirFile = new File(dataDir, "remoteDataUrl.txt");
		
		// A null or empty URL removes the file, after which readRedirect returns the empty string.
		if ( (redirectUrl == null) || (redirectUrl.equals("")) )
		{
			redirFile.delete();
			return;
		}
		
		// Same trimming as readRedirect, so the stored text reads back unchanged.
		redirectUrl = redirectUrl.trim();
		while (redirectUrl.endsWith("/"))
			redirectUrl = redirectUrl.substring(0, redirectUrl.length() - 1);
		
		// false truncates any earlier content, and the resource block closes the stream even when
		// write throws. getBytes uses the platform default charset.
		try (FileOutputStream redirStream = new FileOutputStream(redirFile, false))
		{
			redirStream.write(redirectUrl.getBytes());
		}
		catch (IOException e)
		{
			System.out.println("updateRedirect exception when writing redirect file.");
		}
	}
	
	// Returns null if the preferences can't be read.
	protected Map getSavedCommandLineOptions()
	{
		SharedPreferences cmdPrefs = getSharedPreferences("CommandLinePreferences", Context.MODE_PRIVATE);
		
		Map cmdLineList = null;
		try
		{
			cmdLineList = cmdPrefs.getAll();
		}
		catch (NullPointerException e)
		{
			System.out.println("getSavedCommandLineOptions exception when reading command line preferences.");
		}
		
		return cmdLineList;
	}

	// A null map clears the saved options.
	protected void saveCommandLineOptions(Map cmdMap)
	{
		SharedPreferences cmdPrefs = getSharedPreferences("CommandLinePreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = cmdPrefs.edit();
		// Clearing first makes the saved set replace the old one instead of merging with it.
		editor.clear();
		try
		{
			Set<String> keys = cmdMap.keySet();
			for (String s : keys)
			{			
				// Each value must be a String; another type throws ClassCastException, which
				// leaves this method before commit.
				String val = (String)cmdMap.get(s);
				editor.putString(s, val);
			}
		} catch (NullPointerException e) {}
		editor.commit();
	}
	
	/**
	 * Moves or copies each file that JaFileFilter accepts in sourcePath into the resources folder
	 * under dataDir. The platform's config maps each file name to its archive path. Returns true
	 * when at least one file was installed, so partial failures still report true.
	 */
	public boolean installJAFiles(String sourcePath, String platformName, boolean doCopy)
	{
		boolean installed = false;
		File fromPath = new File(sourcePath);

		Log.i(N3vMainActivity.appName, "installJAFiles: to " + platformName);
		Log.i(N3vMainActivity.appName, "Reading data from: " + sourcePath);

		// A missing source, or one that is not a directory, installs nothing.
		if ((fromPath.exists() == false) || (fromPath.isDirectory() == false))
			return false;

		try
		{
			JaFileFilter filter = new JaFileFilter(this);
			File[] jaFiles = fromPath.listFiles(filter);
			String toPath = dataDir + "/TrainzResources";
			// The config comes from the platform name passed in, not from this app's string
			// resources.
			LauncherConfig config = getLauncherConfig(platformName);
			if (config == null)
			{
				Log.e(N3vMainActivity.appName, "installJAFiles: Failed to get application config.");
				return false;
			}
			
			ArchiveEntry[] entries = config.getArchives();

			for (int i = 0; i < jaFiles.length; i++)
			{
				Log.d(N3vMainActivity.appName,"trainzUtil.onInstallDataFiles jaFile " + jaFiles[i].getAbsolutePath());
				String arcName = jaFiles[i].getName();
				// The first entry whose path ends with the file name wins; e.g. file pack1 with
				// entry sub/pack1 installs to sub/pack1. A file with no match keeps its bare name.
				for (int j = 0; j < entries.length; j++)
				{
					if (entries[j].path.endsWith(arcName))
					{
						arcName = entries[j].path;
						break;
					}
				}
				
				File toFile = new File(toPath, arcName);
				Log.d(N3vMainActivity.appName,"trainzUtil.onInstallDataFiles jaFile -> target " + toFile.getAbsolutePath());
				
				// Delete old file.
				toFile.delete();

				String act = "renaming ";
				if (doCopy)
					act = "copying ";
				Log.d(N3vMainActivity.appName,"trainzUtil.onInstallDataFiles " + act + jaFiles[i] + "  to " + toFile.getAbsolutePath());
				FileUtil.ensureParentDirs(toFile);
				// With doCopy set, renameTo is never tried. Otherwise a failed rename, such as
				// across file systems, falls back to a copy, and then the source is deleted.
				if (doCopy || !jaFiles[i].renameTo(toFile))
				{
					try
					{
						FileUtil.copyFile(jaFiles[i], toFile);
						if (!doCopy)
							jaFiles[i].delete();
						installed = true;
					}
					catch (IOException e)
					{
						// A failed copy is logged and the loop goes on with the next file.
						Log.e(N3vMainActivity.appName, "trainzUtil.onInstallDataFiles Exception when copying downloaded file: ", e);
					}
				}
				else
					installed = true;
			}
			
			// Mark the files installed for this app version so they are not deleted.
			int curVers = N3vMainActivity.GetCurrentVersion(this);
			// A version of 0 writes nothing.
			if (curVers != 0)
			{
				SharedPreferences ignoreDeletePrefs = getSharedPreferences(MAIN_ACTIVITY_PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = ignoreDeletePrefs.edit();
				editor.putInt("IgnoreDeleteForVersion", curVers);
				editor.commit();
			}
		}
		catch (Exception e)
		{
			// Any other exception stops the loop; files installed before it still count.
			Log.e(N3vMainActivity.appName, "trainzUtil.onInstallDataFiles: Exception while attempting to copy ja files.", e);
		}

		return installed;
	}

	public boolean copyFile(String sourcePath, String targetPath)
	{
		try
		{
			File targetFile = new File(targetPath);
			File fromFile = new File(sourcePath);
			// A missing source returns false without touching the target.
			if (fromFile.exists())
			{
				FileUtil.ensureParentDirs(targetFile);
				FileUtil.copyFile(fromFile, targetFile);
				return true;
			}
		}
		catch (IOException e)
		{
			Log.e(N3vMainActivity.appName, "trainzUtil.doCopyFile: Exception while attempting to copy files.", e);
		}
		return false;
	}
	
	public void deletePath(String targetPath)
	{
		FileUtil.deletePath(targetPath);
	}
	
	public void killYourself()
	{
		Log.e(N3vMainActivity.appName, "doKillYourself: Launching termination thread.");
		N3vGenericService.startTerminationThread(this);
	}
	
	public boolean deletePreferences(String name)
	{
        Log.e(N3vMainActivity.appName, "doDeletePreferences: Deleting all preferences for " + name + ".");
        SharedPreferences prefs = getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        // Clears every key in the named preferences file; true is returned whatever commit
        // reports.
        editor.commit();
		return true;
	}
}
