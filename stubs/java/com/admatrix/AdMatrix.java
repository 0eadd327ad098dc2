// Stand-in for the ad SDK's AdMatrix: no network, no ad ever loads.
package com.admatrix;

import android.content.Context;

import com.admatrix.options.AdMatrixOptions;

public class AdMatrix {
  public static void initialize(Context context, AdMatrixOptions options) {
  }
}
