// Stand-in for the networking library's entry point (obfuscated name): no network here.
package unnamed;

import android.content.Context;

public class HttpNetworking {
  public static void initialize(Context context, HttpClientBuilder.Client client) {
  }
}
