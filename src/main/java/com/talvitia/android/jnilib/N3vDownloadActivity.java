/*
 * Downloads and/or unpacks a list of archives through N3vDownloadService, shows progress through
 * ProgressActivity, and returns RESULT_OK or an error code. onCreate turns the FILES_EXTRA bundles
 * into DownloadEntry items. It then either starts downloads at once or, when something needs
 * downloading and the stored approved version differs from the current one, asks the service for
 * the total size. That request carries a PendingIntent that relaunches this activity under the
 * DOWNLOAD_SIZE_EXTRA action. onResume handles that relaunch once by asking the user to accept the
 * size, and tickProgress polls the service for each entry until all finish or one fails.
 */
package com.talvitia.android.jnilib;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.File;

public class N3vDownloadActivity extends ProgressActivity
{
    // Error codes returned as the activity result...
    static final public int ERROR_NO_FILES = 7;
    static final public int ERROR_NO_URL = 8;
    static final public int ERROR_DOWNLOAD_FAILED = 9;
    static final public int ERROR_UNPACK_FAILED = 10;
    static final public int ERROR_EMPTY_SIZE = 11;

    // Static strings to be used as intent keys
    static final public String URL_EXTRA = N3vDownloadActivity.class.getName() + ".URL";
    static final public String FILES_EXTRA = N3vDownloadActivity.class.getName() + ".FILES";
    static final public String FILENAME_EXTRA = N3vDownloadActivity.class.getName() + ".FILENAME";
    static final public String UNPACKTO_EXTRA = N3vDownloadActivity.class.getName() + ".UNPACKTO";
    static final public String DODOWNLOAD_EXTRA = N3vDownloadActivity.class.getName() + ".DODOWNLOAD";
    static final public String DOWNLOAD_SCREEN_EXTRA = N3vDownloadActivity.class.getName() + ".DOWNLOADSCREEN";
    static final public String DOWNLOAD_SPLASH_EXTRA = N3vDownloadActivity.class.getName() + ".DOWNLOADSPLASH";
    static final public String DOWNLOAD_TEXT_EXTRA = N3vDownloadActivity.class.getName() + ".DOWNLOADTEXT";
    static final public String UNPACK_TEXT_EXTRA = N3vDownloadActivity.class.getName() + ".UNPACKTEXT";
    static final public String DOWNLOAD_PROGRESS_EXTRA = N3vDownloadActivity.class.getName() + ".DOWNLOADPROGRESS";
    static final public String UNPACK_PROGRESS_EXTRA = N3vDownloadActivity.class.getName() + ".UNPACKPROGRESS";
    static final public String CONNECT_TIMEOUT_EXTRA = N3vDownloadActivity.class.getName() + ".CONNECTTIMEOUT";
    static final public String READ_TIMEOUT_EXTRA = N3vDownloadActivity.class.getName() + ".READTIMEOUT";
    static final public String CANCEL_BUTTON_EXTRA = N3vDownloadActivity.class.getName() + ".CANCELBUTTON";
    /**
     * Private, used only as the action of the size-query relaunch intent.
     */
    static final private String DOWNLOAD_SIZE_EXTRA = N3vDownloadActivity.class.getName() + ".DOWNLOAD_SIZE";
    /**
     * Same string as DOWNLOAD_SIZE_EXTRA, but used as the key of the long extra that carries the
     * total size.
     */
    static final public String DOWNLOAD_SIZE_KEY = N3vDownloadActivity.class.getName() + ".DOWNLOAD_SIZE";
    static final public String PREFS_NAME = "N3VDownloadActivityPreferences";
    /**
     * Compared with the current app version; while the two are equal the size prompt is skipped.
     */
    static final public String KEY_USER_OK_VERSION = "UserOKVersion";

