/*
 * Three outcomes of a load: failed, succeeded, or still pending.
 */
package com.talvitia.android.jnilib;

enum LoadStatus
{
	LS_Failed,
	LS_OK,
	LS_Pending
}
