/*
 * Builds both store intents from the package name of the held context and starts them through that
 * same context. share sends plain text through a chooser, while rate tries the market scheme, then
 * the web address, and shows a toast when neither can be opened.
 */
package common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import pl.com.dalsalix.cbtbasicemotionsdiary.R;

/**
 * Shares a link to this app's store page and opens that page for rating, the same way
 * Main.openMarketPage opens another app's page.
 */
public class ShareHelper {
	/**
	 * Supplies the strings, the package name and the activity starts for both methods.
	 */
	private Context context;

	public ShareHelper(Context context) {
		this.context = context;
	}

	public void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
		// The chooser's title comes from a resource.
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.bottommenu_item1)));
	}

	public void rate() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
		try {
			// Throws when no installed app handles market links.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e1) {
			//Alternative way
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e2) {
				// Reached only when neither link found a handler.
				Toast.makeText(context, context.getString(R.string.marketing_noGooglePlayInstalled), Toast.LENGTH_LONG).show();
			}
		}
	}
}
