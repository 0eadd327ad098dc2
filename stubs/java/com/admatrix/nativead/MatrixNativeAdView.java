// Stand-in for the ad SDK's MatrixNativeAdView: the container a native ad would fill.
package com.admatrix.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MatrixNativeAdView extends FrameLayout {
  public MatrixNativeAdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
