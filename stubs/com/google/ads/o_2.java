// Stand-in for the ad SDK's obfuscated signal cipher a(input, output): it copies the input as it is.
package com.google.ads;

public class o_2 {
  public void a(byte[] input, byte[] output) {
    System.arraycopy(input, 0, output, 0, Math.min(input.length, output.length));
  }
}
