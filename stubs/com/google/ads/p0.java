// Stand-in for the ad SDK's obfuscated ad slot state: the slot's context (k) and its click URL
// resolver (q).
package com.google.ads;

import android.content.Context;

public class p0 {
  public final z.k_2.d_2<Context> k;
  public final z.k_2.d_2<t_2> q;

  public p0(Context context, t_2 uriResolver) {
    this.k = new z.k_2.d_2<>("context", context);
    this.q = new z.k_2.d_2<>("uriResolver", uriResolver);
  }
}
