// Stand-in for the ad SDK's obfuscated click URL resolver: it accepts no URL (e() is false), so
// a() hands the URL back unchanged.
package com.google.ads;

import android.content.Context;
import android.net.Uri;

public class t_2 {
  public boolean e(Uri uri) {
    return false;
  }

  public Uri a(Uri uri, Context context) {
    return uri;
  }
}
