package com.ralnevex.rar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import host.AppHost;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import net.lingala.zip4j.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class CreateTest
{
  @Rule
  public TemporaryFolder tmp=new TemporaryFolder();
  File dir;
  AppHost h;
  byte[] big=new byte[150000];

  @Before
  public void setUp() throws Exception
  {
    dir=tmp.newFolder("src");
    new Random(1).nextBytes(big);
    Files.write(new File(dir,"z.bin").toPath(),big);
    Files.write(new File(dir,"x.txt").toPath(),"xx".getBytes());
    Files.write(new File(dir,"y.txt").toPath(),"yyy".getBytes());
    h=AppHost.launch(tmp.getRoot());
    int i=pos("src");
    list().performItemClick(list().getAdapter().getView(i,null,list()),i,i);
    AppHost.idle();
  }

  @Test
  public void addMakesEncryptedVolumesAndDeletesSources() throws Exception
  {
    GetArcNameActivity d=toolbarAdd();
    ((EditText)d.findViewById(R.id.getarc_volsize)).setText("64");
    ((Spinner)d.findViewById(R.id.getarc_volsizeitem)).setSelection(1);
    d.findViewById(R.id.getarc_format_zip).performClick();
    ((EditText)d.findViewById(R.id.getarc_name)).setText("out.zip");
    d.findViewById(R.id.getarc_delfiles).performClick();
    d.findViewById(R.id.getarc_setpsw).performClick();
    GetPassword p=child(GetPassword.class);
    ((EditText)p.findViewById(R.id.getpsw_edit)).setText("secret");
    AppHost.click(p,R.string.lbl_ok);
    back(d,p);
    AppHost.click(d,R.string.lbl_ok);
    back(h.main,d);
    assertTrue(h.runStarted(h.main));

    assertEquals("[out.z01, out.z02, out.zip]",Arrays.toString(sorted(dir.list())));
    ZipFile z=new ZipFile(new File(dir,"out.zip"),"secret".toCharArray());
    assertTrue(z.isSplitArchive() && z.isEncrypted());
    File x=tmp.newFolder("x");
    z.extractAll(x.getPath());
    assertEquals("[x.txt, y.txt, z.bin]",Arrays.toString(sorted(x.list())));
    assertArrayEquals(big,Files.readAllBytes(new File(x,"z.bin").toPath()));
    assertTrue(shown("out.zip"));
  }

  @Test
  public void separateArchivesOfTickedFiles() throws Exception
  {
    tick("x.txt");
    tick("y.txt");
    GetArcNameActivity d=toolbarAdd();
    d.findViewById(R.id.getarc_format_zip).performClick();
    d.findViewById(R.id.getarc_separatearc).performClick();
    AppHost.click(d,R.string.lbl_ok);
    back(h.main,d);
    assertTrue(h.runStarted(h.main));
    assertEquals("[x.txt, x.txt.zip, y.txt, y.txt.zip, z.bin]",Arrays.toString(sorted(dir.list())));
    for (String n:new String[]{"x.txt","y.txt"})
      assertEquals(n,new ZipFile(new File(dir,n+".zip")).getFileHeaders().get(0).getFileName());
    assertEquals(1,new ZipFile(new File(dir,"y.txt.zip")).getFileHeaders().size());
  }

  @Test
  public void quickAddUsesDefaultProfile() throws Exception
  {
    GetArcNameActivity d=toolbarAdd();
    d.findViewById(R.id.getarc_format_zip).performClick();
    AppHost.click(d,R.string.lbl_profiles);
    pick(R.id.profmenu_default);
    AppHost.click(d,R.string.btn_cancel);
    back(h.main,d);
    assertEquals("Add to x.zip",longPress("x.txt",R.id.menu_mainctx_add_archive));
    assertTrue(h.runStarted(h.main));
    ZipFile z=new ZipFile(new File(dir,"x.zip"));
    assertEquals(1,z.getFileHeaders().size());
    assertEquals("x.txt",z.getFileHeaders().get(0).getFileName());
    assertTrue(new File(dir,"x.txt").exists());
  }

  @Test
  public void rarCreationIsNotSupported() throws Exception
  {
    assertEquals("Add to x.rar",longPress("x.txt",R.id.menu_mainctx_add_archive));
    BackgroundCommand b=child(BackgroundCommand.class);
    for (long end=System.nanoTime()+30000000000L;!b.retainedFragment.isDone() && System.nanoTime()<end;Thread.sleep(10))
    {
      while (h.runStarted(b))
        ;
      AppHost.idle();
    }
    AppHost.idle();
    assertFalse(b.isFinishing());
    ListAdapter ad=((ListView)b.findViewById(R.id.bckcmd_msglist)).getAdapter();
    assertTrue(ad.getCount()>0 && String.valueOf(ad.getItem(0)).endsWith("x.rar is not supported"));
    assertFalse(new File(dir,"x.rar").exists());
  }

  @Test
  public void profilesAddOrganizeAndApply() throws Exception
  {
    GetArcNameActivity d=toolbarAdd();
    d.findViewById(R.id.getarc_format_zip).performClick();
    d.findViewById(R.id.getarc_separatearc).performClick();
    addProfile(d,"zipsep");
    d.findViewById(R.id.getarc_format_rar).performClick();
    d.findViewById(R.id.getarc_separatearc).performClick();
    addProfile(d,"rar");
    AppHost.click(d,R.string.lbl_profiles);
    assertEquals("○\tzipsep",pick(1));
    assertTrue(checked(d,R.id.getarc_format_zip) && checked(d,R.id.getarc_separatearc));
    assertTrue(name(d).endsWith(".zip"));

    AppHost.click(d,R.string.lbl_profiles);
    pick(R.id.profmenu_organize);
    Intent oi=shadowOf(d).getNextStartedActivity();
    ProfilesOrganize o=Robolectric.buildActivity(ProfilesOrganize.class,oi).setup().get();
    ListView l=o.findViewById(R.id.proforg_list);
    assertEquals("rar|;zipsep|;",rows(l));
    l.performItemClick(null,0,0);
    AppHost.click(o,R.string.maincmd_delete);
    l.performItemClick(null,0,0);
    AppHost.click(o,R.string.lbl_set_default);
    assertEquals("zipsep|Default;",rows(l));
    AppHost.click(o,R.string.lbl_ok);
    AppHost.click(d,R.string.btn_cancel);
    back(h.main,d);

    GetArcNameActivity d2=toolbarAdd();
    assertTrue(checked(d2,R.id.getarc_format_zip) && checked(d2,R.id.getarc_separatearc));
    assertEquals(dir.getName()+".zip",name(d2));
    AppHost.click(d2,R.string.lbl_profiles);
    PopupMenu m=ShadowPopupMenu.getLatestPopupMenu();
    assertEquals("●\tzipsep",m.getMenu().findItem(0).getTitle());
    assertNull(m.getMenu().findItem(1));
  }

  @Test
  public void nameExtensionFormatAndVolumeSize() throws Exception
  {
    GetArcNameActivity d=toolbarAdd();
    assertEquals(dir.getName()+".rar",name(d));
    ((EditText)d.findViewById(R.id.getarc_name)).setText("a.zip");
    assertTrue(checked(d,R.id.getarc_format_zip));
    assertFalse(d.findViewById(R.id.getarc_solid).isEnabled() || d.findViewById(R.id.getarc_volsize).isEnabled());
    d.findViewById(R.id.getarc_format_rar).performClick();
    assertEquals("a.rar",name(d));
    assertTrue(d.findViewById(R.id.getarc_volsize).isEnabled());
    EditText v=d.findViewById(R.id.getarc_volsize);
    Spinner u=d.findViewById(R.id.getarc_volsizeitem);
    u.setSelection(0);
    v.setText("1M");
    assertEquals(1000000,VolumeSize.getVolSize(v,u));
    v.setText("1m");
    assertEquals(1048576,VolumeSize.getVolSize(v,u));
    v.setText("2 KB");
    assertEquals(2048,VolumeSize.getVolSize(v,u));
  }

  GetArcNameActivity toolbarAdd()
  {
    h.main.onOptionsItemSelected(new RoboMenuItem(R.id.maincmd_add));
    AppHost.idle();
    return child(GetArcNameActivity.class);
  }

  // The screen last started for a result, built and shown.
  <T extends Activity> T child(Class<T> c)
  {
    Intent i=shadowOf(h.main).peekNextStartedActivityForResult().intent;
    assertEquals(c.getName(),i.getComponent().getClassName());
    T t=Robolectric.buildActivity(c,i).setup().get();
    AppHost.idle();
    return t;
  }

  // Gives b's result back to a, which started it.
  static void back(Activity a,Activity b)
  {
    Intent i=shadowOf(a).getNextStartedActivityForResult().intent;
    shadowOf(a).receiveResult(i,shadowOf(b).getResultCode(),shadowOf(b).getResultIntent());
    AppHost.idle();
  }

  void addProfile(GetArcNameActivity d,String name)
  {
    AppHost.click(d,R.string.lbl_profiles);
    pick(R.id.profmenu_add);
    ProfilesAdd a=child(ProfilesAdd.class);
    ((EditText)a.findViewById(R.id.profadd_name)).setText(name);
    AppHost.click(a,R.string.lbl_ok);
    back(d,a);
  }

  // Chooses an item of the popup menu shown last; gives its title.
  static String pick(int id)
  {
    PopupMenu p=ShadowPopupMenu.getLatestPopupMenu();
    String title=String.valueOf(p.getMenu().findItem(id).getTitle());
    shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(id));
    AppHost.idle();
    return title;
  }

  static boolean checked(Activity a,int id)
  {
    return ((CompoundButton)a.findViewById(id)).isChecked();
  }

  static String name(Activity a)
  {
    return ((EditText)a.findViewById(R.id.getarc_name)).getText().toString();
  }

  static String rows(ListView l)
  {
    StringBuilder sb=new StringBuilder();
    for (int i=0;i<l.getAdapter().getCount();i++)
    {
      View r=l.getAdapter().getView(i,null,l);
      sb.append(((TextView)r.findViewById(R.id.proflist_name)).getText()+"|"+((TextView)r.findViewById(R.id.proflist_default)).getText()+";");
    }
    return sb.toString();
  }

  static String[] sorted(String[] a)
  {
    Arrays.sort(a);
    return a;
  }

  ListView list()
  {
    return h.main.findViewById(R.id.mainlist_list);
  }

  int pos(String name)
  {
    ListAdapter ad=list().getAdapter();
    for (int i=0;i<ad.getCount();i++)
      if (((ListItem)ad.getItem(i)).name.equals(name))
        return i;
    return -1;
  }

  boolean shown(String name)
  {
    return pos(name)>=0;
  }

  // Ticks the row's check box.
  void tick(String name)
  {
    list().getAdapter().getView(pos(name),null,list()).findViewById(R.id.filelist_checkbox).performClick();
  }

  // Long-presses the row and chooses an item of its menu; gives the item's title.
  String longPress(String name,int item)
  {
    ListView l=list();
    int i=pos(name);
    l.getOnItemLongClickListener().onItemLongClick(l,l.getAdapter().getView(i,null,l),i,i);
    return pick(item);
  }
}
