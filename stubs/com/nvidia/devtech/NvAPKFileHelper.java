// Plain stand-in for the engine host's APK file helper: keeps the application context and opens
// files from the APK's assets (ObbFileHelper overrides a/b to read the expansion file instead).
package com.nvidia.devtech;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class NvAPKFileHelper
{
	public static boolean devDataConfig = false;
	private static NvAPKFileHelper instance = new NvAPKFileHelper();
	private static Context context;

	public static NvAPKFileHelper getInstance()
	{
		return instance;
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context ctx)
	{
		context = ctx.getApplicationContext();
	}

	/** Opens an asset file. */
	protected InputStream a(String filename) throws IOException
	{
		return context.getAssets().open(filename);
	}

	/** Lists an asset folder. */
	protected String[] b(String directory) throws IOException
	{
		return context.getAssets().list(directory);
	}
}
