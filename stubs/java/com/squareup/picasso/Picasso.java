// Stand-in for the Picasso image loader (an AAR, on no Maven class path): loads nothing.
package com.squareup.picasso;

import android.content.Context;
import android.net.Uri;

public class Picasso {
  public interface Listener {
    void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception);
  }

  public static class Builder {
    public Builder(Context context) {
    }

    public Builder downloader(OkHttp3Downloader downloader) {
      return this;
    }

    public Builder listener(Listener listener) {
      return this;
    }

    public Picasso build() {
      return new Picasso();
    }
  }
}
