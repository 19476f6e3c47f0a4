// Stand-in for the ad SDK's interstitial: ads are not rebuilt here. It keeps the request and
// never loads, so its listener is never called and show has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private AdRequest request;

	public InterstitialAd(Context context) {
	}

	/**
	 * The unit id is dropped here, whereas the SDK keeps it and its loadAd fails without one.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public void setAdListener(AdListener listener) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
