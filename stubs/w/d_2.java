// Stand-in for the ad SDK's obfuscated ad manager singleton (b.a()); f() would send the
// canOpenURLs results back to the ad, and with no ad shown there is nothing to send them to.
package w;

import android.webkit.WebView;

import java.util.HashMap;

public class d_2 {
  public static final z.k_2.d_2<d_2> b = new z.k_2.d_2<>("adManager", new d_2());

  public void f(WebView webView, HashMap<String, Boolean> results) {
  }
}
