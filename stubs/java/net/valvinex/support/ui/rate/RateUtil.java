// Stand-in for the rating SDK's RateUtil: opens the app's store page.
package net.valvinex.support.ui.rate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RateUtil {
  public static void openMarketPlace(Context context) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  }
}
