// Stand-in for the ad SDK's obfuscated keyed cipher that works on the data in place; it leaves the
// data as it is.
package com.google.ads;

public class y_2 {
  private final byte[] key;

  public y_2(byte[] key) {
    this.key = key;
  }

  public void a(byte[] data) {
  }
}
