// Stand-in for an HTTP client builder (obfuscated name, OkHttp-like): makes a client that never connects.
package unnamed;

public class HttpClientBuilder {
  public Client build() {
    return new Client();
  }

  public static class Client {
  }
}
