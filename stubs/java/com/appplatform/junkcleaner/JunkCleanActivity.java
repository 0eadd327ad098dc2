// Stand-in for the junk-cleaner SDK's cleaner screen: it cleans nothing and reports success to the listener.
package com.appplatform.junkcleaner;

import android.app.Activity;
import android.os.Bundle;

public class JunkCleanActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    JunkCleanManager.listener.onCleanCompleted(this, true);
  }
}
