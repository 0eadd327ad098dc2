/*
 * Deletes temporary folders in the app's external files directory once they are older than
 * AGE_TO_DELETE. setReceiver schedules a single alarm broadcast that far ahead, and onReceive runs
 * the cleanup when it fires. deleteOld can also be called directly; with frequentCall set, the
 * static lastOldDelete limits those calls to one run per minute. A folder's age comes from the
 * digits in its name, compared in milliseconds.
 */
package com.ralnevex.rar;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;

// Register and handle the broadcast for deleting old RAR temp files.

public class CleanTemp extends BroadcastReceiver
  {
    /**
     * The value is in seconds, so it is multiplied by 1000 for both the alarm delay and the age
     * test.
     */
    public static int AGE_TO_DELETE=30*60;       // 30 minutes.
    public static long lastOldDelete=0;
    @SuppressLint("WrongConstant") public static void setReceiver()
      {
        Application ctx= App.ctx();
        Intent intent=new Intent("com.cprextract.rarzip.CLEAN_TEMP");
        intent.setClass(ctx,CleanTemp.class);
        try
          {
            ((AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+AGE_TO_DELETE*1000,
                PendingIntent.getBroadcast(ctx,0,intent,PendingIntent.FLAG_ONE_SHOT));
          }
        catch(SecurityException myException)
          {
            myException.printStackTrace();
          }
      }
    public static void deleteOld(Context context,boolean frequentCall)
      {
        long curTime=System.currentTimeMillis();
        if(frequentCall && curTime-lastOldDelete<60*1000)  // Skip if the last run was less than a minute ago.
          return;
        lastOldDelete=curTime;
        File extFiles=context.getExternalFilesDir(null);
        if(extFiles==null)
          return;
        File fileDir=new File(extFiles.getAbsolutePath());
        File list[]=fileDir.listFiles();
        if(list==null)
          return;
        for(File item : list)
          {
            String name=item.getName();
            if(item.isDirectory() && name.startsWith(OpenExternalFile.TEMP_PREFIX))
              {
                // The first run of digits in the folder name is its creation time.
                int s=0,e=0;
                // For a name ending in "x5000", s stops at the '5' and e stops past the last '0',
                // giving a stamp of 5000.
                while(s<name.length() && !Character.isDigit(name.charAt(s)))
                  s++;
                e=s;
                while(e<name.length() && Character.isDigit(name.charAt(e)))
                  e++;
                // If the name has no digits, or too many for a long, stamp stays 0, so the folder
                // counts as old and is deleted.
                long stamp=0;
                try
                  {
                    stamp=Long.valueOf(name.substring(s, e));
                  }
                catch (NumberFormatException ex)
                  {
                    ex.printStackTrace();
                  }
                if(curTime-stamp>=AGE_TO_DELETE*1000)
                  CmdDelete.deleteItem(item,null,null);
              }
          }
      }
    @Override public void onReceive(Context context, Intent intent)
      {
       // The alarm path skips the one-minute limit.
       deleteOld(context,false);
      }
  }
