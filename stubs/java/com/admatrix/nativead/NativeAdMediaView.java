// Stand-in for the ad SDK's media-view loader that the app implements (NativeAdMediaViewImpl).
package com.admatrix.nativead;

public interface NativeAdMediaView {
}
