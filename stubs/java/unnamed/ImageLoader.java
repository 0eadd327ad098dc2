// Stand-in for the image loading library (obfuscated name, Picasso-like): loads nothing.
package unnamed;

import android.content.Context;
import android.net.Uri;

public class ImageLoader {
  public interface Listener {
    void onImageLoadFailed(ImageLoader imageLoader, Uri uri, Exception e);
  }

  public static class Builder {
    public Builder(Context context) {
    }

    public Builder downloader(HttpImageDownloader downloader) {
      return this;
    }

    public Builder listener(Listener listener) {
      return this;
    }

    public ImageLoader build() {
      return new ImageLoader();
    }
  }
}
