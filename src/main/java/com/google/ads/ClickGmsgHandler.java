package com.google.ads;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Locale;

/**
 * Handles click gmsgs from the ad and opens the clicked url.
 */
public class ClickGmsgHandler implements GmsgHandler {
  @Override
  public void handleMessage(w.g_2 ad, HashMap<String, String> params, WebView unused) {
    String urlString = params.get("u");
    if (urlString == null) {
      z.c_2.m("Could not get URL from click gmsg.");
      return;
    }

    // Report the click to the registered click listener, if any.
    w.j_2 clickListener = ad.J();
    if (clickListener != null) {
      Uri urlToReport = Uri.parse(urlString);
      String host = urlToReport.getHost();
      // Only hosts ending in .admob.com are reported. A path of /a/b/c gives ref "b/c", because
      // split leaves an empty first segment.
      if (host != null && host.toLowerCase(Locale.US).endsWith(".admob.com")) {
        // Use the second and third segments of the path as the "name"
        // of the click.
        String path = urlToReport.getPath();
        String ref = null;
        if (path != null) {
          final String[] segments = path.split("/");
          if (segments.length >= 4) {
            ref = segments[2] + "/" + segments[3];
          }
        }
        // ref stays null when the path has fewer than three segments.
        clickListener.h(ref);
      }
    }

    p0 state = ad.E();
    Context context = state.k.a();
    t_2 uriResolver = state.q.a();

    Uri uri = Uri.parse(urlString);
    // The URL is rewritten only when the resolver accepts it, and the rewritten string is what
    // gets opened.
    if (uriResolver.e(uri)) {
      uri = uriResolver.a(uri, context);
      urlString = uri.toString();
    }
    // Open the url on a different thread.
    Thread thread = new Thread(new m_2(urlString, context));
    // The URL is opened on a new thread, so handleMessage returns without waiting.
    thread.start();
  }
}
