// Stand-in for the ad SDK's obfuscated ad loader of a slot; it loads no ad.
package w;

import com.google.ads.AdSlotConfig;

public class f_2 {
  private final AdSlotConfig config;

  public f_2(AdSlotConfig config) {
    this.config = config;
  }
}
