// Stand-in for the SDK's ASLogger (Timber-like): once a DebugTree is planted, logs through android.util.Log.
package net.valvinex.common.internal.logger;

import android.util.Log;

public class ASLogger {
  static DebugTree tree;

  public static void plant(DebugTree debugTree) {
    tree = debugTree;
  }

  public static void e(Throwable t) {
    if (tree != null)
      Log.e("ASLogger", String.valueOf(t.getMessage()), t);
  }

  public static class DebugTree {
  }
}
