// Stand-in for the ad SDK's MatrixNativeAd: no network, a load always fails.
package com.admatrix.nativead;

import android.content.Context;

import com.admatrix.Channel;
import com.admatrix.channel.admob.AdMobNativeOptions;
import com.admatrix.nativead.template.TemplateStyle;

public class MatrixNativeAd {
  final MatrixNativeAdAbsListener listener;

  MatrixNativeAd(MatrixNativeAdAbsListener listener) {
    this.listener = listener;
  }

  /**
   * The failure comes at once on the caller's thread, with a null ad, the ADMOB channel and a
   * fixed code, instead of after an ad request.
   */
  public void reload() {
    listener.onAdFailedToLoad(null, Channel.ADMOB, "No ad", 20181214);
  }

  public static class Builder {
    MatrixNativeAdAbsListener listener;

    public Builder(Context context) {
    }

    public Builder setEnabled(boolean enabled) {
      return this;
    }

    public Builder setAdMobOptions(AdMobNativeOptions options) {
      return this;
    }

    public Builder setAdPriority(String priority) {
      return this;
    }

    public Builder setAdPlacementName(String name) {
      return this;
    }

    public Builder setAdView(MatrixNativeAdView adView, NativeAdMediaView mediaView) {
      return this;
    }

    public Builder setTemplateStyle(TemplateStyle style) {
      return this;
    }

    public Builder setListener(MatrixNativeAdAbsListener listener) {
      this.listener = listener;
      return this;
    }

    public MatrixNativeAd build() {
      return new MatrixNativeAd(listener);
    }
  }
}
