/*
 * Mutable width, height and saved flag, all public and set together by the constructor.
 */
package com.talvitia.android.jnilib;

/**
 * Size of the game's view; saved is true when it came from the stored preferences rather than
 * the display metrics.
 */
public class ViewSize
{
	public int width;
	public int height;
	public boolean saved;

	public ViewSize(int _width, int _height, boolean _saved)
	{
		width = _width;
		height = _height;
		saved = _saved;
	}
}
