/*
 * Stand-in for the rentavik ad SDK (com.rentavik.lib.conveniencelayer.RentavikAdSize): a banner
 * size in dp.
 */
package com.rentavik.lib.conveniencelayer;

public class RentavikAdSize
{
	public static final RentavikAdSize BANNER = new RentavikAdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	private RentavikAdSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}

	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}
}
