/*
 * Closes the ad's view when a close message arrives, acting only when the view is a w.c_2 and
 * otherwise logging an error.
 */
package com.google.ads;

import android.webkit.WebView;

import java.util.HashMap;

/**
 * Handles close gmsgs by closing the ad's WebView.
 */
public class CloseGmsgHandler implements GmsgHandler {
  @Override
  public void handleMessage(w.g_2 ad, HashMap<String, String> unusedParams, WebView webView) {
    if (webView instanceof w.c_2) {
      ((w.c_2) webView).b();
    } else {
      z.c_2.g("Trying to close WebView that isn't an AdWebView");
    }
  }
}
