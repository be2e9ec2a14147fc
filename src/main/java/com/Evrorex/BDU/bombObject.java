/*
 * Per-bomb record of color and animation counters, with color starting at -1.
 */
package com.Evrorex.BDU;

class bombObject
{
	int			color;
	int			animState;
	double		animPos;
	int			animDelayCount;
    bombObject()
    {
        color = -1;
        animState = 0;
        animPos = 0;
        animDelayCount = 0;
    }
	    
}
