// Stand-in for androidx MultiDex: the classes are on one class path here, so there is nothing to install.
package androidx.multidex;

import android.content.Context;

public class MultiDex
{
  /**
   * Does nothing, unlike MultiDex, which loads the secondary dex files.
   */
  public static void install(Context context)
  {
  }
}
