// Stand-in for the junk-cleaner SDK's JunkCleanerListener.
package com.appplatform.junkcleaner;

import android.app.Activity;

public interface JunkCleanerListener {
  void onCleanCompleted(Activity activity, boolean success);
}
