/*
 * Click handler that records on the prompt's host activity that cellular use is declined, then
 * finishes that host activity, matching the accept handler with false.
 */
package com.talvitia.android.googleplay;

import android.view.View;

class DeclineCellularListener implements View.OnClickListener
{
	final CellularPromptActivity activity;
	
	DeclineCellularListener(final CellularPromptActivity lactivity)
	{
		activity = lactivity;
	}
	
    @Override
    public void onClick(View v)
    {
    	activity.hostActivity.setCellularAccepted(false);
    	activity.hostActivity.finish();
    }
}
