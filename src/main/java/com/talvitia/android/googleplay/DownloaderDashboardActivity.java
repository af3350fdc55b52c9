/*
 * Starts the download service only when the subclass reports the files missing and the library
 * says a download is required; otherwise it reports the result at once and closes. While
 * downloading, the IStub connects in onStart and disconnects in onStop. The service proxy arrives
 * in onServiceConnected, and the state and progress callbacks redraw the dashboard views. The
 * cellular-permission state opens CellularPromptActivity, and its RESULT_OK lets the download go
 * on over mobile data through remoteService.
 */
package com.talvitia.android.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.util.Locale;

/**
 * Shows the expansion file download that N3vGooglePlayDownloadService runs: its state, progress and
 * the pause, Wi-Fi settings and resume-over-cellular buttons. Subclasses say whether the expected
 * files are there and what happens when the download ends.
 */
public abstract class DownloaderDashboardActivity extends Activity implements IDownloaderClient {
	/**
	 * Request code for CellularPromptActivity, matched in onActivityResult.
	 */
	static final int cellularPromptRequest = 1;

	String activityTag = "N3V";
	/**
	 * A value of 0 leaves that ImageView as the layout has it; an id set later than
	 * initializeDownloadUI has no effect.
	 */
	int iconResourceId = 0;
	int logoResourceId = 0;
	ExpansionFile[] expansionFiles = null;
	IDownloaderService remoteService = null;
	View cellMessage = null;
	boolean statePaused = false;
	/**
	 * Stays null when no download is required, so onStart and onStop then skip connecting.
	 */
	private IStub downloaderClientStub = null;
	/**
	 * -1 matches no state, so the first onDownloadStateChanged always updates the views, while a
	 * repeat of the same state is ignored.
	 */
	private int lastState = -1;
	private View dashboard;
	private TextView statusText;
	private ProgressBar progressBar;
	private TextView progressFraction;
	private TextView progressPercent;
	private TextView averageSpeed;
	private TextView timeRemaining;
	private Button pauseButton;

	static class ExpansionFile {
		final boolean isMain;
		final int version;
		final long size;

		ExpansionFile(boolean isMain, int version, long size) {
			this.isMain = isMain;
			this.version = version;
			this.size = size;
		}
	}

	/**
	 * Gets false on failure, and the expansionFilesDelivered result on completion or when no
	 * download is needed; in that last case it runs before any download UI exists.
	 */
	protected abstract void onDownloadFinished(boolean success);

