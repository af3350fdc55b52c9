/*
 * Click handler that records on the prompt's host activity that cellular use is accepted, then
 * finishes that host activity.
 */
package com.talvitia.android.googleplay;

import android.view.View;

class AcceptCellularListener implements View.OnClickListener
{
	final CellularPromptActivity activity;
	
	AcceptCellularListener(final CellularPromptActivity lactivity)
	{
		activity = lactivity;
	}
	
    @Override
    public void onClick(View v)
    {
    	activity.hostActivity.setCellularAccepted(true);
    	activity.hostActivity.finish();
    }
}
