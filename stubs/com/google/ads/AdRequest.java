// Stand-in for the ad SDK's AdRequest: holds the keywords added with a(String); nothing is sent.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	private final Set<String> keywords = new HashSet<String>();

	public AdRequest a(String keyword) {
		keywords.add(keyword);
		return this;
	}
}
