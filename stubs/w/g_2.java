// Stand-in for the ad SDK's obfuscated ad manager the gmsg handlers and RefreshTask talk to. Nothing
// implements it here, as the stand-in shows no ad.
package w;

import com.google.ads.p0;

public interface g_2 {
  /** Passes an app event (name, info) from the ad to the app. */
  void p(String name, String info);

  /** The registered click listener, or null. */
  j_2 J();

  /** The ad slot's state. */
  p0 E();

  /** Refreshes the ad. */
  void U();
}
