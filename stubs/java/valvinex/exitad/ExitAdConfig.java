// Stand-in for the exit-ad SDK's ExitAdConfig (its resources are valvinex.exitad.R).
package valvinex.exitad;

import android.view.View;

import com.admatrix.nativead.MatrixNativeAd;
import com.admatrix.nativead.NativeAdMediaView;

public class ExitAdConfig {
  public static class Builder {
    public Builder setEnabled(boolean enabled) {
      return this;
    }

    public Builder setTitle(String title) {
      return this;
    }

    public Builder setIcon(int icon) {
      return this;
    }

    public Builder setLayoutType(int type) {
      return this;
    }

    public Builder setMediaView(NativeAdMediaView mediaView) {
      return this;
    }

    public Builder setNativeAdBuilder(MatrixNativeAd.Builder builder) {
      return this;
    }

    public Builder setPlacement(String placement) {
      return this;
    }

    public Builder setAutoClose(boolean autoClose) {
      return this;
    }

    public Builder setShowCloseButton(boolean show) {
      return this;
    }

    public Builder setRateView(View rateView) {
      return this;
    }

    /**
     * Every setter above discards its argument, so this config holds none of the values set.
     */
    public ExitAdConfig build() {
      return new ExitAdConfig();
    }
  }
}
