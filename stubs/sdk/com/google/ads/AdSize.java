/*
 * Stand-in for the old AdMob banner SDK (com.google.ads), which no Maven registry serves. An ad
 * service is not rebuilt here: this stand-in shows no ad. See README.md, "Stand-ins".
 */
package com.google.ads;

/** Size of a banner; the stand-in draws none. */
public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
