// Plain stand-in for the engine host's utility: launch parameters are the string extras of the
// live NvEventQueueActivity's intent; "STORAGE_DATA" is the data folder kept in "NVApkPreferences".
package com.nvidia.devtech;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

public class NvUtil
{
	private static NvUtil instance = new NvUtil();

	public static NvUtil getInstance()
	{
		return instance;
	}

	/** The string extra of that name in the running activity's intent, null when absent. */
	public String getParameter(String name)
	{
		NvEventQueueActivity act = NvEventQueueActivity.G;
		if (act == null || act.getIntent() == null)
			return null;
		return act.getIntent().getStringExtra(name);
	}

	public String getAppLocalValue(String name)
	{
		if (!"STORAGE_DATA".equals(name))
			return null;
		Context ctx = NvAPKFileHelper.getInstance().getContext();
		SharedPreferences prefs = ctx.getSharedPreferences("NVApkPreferences", Context.MODE_PRIVATE);
		String dataDir = prefs.getString("dataDir", null);
		if (dataDir == null)
		{
			// First run: chosen as N3vPreferences.initDataDir does.
			boolean haveExt = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			boolean installExt = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
			boolean external = installExt && haveExt;
			dataDir = external ? ctx.getExternalFilesDir(null).getAbsolutePath() : ctx.getFilesDir().getAbsolutePath();
			prefs.edit().putString("dataDir", dataDir).putBoolean("appInstalledExternal", external).apply();
		}
		return dataDir;
	}
}
