package com.google.ads;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * Checks if urls can be handled.
 */
public class CanOpenUrlsGmsgHandler implements GmsgHandler {
  private static final w.d_2 adManager = w.d_2.b.a();

  @Override
  public void handleMessage(w.g_2 ad, HashMap<String, String> params,
      WebView webView) {
    String urlsParam = params.get("urls");

    if (urlsParam == null) {
      z.c_2.m("Could not get the urls param from canOpenURLs gmsg.");
      return;
    }

    // Entries are comma-separated, so a URL that contains a comma gets split apart.
    String[] urls = urlsParam.split(",");

    /** Boolean that refers to if the intent-filter is available on the device for the url. */
    HashMap<String, Boolean> canOpenURLs = new HashMap<String, Boolean>();

    PackageManager packageManager = webView.getContext().getPackageManager();
    for (String urlTest : urls) {
      // Each entry is split by a semicolon. The first part is the url
      // and the second part, if present, is the Intent "action".
      String[] parts = urlTest.split(";", 2);
      String testUrl = parts[0];
      Intent intent;
      // The split limit of 2 keeps later semicolons inside the action. Without an action,
      // ACTION_VIEW is used.
      if (parts.length >= 2) {
        intent = new Intent(parts[1], Uri.parse(testUrl));
      } else {
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(testUrl));
      }
      // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, as startActivity
      // would.
      ResolveInfo resolveInfo =
          packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
      // Results are keyed by the whole entry, action included; duplicate entries collapse to one
      // result.
      canOpenURLs.put(urlTest, resolveInfo != null);
    }

    // Send the results back to the ad.
    adManager.f(webView, canOpenURLs);
  }
}
