/*
 * Keeps the user's mobile-data choice in cellularApproved, which the button listeners set through
 * setCellularAccepted. The result is only fixed in finish, so every way of closing the prompt
 * reports RESULT_CANCELED unless approval came first.
 */
package com.talvitia.android.googleplay;

import android.app.Activity;
import android.os.Bundle;

import com.talvitia.android.driver.R;

/**
 * Asks whether the paused download may go on over mobile data; opened by the dashboard when the
 * download waits for Wi-Fi. Its listeners act on hostActivity, the prompt itself; closing it
 * hands the choice back as RESULT_OK (approved) or RESULT_CANCELED.
 */
public class CellularPromptActivity extends Activity {
	final CellularPromptActivity hostActivity = this;
	/**
	 * Starts false, so leaving the prompt by back or by the cancel button counts as declined.
	 */
	boolean cellularApproved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cellularprompt);
		findViewById(ViewIdResources.resumeOverCellular).setOnClickListener(new AcceptCellularListener(this));
		findViewById(ViewIdResources.cancelButton).setOnClickListener(new DeclineCellularListener(this));
		findViewById(ViewIdResources.approveCellular).setOnClickListener(new ApproveCellularListener(this));
	}

	void setCellularAccepted(boolean accepted) {
		cellularApproved = accepted;
	}

	@Override
	public void finish() {
		setResult(cellularApproved ? RESULT_OK : RESULT_CANCELED);
		super.finish();
	}
}
