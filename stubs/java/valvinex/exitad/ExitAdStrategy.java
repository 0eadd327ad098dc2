// Stand-in for the exit-ad SDK's ExitAdStrategy (its resources are valvinex.exitad.R): no ad, show() just closes the activity.
package valvinex.exitad;

import android.app.Activity;

public class ExitAdStrategy {
  static final ExitAdStrategy INSTANCE = new ExitAdStrategy();
  Activity activity;

  public static ExitAdStrategy getInstance() {
    return INSTANCE;
  }

  public void init(Activity activity, ExitAdConfig config) {
    this.activity = activity;
  }

  public void resume() {
  }

  public void show() {
    // Needs a prior init(), the only place activity is set.
    activity.finish();
  }

  public void destroy() {
  }
}