    @Override
    public void onCreate ( Bundle savedInstanceState )
    {
        System.out.println("**** N3vDownloadActivity.onCreate");
    	super.onCreate ( savedInstanceState );
    	
    	Intent thisIntent = getIntent ();
    	int downloadView = thisIntent.getIntExtra ( DOWNLOAD_SCREEN_EXTRA, 0 );
    	int downloadText = thisIntent.getIntExtra ( DOWNLOAD_TEXT_EXTRA, 0 );
    	int unpackText = thisIntent.getIntExtra ( UNPACK_TEXT_EXTRA, 0 );
    	int downloadProgress = thisIntent.getIntExtra ( DOWNLOAD_PROGRESS_EXTRA, 0 );
    	int unpackProgress = thisIntent.getIntExtra ( UNPACK_PROGRESS_EXTRA, 0 );
    	int cancelButton = thisIntent.getIntExtra ( CANCEL_BUTTON_EXTRA, 0 );

    	String downloadSplash = thisIntent.getStringExtra( DOWNLOAD_SPLASH_EXTRA );
    	// A null or empty splash name sets animating to true.
    	boolean animating = ( downloadSplash == null || downloadSplash.isEmpty () );
        setupProgressViews ( downloadView, downloadText, unpackText, downloadProgress, unpackProgress, cancelButton, downloadSplash, animating );
        // A zero layout id has already finished the screen with failure.
        if ( isFinishing () )
        	return;
        
    	// Each element is cast to Bundle below and read for the DODOWNLOAD, UNPACKTO and FILENAME
    	// keys; any other Parcelable type throws ClassCastException.
    	Parcelable[] downloadFiles = thisIntent.getParcelableArrayExtra ( FILES_EXTRA );
    	if ( downloadFiles == null )
    	{
    		finishWithFailure ( ERROR_NO_FILES );
    		return;
    	}
    	
    	String url = thisIntent.getStringExtra ( URL_EXTRA );
    	if ( url == null )
    	{
    		finishWithFailure ( ERROR_NO_URL );
    		return;
    	}
    	// Adds the separator so file names join as a path segment: a base ending in files becomes
    	// files/, and data.zip is then fetched from files/data.zip.
    	if ( !url.endsWith ( "/" ) )
    		url += "/";
    	
        N3vDownloadService.resetQueries();
    	
        // construct the download item array
    	downloadItems = new DownloadEntry [ downloadFiles.length ];
    	int numDownloads = 0;
    	for ( int i = 0; i < downloadFiles.length; i++ )
    	{
    		Bundle bundle = (Bundle)downloadFiles [ i ];
            boolean doDownload = bundle.getBoolean ( DODOWNLOAD_EXTRA );
            String unpackTo = bundle.getString ( UNPACKTO_EXTRA );
            
            downloadItems [ i ] = new DownloadEntry ( this );
            // An entry with only an unpack target is selected but not counted in numDownloads, so
            // a list of pure unpacks never triggers the size prompt.
            downloadItems [ i ].selected = ( doDownload || ( unpackTo != null ) );
            if ( downloadItems [ i ].selected )
            {
	            // Only the file's name is appended to the base URL; its absolute path is where the
	            // archive is stored locally.
	            File archiveFile = (File)bundle.getSerializable ( FILENAME_EXTRA );
	            String remoteUrl = url + archiveFile.getName ();
	            downloadItems [ i ].remoteUrl = remoteUrl; 
	            downloadItems [ i ].archivePath = archiveFile.getAbsolutePath ();
	            downloadItems [ i ].destinationName = unpackTo;
	            downloadItems [ i ].doDownload = doDownload;
	            // Count the entries that need downloading
	            if ( doDownload )
	            	numDownloads++;
            }
    	}

    	String action = thisIntent.getAction ();
    	// On the size-query relaunch nothing starts here; onResume deals with that intent.
    	if ( !action.equals ( DOWNLOAD_SIZE_EXTRA ) )
    	{
    		// Remember the last version the user granted permission to.
    		SharedPreferences prefs = getSharedPreferences ( PREFS_NAME, MODE_PRIVATE );
    		int userOKVersion = prefs.getInt ( KEY_USER_OK_VERSION, 0 );
    		int currentVersion = N3vMainActivity.GetCurrentVersion ( this );
    		// Prompt only when at least one entry downloads and the current version has not been
    		// approved yet.
    		if ( numDownloads > 0 && userOKVersion != currentVersion )
    		{
        		TextView textView = (TextView)findViewById ( downloadText );
        		textView.setText ( getString ( StringIds.DetermingFiles ) );
        		textView.setVisibility ( View.VISIBLE );
        		
    			// Ask the service for the total download size; the result comes back through the pending intent.
            	Intent downloadIntent = new Intent ( this, getClass () );
            	downloadIntent.setAction ( DOWNLOAD_SIZE_EXTRA );
            	// If this activity is still on top, the relaunch is delivered to onNewIntent
            	// instead of creating another instance.
            	downloadIntent.addFlags ( Intent.FLAG_ACTIVITY_SINGLE_TOP );
        		// copy our extras with fillIn.
            	downloadIntent.fillIn ( thisIntent, 0 );
            	// FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's
            	// extras.
            	PendingIntent pendingIntent = PendingIntent.getActivity ( this, 0, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT );
                N3vDownloadService.queryDownloadSize ( getApplicationContext (), downloadItems, pendingIntent );
    		}
    		else
    		{
	            startDownloads ();
    		}
    	}
    }

