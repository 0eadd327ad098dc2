// Stand-in for the ad SDK's AdMatrixOptions.
package com.admatrix.options;

public class AdMatrixOptions {
  public static class Builder {
    public Builder withAdMob(String appId) {
      return this;
    }

    public AdMatrixOptions build() {
      return new AdMatrixOptions();
    }
  }
}
