// Stand-in for the ad SDK's banner AdView: an empty view that never loads an ad, so isReady()
// stays false and AdBannerActivity shows its slogan banner instead.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isReady() {
		return false;
	}
}
