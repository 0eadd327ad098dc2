// Stand-in for the ad SDK's Channel: the ad networks it mediates.
package com.admatrix;

public enum Channel {
  ADMOB
}
