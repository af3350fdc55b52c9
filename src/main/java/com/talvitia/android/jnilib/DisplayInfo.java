/*
 * Holds public fields and no logic; every field stays zero until a caller fills it in.
 */
package com.talvitia.android.jnilib;

/**
 * Display metrics for the native code. densityType is 1, 2 or 3 for low, medium and high
 * density, otherwise the raw dpi.
 */
public class DisplayInfo
{
	public float density;
	public float scaledDensity;
	public float xdpi;
	public float ydpi;
	public int width;
	public int height;
	public int densityType;
}
