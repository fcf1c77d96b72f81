/*
 * Runnable that refreshes an ad by calling U while the ad is still reachable; it holds only a weak
 * reference, so a collected ad just logs and stops.
 */
package com.google.ads;

import java.lang.ref.WeakReference;

public class RefreshTask implements Runnable {
  private WeakReference<w.g_2> adRef;

  public RefreshTask(w.g_2 ad) {
    this.adRef = new WeakReference<>(ad);
  }

  @Override
  public void run() {
    w.g_2 ad = this.adRef.get();
    if (ad == null) {
      z.c_2.a("The ad must be gone, so cancelling the refresh timer.");
      return;
    }
    ad.U();
  }
}
