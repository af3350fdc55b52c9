/*
 * Mutable pair of float coordinates with public fields set by the constructor.
 */
package com.talvitia.android.jnilib;

public class Point2F 
{
    public float x;
    public float y;
    public Point2F(float _x, float _y)
    {
    	x = _x;
    	y = _y;
    }
	
}
