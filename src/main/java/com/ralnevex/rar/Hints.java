/*
 * Keeps a count of how often each hint was shown, stored in the shared preferences under the
 * hint's id.
 */
package com.ralnevex.rar;

import android.content.SharedPreferences;
import android.widget.Toast;

// One-time tips, each shown as a toast a limited number of times.
public class Hints
{
  public static final String HINT_LONG_PRESS_TO_SELECT="HintLongSelect";
  public static final String HINT_LONG_PRESS_TO_CLOSE="HintLongClose";

  // Shows the text unless this hint was already shown maxCount times.
  public static void showHint(int stringResId,String hintId,int maxCount)
  {
    SharedPreferences pref=SystemF.getSharedPref();
    int count=pref.getInt(hintId,0);
    if (count>=maxCount)
      return;
    // The count is saved before the toast is shown, so with maxCount 3 the toast appears on the
    // first three calls only.
    pref.edit().putInt(hintId,count+1).apply();
    Toast.makeText(App.ctx(),stringResId,Toast.LENGTH_LONG).show();
  }
}
