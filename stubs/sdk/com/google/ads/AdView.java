/*
 * Stand-in for the old AdMob banner SDK (com.google.ads), which no Maven registry serves. An ad
 * service is not rebuilt here: this stand-in is an empty view that shows no ad and answers every
 * request with NO_FILL. See README.md, "Stand-ins".
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

/** An empty banner view: every loadAd fails with NO_FILL, and it is never ready. */
public class AdView extends View implements Ad {

	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	public boolean isReady() {
		return false;
	}

	public void stopLoading() {
	}
}
