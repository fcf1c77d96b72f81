// Stand-in for the ad SDK's obfuscated decoder of its hidden blob (b) and of the strings keyed
// in it (c). It decodes nothing: both throw, so ReflectiveSignalSource's loading ends in its
// LoaderException.
package com.google.ads;

public final class u_2 {
  public static byte[] b(String encoded) throws w_2 {
    throw new w_2();
  }

  public static byte[] c(byte[] blob, String key) throws a_2, w_2 {
    throw new a_2();
  }

  /** The decoder's failure for a blob or key it cannot use. */
  public static class a_2 extends Exception {
  }
}
