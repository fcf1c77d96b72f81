// Stand-in for the ad SDK's obfuscated decoding failure, thrown by the stand-in u_2.
package com.google.ads;

public class w_2 extends Exception {
}
