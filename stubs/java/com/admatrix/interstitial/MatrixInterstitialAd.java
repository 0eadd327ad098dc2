// Stand-in for the ad SDK's MatrixInterstitialAd: no network, never loaded, never shown.
package com.admatrix.interstitial;

import android.content.Context;

import com.admatrix.channel.admob.AdMobInterstitialOptions;

/**
 * load, reload, show and destroy do nothing here, and both state checks stay false, so no ad ever
 * shows.
 */
public class MatrixInterstitialAd {
  public void load() {
  }

  public void reload() {
  }

  public boolean isAdLoaded() {
    return false;
  }

  public boolean isAdShowed() {
    return false;
  }

  public void show() {
  }

  public void destroy() {
  }

  public static class Builder {
    public Builder(Context context) {
    }

    public Builder setEnabled(boolean enabled) {
      return this;
    }

    public Builder setAdMobOptions(AdMobInterstitialOptions options) {
      return this;
    }

    public Builder setAdPriority(String priority) {
      return this;
    }

    public Builder setAdPlacementName(String name) {
      return this;
    }

    public MatrixInterstitialAd build() {
      return new MatrixInterstitialAd();
    }
  }
}
