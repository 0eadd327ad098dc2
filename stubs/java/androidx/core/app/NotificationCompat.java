// Stand-in for androidx core's NotificationCompat: its Builder hands on to the framework Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat
{
  /**
   * The setters here return nothing, so calls cannot be chained as with androidx's Builder, whose
   * setters return the Builder.
   */
  public static class Builder
  {
    private final Notification.Builder builder;

    public Builder(Context context, String channelId)
    {
      builder=new Notification.Builder(context, channelId);
    }

    public void setSmallIcon(int icon)
    {
      builder.setSmallIcon(icon);
    }

    public void setWhen(long when)
    {
      builder.setWhen(when);
    }

    public void setOngoing(boolean ongoing)
    {
      builder.setOngoing(ongoing);
    }

    public void setContentIntent(PendingIntent intent)
    {
      builder.setContentIntent(intent);
    }

    public void setContentTitle(CharSequence title)
    {
      builder.setContentTitle(title);
    }

    public void setContentText(CharSequence text)
    {
      builder.setContentText(text);
    }

    public void setProgress(int max, int progress, boolean indeterminate)
    {
      builder.setProgress(max, progress, indeterminate);
    }

    public void setTicker(CharSequence ticker)
    {
      builder.setTicker(ticker);
    }

    public Notification build()
    {
      return builder.build();
    }
  }
}
