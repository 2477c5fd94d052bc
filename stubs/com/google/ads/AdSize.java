// Stand-in for the AdMob SDK's AdSize (com.google.ads), an ad service that is not rebuilt.
package com.google.ads;

/** An ad's size in density-independent pixels. */
public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
