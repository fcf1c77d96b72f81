// Stand-in for the ad SDK's obfuscated store of encoded strings (the blob in a(), the keys of the
// names in the others). It holds none: each gives an empty string.
package com.google.ads;

public final class v_2 {
  public static String a() { return ""; }
  public static String b() { return ""; }
  public static String c() { return ""; }
  public static String d() { return ""; }
  public static String e() { return ""; }
  public static String f() { return ""; }
  public static String g() { return ""; }
  public static String h() { return ""; }
  public static String i() { return ""; }
  public static String j() { return ""; }
  public static String k() { return ""; }
  public static String l() { return ""; }
}
