package com.ralnevex.rar;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;

import androidx.appcompat.app.AppCompatActivity;

// Class of functions to operate with system Android subsystems and properties.
public class SystemF
{
  // Get the number of processor cores as the larger of the number of
  // cpuN folders in /sys/devices/system/cpu and available processors.
  public static int getCpuNumber() {
    // Never returns less than 1.
    int cores=0;
    try {
      File[] files=new File("/sys/devices/system/cpu").listFiles();
      int count=files!=null ? files.length : 0;
      int found=0;
      for (int i=0;i<count;i++)
        try {
          // Only names like "cpu0" or "cpu12" count. Other entries in the folder, such as
          // "cpufreq", are skipped.
          if (files[i].getName().matches("cpu[0-9]+"))
            found++;
        } catch (Exception e) {
          e.printStackTrace();
        }
      cores=found;
    } catch (Exception e) {
      // Rely on available processors only.
    }
    // The larger count wins, so a failed or empty folder scan still gives availableProcessors.
    cores = Math.max(cores, Runtime.getRuntime().availableProcessors());
    return cores>0 ? cores : 1;
  }

  public static SharedPreferences getSharedPref()
  {
    return PreferenceManager.getDefaultSharedPreferences(App.ctx());
  }

  // If 'true', we are in Light theme variation (standard or Holo).
  public static boolean isLightTheme()
  {
    SharedPreferences pref=getSharedPref();
    String theme=pref.getString("prefs_theme", "");
    return theme.equals("HoloLight") || theme.equals("Light");
  }

  // If 'true', we are in Black theme.
  public static boolean isBlackTheme()
  {
    SharedPreferences pref=getSharedPref();
    String theme=pref.getString("prefs_theme", "");
    return theme.equals("Black");
  }

