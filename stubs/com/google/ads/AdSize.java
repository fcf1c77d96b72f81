// Stand-in for the ad SDK's AdSize: only the banner size the app names (g).
package com.google.ads;

public class AdSize {
	public static final AdSize g = new AdSize();
}
