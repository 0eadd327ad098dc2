// Stand-in for the ad SDK's MatrixNativeAdAbsListener.
package com.admatrix.nativead;

import com.admatrix.Channel;

public abstract class MatrixNativeAdAbsListener {
  public void onAdFailedToLoad(GenericNativeAd localAd, Channel channel, String message, int errorCode) {
  }

  public void onAdLoaded(GenericNativeAd ad) {
  }
}
