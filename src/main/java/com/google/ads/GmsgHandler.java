/*
 * Callback for one message from an ad, given the ad, its parameters and the view.
 */
package com.google.ads;

import android.webkit.WebView;

import java.util.HashMap;

public abstract interface GmsgHandler {
  public abstract void handleMessage(w.g_2 ad, HashMap<String, String> params,
      WebView webView);
}
