/*
 * Main activity that configures the inherited license-checking activity: it names a native
 * library, enables render-to-texture with a 16-bit depth buffer, routes web content to
 * driverWebView, and reports fixed screen and form-factor values.
 */
package com.talvitia.android.driver;

import android.os.Bundle;

import com.talvitia.android.jnilib.LicenseCheckActivity;

public class driver extends LicenseCheckActivity {
	public driver() {
		super("Driver");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// These fields are assigned before super.onCreate so they are already set when the
		// inherited onCreate runs.
		super.libraryName = "libtrainz";
		super.renderToTexture = true;
		super.glDepthBits = 16;
		super.onCreate(savedInstanceState);
	}

	// override this method to set the web view class to be the driverWebView
	@Override
	protected String getWebViewClassName(){
		return "com.talvitia.android.driver.driverWebView";
	}
	
	@Override
	public boolean requiresScreenScaling()
	{
		return false;
	}	
	
	protected boolean isSplitLoadEnabled(){
		return true;
	}
		
	// enforce minimum screen resolutions
	public final static int MINIMUM_SCREEN_HEIGHT = 400;	
	@Override
	public int getMinimumScreenHeight(){
		return MINIMUM_SCREEN_HEIGHT;
	}
	
	@Override
	public int GetFormFactor(){
		return 2;
	}
}
