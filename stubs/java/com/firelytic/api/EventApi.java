// Stand-in for the Firelytic event server's API: no network; each event received is kept on the device.
package com.firelytic.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class EventApi {
  /**
   * Appends the event as one JSON line to files/firelytic_events.txt.
   */
  public static synchronized void post(Context context, int action, Map<String, Object> params) throws IOException {
    JSONObject json = new JSONObject(params);
    try {
      json.put("action", action);
    } catch (JSONException e) {
      throw new IOException(e);
    }
    try (FileWriter w = new FileWriter(new File(context.getFilesDir(), "firelytic_events.txt"), true)) {
      w.write(json + "\n");
    }
  }
}
