/*
 * Both fields are volatile, so a write on one thread is seen on others without locking; the copy
 * constructor takes a snapshot of both.
 */
package com.talvitia.android.jnilib;

/**
 * Progress of a copy, shared between the copying thread and its watchers: fraction runs from 0
 * to 1, and setting cancelled stops the copy.
 */
public class CopyProgress
{
	public volatile boolean cancelled;
	public volatile float fraction;
	
	public CopyProgress()
	{
		cancelled = false;
		fraction = 0.0f;
	}
	
	public CopyProgress(CopyProgress other)
	{
		cancelled = other.cancelled;
		fraction = other.fraction;
	}
}
