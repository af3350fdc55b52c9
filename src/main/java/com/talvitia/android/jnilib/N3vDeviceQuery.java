/*
 * Runs a GLES 2.0 surface with a DeviceQueryRenderer to gather GPU and surface details, then
 * returns them to the caller as result extras. An optional splash dialog, chosen by a layout id
 * extra, covers the surface while it starts. Each resume schedules splashDismissTask one second
 * later, and each pause hides the dialog and cancels that task. finishWithResult(true) copies the
 * renderer's fields into the result intent, so the renderer must have filled them first;
 * finishWithResult(false) ends with FAILURE_RESULT.
 */
package com.talvitia.android.jnilib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class N3vDeviceQuery extends Activity
{
	/**
	 * Logged by finishWithFailure as 1, since it subtracts RESULT_FIRST_USER.
	 */
	public static final int FAILURE_RESULT = RESULT_FIRST_USER + 1;
    // Static strings to be used as intent extra keys
    static final public String TEXTURE_TYPE_EXTRA = N3vDeviceQuery.class.getName() + ".TEXTURE_TYPE";
    /**
     * Each key is the class's full name plus a suffix, so the caller must read results with these
     * constants rather than short literals.
     */
    static final public String IS_TEGRA_EXTRA = N3vDeviceQuery.class.getName() + ".IS_TEGRA";
    static final public String VIEW_WIDTH_EXTRA = N3vDeviceQuery.class.getName() + ".VIEW_WIDTH";
    static final public String VIEW_HEIGHT_EXTRA = N3vDeviceQuery.class.getName() + ".VIEW_HEIGHT";
    static final public String SPLASH_SCREEN_ID_EXTRA = N3vDeviceQuery.class.getName() + ".SPLASH_SCREEN_ID";
    static final public String FULL_SCREEN_SPLASH_EXTRA = N3vDeviceQuery.class.getName() + ".FULL_SCREEN_SPLASH";
    static final public String GPU_VENDOR_EXTRA = N3vDeviceQuery.class.getName() + ".GPU_VENDOR";
    static final public String GPU_RENDERER_EXTRA = N3vDeviceQuery.class.getName() + ".GPU_RENDERER";
    static final public String GPU_VERSION_EXTRA = N3vDeviceQuery.class.getName() + ".GPU_VERSION";
    
	/** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        System.out.println ( "**** N3vDeviceQuery.onCreate" );
        super.onCreate(savedInstanceState);
        
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // Below Gingerbread the requested orientation is left unchanged.
        if ( sdkVersion >= Build.VERSION_CODES.GINGERBREAD )
        {
        	// Force sensor landscape where the platform supports it.
        	setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
        }

        showSplash ();
        // Create the surface that we will render to
        glView = new GLSurfaceView(this);
        // GLSurfaceView rejects this call once setRenderer has run, so the order matters.
        glView.setEGLContextClientVersion ( 2 );
        renderer = new DeviceQueryRenderer ( this );
        glView.setRenderer(renderer);
        setContentView(glView);
    }

    @Override
    protected void onResume()
    {
        System.out.println ( "**** N3vDeviceQuery.onResume" );
    	super.onResume();
        // GLSurfaceView needs its own onResume and onPause calls to restart and stop its render
        // thread.
        glView.onResume();

        // Removing first keeps a single pending dismissal, so the splash closes one second after
        // the latest resume.
        handler.removeCallbacks ( splashDismissTask );
        handler.postDelayed ( splashDismissTask, 1000 );
    }
    
    @Override
    protected void onPause()
    {
        System.out.println ( "**** N3vDeviceQuery.onPause" );
    	super.onPause();
        glView.onPause();

        // showSplash only runs from onCreate, so a splash hidden here is not shown again on later
        // resumes.
        hideSplash ();
        handler.removeCallbacks ( splashDismissTask );
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        System.out.println ( "**** N3vDeviceQuery.onConfigurationChanged" );
    	super.onConfigurationChanged ( newConfig );
    	String newStr = newConfig.toString();
    	System.out.println ( "newConfig: >>" + newStr + "<<" );
    }
    
    DeviceQueryRenderer renderer;
    /**
     * Built without a Looper during construction, so it posts to the thread that created the
     * activity.
     */
    Handler handler = new Handler (  );
    private GLSurfaceView glView;
    private Dialog splashDialog = null;
    Runnable splashDismissTask = new SplashDismissTask ( this );
    
    protected void showSplash ()
    {
    	if ( splashDialog == null )
    	{
    		Intent thisIntent = getIntent ();
    		int splashResId = thisIntent.getIntExtra ( SPLASH_SCREEN_ID_EXTRA, 0 );
    		boolean fullScreenSplash = thisIntent.getBooleanExtra ( FULL_SCREEN_SPLASH_EXTRA, true );
    		// An absent extra gives 0, so no dialog is created and splashDialog stays null.
    		if ( splashResId > 0 )
    		{
    			if ( fullScreenSplash )
    				splashDialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
         		else
         			splashDialog = new Dialog(this,android.R.style.Theme_Panel);
    			splashDialog.setContentView ( splashResId );
    			// Only the panel dialog dims the activity behind it to 70% and blurs it; the
    			// full-screen one covers it instead.
    			if ( !fullScreenSplash )
    			{
    	    		Window window = splashDialog.getWindow ();
    	    		WindowManager.LayoutParams lp = window.getAttributes ();
    	    		lp.dimAmount = 0.7f;
    	    		window.setAttributes ( lp );
    	    		window.addFlags ( WindowManager.LayoutParams.FLAG_BLUR_BEHIND );
    	    		window.addFlags ( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
    			}
    			
    			splashDialog.show ();
    		}
    	}
    }
    
    protected void hideSplash ()
    {
    	if ( splashDialog != null )
    	{
    		splashDialog.dismiss ();
    		// Clearing the field makes a second hide a no-op.
    		splashDialog = null;
    	}
    }
    
    protected void finishWithFailure ( int resultCode )
    {
    	System.out.println ( "N3vDeviceQuery failure: " + (resultCode - RESULT_FIRST_USER ) );

        // No data intent is attached on failure, so callers get only the code.
        setResult ( resultCode );
    	finish ();
    }
    
    public void finishWithResult ( boolean win )
    {
        if ( win )
        {
            Intent results = new Intent ();
            results.putExtra ( TEXTURE_TYPE_EXTRA, renderer.textureType );
            results.putExtra ( IS_TEGRA_EXTRA, renderer.isTegra );
            results.putExtra ( VIEW_WIDTH_EXTRA, renderer.surfaceWidth );
            results.putExtra ( VIEW_HEIGHT_EXTRA, renderer.surfaceHeight );
            // Add gl information extras...
            results.putExtra ( GPU_VENDOR_EXTRA, renderer.vendor );
            results.putExtra ( GPU_RENDERER_EXTRA, renderer.renderer );
            results.putExtra ( GPU_VERSION_EXTRA, renderer.glVersion );
            
            setResult ( Activity.RESULT_OK, results );
            finish ();
            // Zero animation ids suppress the closing transition.
            overridePendingTransition ( 0, 0 );
        }
        else
        	finishWithFailure ( FAILURE_RESULT );
    }
}
