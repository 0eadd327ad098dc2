// Stand-in for the image loader's HTTP downloader (obfuscated name): no network here.
package unnamed;

public class HttpImageDownloader {
  public HttpImageDownloader(HttpClientBuilder.Client client) {
  }
}
