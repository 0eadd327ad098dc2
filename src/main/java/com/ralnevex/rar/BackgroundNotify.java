/*
 * Keeps a single notification (id 0) on one channel in step with a running operation, reading its
 * title from the activity and its text from views on the activity's screen. add() stores the
 * operation type and posts the first notification. update() refreshes the text and progress()
 * moves the bar, and each of them posts at most once per second. When a text refresh is skipped,
 * the next progress() call that posts sends it. complete() marks the notification finished. The
 * constructor returns early for a null activity and leaves the manager and builder null, so every
 * other method needs a non-null activity.
 */
package com.ralnevex.rar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import androidx.core.app.NotificationCompat;

public class BackgroundNotify
  {
    public Activity activity;
    public NotificationManager mNotificationManager;
    public NotificationCompat.Builder mBuilder;
    public int opType;
    public long lastUpdateTime;    // Limits notification text updates to one per second.
    public boolean updateDelayed;  // Set when a text update was skipped and must follow with the next progress call.
    public long lastProgressTime;  // For progress update per second.
    /**
     * On Android 8 and later a notification needs an existing channel, so the channel is
     * registered here under the same id the builder uses below.
     */
    @SuppressLint("WrongConstant") public BackgroundNotify(Activity ac)
      {
        activity=ac;
        if(activity==null)
          return;
        mNotificationManager=(NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          {
            NotificationChannel channel=new NotificationChannel("rar_channel_0",StrF.st(R.string.btn_background),NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
          }
        mBuilder=new NotificationCompat.Builder(activity,"rar_channel_0");
      }
    /**
     * Stores the type that update() reads and sets the icon and timestamp. It also sets a tap
     * action that opens MainActivity as a launcher entry, then posts at once through update().
     */
    public void add(int optype)
      {
        opType=optype;
        mBuilder.setSmallIcon(R.drawable.ic_stat_notify_rar);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setOngoing(false);
        Intent notificationIntent=new Intent(activity,MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent contentIntent=PendingIntent.getActivity(activity,0,notificationIntent,0);
        mBuilder.setContentIntent(contentIntent);
        update();
      }
    public void delete()
      {
        mNotificationManager.cancel(0);
      }
    /**
     * Calls within one second of the last posted update only set updateDelayed and return. For
     * example, calls at 0 ms and 400 ms post once, and the second leaves the flag for progress()
     * to pick up. The first call always posts because lastUpdateTime starts at 0.
     */
    public void update()
      {
        long currentTime=System.currentTimeMillis();
        if(lastUpdateTime!=0 && currentTime-lastUpdateTime<1000)
          {
            updateDelayed=true;
            return;
          }
        lastUpdateTime=currentTime;
        updateDelayed=false;
        String title=activity.getTitle().toString();
        String text;
        // Type 7 shows the speed line. Any other type shows only the last name part of the path in
        // the file name view. A missing view yields empty text.
        if(opType==7)
          {
            TextView tv=activity.findViewById(R.id.bckcmd_curspeed);
            String speedstr=tv!=null ? tv.getText().toString() : "";
            text=StrF.st(R.string.benchmark_curspeed)+"  "+speedstr;
          }
        else
          {
            TextView tv=activity.findViewById(R.id.bckcmd_filename);
            text=tv!=null ? tv.getText().toString() : "";
            text=PathF.pointToName(text);
          }
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        // Ongoing is set only while running, after add() cleared it. complete() clears it again so
        // the finished notification can be dismissed.
        mBuilder.setOngoing(true);
        try
          {
            // A failed post is only logged, so the operation that called this keeps running.
            mNotificationManager.notify(0,mBuilder.build());
          }
        catch(SecurityException myException)
          {
            myException.printStackTrace();
          }
      }
    /**
     * Calls at 0, 500 and 1500 ms post at 0 and 1500. A call at 500 ms with 100 posts as well.
     */
    public void progress(int percent)
      {
        long currentTime=System.currentTimeMillis();
        // percent 100 bypasses the one-second limit so the final state is never dropped.
        if(lastProgressTime==0 || currentTime-lastProgressTime>=1000 || percent==100)
          {
            lastProgressTime=currentTime;
            mBuilder.setProgress(100,percent,false);
            // When a text update is pending, update() posts the new bar together with the text in
            // one notify.
            if(updateDelayed)
              update();
            else
              try
                {
                  mNotificationManager.notify(0,mBuilder.build());
                }
              catch(Exception myException)
                {
                  myException.printStackTrace();
                }
          }
      }
    /**
     * Posts the finished state under the same id 0, replacing the progress notification. It can be
     * dismissed, and a text update still pending is dropped so the title stays.
     */
    public void complete()
      {
        mBuilder.setTicker(StrF.st(R.string.operation_completed));
        mBuilder.setContentTitle(StrF.st(R.string.operation_completed));
        mBuilder.setOngoing(false);
        updateDelayed=false;
        // The flag must be cleared before this call. Otherwise progress() would call update(),
        // which resets the title to the activity title.
        progress(100);
        mNotificationManager.notify(0,mBuilder.build());
      }
  }
