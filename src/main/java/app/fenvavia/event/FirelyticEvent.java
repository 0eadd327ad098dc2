/*
 * Collects an event through chained setters and hands itself to a new EventSender on record(), so
 * each record() call starts a separate send.
 */
package app.fenvavia.event;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One tracking event: an action code with its parameters, sent in the background by record().
 */
public class FirelyticEvent {
  final Context context;
  int action;
  final Map<String, Object> params = new LinkedHashMap<>();
  long delayMillis;

  private FirelyticEvent(Context context) {
    // Keeps the application context, because the event is used on a background thread after the
    // caller may be gone.
    this.context = context.getApplicationContext();
  }

  public static FirelyticEvent with(Context context) {
    return new FirelyticEvent(context);
  }

  public FirelyticEvent action(int action) {
    this.action = action;
    return this;
  }

  public FirelyticEvent addParam(String key, Object value) {
    params.put(key, value);
    return this;
  }

  public FirelyticEvent delay(long delay, TimeUnit unit) {
    // delay(2, SECONDS) stores 2000.
    delayMillis = unit.toMillis(delay);
    return this;
  }

  public void record() {
    new EventSender(this).send();
  }
}
