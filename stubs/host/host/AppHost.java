// Stand-in for the phone's part in starting the app: launcher, splash accept, VIEW launches, the picker and started screens.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toolbar;

import com.cprextract.rarzip.R;
import com.ralnevex.rar.BackgroundCommand;
import com.ralnevex.rar.ListItem;
import com.ralnevex.rar.MainActivity;
import com.ralnevex.rar.SplashActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;

public class AppHost
{
  public MainActivity main;
  public Activity top;

  // Folder: made the storage root, opened from the launcher. File: its folder is the root, the file is opened by VIEW.
  public static AppHost start(File path)
  {
    path=path.getAbsoluteFile();
    return path.isDirectory() ? launch(path) : view(path);
  }

  // Storage.setUp, with the disk's real space reported to StatFs.
  public static void storage(File root)
  {
    Storage.setUp(root);
    ShadowStatFs.registerStats(root,(int)(root.getTotalSpace()/ShadowStatFs.BLOCK_SIZE),
      (int)(root.getFreeSpace()/ShadowStatFs.BLOCK_SIZE),(int)(root.getUsableSpace()/ShadowStatFs.BLOCK_SIZE));
  }

  public static AppHost launch(File root)
  {
    storage(root);
    Activity splash=Robolectric.buildActivity(SplashActivity.class,
      new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    // The first Button in the splash window is tapped whatever its text says, while a phone would
    // wait for the user to choose.
    Button accept=find(splash.getWindow().getDecorView(),Button.class,null);
    if (accept!=null)
      accept.performClick();
    return open(shadowOf(splash).getNextStartedActivity());
  }

  // A VIEW launch from another app with the file's Uri.
  public static AppHost view(File file)
  {
    storage(file.getAbsoluteFile().getParentFile());
    return open(new Intent(Intent.ACTION_VIEW,Uri.fromFile(file),RuntimeEnvironment.getApplication(),MainActivity.class));
  }

  public static AppHost open(Intent intent)
  {
    AppHost h=new AppHost();
    h.top=h.main=Robolectric.buildActivity(MainActivity.class,intent).setup().get();
    idle();
    while (h.runStarted(h.main))
      ;
    return h;
  }

  public static void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
  }

