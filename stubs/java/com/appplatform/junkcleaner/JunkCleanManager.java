// Stand-in for the junk-cleaner SDK's JunkCleanManager: start opens JunkCleanActivity, which reports completion.
package com.appplatform.junkcleaner;

import android.content.Context;
import android.content.Intent;

public class JunkCleanManager {
  static final JunkCleanManager INSTANCE = new JunkCleanManager();
  static JunkCleanerListener listener;

  public static JunkCleanManager get() {
    return INSTANCE;
  }

  public void setJunkCleanerListener(JunkCleanerListener listener) {
    JunkCleanManager.listener = listener;
  }

  /**
   * The flow is ignored here.
   */
  public void setAdFlow(int flow) {
  }

  public void start(Context context) {
    context.startActivity(new Intent(context, JunkCleanActivity.class));
  }
}