	/**
	 * Checked before the service starts and again on STATE_COMPLETED; true skips the download
	 * entirely.
	 */
	abstract boolean expansionFilesDelivered();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!expansionFilesDelivered()) {
			// The service reopens this screen with the same extras through this intent.
			Intent notifierIntent = new Intent(this, getClass());
			notifierIntent.putExtras(getIntent());
			// NEW_TASK lets the PendingIntent start the screen from outside an activity, and
			// CLEAR_TOP clears activities above an existing instance of this screen.
			notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_UPDATE_CURRENT refreshes the extras of an earlier PendingIntent with request
			// code 0; FLAG_IMMUTABLE keeps the receiver from changing them.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifierIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			try {
				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
						N3vGooglePlayDownloadService.class);
				// On NO_DOWNLOAD_REQUIRED, or after NameNotFoundException, control falls through
				// to report the delivery state and close.
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, N3vGooglePlayDownloadService.class);
					initializeDownloadUI();
					return;
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(activityTag, "Cannot find own package", e);
			}
		}
		// Nothing (more) to download.
		onDownloadFinished(expansionFilesDelivered());
		finish();
	}

	/**
	 * Must run before any IDownloaderClient callback, because those callbacks write to the views
	 * fetched here.
	 */
	private void initializeDownloadUI() {
		setContentView(LayoutResources.googledownloader);
		if (iconResourceId != 0) {
			((ImageView) findViewById(ViewIdResources.downloader_icon)).setImageResource(iconResourceId);
		}
		if (logoResourceId != 0) {
			((ImageView) findViewById(ViewIdResources.downloader_logo)).setImageResource(logoResourceId);
		}
		dashboard = findViewById(ViewIdResources.downloaderDashboard);
		statusText = (TextView) findViewById(ViewIdResources.statusText);
		progressBar = (ProgressBar) findViewById(ViewIdResources.progressBar);
		progressFraction = (TextView) findViewById(ViewIdResources.progressAsFraction);
		progressPercent = (TextView) findViewById(ViewIdResources.progressAsPercentage);
		averageSpeed = (TextView) findViewById(ViewIdResources.progressAverageSpeed);
		timeRemaining = (TextView) findViewById(ViewIdResources.progressTimeRemaining);
		cellMessage = findViewById(ViewIdResources.approveCellular);
		pauseButton = (Button) findViewById(ViewIdResources.pauseButton);
		pauseButton.setOnClickListener(new PauseToggleListener(this));
		findViewById(ViewIdResources.wifiSettingsButton).setOnClickListener(new WifiSettingsListener(this));
		findViewById(ViewIdResources.resumeOverCellular).setOnClickListener(new CancelDownloadListener(this));
	}

	@Override
	protected void onStart() {
		// Connecting here and disconnecting in onStop means no updates reach the activity after it
		// stops.
		if (downloaderClientStub != null) {
			downloaderClientStub.connect(this);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (downloaderClientStub != null) {
			downloaderClientStub.disconnect(this);
		}
		super.onStop();
	}

	void setButtonPausedState(boolean paused) {
		statePaused = paused;
		pauseButton.setText(paused ? StringResources.text_button_resume : StringResources.text_button_pause);
	}

	@Override
	public void onServiceConnected(Messenger m) {
		// Registers this client's messenger with the service so that state and progress updates
		// come back to this activity.
		remoteService = DownloaderServiceMarshaller.CreateProxy(m);
		remoteService.onClientUpdated(downloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		Log.i(activityTag, "Download state: " + newState);
		if (newState == lastState) {
			return;
		}
		lastState = newState;
		statusText.setText(stateStringId(newState));

		// The defaults describe a paused, visible dashboard; each case changes only what differs,
		// and states not listed keep them.
		boolean showDashboard = true;
		boolean showCellMessage = false;
		boolean paused = true;
		boolean indeterminate = false;
		switch (newState) {
		case STATE_IDLE:
		case STATE_FETCHING_URL:
			paused = false;
			indeterminate = true;
			break;
		case STATE_DOWNLOADING:
			paused = false;
			break;
		case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			// The download waits for Wi-Fi unless the user lets it use mobile data.
			showDashboard = false;
			showCellMessage = true;
			// The answer comes back in onActivityResult; the lastState check opens the prompt only
			// once per entry into this state.
			startActivityForResult(new Intent(this, CellularPromptActivity.class), cellularPromptRequest);
			break;
		case STATE_FAILED_UNLICENSED:
		case STATE_FAILED:
			showDashboard = false;
			// The activity is not finished here, unlike a completion whose files were delivered.
			onDownloadFinished(false);
			break;
		case STATE_COMPLETED:
			showDashboard = false;
			paused = false;
			boolean delivered = expansionFilesDelivered();
			onDownloadFinished(delivered);
			// If the completed download did not give the expected files, the screen stays open
			// with the dashboard hidden.
			if (delivered) {
				finish();
			}
			break;
		default:
			break;
		}
		dashboard.setVisibility(showDashboard ? View.VISIBLE : View.GONE);
		cellMessage.setVisibility(showCellMessage ? View.VISIBLE : View.GONE);
		progressBar.setIndeterminate(indeterminate);
		setButtonPausedState(paused);
	}

	static int stateStringId(int state) {
		switch (state) {
		case STATE_IDLE:
			return StringResources.state_idle;
		case STATE_FETCHING_URL:
			return StringResources.state_fetching_url;
		case STATE_DOWNLOADING:
			return StringResources.state_downloading;
		case STATE_COMPLETED:
			return StringResources.state_completed;
		case STATE_PAUSED_NETWORK_UNAVAILABLE:
			return StringResources.state_paused_network_unavailable;
		case STATE_PAUSED_BY_REQUEST:
			return StringResources.state_paused_by_request;
		case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			return StringResources.state_paused_wifi_unavailable;
		case STATE_FAILED_UNLICENSED:
			return StringResources.state_failed_unlicensed;
		case STATE_FAILED:
			return StringResources.state_failed;
		default:
			return StringResources.state_unknown;
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Multiplies as a long before dividing and casting: 52428800 of 209715200 bytes gives
		// 5242880000 / 209715200 = 25. A zero or negative total shows 0 and avoids dividing by
		// zero.
		int percent = progress.overallTotal > 0 ? (int) (progress.overallProgress * 100 / progress.overallTotal) : 0;
		progressBar.setMax(100);
		progressBar.setProgress(percent);
		progressPercent.setText(percent + "%");
		// Locale.US keeps a dot as the decimal separator; with 1048576 bytes per MB, 52428800
		// bytes shows as 50.00 MB.
		progressFraction.setText(String.format(Locale.US, "%.2f MB / %.2f MB",
				progress.overallProgress / 1048576.0f, progress.overallTotal / 1048576.0f));
		averageSpeed.setText(getString(StringResources.kilobytes_per_second,
				String.format(Locale.US, "%.1f", progress.currentSpeed)));
		// timeRemaining is in milliseconds and formatElapsedTime takes seconds, so 90000 shows as
		// 01:30.
		timeRemaining.setText(getString(StringResources.time_remaining,
				DateUtils.formatElapsedTime(progress.timeRemaining / 1000)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Mobile data approved in the prompt: the same as the resume-over-cellular button.
		if (requestCode == cellularPromptRequest && resultCode == RESULT_OK) {
			// The flag must be set before requestContinueDownload so that the resumed download may
			// use mobile data. A declined prompt leaves the download waiting for Wi-Fi.
			remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
			remoteService.requestContinueDownload();
			cellMessage.setVisibility(View.GONE);
		}
	}
}
