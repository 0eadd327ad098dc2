// Stand-in for Picasso's OkHttp3Downloader (Picasso is an AAR, on no Maven class path): no network here.
package com.squareup.picasso;

import okhttp3.OkHttpClient;

public class OkHttp3Downloader {
  public OkHttp3Downloader(OkHttpClient client) {
  }
}
