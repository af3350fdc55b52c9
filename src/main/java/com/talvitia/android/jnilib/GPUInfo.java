/*
 * Holds the GPU's vendor, renderer and version strings in three public fields.
 */
package com.talvitia.android.jnilib;

public class GPUInfo
{
	public String gpuVendor;
	public String gpuRenderer;
	public String gpuVersion;
}
