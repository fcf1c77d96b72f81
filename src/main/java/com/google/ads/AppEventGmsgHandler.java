package com.google.ads;

import android.webkit.WebView;

import java.util.HashMap;

// GMSG handler to support listeners for application-specific events that can
// be triggered from the ad.
public class AppEventGmsgHandler implements GmsgHandler {
  @Override
  public void handleMessage(w.g_2 ad, HashMap<String, String> params,
      WebView webView) {

    String name = params.get("name");
    // name is required; info may be null and is passed through unchanged.
    if (name == null) {
      z.c_2.g("Error: App event with no name parameter.");
    } else {
      ad.p(name, params.get("info"));
    }
  }
}
