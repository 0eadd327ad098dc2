// Stand-in for the rating SDK's RateGuideToast: a toast telling how to rate.
package net.valvinex.support.ui.rate.guide;

import android.content.Context;
import android.widget.Toast;

public class RateGuideToast {
  public static void show(Context context) {
    Toast.makeText(context, "Tap the 5th star to rate", Toast.LENGTH_LONG).show();
  }
}
