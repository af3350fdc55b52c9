/*
 * Mutable pair of a string and a changed flag, both set by the constructor.
 */
package com.talvitia.android.jnilib;

/**
 * A string with a flag telling whether it changed.
 */
public class StringValue
{
	public String value;
	public boolean changed;

	public StringValue(String _value, boolean _changed)
	{
		value = _value;
		changed = _changed;
	}
}
