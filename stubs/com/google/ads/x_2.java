// Stand-in for the ad SDK's obfuscated Base64 encoder c(bytes, webSafe), on android.util.Base64.
package com.google.ads;

import android.util.Base64;

public final class x_2 {
  public static String c(byte[] bytes, boolean webSafe) {
    return Base64.encodeToString(bytes, Base64.NO_WRAP | (webSafe ? Base64.URL_SAFE : 0));
  }
}
