/*
 * Reads application files from the APK expansion zip through one shared instance. openObbFile
 * looks up the zip and keeps it in expansionFile, and a then opens entries from that field as
 * buffered streams. The open has to succeed before any call to a, because a throws IOException
 * while expansionFile is null. Directory listing through b always throws.
 */
package com.talvitia.android.googleplay;

import android.content.Context;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.talvitia.android.jnilib.N3vMainActivity;
import com.nvidia.devtech.NvAPKFileHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ObbFileHelper extends NvAPKFileHelper
{
	private static ObbFileHelper theFileHelper = new ObbFileHelper();
	ZipResourceFile expansionFile = null;
	
	public static ObbFileHelper getInstance()
	{
		return theFileHelper;
	}
	
	/**
	 * Here we open the OBB file, using main version 531343 and the current
	 * application version.
	 */
	protected boolean openObbFile( int mainVersion, int patchVersion )
	{
		Context ctx = NvAPKFileHelper.getInstance().getContext();
		// The second version passed to the expansion lookup is the app's current version, as
		// reported by N3vMainActivity.GetCurrentVersion.
		int fileVersion = N3vMainActivity.GetCurrentVersion( ctx );
		Log.e( N3vMainActivity.appName, "OpenOBB  mainVers: 531343  currentVers: "+fileVersion );
		try
		{						
			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(ctx, 531343, fileVersion );
		}
		catch (java.io.IOException e)
		{
			// The exception is only logged. With no earlier successful open, expansionFile stays
			// null and the check below returns false.
			Log.e(N3vMainActivity.appName, "OpenOBB exception while accessing expansion file.", e); 
		}
		
		if( expansionFile == null )
		{
			Log.e( N3vMainActivity.appName, "OpenOBB. Unable to open OBB file." );
			return false;
		}
		else
			return true;
	}

	@Override
	protected InputStream a( String filename ) 
		throws IOException
	{
		InputStream is = null;
		
		Log.e( N3vMainActivity.appName, "OpenStream: for file "+filename );
		if( expansionFile == null )
		{
			Log.e( N3vMainActivity.appName, "OpenStream. OBB file is NULL." );
			throw new IOException( "OBB file is not open." );
		}
		
		// Attempt to get the inputstream to return to the application
		try
		{
			is = expansionFile.getInputStream(filename);
			// A missing entry comes back as null. Throwing here sends that case through the same
			// logging catch as a read failure.
			if( is == null )
				throw new IOException( "\"" + filename + "\" is not in the obb file." );
		}
		catch( IOException ioError )
		{
			Log.e( N3vMainActivity.appName, "OpenStream. Unable to open \"" + filename + "\" from obb file." );
			// Rethrown unchanged, so callers see the original message, for example the "not in the
			// obb file" one.
			throw ioError;
		}
		
		// Wrapped in a buffer so that small reads by the caller do not each go straight to the zip
		// entry stream.
		BufferedInputStream bis = new BufferedInputStream( is );
		Log.e( N3vMainActivity.appName, "OpenStream: File opened successfully. "+ bis );
		return bis;
	}
	
	@Override
	protected String[] b( String directory )
		throws IOException
	{
		// Not supported for OBB file access
		Log.e( N3vMainActivity.appName, "GetDirList. Not supported for OBB files." );
		throw new IOException( "GetDirList. Not supported for OBB files." );
	}
}
