// Stand-in for the exit-ad SDK's ExitAdStrategy (obfuscated name): no ad, show() just closes the activity.
package unnamed;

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
    activity.finish();
  }

  public void destroy() {
  }
}
