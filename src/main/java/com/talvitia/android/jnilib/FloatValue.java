/*
 * Mutable box around a single float, starting at zero, with a public field.
 */
package com.talvitia.android.jnilib;

public class FloatValue
{
	public float value;
	
	FloatValue()
	{
		value = 0.0f;
	}
	
}
