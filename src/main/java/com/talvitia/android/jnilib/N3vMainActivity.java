/*
 * Hosts a native game: loads a shared library through one static loader, records install version,
 * language and launch arguments in a private preferences file, and works out how far to shrink the
 * rendering surface. onCreate loads the library and reads preferences before calling the
 * superclass, then calls onCreateNative last. View size and GPU details are saved into the same
 * preferences file by SaveRealViewSize and SaveGPUInfo, and read back later by getRealViewSize,
 * GetGPUInfo and FixBufferParameters. A user resolution scale stored with setUserResScale takes
 * effect only on the next launch, because onStop finishes the activity when it differs from the
 * scale used at startup.
 */
package com.talvitia.android.jnilib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.nvidia.devtech.NvAPKFileHelper;
import com.nvidia.devtech.NvEventQueueActivity;
import com.nvidia.devtech.NvUtil;

import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;

public abstract class N3vMainActivity extends NvEventQueueActivity {
	
	protected String libraryName;
	/**
	 * Name of the private preferences file that every read and write in this class uses, except
	 * setFilesUpToDate.
	 */
	final static public String preferencesName = "N3VEventQueuePreferences";
	final static public String initialInstallVersionKey = "InitialInstallVersion";
	final static public String viewSizeWidthKey = "ViewSizeWidth";
	final static public String viewSizeHeightKey = "ViewSizeHeight";
	final static public String isTegraKey = "IsTegra";
	final static public String gpuVendorKey = "gpuVendor";
	final static public String gpuRendererKey = "gpuRenderer";
	final static public String gpuVersionKey = "gpuVersion";
	final static public String userResScaleKey = "UserResScale";
	final static public String languageKey = "Language";
	final static public String commandLineArgsKey = "CommandLineArgs";
	final static public String prebuildKey = "prebuild";
	
	/**
	 * Shared by all instances, so one loader tracks loads across activity re-creations;
	 * checkLoader creates it lazily.
	 */
	private static N3vAndroidLoader loader = null;
	
	boolean firstStart = true;
	
	protected N3vMainActivity(String appName) {
		N3vMainActivity.appName = appName;
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("**** n3vMainActivity.onCreate");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		if (isSplitLoadEnabled() && menuRotationController == null) {
			menuRotationController = new MenuRotationController(this, this);
		}
		
		// The library must be loaded before any native call, including NativeSetValidLicence in
		// CheckLicence and onCreateNative at the end of this method.
		checkLoader();
		N3vAndroidLoader.LoadStatus status = loader.loadSO(libraryName, true);
		if (status != N3vAndroidLoader.LoadStatus.LS_Successful) {
			// A failed load still lets onCreate run on, so callers should not assume the library
			// is present after a fatal dialog.
			ShowFatalDialog("Unable to load " + libraryName + ": " + status);
		}
		CheckLicence();
		C = true;
		
		SharedPreferences prefs = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		language = prefs.getString(languageKey, language);
		// Written only when the key is missing or 0, so it keeps the first installed version; if
		// GetCurrentVersion yields 0 the key stays 0 and the write is retried on the next start.
		if (prefs.getInt(initialInstallVersionKey, 0) == 0) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(initialInstallVersionKey, GetCurrentVersion());
			editor.commit();
		}
		checkCommandLineArgs();
		
		super.onCreate(savedInstanceState);
		
		showSplashDialog();
		
		firstStart = true;
		
		// Any of "true", "1" or "on", in any case, turns devKitHacks on; any other value turns it
		// off, and a missing parameter leaves it unchanged.
		String devKitHacksString = NvUtil.getInstance().getParameter("devKitHacks");
		if (devKitHacksString != null) {
			devKitHacks = devKitHacksString.equalsIgnoreCase("true") || devKitHacksString.equalsIgnoreCase("1") || devKitHacksString.equalsIgnoreCase("on");
		}
		
