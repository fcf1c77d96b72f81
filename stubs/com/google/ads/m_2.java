// Stand-in for the ad SDK's obfuscated URL opener: views the clicked URL in a new task.
package com.google.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class m_2 implements Runnable {
  private final String url;
  private final Context context;

  public m_2(String url, Context context) {
    this.url = url;
    this.context = context;
  }

  @Override
  public void run() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
