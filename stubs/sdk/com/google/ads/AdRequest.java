/*
 * Stand-in for the old AdMob banner SDK (com.google.ads), which no Maven registry serves. An ad
 * service is not rebuilt here: this stand-in shows no ad. See README.md, "Stand-ins".
 */
package com.google.ads;

/** One request for an ad; it carries nothing, since no ad server is asked. */
public class AdRequest {

	/** Why no ad came back. */
	public enum ErrorCode {
		NO_FILL
	}
}
