// Stand-in for the splash SDK's SplashAdConfig: no splash ad is ever shown.
package net.valvinex.support.ui;

import com.admatrix.nativead.MatrixNativeAd;
import com.admatrix.nativead.NativeAdMediaView;

public class SplashAdConfig {
  public SplashAdConfig setAdType(int type) {
    return this;
  }

  public SplashAdConfig setImageLoader(NativeAdMediaView loader) {
    return this;
  }

  public SplashAdConfig setNativeAdOption(MatrixNativeAd.Builder builder) {
    return this;
  }
}
