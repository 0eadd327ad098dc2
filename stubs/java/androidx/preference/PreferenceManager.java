// Stand-in for androidx PreferenceManager: the framework default SharedPreferences.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager
{
  public static SharedPreferences getDefaultSharedPreferences(Context context)
  {
    return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
  }
}
