// Stand-in for Play services' GoogleApiAvailability: reports services as available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
  static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

  public static GoogleApiAvailability getInstance() {
    return INSTANCE;
  }

  /**
   * Always SUCCESS here; Play services reports the device's real status.
   */
  public int isGooglePlayServicesAvailable(Context context) {
    return ConnectionResult.SUCCESS;
  }
}
