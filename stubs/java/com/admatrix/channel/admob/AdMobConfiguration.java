// Stand-in for the ad SDK's AdMobConfiguration: the AdMob SDK is not started.
package com.admatrix.channel.admob;

import android.content.Context;

public class AdMobConfiguration {
  public static void initSdk(Context context, String appId) {
  }
}