		if (B) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		T = true;
		onCreateNative();
    }
   
    @Override
    protected void onResume() {
    	System.out.println("**** n3vMainActivity.onResume");
    	super.onResume();
    	// Removing before posting keeps at most one pending screenTimeoutTask when onResume runs
    	// several times; it runs 5000 ms after the resume.
    	handler.removeCallbacks(screenTimeoutTask);
    	handler.postDelayed(screenTimeoutTask, 5000);

		// The controller exists only when isSplitLoadEnabled returned true in onCreate; the flag
		// set by EnableMenuRotation survives a pause, so rotation is switched back on here.
		if (menuRotationController != null && menuRotationEnabled) {
			menuRotationController.enable();
		}
	}
   
    @Override
    protected void onRestart() {
    	System.out.println("**** n3vMainActivity.onRestart");
    	super.onRestart();
    }
    
    @Override
	protected void onPause() {
    	System.out.println("**** n3vMainActivity.onPause");
    	super.onPause();
    	if (menuRotationController != null) {
    		menuRotationController.disable();
    	}
    	handler.removeCallbacks(screenTimeoutTask);
    	firstStart = false;
	}
    
    @Override
	protected void onStop() {
    	System.out.println("**** n3vMainActivity.onStop");
		super.onStop();
		
		// If the user has changed the screen resolution through the menus, then force the app to quit.
		float userScale = getUserResScale();
		// getUserResScale returns -1 when nothing is stored, so the check is skipped. A stored 0.5
		// against a startup scale of 0.82 differs by more than 0.01, so the native side is told to
		// quit and the activity finishes, and the new scale is applied on the next launch.
		if (userScale >= 0 && Math.abs(userScale - this.initialScreenScale) > 0.01f) {
			Log.i(appName, "onStop: userScale has changed.  calling finish.");
			onPostQuitNative();
			finish();
		}
	}

    @Override
	public void onDestroy() {
    	System.out.println("**** n3vMainActivity.onDestroy");
    	super.onDestroy();

    	// Only the instance held in G unloads the library; a late onDestroy from an older
    	// instance, after a new one was created, must not unload it from under the new one.
    	if (G == this) {
	    	checkLoader();
	    	loader.unloadSO();     	
			C = false;    
			menuRotationController = null;
			menuRotationEnabled = false;
    	} else {
    		System.out.println("**** n3vMainActivity.onDestroy received onDestroy for another instance " + this + ", expecting " + G);
    	}
	}

	protected void CheckLicence() {
		NativeSetValidLicence(true);
	}	
	
	protected native void NativeSetValidLicence(boolean isValid);			
	
	protected static Launcher launcher = null;
	
	protected LoadStatus GetLicenceState() {return LoadStatus.LS_OK;}

	@Override
	protected void FixBufferParameters(EGL10 egl, EGLDisplay display) {
		// Applies only on API 9 and 10 with one particular stored renderer string. The renderer
		// comes from SaveGPUInfo, so before GPU info is saved the default "" never matches and
		// nothing changes.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) && (getSharedPreferences(N3vMainActivity.preferencesName, Context.MODE_PRIVATE).getString(N3vMainActivity.gpuRendererKey, "").compareTo("PowerVR SGX 540") == 0)) {
			Log.w(appName, "FixBufferParameters: Detected platform with \"CPU Pegged\" bug.  Setting alphaSize to 8.");
			aa = 8;
		}
	}
	
	/**
	 * 0 means "not yet read", so a failed lookup, which also returns 0, is looked up again on the
	 * next call.
	 */
	protected int cachedVersion = 0; 
	private Dialog splashDialog = null;
	
	public int GetCurrentVersion() {
		if (cachedVersion == 0) {
			cachedVersion = GetCurrentVersion(this);
		}
		return cachedVersion;
	}

	public static int GetCurrentVersion(Context context)
	{
		int versionCode = 0;
		PackageManager pm = context.getPackageManager();
		String packageName = context.getApplicationInfo().packageName;
		try
		{
			// The package version code is divided by 10 with integer division, e.g. 1234 gives
			// 123; a missing package gives 0.
			versionCode = pm.getPackageInfo(packageName, 0).versionCode / 10;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			System.out.println("PackageManager.NameNotFoundException: Exception getting version info (GetCurrentVersion).");
		}
		
		return versionCode;
	}
	
	/**
	 * The default of 0 means no splash is shown; subclasses return a layout resource id.
	 */
	protected int getSplashDialogResourceID() {
		return 0;
	}

	protected void showSplashDialog() {
		final int id = getSplashDialogResourceID();
		// The null check stops a second splash being created if showSplashDialog is called again
		// before destroySplashDialog.
		if ((id > 0) && (splashDialog == null)) {
			splashDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			splashDialog.setContentView(id);
			splashDialog.show();
		}
	}

	protected void destroySplashDialog() {
		if (splashDialog != null) {
			splashDialog.dismiss();
			splashDialog = null;
		}
	}
	
	protected void systemReady() {
		destroySplashDialog();
	}
	
	protected void checkLoader() {
		if (loader == null) {
			loader = new N3vAndroidLoader();
		}
		// Runs on every call, even when the loader already exists, so the current intent's
		// settings are reapplied each time.
		loader.configureFromIntent(this);		
	}
	
	protected String commandLineArgs = "";
	
	protected void checkCommandLineArgs() {
		String clArgs = getIntent().getStringExtra(commandLineArgsKey);
		if (clArgs != null) {
			System.out.println("checkCommandLineArgs: command line args >>" + clArgs + "<<");
			commandLineArgs = clArgs;
		}
		// Only the exact string "true" adds the flag; without command line args the result is "
		// -prebuild" with a leading space.
		String prebuildValue = getIntent().getStringExtra(prebuildKey);
		if (prebuildValue != null) {
			if (prebuildValue.equals("true")) {
				commandLineArgs += " -prebuild";
			}
		}
	}
	
	protected String getJetCommandLineArgs() {
		return commandLineArgs;
	}

	MenuRotationController menuRotationController = null;
	boolean menuRotationEnabled = false;
	
	protected boolean isSplitLoadEnabled() {return false;}
	
	/**
	 * Does nothing when no controller exists; otherwise the flag is kept so that onResume can
	 * enable rotation again.
	 */
	protected void EnableMenuRotation(boolean enabled) {
		if (menuRotationController != null) {
			menuRotationEnabled = enabled;
			if (menuRotationEnabled) {
				menuRotationController.enable();
			} else {
				menuRotationController.disable();
			}
		}
	}
    
	public boolean isFirstStart()
	{
		return firstStart;
	}
	
	public static void SetLauncher(Launcher _launcher)
	{
        launcher = _launcher;
	}
	
	public void setFilesUpToDate() {
		// Skipped entirely for devDataConfig. A version of 0 is a misconfiguration and ends in a
		// fatal dialog; otherwise the version goes into a separate preferences file under
		// N3vPreferences.
		if (!NvAPKFileHelper.devDataConfig) {
			int versionCode = GetCurrentVersion();
			if (versionCode == 0)
			{
				ShowFatalDialog(getString(StringIds.AllicationMisConfigured));
				return;
			}
			else
			{
				System.out.println("getVersionInfo versionCode " + versionCode);
				SharedPreferences prefs = getSharedPreferences(N3vPreferences.MAIN_ACTIVITY_PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(N3vPreferences.INSTALLED_VERSION_KEY, versionCode);
				editor.commit();
			}
		}
	}

	public int getLoadCount() {
		checkLoader();
		return loader.getLoadCount();
	}
	
	protected String getWebViewClassName() {
		return null;
	}
	
	/**
	 * With no web view class the URL goes to the system viewer. If the named class cannot be
	 * loaded, the stack trace is printed and nothing is opened.
	 */
	protected void launchURL(String url) {
		System.out.println("java launchURL() "+url);
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		String webViewClassName = getWebViewClassName();
		if (webViewClassName == null) {
			startActivity(intent);
		} else {
			try {
				// Open the URL in the activity class named by getWebViewClassName().
				Class webViewClass = Class.forName(webViewClassName);
				intent.setClass(this, webViewClass);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean requiresScreenScaling() {
		return false;
	}
	
	native protected void NativeOrientationChanged(int orientation);
	
	// If the game does not have support for dynamic resolution scaling
	// then shouldn't attempt to do any scaling.
	protected boolean supportScreenScaling = false;
	protected float initialScreenScale = 0.0f;

	protected boolean getSupportScreenScaling() {
		return supportScreenScaling;
	}

	protected float getInitialScreenScale() {
		return initialScreenScale;
	}
	
	/**
	 * Clamps to 0..1, and anything below 0.05 becomes 0, e.g. 0.03 is stored as 0 and 1.5 as 1.
	 * The value is applied on the next launch, through getInitResScale, after onStop notices the
	 * change.
	 */
	protected void setUserResScale(float scale) {
		if (scale < 0.05f) {
			scale = 0.0f;
		} else if (scale > 1.0f) {
			scale = 1.0f;
		} 
		SharedPreferences prefs = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		Log.i(appName, "setUserResScale: " + scale);
		editor.putFloat(userResScaleKey, scale);
		editor.commit();
	}
	
	
	/**
	 * -1 means no user choice has been stored; callers test for a negative value instead of a
	 * missing key.
	 */
	protected float getUserResScale() {
		SharedPreferences prefs = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		if (prefs.contains(userResScaleKey)) {
			return prefs.getFloat(userResScaleKey, 1.0f);
		} else {
			return -1.0f;
		}
	}
	
	public abstract int getMinimumScreenHeight();
	
	/**
	 * Target pixel budget of 614400 used when no user scale is stored.
	 */
	final protected int maxPixelCount = 960 * 640;
	
	/**
	 * Precedence: a displaySize parameter, then a displayScale parameter, then automatic scaling
	 * when requiresScreenScaling is true; otherwise 1,1, meaning no scaling.
	 */
	protected Point2F getInitResScale() {
		Point2F result = new Point2F(1.0f, 1.0f);
		String displaySizeString = NvUtil.getInstance().getParameter("displaySize");
		if (displaySizeString != null) {
			// Splits on 'x' or ',', so "800x480" and "800,480" both give two tokens; with a stored
			// view of 1600x960 the result is 0.5, 0.5. Any other token count is logged and
			// ignored.
			String[] displaySizeTokens = displaySizeString.split("[x,]");
			if (displaySizeTokens.length == 2) {
				try {
					int newWidth = (int)Float.valueOf(displaySizeTokens[0].trim()).floatValue();
					int newHeight = (int)Float.valueOf(displaySizeTokens[1].trim()).floatValue();
					ViewSize realViewSize = getRealViewSize(this);
					result.x = (float)newWidth / (float)realViewSize.width; 
					result.y = (float)newHeight / (float)realViewSize.height; 
					System.out.println("getInitResScale: Explicit width and height " + newWidth + "x" + newHeight + " set by command line parameter.");
					System.out.println("getInitResScale: Setting resolution scaling to " + result.x + ", " + result.y);
				} catch (NumberFormatException e) {
					System.out.println("NumberFormatException while converting \"" + displaySizeString + "\": " + e.getMessage());
				}
			} else {
				System.out.println("getInitResScale: Error with command line parameter displaySize. Illegal number of arguments.");
			}
		} else {
			String initScaleString = NvUtil.getInstance().getParameter("displayScale");
			if (initScaleString != null) { 
				try {
					result.x = result.y = Float.valueOf(initScaleString.trim()).floatValue();  // set both x & y
					System.out.println("getInitResScale: using an explicit scale of " + result);
				} catch (NumberFormatException e) {
					System.out.println("NumberFormatException while converting \"" + initScaleString + "\": " + e.getMessage());
				}
											
			} else if (requiresScreenScaling()) {
				ViewSize realViewSize = getRealViewSize(this);
				int min_screen_height = getMinimumScreenHeight();
				// Scaling is used only when the view is taller than the minimum, which also keeps
				// the divisor height - minimum in the formulas below above zero.
				supportScreenScaling = realViewSize.height > min_screen_height;

				if (supportScreenScaling) {
					float scale;
					float userScale = getUserResScale();
					if (userScale < 0) {
						// No user scale stored: scale down to about maxPixelCount pixels.
						scale = (float) Math.sqrt((double) maxPixelCount / (double) (realViewSize.width * realViewSize.height));
						if (scale * realViewSize.height < min_screen_height) {
							// leave scale alone if it's ok (screen not too small)
							// but enforce minimum if it's too small.
							scale = (float)min_screen_height / (float)realViewSize.height;
						}
						// Maps the scale onto 0..1, where 0 is full resolution and 1 is the
						// minimum height. For 1080 high with a minimum of 480 and a scale of
						// 0.544: 1080 * 0.456 / 600 is about 0.82; with the 0.667 case above it is
						// exactly 1.
						initialScreenScale = realViewSize.height * (1.0f - scale) / (float)(realViewSize.height - min_screen_height);
					} else {
						// Figure out the scale given user scale and screen size.
						scale = 1.0f - (((float)realViewSize.height - (float)min_screen_height) * userScale / (float)realViewSize.height);
						initialScreenScale = userScale;
					}
									
					// Clamped so that the comparison in onStop works on the same 0..1 range that
					// setUserResScale stores.
					if (initialScreenScale < 0.0f) {
						initialScreenScale = 0.0f;
					} else if (initialScreenScale > 1.0f) {
						initialScreenScale = 1.0f;
					}

					result.x = result.y = scale;
				}
			}
		}
		return result;
	}
    
    
    @Override
	protected void scaleView(SurfaceHolder holder) {
		if (holder != null) {
			Point2F scale = getInitResScale();
			V = scale.x;
			W = scale.y;
			if (scale.x != 1.0f || scale.y != 1.0f) {
				ViewSize realViewSize = getRealViewSize(this);
				// Sizes are truncated to int, e.g. 1920 * 0.544 gives 1044 and 1080 * 0.544 gives
				// 587; at scale 1,1 the holder is left at its own size.
				holder.setFixedSize((int)(realViewSize.width * scale.x), (int)(realViewSize.height * scale.y));
			}
		}
	}
    
	public static void SaveRealViewSize(Activity activity, int width, int height) {		
		SharedPreferences prefs = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(viewSizeWidthKey, width);
		editor.putInt(viewSizeHeightKey, height);
		editor.commit();
	}
	
	@Override
	public void SaveRealViewSizeInt(int width, int height) {
		SaveRealViewSize(this, width, height);
	}
	
	public static void SaveGPUInfo(Activity activity, boolean isTegra, String vendor, String renderer, String version) {
		SharedPreferences prefs = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(isTegraKey, isTegra);
		
		editor.putString(gpuVendorKey, vendor);
		editor.putString(gpuRendererKey, renderer);
		editor.putString(gpuVersionKey, version);
		editor.commit();
	}
    
	public GPUInfo GetGPUInfo(boolean convertToLower) {
		
		SharedPreferences prefs = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		
		GPUInfo o = new GPUInfo();
		
		if (convertToLower) {
			o.gpuVendor = prefs.getString(gpuVendorKey, "Unknown").toLowerCase();
			o.gpuRenderer = prefs.getString(gpuRendererKey, "Unknown").toLowerCase();
			o.gpuVersion = prefs.getString(gpuVersionKey, "Unknown").toLowerCase();
		} else {
			o.gpuVendor = prefs.getString(gpuVendorKey, "Unknown");
			o.gpuRenderer = prefs.getString(gpuRendererKey, "Unknown");
			o.gpuVersion = prefs.getString(gpuVersionKey, "Unknown");
			
		}
		
		return o;
	}
	
	public boolean GetIsTegra() {
		SharedPreferences prefs = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		return prefs.getBoolean(isTegraKey, false);
	}
	
	public static ViewSize getRealViewSize(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    	ViewSize o;
    	// Only the height key decides; if it is present a missing width reads as 0. The flag
    	// passed to ViewSize is true for stored values and false for live display metrics.
    	if (prefs.contains(viewSizeHeightKey)) {
    		int viewSizeWidth = prefs.getInt(viewSizeWidthKey, 0);
    		int viewSizeHeight = prefs.getInt(viewSizeHeightKey, 0);
    		o = new ViewSize(viewSizeWidth, viewSizeHeight, true);
    	} else {
        	DisplayMetrics metrics = new DisplayMetrics();
        	activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        	o = new ViewSize(metrics.widthPixels, metrics.heightPixels, false);
    	}
    	return o;
    }
    
    Handler handler = new Handler();
    
    Runnable screenTimeoutTask = new SplashRemover(this);
    
	
	public void enableScreenTimeout(boolean enabled) {
		// The argument is inverted: enabling the timeout asks KeepScreenOnRunnable not to keep the
		// screen on. It runs on the UI thread so callers on other threads can use it.
		runOnUiThread(new KeepScreenOnRunnable(this, !enabled));
	}
	
	public DisplayInfo getDisplayInfo() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DisplayInfo info = new DisplayInfo();
		info.density = metrics.density;
		info.scaledDensity = metrics.scaledDensity;
		info.xdpi = metrics.xdpi;
		info.ydpi = metrics.ydpi;
		info.width = metrics.widthPixels;
		info.height = metrics.heightPixels;
		
		int densityType = metrics.densityDpi;
		info.densityType = densityType;		
		// Low, medium and high densities become 1, 2 and 3; any other density keeps its raw dpi,
		// e.g. 320 stays 320.
		switch (densityType) {
			case DisplayMetrics.DENSITY_LOW:
				info.densityType = 1;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				info.densityType = 2;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				info.densityType = 3;
				break;
		}
		
		return info;
	}
	
	public int GetFormFactor() {
		return 1;
	}
	 
	public static String appName = "N3V";
	public String GetAppName() {
		return appName;
	}
	
	protected String language = "none";
	
	protected StringValue checkLanguageUpdate() {
		final String androidPreferredLanguage =  Locale.getDefault().getLanguage();
		final String testLanguage = NvUtil.getInstance().getParameter("AllowAllLanguages");
		final String allowedLanguages = getString(StringIds.allowed_languages).toLowerCase();
		String foundLanguage = androidPreferredLanguage;
		// The platform language is replaced by the default language unless the allowed list is
		// "all", the AllowAllLanguages test parameter is "true", or the allowed string contains
		// the language code.
		if (!allowedLanguages.equals("all") && !(testLanguage != null && testLanguage.equalsIgnoreCase("true")) && !allowedLanguages.contains(androidPreferredLanguage.toLowerCase())) {
			System.out.println("checkLanguageUpdate: Language " + androidPreferredLanguage + " is not supported");
			System.out.println("checkLanguageUpdate: Allowed Languages " + allowedLanguages);
			foundLanguage = getString(StringIds.default_language);			
		}
		// An explicit UseLanguage parameter overrides both the platform language and the default,
		// e.g. device "fr" with UseLanguage "de" gives "DE".
		String languageFromEnvironment = NvUtil.getInstance().getParameter("UseLanguage");
		if (languageFromEnvironment != null) {
			System.out.println("checkLanguageUpdate: Explicitly set language " + languageFromEnvironment);
			foundLanguage = languageFromEnvironment;
		}
		// An English locale is used so the upper-casing does not change with the device locale,
		// and the stored value compares the same way each time.
		foundLanguage = foundLanguage.toUpperCase(new Locale("EN")); // force to English
		System.out.println("checkLanguageUpdate: Current language " + foundLanguage);
		System.out.println("checkLanguageUpdate: language at start " + language);
		// The comparison is against the language read from preferences in onCreate; this method
		// stores the new value but does not update the language field.
		boolean languageDifferent = !foundLanguage.equals(language);
		StringValue result = new StringValue(foundLanguage, languageDifferent);
		if (languageDifferent) {
			System.out.println("checkLanguageUpdate: Changing language.");
			SharedPreferences prefs = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(languageKey, foundLanguage);
			editor.commit();
		}
		return result;
	}
	
	Toast toast = null;
	
	public void MakeToast(String text, boolean isLongToast) {
		int duration = isLongToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		// Posted to the UI thread so native or worker threads can request a toast.
		runOnUiThread(new ToastRunnable(this, this, text, duration));
	}
	
	public static N3vMainActivity getInstance() {
		return (N3vMainActivity)N3vMainActivity.G;
	}
	
	public void showThe9Dashboard() {
	}
	
	public int getInitState() {
		return S;
	}
	
	public void setInitState(int aS) {
		S = aS;
	}
}
