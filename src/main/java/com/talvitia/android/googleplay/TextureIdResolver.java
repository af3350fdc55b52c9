package com.talvitia.android.googleplay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.talvitia.android.jnilib.LauncherConfig;
import com.talvitia.android.jnilib.N3vMainActivity;

public class TextureIdResolver
{
	private static final String textureIdKey = "buildtextureid";
	/**
	 * -1 means not looked up yet; while it stays negative, getTextureId reads the manifest again
	 * on every call.
	 */
	static int cachedTextureId = -1;
	
	public static int getTextureTypeFor( LauncherConfig config, Context context )
	{
        int iconResource = config.getIconResource();
        
        // A zero or negative icon resource gives 0 without reading the manifest; otherwise the
        // icon resource is passed on as the texture type.
        if( iconResource <= 0 )
        {
        	return 0;
        }
        return computeAssetVersion( iconResource , context);
	}
	
	
	
	/**
	 * Computes the expected on-disk asset version for this deployed application
	 * from the build's texture id plus ten times the given texture type.
	 * 
	 * @return An integer representation of the version of the application, or 0 if
	 *         the texture id cannot be determined.
	 */
	public static int computeAssetVersion( int textureType, Context context )
	{
        int textureTypeDownloadOffset = getTextureId(context);
        
        if( textureTypeDownloadOffset < 0 )
        {
            Log.e(  N3vMainActivity.appName, "Failed to determine texture type.  Cannot get package version for asset download.");
            return 0;
        }
        
        // Example: texture id 5 with texture type 3 gives 5 + 3 * 10 = 35.
        return textureTypeDownloadOffset + textureType * 10;
	}
    
    /**
     * This provides the texture id that the application was built with.  It is coded into the application
     * package's meta-data and cached after the first lookup.
     * 
     * @return The texture id, or -1 if it cannot be determined.
     */
    public static int getTextureId( Context context )
    {    
    	// A failed lookup leaves the cache negative, so the next call retries it.
    	if( TextureIdResolver.cachedTextureId < 0 )
        {
        	// Get the missing elements from manifest
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getApplicationInfo().packageName;
            try
            {
                Bundle metaData = packageManager.getApplicationInfo( packageName, 
                                                                     PackageManager.GET_META_DATA).metaData;
                
                // A missing key leaves the cache at -1, which the check below reports as a
                // failure.
                if( metaData != null && metaData.containsKey(TextureIdResolver.textureIdKey) )
                {
                	// Bundle.getInt yields 0 when the value is not stored as an int, and that 0 is
                	// cached as a valid id.
                	TextureIdResolver.cachedTextureId = metaData.getInt(TextureIdResolver.textureIdKey);
                }
            }
            catch( PackageManager.NameNotFoundException e )
            {
                Log.e( N3vMainActivity.appName, "PackageManager.NameNotFoundException: exception getting application info to determine texture id.");
                return -1;
            }
            
            if( TextureIdResolver.cachedTextureId < 0 )
            {
                Log.e(  N3vMainActivity.appName,  "Failed to determine texture type.  Cannot get package base version for asset download.");
                return -1;
            }
        }
    	return TextureIdResolver.cachedTextureId;
    }
}
