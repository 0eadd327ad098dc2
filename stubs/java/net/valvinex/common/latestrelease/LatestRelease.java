// Stand-in for the update-check SDK's LatestRelease: no release server, every fetch fails.
package net.valvinex.common.latestrelease;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class LatestRelease {
  static final LatestRelease INSTANCE = new LatestRelease();
  static final Handler handler = new Handler(Looper.getMainLooper());

  public static void config(Context context, Options options) {
  }

  public static LatestRelease what() {
    return INSTANCE;
  }

  public static boolean isUpdateAvailable(Context context, LatestReleaseInfo info) {
    return false;
  }

  public static void dispose() {
    handler.removeCallbacksAndMessages(null);
  }

  public void callback(Context context, LatestReleaseCallback callback) {
    callback.onFetching();
    // The fetch always fails, posted to the main looper, so the failure runs only once that looper
    // runs, and not at all after dispose.
    handler.post(() -> callback.onFetchFailure(new IOException("No release server")));
  }

  public static class Options {
    public Options(String devKey, boolean debug) {
    }

    public Options cache(int a, int b) {
      return this;
    }
  }
}
