/*
 * Picks a stock Android icon from the MIME type of the name and, for pictures on disk, queues a
 * thumbnail load on one daemon thread. The view's tag must hold fullName, because the loader
 * checks it both before decoding and before showing the result. onActivityRecreate and
 * setDisableBackground cut off pending work through the volatile fields.
 */
package com.ralnevex.rar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * File list icons by file type. Pictures on disk also get a thumbnail, decoded on a background
 * thread and applied only if the view still shows the same file.
 */
public class GetIcon
{
  private static final GetIcon instance=new GetIcon();
  /**
   * One thread decodes thumbnails in request order; because it is a daemon thread, it does not
   * keep the process alive.
   */
  private final ExecutorService loader=Executors.newSingleThreadExecutor(r -> {
    Thread t=new Thread(r);
    t.setDaemon(true);
    return t;
  });
  private final Handler uiHandler=new Handler(Looper.getMainLooper());
  /**
   * Without a sizeOf override each bitmap counts as 1, so at most 50 thumbnails are kept.
   */
  private final LruCache<String,Bitmap> thumbs=new LruCache<>(50);
  private volatile boolean disabled;
  private volatile int generation; // Raised on recreate, so older loads are dropped.
  private int thumbSize=96;

  public static GetIcon getInstance()
  {
    return instance;
  }

  public void setConfig()
  {
    // This is 48 dp in pixels, so density 2.0 gives 96, the same as the starting value.
    thumbSize=(int)(48*App.ctx().getResources().getDisplayMetrics().density);
  }

  // Thumbnails are not loaded while the activity is paused.
  public void setDisableBackground(boolean disable)
  {
    disabled=disable;
  }

  public void onActivityRecreate()
  {
    generation++;
    thumbs.evictAll();
  }

  // Sets the icon at once. fullName is the disk path, or the name only inside an archive.
  public void getIcon(boolean inArchive,String name,final String fullName,final ImageView view)
  {
    String mime=OpenExternalFile.getMime(name);
    // "image/png" gives "image/"; a name with no known type gives "" and keeps the default icon.
    String type=mime==null ? "":mime.substring(0,mime.indexOf('/')+1);
    int icon=android.R.drawable.ic_menu_agenda;
    if (type.equals("image/"))
      icon=android.R.drawable.ic_menu_gallery;
    if (type.equals("video/"))
      icon=android.R.drawable.ic_media_play;
    if (type.equals("audio/"))
      icon=android.R.drawable.ic_lock_silent_mode_off;
    if (type.equals("text/"))
      icon=android.R.drawable.ic_menu_edit;
    Bitmap thumb=inArchive ? null:thumbs.get(fullName);
    if (thumb!=null)
    {
      view.setImageBitmap(thumb);
      return;
    }
    view.setImageResource(icon);
    if (inArchive || disabled || icon!=android.R.drawable.ic_menu_gallery)
      return;
    final int gen=generation,size=thumbSize;
    loader.execute(() -> {
      if (disabled || gen!=generation || !fullName.equals(view.getTag()))
        return;
      BitmapFactory.Options opt=new BitmapFactory.Options();
      opt.inJustDecodeBounds=true;
      BitmapFactory.decodeFile(fullName,opt);
      opt.inJustDecodeBounds=false;
      opt.inSampleSize=1;
      // A 4000x3000 picture with size 96 stops at inSampleSize 16, because 3000/32 is 93. It
      // decodes at about 250x188 before the centre crop to 96x96. An unreadable file leaves
      // outWidth at -1, so the loop stops at 1 and the second decode returns null.
      while (Math.min(opt.outWidth,opt.outHeight)/(opt.inSampleSize*2)>=size)
        opt.inSampleSize*=2;
      Bitmap bm=BitmapFactory.decodeFile(fullName,opt);
      if (bm==null)
        return;
      final Bitmap th=ThumbnailUtils.extractThumbnail(bm,size,size,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
      uiHandler.post(() -> {
        if (gen!=generation)
          return;
        thumbs.put(fullName,th);
        if (fullName.equals(view.getTag()))
          view.setImageBitmap(th);
      });
    });
  }
}
