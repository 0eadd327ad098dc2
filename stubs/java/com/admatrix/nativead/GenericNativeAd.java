// Stand-in for the ad SDK's GenericNativeAd: a loaded native ad (none ever loads).
package com.admatrix.nativead;

public interface GenericNativeAd {
}
