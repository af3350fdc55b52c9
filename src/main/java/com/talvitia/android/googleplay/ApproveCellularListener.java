/*
 * Click handler that sets the host activity's cellularApproved field straight to true, without
 * calling a setter or finishing any activity.
 */
package com.talvitia.android.googleplay;

import android.view.View;

class ApproveCellularListener implements View.OnClickListener
{
	final CellularPromptActivity activity;
	
	ApproveCellularListener(final CellularPromptActivity lactivity)
	{
		activity = lactivity;
	}
	
    @Override
    public void onClick(View v)
    {
    	activity.hostActivity.cellularApproved = true;
    }
}
