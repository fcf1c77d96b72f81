/*
 * Fills the layout's advertisement container each time the activity resumes, and empties it on
 * pause. When the licence isn't ad-free, refreshAd sizes the container. It then adds an ad view,
 * or, if no ad was made or it isn't ready, a random slogan on a banner background whose container
 * click opens the buy screen. An ad-free licence hides the container instead. The container and
 * both child views are kept in fields so removeAdViews can detach what the last refresh added.
 */
package app.common;

import android.annotation.SuppressLint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import pl.com.dalsalix.cbtbasicemotionsdiary.DrawerActivity;
import pl.com.dalsalix.cbtbasicemotionsdiary.R;

public abstract class AdBannerActivity extends DrawerActivity {
	/**
	 * Looked up again on every refreshAd; stays null when the layout has no advertisement view,
	 * which makes refresh and removal do nothing.
	 */
	private ViewGroup adContainer = null;
	
	private AdView adView = null;
	
	private TextView fallbackView = null;
	
	/**
	 * Starts a load with the licence manager's keywords; refreshAd checks isReady on the returned
	 * view straight after this call.
	 */
	private AdView createAdView() {
		AdView ad = new AdView(this, AdSize.g, "YOUR_AD_UNIT_ID");
		AdRequest request = new AdRequest();
		for (String keyword : licenceManager.adKeywords) {
			request.a(keyword);
		}
		ad.loadAd(request);
		return ad;
	}
	
	/**
	 * Changes the container's own layout params object to 350 by 50 dp, rounded up to whole
	 * pixels: at density 2.625 that gives 919 by 132. Needs adContainer to be set first.
	 */
	private ViewGroup.LayoutParams buildAdLayoutParams(DisplayMetrics metrics) {
		ViewGroup.LayoutParams params = adContainer.getLayoutParams();
		params.width = (int) Math.ceil(350.0 * metrics.density);
		params.height = (int) Math.ceil(50.0 * metrics.density);
		return params;
	}
	
	/**
	 * Math.random is in [0, 1), so the floored product is 0 to 6 and each slogan is about equally
	 * likely; 0.5 gives 3.5, hence slogan 3.
	 */
	private String randomSlogan() {
		int index = (int) Math.floor(Math.random() * 7.0);
		switch(index) {
		case 0: return getResources().getString(R.string.EmotionsDiaryCoreActivity_slogan0);
		case 1: return getResources().getString(R.string.EmotionsDiaryCoreActivity_slogan1);
		case 2: return getResources().getString(R.string.EmotionsDiaryCoreActivity_slogan2);
		case 3: return getResources().getString(R.string.EmotionsDiaryCoreActivity_slogan3);
		case 4: return getResources().getString(R.string.EmotionsDiaryCoreActivity_slogan4);
		case 5: return getResources().getString(R.string.EmotionsDiaryCoreActivity_slogan5);
		case 6: return getResources().getString(R.string.EmotionsDiaryCoreActivity_slogan6);
		}
		return "";
	}
	
	private TextView createSloganView(DisplayMetrics metrics, String slogan) {
    	TextView sloganView = new TextView(this);
        sloganView.setTextSize(13.0f);
        sloganView.setText(slogan);
        sloganView.setTextColor(getColorCompat(R.color.Yellow));
        sloganView.setGravity(Gravity.CENTER);
        return sloganView;
	}
	
	/**
	 * The null checks let this run before any refresh, or when the layout has no container.
	 */
	private void removeAdViews() {
		if (adContainer != null) {
			if (adView != null) adContainer.removeView(adView);
			if (fallbackView != null) adContainer.removeView(fallbackView);
		}
	}

	@SuppressLint("NewApi")
	protected void refreshAd() {
		adContainer = (ViewGroup)findViewById(R.id.advertisement);
		if (adContainer != null) {
			if (!licenceManager.isAdFree(context)) {
		        DisplayMetrics metrics = getResources().getDisplayMetrics();
		        
		        ViewGroup.LayoutParams params = buildAdLayoutParams(metrics);
		        adContainer.setLayoutParams(params);

				boolean isNetworkAvailable = isNetworkAvailable();
				
		        // when online, display an ad about 4 out of 5 times...
	            adView = isNetworkAvailable && Math.random() > 0.2 ? createAdView() : null;
	            // An ad that was created but isn't ready yet falls through to the slogan banner.
	            if (adView != null && adView.isReady()) {
	            	adContainer.addView(adView);
		        } else {
		            // ...otherwise, or when no ad loaded, display a slogan banner that opens the buy screen
		            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
		            	adContainer.setBackground(getResources().getDrawable(R.drawable.banner_background_shape));
		            } else {
		            	adContainer.setBackground(getResources().getDrawable(R.drawable.banner_background_shape, null));
		            }
		            adContainer.setLayoutParams(params);
		            
		            fallbackView = createSloganView(metrics, randomSlogan());
		            adContainer.addView(fallbackView);
		            
		        	String purchaseHeader;
		        	String purchaseMessage;
		            // Without a network, the buy screen gets a different header and message pair.
		            if (isNetworkAvailable) {
		            	purchaseHeader = getString(R.string.infopro_title);
		            	purchaseMessage = getString(R.string.infopro_message1);
		            } else {
		            	purchaseHeader = getString(R.string.infopro_title5);
		            	purchaseMessage = getString(R.string.infopro_message11);
		            }

		            final String[] messages = {purchaseHeader, purchaseMessage};

		            adContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openBuyScreen(messages[0], messages[1]);
						}
					});
		        }


			} else {
				adContainer.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Detaches this visit's views so the next onResume doesn't add a second banner.
		removeAdViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshAd();
	}
}