  // Answers the screens caller started for a result, the latest (topmost) first: the picker grants the whole volume, the app's
  // own screens run until they finish (a background command waits for its task) and give their result back.
  // False if none, or if a screen stays open: it is then top.
  public boolean runStarted(Activity caller)
  {
    ShadowActivity sa=shadowOf(caller);
    List<ShadowActivity.IntentForResult> reqs=new ArrayList<>();
    for (ShadowActivity.IntentForResult r;(r=sa.getNextStartedActivityForResult())!=null;)
      if (r.requestCode>=0) // Robolectric lists plain starts here too: nobody waits for them.
        reqs.add(0,r);
    for (ShadowActivity.IntentForResult req : reqs)
    {
      if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(req.intent.getAction()))
      {
        sa.receiveResult(req.intent,Activity.RESULT_OK,Storage.pickerAnswer());
        idle();
        continue;
      }
      if (req.intent.getComponent()==null)
        continue;
      Activity started;
      try
      {
        started=Robolectric.buildActivity(Class.forName(req.intent.getComponent().getClassName()).asSubclass(Activity.class),req.intent).setup().get();
      }
      catch (ClassNotFoundException e)
      {
        throw new IllegalStateException(e);
      }
      top=started;
      // A phone leaves a started screen open until the user acts; here a BackgroundCommand gets 60
      // s to finish on its own, and any other screen gets a single idle, after which it stays open
      // as top.
      long end=System.nanoTime()+(started instanceof BackgroundCommand ? 60000000000L : 0);
      for (;;)
      {
        while (runStarted(started))
          ;
        if (top!=started)
          return false;
        idle();
        if (started.isFinishing() || System.nanoTime()>end)
          break;
        try
        {
          Thread.sleep(10);
        }
        catch (InterruptedException e)
        {
          break;
        }
      }
      if (!started.isFinishing())
        return false;
      top=caller;
      sa.receiveResult(req.intent,shadowOf(started).getResultCode(),shadowOf(started).getResultIntent());
      idle();
    }
    return !reqs.isEmpty();
  }

  // The first view of the type under v, with the given text unless text is null.
  public static <T extends View> T find(View v, Class<T> type, String text)
  {
    if (type.isInstance(v) && (text==null || text.contentEquals(((TextView)v).getText())))
      return type.cast(v);
    if (v instanceof ViewGroup)
      for (int i=0;i<((ViewGroup)v).getChildCount();i++)
      {
        T t=find(((ViewGroup)v).getChildAt(i),type,text);
        if (t!=null)
          return t;
      }
    return null;
  }

  // A tap on the button with that text in the activity's window.
  public static void click(Activity a, int text)
  {
    find(a.getWindow().getDecorView(),Button.class,a.getString(text)).performClick();
    idle();
  }

  // The screen parent last started for a result, of class c, built and shown.
  public static <T extends Activity> T screen(Activity parent, Class<T> c)
  {
    Intent i=shadowOf(parent).getNextStartedActivityForResult().intent;
    if (!c.getName().equals(i.getComponent().getClassName()))
      throw new AssertionError(i.getComponent().getClassName()+" started, not "+c.getName());
    T t=Robolectric.buildActivity(c,i).setup().get();
    idle();
    return t;
  }

  // Gives the result of child, which parent started, back to parent.
  public static void result(Activity parent, Activity child)
  {
    shadowOf(parent).receiveResult(child.getIntent(),shadowOf(child).getResultCode(),shadowOf(child).getResultIntent());
    idle();
  }

  // Idles the main looper until done holds (background tasks run on real threads), at most 60 s.
  public static void await(BooleanSupplier done) throws InterruptedException
  {
    for (long end=System.nanoTime()+60000000000L;!done.getAsBoolean();Thread.sleep(10))
    {
      if (System.nanoTime()>end)
        throw new AssertionError("timed out");
      idle();
    }
  }

  public ListView list()
  {
    return main.findViewById(R.id.mainlist_list);
  }

  // The position of the row of that name in a file list: the main list, or a Browse screen's.
  public static int pos(ListView lv, String name)
  {
    for (int i=0;i<lv.getCount();i++)
      if (((ListItem)lv.getItemAtPosition(i)).name.equals(name))
        return i;
    throw new AssertionError(name+" not listed");
  }

  public static void tap(ListView lv, String name)
  {
    int i=pos(lv,name);
    lv.performItemClick(null,i,i);
    idle();
  }

  public void tap(String name)
  {
    tap(list(),name);
  }

  // A tap on the check box of the row of that name.
  public void check(String name)
  {
    ListView lv=list();
    lv.getAdapter().getView(pos(lv,name),null,lv).findViewById(R.id.filelist_checkbox).performClick();
  }

  // A long press on the row of that name, then the item of its menu; gives the item's title.
  public String longPress(String name, int item)
  {
    ListView lv=list();
    int i=pos(lv,name);
    lv.getOnItemLongClickListener().onItemLongClick(lv,lv.getAdapter().getView(i,null,lv),i,i);
    return pick(item);
  }

  // Chooses the item of the popup menu shown last; gives its title.
  public static String pick(int item)
  {
    PopupMenu p=ShadowPopupMenu.getLatestPopupMenu();
    MenuItem mi=p.getMenu().findItem(item);
    shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(mi);
    idle();
    return String.valueOf(mi.getTitle());
  }

  public String title()
  {
    return String.valueOf(main.getActionBar().getTitle());
  }

  // The status line above the list: the folder, or the archive and its folder.
  public String status()
  {
    return ((TextView)main.findViewById(R.id.mainlist_status)).getText().toString();
  }

  // The names of the rows as shown.
  public List<String> names()
  {
    List<String> names=new ArrayList<>();
    for (String[] r : rows())
      names.add(r[0]);
    return names;
  }

  // Each row as shown: name, size, time.
  public List<String[]> rows()
  {
    List<String[]> rows=new ArrayList<>();
    ListView lv=list();
    ListAdapter ad=lv.getAdapter();
    for (int i=0;ad!=null && i<ad.getCount();i++)
    {
      View r=ad.getView(i,null,lv);
      rows.add(new String[]{text(r,R.id.filelist_name),text(r,R.id.filelist_size),text(r,R.id.filelist_time)});
    }
    return rows;
  }

  static String text(View row, int id)
  {
    TextView t=row.findViewById(id);
    return t==null ? "" : t.getText().toString();
  }

  // Titles of the visible toolbar menu items.
  public List<String> menu()
  {
    idle();
    Menu m=((Toolbar)main.findViewById(R.id.toolbar)).getMenu();
    List<String> titles=new ArrayList<>();
    for (int i=0;i<m.size();i++)
      if (m.getItem(i).isVisible())
        titles.add(String.valueOf(m.getItem(i).getTitle()));
    return titles;
  }
}
