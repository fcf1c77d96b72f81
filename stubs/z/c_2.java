// Stand-in for the ad SDK's obfuscated logger: a() debug, m() warning, g() error, to the Android log.
package z;

import android.util.Log;

public final class c_2 {
  private static final String TAG = "Ads";

  public static void a(String message) {
    Log.d(TAG, message);
  }

  public static void m(String message) {
    Log.w(TAG, message);
  }

  public static void g(String message) {
    Log.e(TAG, message);
  }
}
