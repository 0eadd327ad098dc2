// Stand-in for the build-generated CipherClient: the code hides these values, so they stay empty here.
package net.idik.lib.cipher.so;

public class CipherClient {
  public static String devKey() {
    return "";
  }

  public static String tos() {
    return "";
  }

  public static String policy() {
    return "";
  }
}
