/*
 * Base activity that takes its log tag from a string resource, requests sensor-driven landscape,
 * and remembers the root view given to setContentView. On destroy it walks that view tree,
 * dropping backgrounds and image drawables, then requests a garbage collection. It also has
 * helpers that report which package installed the app.
 */
package com.talvitia.android.jnilib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public abstract class ManagedActivity extends Activity
{
	public static String logTag = "N3V";
	private ViewGroup rootView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The tag is set before the first log line and before super.onCreate, and is copied to
		// FileUtil.TAG.
		initAppName();
		Log.d(ManagedActivity.logTag, "**** N3vManagedActivity.onCreate");
		// The sensor-landscape constant needs API level 9 or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		super.onCreate(savedInstanceState);
	}
	
    @Override
    protected void onPause()
    {
		Log.d(logTag, "***** N3vManagedActivity.onPause");
        super.onPause();
		System.gc();
    }
    
    protected void initAppName()
    {
		ManagedActivity.logTag = getString(StringIds.short_app_name);
		FileUtil.TAG = ManagedActivity.logTag;
    }
    
	@Override
	public void setContentView(int layoutResID)
	{
		Log.d(ManagedActivity.logTag, "***** N3vManagedActivity.setContentView(int layoutResID)");
		final LayoutInflater inflater = LayoutInflater.from(this);
		// Inflating with a null parent drops the root element's layout parameters, and the cast
		// requires the layout's root to be a ViewGroup.
		ViewGroup view = (ViewGroup) inflater.inflate(layoutResID, null);
		setContentView(view);
	}
	
	@Override
	public void setContentView(View view)
	{
		Log.d(ManagedActivity.logTag, "***** N3vManagedActivity.setContentView(View view)");
		super.setContentView(view);
		// Only ViewGroup roots are accepted; a plain View throws ClassCastException here.
		rootView = (ViewGroup) view;
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		Log.d(ManagedActivity.logTag, "***** N3vManagedActivity.setContentView(View view, LayoutParams params)");
		super.setContentView(view, params);
		rootView = (ViewGroup) view;
	}
	
	@Override
	protected void onDestroy() 
	{
		Log.d(ManagedActivity.logTag, "***** N3vManagedActivity.onDestroy");
		super.onDestroy();
		
		clearViewTree(rootView);
		rootView = null;
		System.gc();
	}

	private void clearViewTree(View root)
	{
		if (root != null)
		{
			try
			{
				// Leaf views fail this cast, and the exception is swallowed so recursion stops
				// there. Their background is still cleared below.
				ViewGroup parent = (ViewGroup) root;
				for (int i = 0, l = parent.getChildCount(); i < l; i++)
				{
					clearViewTree(parent.getChildAt(i));
				}
			}
			catch (Exception ex) {}
			clearBackground(root);
		}
	}

	private void clearBackground(View v)
	{
		try
		{
			v.setBackgroundDrawable(null);
		}
		catch (Exception ex) {}

		try
		{
			// Non-image views fail the cast and are skipped silently.
			ImageView iv = (ImageView) v;
			iv.setImageDrawable(null);
			iv.setBackgroundDrawable(null);
		}
		catch (Exception ex) {}
	}
	
	
	public boolean isInstalledFrom(String requiredInstaller)
	{
		PackageManager manager = getPackageManager();
		String installerPN = manager.getInstallerPackageName(getApplicationInfo().packageName);
		// A null installer, reported when none is recorded, counts as not matching.
		return installerPN != null && installerPN.equals(requiredInstaller);
	}
	
	public boolean isInstalledFromStore()
	{
		// Either of two installer package names counts as a store install.
		return isInstalledFrom("com.android.vending")
		|| isInstalledFrom("com.google.android.feedback");
	}
	
	public void logInstalledPackages()
	{
		PackageManager pm = getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for(PackageInfo info :packages)
		{
			String pn = info.packageName;
			String installer = pm.getInstallerPackageName(pn);
			System.out.println("---- Package: " + pn + ",  installer: " + installer);
		}
	}
}
