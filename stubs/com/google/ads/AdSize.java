// Stand-in for the banner ad SDK's AdSize: the ad service is not rebuilt here, only the size that
// the activities ask for.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int anchoDp, altoDp;

	private AdSize(int anchoDp, int altoDp) {
		this.anchoDp = anchoDp;
		this.altoDp = altoDp;
	}
}
