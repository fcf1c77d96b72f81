/*
 * Holds per-slot settings as named entries: a native-scroll flag that defaults to false, the
 * supplied slot state, and a loader built from this config.
 */
package com.google.ads;

public final class AdSlotConfig extends z.k_2 {
  public final z.k_2.d_2<Boolean> nativeScrollDisabled = new z.k_2.d_2<>("disableNativeScroll", Boolean.FALSE);

  public final z.k_2.c_2<p0> slotState;
  public final z.k_2.d_2<w.f_2> adLoader;

  public AdSlotConfig(p0 slotState) {
    this.slotState = new z.k_2.c_2<>("slotState", slotState);
    this.adLoader = new z.k_2.d_2<>("adLoader", new w.f_2(this));
  }
}