    @Override
    protected void onResume ()
    {
        System.out.println("**** N3vDownloadActivity.onResume");
    	
    	super.onResume ();
    	
		// Remember the last version the user granted permission to.
		SharedPreferences prefs = getSharedPreferences ( PREFS_NAME, MODE_PRIVATE );
		int userOKVersion = prefs.getInt ( KEY_USER_OK_VERSION, 0 );
		int currentVersion = N3vMainActivity.GetCurrentVersion ( this );

    	// Only the first resume after the size-query relaunch does work here; later resumes do nothing more.
    	if ( !sizeQueryHandled && getIntent ().getAction ().equals ( DOWNLOAD_SIZE_EXTRA ) )
    	{
    		sizeQueryHandled = true;
    		// The version is compared again, so if it now matches, downloads start without asking.
    		if ( userOKVersion != currentVersion )
    		{
	    		// The size arrives as an extra on the intent delivered by the pending intent.
	    		long downloadSize = getIntent ().getLongExtra ( DOWNLOAD_SIZE_KEY, 0L );
	    		Log.i ( logTag, "Total download size is: " + downloadSize );
	    		// A missing size extra also reads as 0 and ends with ERROR_EMPTY_SIZE.
	    		if ( downloadSize == 0 )
	    		{
	    			finishWithFailure ( ERROR_EMPTY_SIZE );
	    		}
	    		else
	    		{
		            // Bytes become MiB for the message: 52428800 bytes gives 50.0.
		            String message = getString ( StringIds.DownloadSize, (float)downloadSize / ( 1024.0f * 1024.0f ) );
		            // Not cancelable, so the dialog can only close through the OK or Cancel
		            // listener.
		            new AlertDialog.Builder ( this ).setMessage ( message ).setCancelable ( false )
		            .setPositiveButton ( getString ( StringIds.OK ), new AllowDownloadListener ( this ) )
		            .setNegativeButton ( getString ( StringIds.Cancel ), new DisallowDownloadListener ( this ) )
		            .show ();
	    		}
    		}
    		else
    		{
    			startDownloads ();
    		}
    	}
    }

    @Override
    protected void onPause ()
    {
        System.out.println("**** N3vDownloadActivity.onPause");
    	
    	super.onPause ();
    }
    
    @Override
    protected void onNewIntent ( Intent intent )
    {
        Log.i ( logTag, "**** onNewIntent" );
    	super.onNewIntent ( intent );
    	// Keep the newest intent so getIntent returns it.
    	setIntent ( intent );
    }
    
	@Override
	protected void onCancelled()
	{
		N3vDownloadService.cancelAll ();
	}

	@Override
	protected void onFailure(int result)
	{
		// Remove partial or broken downloads
		if ( downloadItems != null )
		{
			// Only selected entries were handed to the service, so only those are removed.
			for ( int i = 0; i < downloadItems.length; i++ )
			{
				if ( downloadItems [ i ].selected )
				{
					N3vDownloadService.removeDownload ( downloadItems [ i ].remoteUrl, true );
				}
			}
		}

		N3vDownloadService.cancelAll ();
	}

	protected void startDownloads()
    {
    	Intent thisIntent = getIntent ();
    	// Timeouts default to 20000 and 300000 when the caller gives none.
    	int connectTimeout = thisIntent.getIntExtra ( CONNECT_TIMEOUT_EXTRA, 20000 );
    	int readTimeout = thisIntent.getIntExtra ( READ_TIMEOUT_EXTRA, 300000 );
    	for ( int i = 0; i < downloadItems.length; i++ )
    	{
    		if ( downloadItems [ i ].selected )
    		{
	            // Flag bits: 128 progress shown, 1 download, 2 unpack.
	            int flags = progressVisible ? 128 : 0;
	            if ( downloadItems [ i ].doDownload )
	            	flags |= 1;
	            // An entry may carry both bits: download 1 plus unpack 2 plus shown progress 128
	            // gives 131.
	            if ( downloadItems [ i ].destinationName != null )
	            	flags |= 2;
	            
	            N3vDownloadService.startDownload ( getApplicationContext (), downloadItems [ i ].remoteUrl, downloadItems [ i ].archivePath, downloadItems [ i ].destinationName, connectTimeout, readTimeout, flags );
    		}
    	}
    	// Until this is set tickProgress does nothing, so ticks during the size prompt are
    	// ignored.
    	downloadsStarted = true;
    }
    
