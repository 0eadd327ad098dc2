/*
 * Small UI helpers: HTML text across Android versions, an OK button tied to a text field, and
 * percentages.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class MixF
{
  @SuppressWarnings("deprecation")
  public static Spanned fromHtml(String html)
  {
    // From Android N the form with flags is used; older versions have only the one-argument call.
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
      return Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
    return Html.fromHtml(html);
  }

  // The OK button is enabled only while the field is not empty, starting from its current text.
  public static void disableOkIfEmpty(Activity activity,int editTextId,int okButtonId)
  {
    final EditText edit=(EditText)activity.findViewById(editTextId);
    final View ok=activity.findViewById(okButtonId);
    ok.setEnabled(edit.length()>0);
    edit.addTextChangedListener(new TextWatcher()
    {
      public void beforeTextChanged(CharSequence s,int start,int count,int after) {}
      public void onTextChanged(CharSequence s,int start,int before,int count) {}
      public void afterTextChanged(Editable s)
      {
        ok.setEnabled(s.length()>0);
      }
    });
  }

  // 0..100, 0 for an empty or unknown total.
  public static int toPercent(long done,long total)
  {
    // 50 of 200 gives 25, and 300 of 200 gives 100.
    return Math.max(0,Math.min(100,toPercentUnlim(done,total)));
  }

  // Not limited to 100, so a packed size above the unpacked one gives more.
  public static int toPercentUnlim(long part,long whole)
  {
    // The division is done in double, so part*100 cannot overflow a long. The int cast truncates,
    // so 1 of 3 gives 33, and results beyond the int range clamp to its limits.
    return whole<=0 ? 0:(int)(part*100.0/whole);
  }
}
