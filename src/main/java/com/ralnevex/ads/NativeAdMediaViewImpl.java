/*
 * Implements the ad SDK's media view interface; the constructor accepts a context but stores
 * nothing.
 */
package com.ralnevex.ads;

import android.content.Context;

import com.admatrix.nativead.NativeAdMediaView;

/**
 * Media view handed to the ad SDK for native ad images. The SDK declares nothing for it to do.
 */
public class NativeAdMediaViewImpl implements NativeAdMediaView {
  public NativeAdMediaViewImpl(Context context) {
  }
}