	@Override
    protected void tickProgress ()
    {
		if ( downloadsStarted )
		{
	        // ask the status for each entry that is still active
	    	int idownloadFile = downloadProgressIndex;
	        float percentUnpack = 0.0f;
	        float percentDownload = 0.0f;
	    	int iunpackFile = 0;
	        boolean unpackProgressActive = false;
	        boolean downloadProgressActive = false;
	
	        for ( int i = 0; i < downloadItems.length; i++ )
	        {
	            DownloadFileInfo tag = N3vDownloadService.getDownloadInfo ( downloadItems [ i ].remoteUrl );
	            if ( tag != null )
	            {
			        if ( !tag.downloadFinished )
			        {
			            // Later entries overwrite earlier ones, so with entry 1 at 0.4 and entry 3
			            // at 0.2 the label shows file 3 at 20 percent.
			            if ( progressVisible && tag.percentComplete > 0.0f )
			            {
			            	percentDownload = tag.percentComplete * 100.0f;
			            	idownloadFile = i + 1;
			            	downloadProgressIndex = idownloadFile;
			            }
			            downloadProgressActive = true;
			        }
			        if ( !tag.unpackFinished )
			        {
			            if ( progressVisible && tag.progress.value > 0.0f )
			            {
			                percentUnpack = tag.progress.value * 100.0f;
			                iunpackFile = i + 1;
			            }
			            unpackProgressActive = true;
			        }
			        // Both flags only mark that each stage has ended. The outcome is read from
			        // status and unpacked.
			        if ( tag.downloadFinished && tag.unpackFinished )
			        {
			        	// Remove the finished entry from the service.
			        	N3vDownloadService.removeDownload ( downloadItems [ i ].remoteUrl, false );

			        	// The first failed entry found, in array order, ends the activity at once;
			        	// later entries are not checked this tick.
			        	if ( tag.status != DownloadState.DS_Successful )
			        	{
			                // DS_FailureDevice maps to RESULT_DEVICE_FAILURE, and every other failure
			                // status maps to ERROR_DOWNLOAD_FAILED.
			                finishWithFailure ( tag.status == DownloadState.DS_FailureDevice ? RESULT_DEVICE_FAILURE : ERROR_DOWNLOAD_FAILED );
			                return;
			        	}
			        	// A successful status with no unpack result still fails, with
			        	// ERROR_UNPACK_FAILED.
			        	if ( !tag.unpacked )
			        	{
			                finishWithFailure ( ERROR_UNPACK_FAILED );
			                return;
			        	}
			        }
	            }
	        }
	
	        // Entries for which the service returns no info add no active flag, so they count as
	        // finished here.
	        if ( !downloadProgressActive && !unpackProgressActive )
	        {
	            // We only get here when all files have finished download...
	            System.out.println("N3vDownloadActivity All downloads complete.");
	            // on the close of this Activity, return RESULT_OK
	            setResult ( RESULT_OK );
	    		downloadActive = false;
	            N3vDownloadService.shutdown ();
	            finish ();
	            overridePendingTransition ( 0, 0 );
	        }
	        else
	        {
		        // Percentages are truncated, so 37.9 shows as 37; the unpack label appears only
		        // once some unpack reports positive progress.
		        updateProgress ( downloadProgressActive ? getString ( StringIds.DownloadProgress, idownloadFile, downloadItems.length ) : null, (int)percentDownload,
		        							unpackProgressActive && percentUnpack > 0.0f ? getString ( StringIds.UnpackProgress, iunpackFile, downloadItems.length ) : null, (int)percentUnpack );
	        }
		}
    }

    private DownloadEntry downloadItems [];
	/**
	 * One-based number of the last entry that showed download progress, kept between ticks.
	 */
	private int downloadProgressIndex = 0;
	private boolean downloadsStarted = false;
	/**
	 * Makes the size-query relaunch trigger the prompt or downloads at most once per instance.
	 */
	private boolean sizeQueryHandled = false;
}
