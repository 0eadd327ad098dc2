/*
 * Hands a batch of paths to the platform media scanner through the application context, skipping
 * empty batches.
 */
package com.ralnevex.rar;

import android.media.MediaScannerConnection;

// Tells the media scanner about created, changed and removed files and folders.
public class ScanMedia
{
  // Asynchronous, so it may be called from any thread.
  public static void scanMedia(String[] paths)
  {
    if (paths.length>0)
      MediaScannerConnection.scanFile(App.ctx(),paths,null,null);
  }
}
