// Stand-in for androidx PreferenceManager: the framework default SharedPreferences.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper
{
  public static SharedPreferences getDefaultSharedPreferences(Context context)
  {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }
}
