// Stand-in for androidx MultiDex: the classes are on one class path here, so there is nothing to install.
package unnamed;

import android.content.Context;

public class BaseContextInstaller
{
  public static void install(Context context)
  {
  }
}
