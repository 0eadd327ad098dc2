/*
 * Static ad setup helper; each call returns a new, modifiable list that the caller may fill.
 */
package com.ralnevex.ads;

import java.util.ArrayList;
import java.util.List;

public class AdUtil {
  /**
   * AdMob test device ids. No test device is registered, so the list is empty.
   */
  public static List<String> getTestDevices() {
    return new ArrayList<>();
  }
}
