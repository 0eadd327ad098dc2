// Stand-in for the ad SDK's AdMobInterstitialOptions.
package com.admatrix.channel.admob;

import java.util.List;

/**
 * Every builder setter ignores its argument and build returns an empty options object.
 */
public class AdMobInterstitialOptions {
  public static class Builder {
    public Builder setEnabled(boolean enabled) {
      return this;
    }

    public Builder setAdUnitId(String adUnitId) {
      return this;
    }

    public Builder setDeviceList(List<String> devices) {
      return this;
    }

    public AdMobInterstitialOptions build() {
      return new AdMobInterstitialOptions();
    }
  }
}
