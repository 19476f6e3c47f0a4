// Stand-in for the ad SDK's AdListener: ads are not rebuilt here, so no ad ever loads.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists here; the SDK's AdListener also offers failure, open and close callbacks.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}
}
