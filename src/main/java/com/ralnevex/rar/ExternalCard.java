/*
 * Lists the storage volumes the app can reach and answers, for a path, which volume holds it and
 * whether the app may write there. The volume list is rebuilt from getExternalFilesDirs and kept
 * in static fields for five seconds; every lookup method goes through getDirList. As an activity,
 * it explains that the second volume is read-only and returns either a plain OK or that volume's
 * app folder under the "foldername" extra to the caller that started it through
 * isPathWritableInfo.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cprextract.rarzip.R;

import java.io.File;
import java.util.ArrayList;

import androidx.appcompat.app.AppCompatActivity;

// External SD card information.
public class ExternalCard extends AppCompatActivity
{

  /**
   * One mounted volume: rootDir is the volume root, fileDir is this app's files folder on it,
   * intCard marks the first entry the platform returned, and usb is set from the volume
   * description.
   */
  public static class ExDirItem
  {
    public String rootDir;
    public String fileDir;
    public boolean intCard;
    public boolean usb;
  };

  /**
   * Cached result of getDirList, shared by all callers; lastListTime is when it was last rebuilt,
   * in milliseconds.
   */
  public static ArrayList<ExDirItem> exDirList = null;
  public static long lastListTime = 0;

  /**
   * Returns the first volume whose root is a prefix of Path, in list order, or null if none
   * matches.
   */
  public static ExDirItem getDirItem(String Path)
  {
    for (ExDirItem i : getDirList())
      if (Path.startsWith(i.rootDir))
        return i;
    return null;
  }

  /**
   * Returns the cached list if it is under 5000 ms old. Otherwise it publishes a new empty list at
   * once and fills it in place. Below KitKat the list stays empty.
   */
  public static ArrayList<ExDirItem> getDirList() {
    ArrayList<ExDirItem> pathList = new ArrayList<>();

    long currentTime = System.currentTimeMillis();
    if (exDirList != null && (currentTime-lastListTime)<5000)
      return exDirList;
   
    lastListTime = currentTime;
    exDirList = pathList;

    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      // Will be null for not mounted cards.
      File[] paths = null;
        try {
            paths = App.ctx().getExternalFilesDirs(null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // With no directories, the empty list already stored in exDirList is returned, and it
        // stays cached for five seconds.
        if (paths == null)
        return pathList;

      for(int i=0;i<paths.length;i++)
        try
        {
          File fp = paths[i];
          if (fp == null)
            continue;

          String state = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                         Environment.getExternalStorageState(fp) : Environment.getStorageState(fp);
          // Volumes that are not mounted, read-write or read-only, or shared are left out.
          if (!state.equals(Environment.MEDIA_MOUNTED) &&
              !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) &&
              !state.equals(Environment.MEDIA_SHARED))
            continue;

          ExDirItem dirItem=new ExDirItem();

          // Root dir is the part of the path before "/Android/"; paths without it are skipped.
          String FilePath = fp.getAbsolutePath();

          dirItem.fileDir = FilePath;

          dirItem.usb = false;
          // From Android N the volume description is read, so a description such as "USB drive"
          // sets usb; a failure here skips only this volume through the catch below.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
          {
            Application ma = App.ctx();
            StorageManager sm = ma.getSystemService(StorageManager.class);
            StorageVolume vol = sm.getStorageVolume(new File(dirItem.fileDir));
            String descr = vol.getDescription(ma);
            dirItem.usb = descr.toUpperCase().contains("USB");
          }

          dirItem.intCard = (i == 0); // First is non-removable.
          // Example: "/storage/1234-ABCD/Android/data/pkg/files" gives the rootDir
          // "/storage/1234-ABCD".
          int pos = FilePath.indexOf("/Android/");
          if (pos != -1)
          {
            dirItem.rootDir = FilePath.substring(0,pos);
            pathList.add(dirItem);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
    }

    return exDirList;
  }

  // Get the second storage path, or null if there is no second storage.
  public static String getExtCardPath(boolean FileDir)
  {
    ArrayList<ExDirItem> paths=getDirList();
    if (paths.size()<2)
      return null;
    // The second list entry is taken as the external card, so a device with only internal storage
    // gives null.
    return FileDir ? paths.get(1).fileDir : paths.get(1).rootDir;
  }


  public static String getRootDirByPath(String Path)
  {
    ExDirItem i = getDirItem(Path);
    return i==null ? null : i.rootDir;
  }


  // Shows that the external card home folder is used.
  public static void homeUsedInfo(Activity activity)
  {
    Toast toast = Toast.makeText(activity, R.string.extcard_home_used, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }


  // If path points to working folder located on external card.
  public static boolean isCardHomeFolder(String Path)
  {
    ExDirItem i = getDirItem(Path);
    // True only when Path lies inside the app's own files folder on its volume, not just anywhere
    // on that volume.
    return i != null && i.fileDir != null && Path.startsWith(i.fileDir);
  }


  /**
   * From Lollipop every path counts as writable, so isPathWritable never reaches the per-volume
   * check there.
   */
  public static boolean isEntireCardWritable() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }


  public static boolean isPathWritable(String Path)
  {
    return  isEntireCardWritable() ||
            isPathWritableBeforeElevation(Path);
  }


  public static boolean isPathWritableBeforeElevation(String Path)
  {
    if (ExFile.isScoped()) // Never writable here in scoped mode.
      return false;

    ExDirItem i = getDirItem(Path);
    // Parsed as (i != null && i.intCard) || isCardHomeFolder(Path): the first volume is writable
    // anywhere, others only inside the app folder.
    return i!=null && i.intCard || isCardHomeFolder(Path);
  }


  public static boolean isPathWritableInfo(Activity activity, String Path)
  {
    if (isPathWritable(Path))
      return true;
    Intent intent=new Intent(activity, ExternalCard.class);
    // Opens this activity with request code 27; the caller gets false and should act on the
    // activity result rather than write now.
    activity.startActivityForResult(intent, 27);
    return false;
  }


  public void btnhelp_clicked(View view)
  {
    Intent help=new Intent(this, Help.class);
    help.putExtra("helptopic", "external_sdcard.html");
    startActivity(help);
  }


  public void btnhomefolder_clicked(View view)
  {
    // Null when no second volume exists, and it is then sent as a null extra.
    String extcard=getExtCardPath(true);
    Intent intent=new Intent();
    intent.putExtra("foldername", extcard);
    setResult(RESULT_OK, intent);
    finish();
  }


  public void btnok_clicked(View view)
  {
    setResult(RESULT_OK, new Intent());
    finish();
  }

  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this,3);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_external_card);

    String extcard=getExtCardPath(true);
    // Without a second volume there is nothing to explain, so the screen closes with no result
    // set.
    if (extcard==null)
    {
      finish();
      return;
    }

    // The card path is placed in bold in its own paragraph; the text is HTML and is rendered by
    // MixF.fromHtml.
    String text=String.format(StrF.st(R.string.extcard_ro_info1),"<p>&emsp;<b>"+extcard+"</b></p>");
    text+=" "+StrF.st(R.string.extcard_ro_info3)+"<br><br>";
    text+=StrF.st(R.string.extcard_ro_info4)+" "+StrF.st(R.string.extcard_ro_info5);

    TextView tvinfo=(TextView)findViewById(R.id.extcard_info);
    tvinfo.setText(MixF.fromHtml(text));
  }
}
