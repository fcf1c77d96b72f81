// Stand-in for the ad SDK's obfuscated ad WebView; b() closes it. Nothing creates one here.
package w;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

public class c_2 extends WebView {
  public c_2(Context context) {
    super(context);
  }

  public void b() {
    setVisibility(View.GONE);
  }
}
