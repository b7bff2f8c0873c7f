/*
 * Stand-in for the old AdMob banner SDK (com.google.ads), which no Maven registry serves. An ad
 * service is not rebuilt here: this stand-in shows no ad. See README.md, "Stand-ins".
 */
package com.google.ads;

/** Callbacks of an AdView; the stand-in only ever calls onFailedToReceiveAd. */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
