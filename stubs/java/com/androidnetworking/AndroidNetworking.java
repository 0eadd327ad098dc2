// Stand-in for Fast Android Networking's entry point (an AAR, on no Maven class path): no network here.
package com.androidnetworking;

import android.content.Context;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
  public static void initialize(Context context, OkHttpClient okHttpClient) {
  }
}