  // Set the theme to chosen one and also set 'full screen' property
  // if hide_notifybar option is on.
  public static void setTheme(android.app.Activity activity, int mode)
  {
    // Black takes priority over Light. Any other stored value selects the Dark variant.
    boolean light=isLightTheme();
    boolean black=isBlackTheme();

    int id;
    // Modes: 1 no action bar, 2 dialog when large, 3 dialog, 4 dialog without action bar, anything
    // else the standard theme.
    switch(mode)
    {
      case 1:
        id=black ? R.style.BlackThemeNoActionBar : (light ? R.style.LightThemeNoActionBar : R.style.DarkThemeNoActionBar);
        break;
      case 3:
        id=black ? R.style.BlackTheme_Dialog : (light ? R.style.LightTheme_Dialog : R.style.DarkTheme_Dialog);
        break;
      case 2:
        id=black ? R.style.BlackTheme_DialogWhenLarge : (light ? R.style.LightTheme_DialogWhenLarge : R.style.DarkTheme_DialogWhenLarge);
        break;
      case 4:
        id=black ? R.style.BlackTheme_Dialog_NoActionBar : (light ? R.style.LightTheme_Dialog_NoActionBar : R.style.DarkTheme_Dialog_NoActionBar);
        break;
      default:
        id=black ? R.style.BlackTheme : (light ? R.style.LightTheme : R.style.DarkTheme);
        break;
    }
    // Android applies a theme only to views created afterwards, so this has to run before the
    // content is inflated.
    activity.setTheme(id);

    SharedPreferences pref=SystemF.getSharedPref();
    if (pref.getBoolean("prefs_hide_notifybar", false))
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  // Read the strings array stored as JSON in preferences.
  public static ArrayList<String> prefStringsRead(SharedPreferences pref, String key)
  {
    ArrayList<String> strings=new ArrayList<>();
    try
    {
      // A missing key reads as "[]" and gives an empty list. On a parse error the method returns
      // the items read so far, never null.
      JSONArray ja=new JSONArray(pref.getString(key, "[]"));
      for (int i=0;i<ja.length();i++)
        strings.add(ja.getString(i));
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return strings;
  }

  // Save the strings array to preferences.
  // Applying changes is left to the caller.
  public static void prefStringsSave(SharedPreferences.Editor editor, String key, List<String> strings)
  {
    JSONArray ja=new JSONArray(strings);
    editor.putString(key,ja.toString());
  }

  // Add item to top of strings array in preferences.
  public static void prefStringsAppend(String key, String item, int maxnames)
  {
    SharedPreferences pref=SystemF.getSharedPref();
    ArrayList<String> strings=prefStringsRead(pref,key);

    // Removing first moves an existing duplicate to the top instead of storing it twice.
    strings.remove(item);
    strings.add(0,item);

    List<String> trunc=strings;
    // Keeps the newest maxnames entries. Example: 5 stored, maxnames 3 -> the new item plus the 2
    // most recent older ones.
    if (strings.size()>maxnames)
      trunc=strings.subList(0,maxnames);

    SharedPreferences.Editor editor=pref.edit();
    prefStringsSave(editor,key,trunc);
    editor.apply();
  }

  // Scale fonts in UI according to user font adjust setting.
  public static void scaleFont(Context ctx, TextView tv)
  {
    SharedPreferences pref=SystemF.getSharedPref();

    float delta=0;
    try
    {
      // The preference holds a signed size change in sp, stored as a string.
      delta=Integer.parseInt(pref.getString("prefs_fontsize", "0"));
    }
    catch(NumberFormatException e)
    {
      // Keep the default font size for invalid values.
      delta=0;
    }
    if (delta!=0)
    {
      // A null view is tolerated only when the adjustment applies. With zero delta nothing is
      // touched.
      if (tv==null)
        return;

      // getTextSize returns pixels, but we apply dimensions in
      // scale independent pixels.
      float pix=tv.getTextSize();
      DisplayMetrics metrics=ctx.getResources().getDisplayMetrics();
      // Example: 42 px at scaledDensity 3 is 14 sp; delta 2 gives 16 sp. setTextSize(float) takes
      // sp.
      float font=pix/metrics.scaledDensity+delta;
      // A result of zero or below keeps the current size.
      if (font>0)
        tv.setTextSize(font);
    }
  }

  // Is current UI language written from right to left?
  public static boolean isRTL()
  {
    char c=Locale.getDefault().getDisplayName().charAt(0);
    byte direction=Character.getDirectionality(c);
    return direction!=Character.DIRECTIONALITY_LEFT_TO_RIGHT;
  }

  // Copy text to clipboard.
  public static void copyToClipboard(String st)
  {
    ClipboardManager clipboard=(ClipboardManager)App.ctx().getSystemService(Context.CLIPBOARD_SERVICE);
    if (clipboard!=null)
    {
      // Clip label is at most the first 10 characters. An empty string gives an empty label.
      ClipData clip=ClipData.newPlainText(st.substring(0,Math.min(10,st.length())),st);
      clipboard.setPrimaryClip(clip);
    }
  }

  public static boolean isSymlink(File file)
  {
    try
    {
      String abs=file.getAbsolutePath();
      String cn=file.getCanonicalPath();
      // Any difference between the absolute and canonical path counts as a link. An IOException
      // counts as not a link.
      return !abs.equals(cn);
    }
    catch(IOException e)
    {
      return false;
    }
  }

  @SuppressLint("WrongConstant")
  public static long getFreeMem()
  {
    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    ActivityManager activityManager = (ActivityManager)App.ctx().getSystemService(Context.ACTIVITY_SERVICE);
    Objects.requireNonNull(activityManager).getMemoryInfo(mi);
    long free=mi.availMem-mi.threshold;
    // Floor of 64 MiB (67,108,864 bytes).
    if (free<64*0x100000)
      free=64*0x100000;
    return free;
  }

  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  public static boolean isPathWritable(String path)
  {
    // The external card rule is checked first; only then does File.canWrite decide.
    if (!ExternalCard.isPathWritable(path))
      return false;
    return new File(path).canWrite();
  }

  public static void alarm()
  {
    if (getSharedPref().getBoolean("prefs_sound", false))
    {
      Uri uri=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      try
      {
        // Any failure to get or play the notification sound is logged and ignored.
        Ringtone r=RingtoneManager.getRingtone(App.ctx(), uri);
        r.play();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
