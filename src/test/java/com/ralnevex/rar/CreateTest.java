/*
 * Creates archives through the add screen and checks the files on disk with zip4j. setUp writes a
 * random 150000-byte z.bin and two small text files into src, launches the browser at the
 * temporary root and enters src, so every archive lands beside its sources. Each test opens the
 * add screen from the toolbar and sets format, name, volume, password, separation or profile
 * controls. It then confirms, hands the screen's result to the main screen, and runs the started
 * command through h.runStarted before reading the output. The static helpers read controls and
 * list rows back as plain values.
 */
package com.ralnevex.rar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import host.AppHost;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import net.lingala.zip4j.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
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
    // A fixed seed gives the same bytes on every run, and this size is enough to split into three
    // volumes.
    new Random(1).nextBytes(big);
    Files.write(new File(dir,"z.bin").toPath(),big);
    Files.write(new File(dir,"x.txt").toPath(),"xx".getBytes());
    Files.write(new File(dir,"y.txt").toPath(),"yyy".getBytes());
    h=AppHost.launch(tmp.getRoot());
    h.tap("src");
  }

  @Test
  public void addMakesEncryptedVolumesAndDeletesSources() throws Exception
  {
    GetArcNameActivity d=toolbarAdd();
    ((EditText)d.findViewById(R.id.getarc_volsize)).setText("64");
    ((Spinner)d.findViewById(R.id.getarc_volsizeitem)).setSelection(1);
    // Size 64 with unit item 1, both set just above, splits the archive into out.z01, out.z02 and
    // the final out.zip.
    d.findViewById(R.id.getarc_format_zip).performClick();
    ((EditText)d.findViewById(R.id.getarc_name)).setText("out.zip");
    // Deleting files removes the sources after archiving, so only the three volumes stay in src.
    d.findViewById(R.id.getarc_delfiles).performClick();
    d.findViewById(R.id.getarc_setpsw).performClick();
    GetPassword p=AppHost.screen(d,GetPassword.class);
    ((EditText)p.findViewById(R.id.getpsw_edit)).setText("secret");
    AppHost.click(p,R.string.lbl_ok);
    // The password result goes to the add screen first, then the add screen's result to the main
    // screen, following how the screens were nested.
    AppHost.result(d,p);
    AppHost.click(d,R.string.lbl_ok);
    AppHost.result(h.main,d);
    assertTrue(h.runStarted(h.main));

    // dir.list() has no fixed order, so names are sorted before comparing.
    assertEquals("[out.z01, out.z02, out.zip]",Arrays.toString(sorted(dir.list())));
    ZipFile z=new ZipFile(new File(dir,"out.zip"),"secret".toCharArray());
    assertTrue(z.isSplitArchive() && z.isEncrypted());
    File x=tmp.newFolder("x");
    z.extractAll(x.getPath());
    assertEquals("[x.txt, y.txt, z.bin]",Arrays.toString(sorted(x.list())));
    // Extracting all volumes with the password restores z.bin byte for byte.
    assertArrayEquals(big,Files.readAllBytes(new File(x,"z.bin").toPath()));
    assertTrue(h.names().contains("out.zip"));
  }

  @Test
  public void separateArchivesOfTickedFiles() throws Exception
  {
    // Only ticked files are archived; z.bin is neither archived nor deleted.
    h.check("x.txt");
    h.check("y.txt");
    GetArcNameActivity d=toolbarAdd();
    d.findViewById(R.id.getarc_format_zip).performClick();
    d.findViewById(R.id.getarc_separatearc).performClick();
    AppHost.click(d,R.string.lbl_ok);
    AppHost.result(h.main,d);
    assertTrue(h.runStarted(h.main));
    // Each separate archive appends .zip to the whole file name, so x.txt gives x.txt.zip with one
    // entry, and the sources stay.
    assertEquals("[x.txt, x.txt.zip, y.txt, y.txt.zip, z.bin]",Arrays.toString(sorted(dir.list())));
    for (String n:new String[]{"x.txt","y.txt"})
      assertEquals(n,new ZipFile(new File(dir,n+".zip")).getFileHeaders().get(0).getFileName());
    assertEquals(1,new ZipFile(new File(dir,"y.txt.zip")).getFileHeaders().size());
  }

  @Test
  public void archiveNameByMask() throws Exception
  {
    GetArcNameActivity d=toolbarAdd();
    ((EditText)d.findViewById(R.id.getarc_name)).setText("daily.zip");
    d.findViewById(R.id.getarc_genarcname).performClick();
    ((EditText)d.findViewById(R.id.getarc_arcnamemask)).setText("-yyyy-mm-dd-hhmm");
    // The app mask maps onto this format: the first mm is the month, hh the 24-hour hour, and the
    // last mm the minutes, appended to the base name before .zip.
    SimpleDateFormat f=new SimpleDateFormat("'daily'-yyyy-MM-dd-HHmm'.zip'");
    String early=f.format(new Date());
    AppHost.click(d,R.string.lbl_ok);
    AppHost.result(h.main,d);
    assertTrue(h.runStarted(h.main));
    // The minute may roll over between computing early and making the archive, so the name comes
    // from the file that exists, or else from the time after the run.
    String n=new File(dir,early).exists() ? early : f.format(new Date());
    assertEquals(3,new ZipFile(new File(dir,n)).getFileHeaders().size());
    // With a mask, the typed daily.zip is only a base and is never created itself.
    assertFalse(new File(dir,"daily.zip").exists());
    assertTrue(h.names().contains(n));
  }

  @Test
  public void quickAddUsesDefaultProfile() throws Exception
  {
    GetArcNameActivity d=toolbarAdd();
    d.findViewById(R.id.getarc_format_zip).performClick();
    d.findViewById(R.id.getarc_separatearc).performClick();  // Quick add still makes the one archive it names.
    // The default profile keeps zip and separate; Cancel then closes the screen without archiving.
    AppHost.click(d,R.string.lbl_profiles);
    AppHost.pick(R.id.profmenu_default);
    AppHost.click(d,R.string.btn_cancel);
    AppHost.result(h.main,d);
    // Quick add names the archive after the file without its extension and takes zip from the
    // default profile.
    assertEquals("Add to x.zip",h.longPress("x.txt",R.id.menu_mainctx_add_archive));
    assertTrue(h.runStarted(h.main));
    ZipFile z=new ZipFile(new File(dir,"x.zip"));
    assertEquals(1,z.getFileHeaders().size());
    assertEquals("x.txt",z.getFileHeaders().get(0).getFileName());
    assertTrue(new File(dir,"x.txt").exists());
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
    // A hollow mark means not default; picking zipsep restores zip and separate and turns the
    // name's extension into .zip.
    assertEquals("○\tzipsep",AppHost.pick(1));
    assertTrue(checked(d,R.id.getarc_format_zip) && checked(d,R.id.getarc_separatearc));
    assertTrue(name(d).endsWith(".zip"));

    AppHost.click(d,R.string.lbl_profiles);
    AppHost.pick(R.id.profmenu_organize);
    Intent oi=shadowOf(d).getNextStartedActivity();
    ActivityController<ProfilesOrganize> oc=Robolectric.buildActivity(ProfilesOrganize.class,oi).setup();
    ProfilesOrganize o=oc.get();
    ListView l=o.findViewById(R.id.proforg_list);
    // rar is listed before zipsep, and each row reads name|default-label.
    assertEquals("rar|;zipsep|;",rows(l));
    l.performItemClick(null,0,0);
    AppHost.click(o,R.string.maincmd_delete);
    o=oc.recreate().get();   // A turned screen keeps the deletion.
    l=o.findViewById(R.id.proforg_list);
    assertEquals("zipsep|;",rows(l));
    l.performItemClick(null,0,0);
    AppHost.click(o,R.string.lbl_set_default);
    // Set default labels zipsep "Default"; OK saves the list, and the add screen is then
    // cancelled.
    assertEquals("zipsep|Default;",rows(l));
    AppHost.click(o,R.string.lbl_ok);
    AppHost.click(d,R.string.btn_cancel);
    AppHost.result(h.main,d);

    GetArcNameActivity d2=toolbarAdd();
    // A new add screen starts from the default profile and names the archive after the current
    // folder.
    assertTrue(checked(d2,R.id.getarc_format_zip) && checked(d2,R.id.getarc_separatearc));
    assertEquals(dir.getName()+".zip",name(d2));
    AppHost.click(d2,R.string.lbl_profiles);
    PopupMenu m=ShadowPopupMenu.getLatestPopupMenu();
    // The filled mark shows the default, and there is no item 1 because rar was deleted.
    assertEquals("●\tzipsep",m.getMenu().findItem(0).getTitle());
    assertNull(m.getMenu().findItem(1));
  }

  @Test
  public void nameExtensionFormatAndVolumeSize() throws Exception
  {
    GetArcNameActivity d=toolbarAdd();
    assertEquals(dir.getName()+".rar",name(d));
    ((EditText)d.findViewById(R.id.getarc_name)).setText("a.zip");
    // Typing a .zip name switches the format to zip, which disables solid and volume size; the
    // default name was the folder name with .rar.
    assertTrue(checked(d,R.id.getarc_format_zip));
    assertFalse(d.findViewById(R.id.getarc_solid).isEnabled() || d.findViewById(R.id.getarc_volsize).isEnabled());
    d.findViewById(R.id.getarc_format_rar).performClick();
    // Choosing rar rewrites the extension and enables volume size again.
    assertEquals("a.rar",name(d));
    assertTrue(d.findViewById(R.id.getarc_volsize).isEnabled());
    EditText v=d.findViewById(R.id.getarc_volsize);
    Spinner u=d.findViewById(R.id.getarc_volsizeitem);
    u.setSelection(0);
    v.setText("1M");
    // With unit item 0, upper-case M counts 1000000 bytes, lower-case m counts 1048576, and KB
    // counts 1024, so "2 KB" with its space gives 2048.
    assertEquals(1000000,VolumeSize.getVolSize(v,u));
    v.setText("1m");
    assertEquals(1048576,VolumeSize.getVolSize(v,u));
    v.setText("2 KB");
    assertEquals(2048,VolumeSize.getVolSize(v,u));

    d.btnbrowse_clicked(null);   // The screen's own browse: a chosen folder keeps the name.
    ShadowActivity.IntentForResult b=shadowOf(d).getNextStartedActivityForResult();
    assertEquals(3,b.requestCode);
    // The browse result is a folder ending in a slash; it replaces the folder part and keeps
    // a.rar.
    shadowOf(d).receiveResult(b.intent,Activity.RESULT_OK,new Intent().putExtra("browseres",tmp.getRoot()+"/"));
    assertEquals(tmp.getRoot()+"/a.rar",name(d));
  }

  GetArcNameActivity toolbarAdd()
  {
    // Runs the add command from the toolbar; idle lets its screen start before it is built.
    h.main.onOptionsItemSelected(new RoboMenuItem(R.id.maincmd_add));
    AppHost.idle();
    return AppHost.screen(h.main,GetArcNameActivity.class);
  }

  void addProfile(GetArcNameActivity d,String name)
  {
    AppHost.click(d,R.string.lbl_profiles);
    AppHost.pick(R.id.profmenu_add);
    ProfilesAdd a=AppHost.screen(d,ProfilesAdd.class);
    ((EditText)a.findViewById(R.id.profadd_name)).setText(name);
    AppHost.click(a,R.string.lbl_ok);
    AppHost.result(d,a);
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
      // An empty default label leaves "name|;", as in "rar|;zipsep|;".
      sb.append(((TextView)r.findViewById(R.id.proflist_name)).getText()+"|"+((TextView)r.findViewById(R.id.proflist_default)).getText()+";");
    }
    return sb.toString();
  }

  static String[] sorted(String[] a)
  {
    // Sorts in place and returns the same array, so the caller's array changes too.
    Arrays.sort(a);
    return a;
  }
}
