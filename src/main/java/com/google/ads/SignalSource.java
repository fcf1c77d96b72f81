package com.google.ads;

import android.content.Context;

/**
 * Produces signal strings from a Context; the keyed variant takes an optional key.
 */
public abstract interface SignalSource {
  /** Generates a signal, additionally encrypted with the given key when it is not empty. */
  public abstract String generateSignalWithKey(Context context, String key);

  /** Generates a signal without a key. */
  public abstract String generateSignal(Context context);
}
