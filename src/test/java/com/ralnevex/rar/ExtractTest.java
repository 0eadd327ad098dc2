/*
 * Extracts, opens and sends files from archives through the browser, and checks the rules for temp
 * cleanup and the password cache. setUp resets the shared password cache and puts t.txt and a.zip,
 * holding x.txt and d/y.txt, in a canonical temp root. A command started from the main screen
 * chains screens. next() waits for the screen a screen started for a result and builds it; the
 * test fills it in; back() waits for it to finish and hands its result to its starter. So the
 * background screen bc sits between the main screen and the password, replace and next-volume
 * prompts. handed() unwraps what went out through the chooser, and names() drops the up row.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import host.AppHost;
import host.ExternalStorageProvider;
import host.Storage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ExtractTest
{
  @Rule
  public TemporaryFolder tmp=new TemporaryFolder();
  File root;
  AppHost h;

  @Before
  public void setUp() throws Exception
  {
    // Expected paths are built from the canonical root, so they carry no links or relative parts.
    root=tmp.getRoot().getCanonicalFile();
    // The cache is one shared instance, so passwords from an earlier test would otherwise still be
    // found.
    PasswordCache.getInstance().reset();
    write(new File(root,"t.txt"),"text");
    ZipFile z=new ZipFile(new File(root,"a.zip"));
    // add closes the ZipFile after each stream, so both entries are written before a test starts.
    add(z,"x.txt","new",false);
    add(z,"d/y.txt","yy",false);
  }

  // Toolbar Extract: options, a proposed path, the password, the replace prompt.
  @Test
  public void extractWithOptions() throws Exception
  {
    // Adds an AES-encrypted s.txt with its own password, so extraction must ask for pw.
    add(new ZipFile(new File(root,"a.zip"),"pw".toCharArray()),"s.txt","secret",true);
    // An existing a/x.txt with a fixed old time makes extraction hit the replace prompt.
    write(new File(root,"a/x.txt"),"older");
    new File(root,"a/x.txt").setLastModified(946684800000L);
    h=AppHost.launch(root);
    h.main.doMenuCommand(R.id.maincmd_extract);
    Activity o=next(h.main);
    EditText dest=o.findViewById(R.id.getextr_destpath);
    // The proposed default destination is rar/a under the storage root.
    assertEquals(root+"/rar/a",dest.getText().toString());
    AppHost.click(o,R.string.proposed_paths);
    Activity pl=next(o);
    // The proposed paths arrive as the strlist extra, and the row for root/a is clicked by its
    // index.
    int i=pl.getIntent().getStringArrayListExtra("strlist").indexOf(root+"/a");
    ((ListView)pl.findViewById(R.id.popuplist_list)).performItemClick(null,i,i);
    back(o,pl);
    assertEquals(root+"/a",dest.getText().toString());
    AppHost.click(o,R.string.lbl_ok);
    back(h.main,o);
    Activity bc=next(h.main);
    // After the options screen closes, the background screen bc starts the password prompt for
    // s.txt.
    Activity pw=next(bc);
    ((EditText)pw.findViewById(R.id.getpsw_edit)).setText("pw");
    AppHost.click(pw,R.string.lbl_ok);
    back(bc,pw);
    Activity r=next(bc);
    assertEquals(root+"/a/x.txt",((TextView)r.findViewById(R.id.askreplace_filename2)).getText().toString());
    long archived=new ZipFile(new File(root,"a.zip")).getFileHeader("x.txt").getLastModifiedTimeEpoch();
    // The prompt describes the archived copy: "new" is three bytes, and its time comes from the
    // zip entry in the short date-time style.
    assertEquals("3 bytes, modified on "+DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT).format(new Date(archived)),
      ((TextView)r.findViewById(R.id.askreplace_info2)).getText().toString());
    AppHost.click(r,R.string.lbl_replace);
    back(bc,r);
    back(h.main,bc);
    assertEquals("new",read(new File(root,"a/x.txt")));
    assertEquals("secret",read(new File(root,"a/s.txt")));
    assertEquals("yy",read(new File(root,"a/d/y.txt")));
    // The list now shows folder a, with d, the decrypted s.txt and the replaced x.txt.
    assertEquals(Arrays.asList("d","s.txt","x.txt"),names());
  }

  // Long-press menu: extract here, then to a folder named after the archive.
  @Test
  public void extractFromLongPress() throws Exception
  {
    h=AppHost.launch(root);
    // Extract here writes into root/rar, and the list moves there.
    longPress("a.zip",R.id.menu_mainctx_extr_here);
    File def=new File(root,"rar");
    assertEquals("new",read(new File(def,"x.txt")));
    assertEquals(def.getPath(),h.main.listViewer.curDir);
    h.tap("..");
    // Extract to folder adds a folder named after the archive under rar, shown in the menu title
    // with a trailing slash.
    assertEquals("Extract to "+def+"/a/",longPress("a.zip",R.id.menu_mainctx_extr_folder));
    assertEquals("yy",read(new File(def,"a/d/y.txt")));
    assertEquals(Arrays.asList("d","x.txt"),names());
  }

  // A split ZIP's volume that is not beside it is asked for: Cancel stops, the volume pointed to completes the files.
  @Test
  public void extractMissingVolume() throws Exception
  {
    byte[] data=new byte[100000];
    new java.util.Random(1).nextBytes(data);
    File big=new File(tmp.newFolder("src"),"big.bin");
    Files.write(big.toPath(),data);
    // 100000 bytes split at 65536 give vol.z01 and vol.zip; z01 is then moved into other, so it is
    // missing beside vol.zip.
    new ZipFile(new File(root,"vol.zip")).createSplitZipFile(Arrays.asList(big),new ZipParameters(),true,65536);
    File moved=new File(mkdir(root,"other"),"vol.z01");
    assertTrue(new File(root,"vol.z01").renameTo(moved));
    h=AppHost.launch(root);
    for (String answer:new String[]{null,moved.getPath()})
    {
      // In each round the prompt proposes root/vol.z01: Cancel leaves no big.bin, and the moved
      // path lets extraction finish.
      h.longPress("vol.zip",R.id.menu_mainctx_extr_here);
      Activity bc=next(h.main),ask=next(bc);
      EditText name=ask.findViewById(R.id.asknextvol_name);
      assertEquals(root+"/vol.z01",name.getText().toString());
      if (answer==null)
        AppHost.click(ask,R.string.btn_cancel);
      else
      {
        name.setText(answer);
        AppHost.click(ask,R.string.lbl_ok);
      }
      back(bc,ask);
      back(h.main,bc);
      assertEquals(answer!=null,new File(root,"rar/big.bin").exists());
    }
    // Files.mismatch gives -1 only when the contents are identical.
    assertTrue(Files.mismatch(big.toPath(),new File(root,"rar/big.bin").toPath())<0);
  }

  @Test
  public void proposeDestPathRules()
  {
    AppHost.storage(root);
    // Both extensions of b.tar.gz are dropped and the folder goes under root/rar, whose path with
    // a slash is defPath.
    assertEquals(root+"/rar/b",CmdExtract.proposeDestPath(null,"/s/b.tar.gz",null,false,true).path);
    assertEquals(root+"/rar/",CmdExtract.proposeDestPath(null,"/s/b.zip",null,false,false).defPath);
    // The .part1 volume suffix is dropped too, giving /s/v beside the archive.
    assertEquals("/s/v",CmdExtract.proposeDestPath(null,"/s/v.part1.rar",null,true,true).path);
    CmdExtract.DestPathInfo i=CmdExtract.proposeDestPath(null,"/s/v.rar","/x/",true,false);
    // A given destination loses its trailing slash and leaves defPath null; an archive in / gives
    // /.
    assertEquals("/x",i.path);
    assertNull(i.defPath);
    assertEquals("/",CmdExtract.proposeDestPath(null,"/v.rar",null,true,false).path);
    SystemF.getSharedPref().edit().putString("prefs_def_extr_mode","Never").commit();
    // With prefs_def_extr_mode set to Never, the same call gives /s/b beside the archive rather
    // than a folder under rar.
    assertEquals("/s/b",CmdExtract.proposeDestPath(null,"/s/b.zip",null,false,true).path);
  }

  // A tap opens a file in another app; a file inside an archive is extracted to temp first.
  @Test
  public void openFiles() throws Exception
  {
    h=AppHost.launch(root);
    h.tap("t.txt");
    // A plain file goes out as VIEW with its file Uri and a type taken from its extension.
    Intent v=handed();
    assertEquals(Intent.ACTION_VIEW,v.getAction());
    assertEquals(Uri.fromFile(new File(root,"t.txt")),v.getData());
    assertEquals("text/plain",v.getType());
    h.tap("a.zip");
    h.runStarted(h.main);
    Thread.sleep(1000);  // A second start within a second is taken for a double tap.
    h.tap("x.txt");
    h.runStarted(h.main);
    v=handed();
    File f=new File(v.getData().getPath());
    assertEquals("new",read(f));
    // A file inside the archive is first extracted into a folder whose name starts with
    // TEMP_PREFIX.
    assertTrue(f.getParentFile().getName().startsWith(OpenExternalFile.TEMP_PREFIX));
  }

  // Send a file, then a file from an archive's folder, extracted to temp without its folder.
  @Test
  public void sendFromToolbar() throws Exception
  {
    h=AppHost.launch(root);
    h.check("t.txt");
    h.main.doMenuCommand(R.id.maincmd_send);
    Intent s=handed();
    assertEquals(Intent.ACTION_SEND,s.getAction());
    assertEquals("text/plain",s.getType());
    // A ticked plain file is sent as it is, through EXTRA_STREAM.
    assertEquals(Uri.fromFile(new File(root,"t.txt")),s.getParcelableExtra(Intent.EXTRA_STREAM));
    h.tap("a.zip");
    h.runStarted(h.main);
    h.tap("d");
    h.check("y.txt");
    Thread.sleep(1000);
    h.main.doMenuCommand(R.id.maincmd_send);
    h.runStarted(h.main);
    File f=new File(((Uri)handed().getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    // The archive's folder d is not recreated in temp, so y.txt sits directly in the temp folder.
    assertEquals("y.txt",f.getName());
    assertTrue(f.getParentFile().getName().startsWith(OpenExternalFile.TEMP_PREFIX));
    assertEquals("yy",read(f));
  }

  // VIEW opens the archive; SEND of an archive asks extract options; SEND_MULTIPLE asks to add, also as the first launch.
  @Test
  public void launchesFromOtherApps() throws Exception
  {
    AppHost.storage(root);  // First launch: no folder access yet.
    write(new File(root,"pics/cat.txt"),"cat");
    write(new File(root,"pics/dog.txt"),"dog");
    ArrayList<Uri> shared=new ArrayList<>();
    // Document Uris from the storage provider, in the form another app would share them.
    for (String n:new String[]{"cat","dog"})
      shared.add(DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY,"primary:pics/"+n+".txt"));
    h=AppHost.open(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM,shared).setClass(app(),MainActivity.class));
    // The shared files go straight to the add screen even before any folder is listed.
    assertTrue(h.top instanceof GetArcNameActivity);
    ((EditText)h.top.findViewById(R.id.getarc_name)).setText(root+"/pets.zip");
    AppHost.click(h.top,R.string.lbl_ok);
    AppHost.result(h.main,h.top);
    // Runs every started command until none is left; the main screen then finishes by itself.
    while (h.runStarted(h.main))
      ;
    assertTrue(h.main.isFinishing());
    List<FileHeader> made=new ZipFile(new File(root,"pets.zip")).getFileHeaders();
    // The shared files are stored under their names only, without the pics folder.
    assertEquals("cat.txt dog.txt",made.get(0).getFileName()+" "+made.get(1).getFileName());

    AppHost.launch(root);  // Folder access was granted on an earlier start.
    File a=new File(root,"a.zip");
    h=AppHost.open(new Intent(Intent.ACTION_VIEW,Uri.fromFile(a),app(),MainActivity.class));
    assertEquals(Arrays.asList("d","x.txt"),names());
    h=AppHost.open(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM,Uri.fromFile(a)).setClass(app(),MainActivity.class));
    assertTrue(h.top instanceof GetExtrOptActivity);
    // SEND of an archive opens the extract options with the usual rar/a destination.
    assertEquals(root+"/rar/a",h.top.getIntent().getStringExtra("destpath"));
    ArrayList<Uri> uris=new ArrayList<>();
    uris.add(Uri.fromFile(new File(root,"t.txt")));
    uris.add(DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY,"primary:a.zip"));
    h=AppHost.open(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris).setClass(app(),MainActivity.class));
    assertTrue(h.top instanceof GetArcNameActivity);
    String[] sel=h.top.getIntent().getStringArrayExtra("selnames");
    // A file Uri is used by its path, while a document Uri is copied into a TEMP_PREFIX folder
    // with identical bytes.
    assertEquals(root+"/t.txt",sel[0]);
    assertTrue(sel[1].contains(OpenExternalFile.TEMP_PREFIX));
    assertTrue(Files.mismatch(a.toPath(),new File(sel[1]).toPath())<0);
  }

  // Old temp folders go when the alarm fires; a frequent call within a minute is skipped.
  @Test
  public void cleanTemp() throws Exception
  {
    Context c=app();
    File ext=c.getExternalFilesDir(null);
    // old has the small suffix 1000 and young a much larger one, while keep_1000 lacks the prefix.
    File old=mkdir(ext,OpenExternalFile.TEMP_PREFIX+"1000"),young=mkdir(ext,OpenExternalFile.TEMP_PREFIX+"99999999999999"),
      other=mkdir(ext,"keep_1000");
    write(new File(old,"f"),"f");
    CleanTemp.setReceiver();
    AlarmManager am=c.getSystemService(AlarmManager.class);
    // setReceiver schedules an alarm; firing it removes only the prefixed folder with the small
    // suffix, its file included.
    shadowOf(am).getNextScheduledAlarm().operation.send();
    AppHost.idle();
    assertFalse(old.exists());
    assertTrue(young.exists() && other.exists());
    mkdir(ext,OpenExternalFile.TEMP_PREFIX);
    // A folder named only by the prefix survives the skipped call and goes with the unskipped one.
    CleanTemp.deleteOld(c,true);
    assertTrue(new File(ext,OpenExternalFile.TEMP_PREFIX).exists());
    CleanTemp.deleteOld(c,false);
    assertFalse(new File(ext,OpenExternalFile.TEMP_PREFIX).exists());
  }

  // An archive's own password wins until it expires; a remembered one serves any archive; reset wipes all.
  @Test
  public void passwordCacheRules() throws Exception
  {
    PasswordCache c=PasswordCache.getInstance();
    c.addPassword("/a.zip","one".toCharArray(),1000);
    assertArrayEquals("one".toCharArray(),c.getPassword("/a.zip"));
    assertNull(c.getPassword("/b.zip"));
    c.remember("any".toCharArray(),1);
    assertArrayEquals("one".toCharArray(),c.getPassword("/a.zip"));
    assertArrayEquals("any".toCharArray(),c.getPassword("/b.zip"));
    Thread.sleep(1100);
    // After 1.1 s the archive's own password no longer answers for /a.zip, while the remembered
    // one still serves it.
    assertArrayEquals("any".toCharArray(),c.getPassword("/a.zip"));
    c.reset();
    assertNull(c.getPassword("/a.zip"));
  }

  static Context app()
  {
    return RuntimeEnvironment.getApplication();
  }

  static void add(ZipFile z,String name,String text,boolean aes) throws Exception
  {
    ZipParameters p=new ZipParameters();
    p.setFileNameInZip(name);
    p.setEncryptFiles(aes);
    // AES is used only when aes turns encryption on.
    p.setEncryptionMethod(EncryptionMethod.AES);
    z.addStream(new ByteArrayInputStream(text.getBytes()),p);
    z.close();
  }

  static void write(File f,String s) throws Exception
  {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(),s.getBytes());
  }

  static String read(File f) throws Exception
  {
    return new String(Files.readAllBytes(f.toPath()));
  }

  static File mkdir(File parent,String name)
  {
    File d=new File(parent,name);
    d.mkdirs();
    return d;
  }

  // Builds the screen a started for a result; a background command may take a while to start it.
  static Activity next(Activity a) throws Exception
  {
    // Up to 6000 rounds of 10 ms, about a minute, for a background command to start the next
    // screen.
    for (int i=0;i<6000;i++)
    {
      AppHost.idle();
      // A pending storage picker is answered first, and the loop idles again before looking for
      // the screen.
      if (Storage.answerPicker(a))
        continue;
      ShadowActivity.IntentForResult r=shadowOf(a).getNextStartedActivityForResult();
      if (r!=null)
        return Robolectric.buildActivity(Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class),r.intent).setup().get();
      Thread.sleep(10);
    }
    throw new AssertionError("no screen started");
  }

  // Waits for b to finish and gives its result to a.
  static void back(Activity a,Activity b) throws Exception
  {
    // A screen that stays open keeps waiting here, since its result is only handed on after it
    // finishes.
    AppHost.await(b::isFinishing);
    AppHost.result(a,b);
  }

  // What the app handed to another app through the chooser.
  Intent handed()
  {
    AppHost.idle();
    Intent c=shadowOf(h.main).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER,c.getAction());
    // The chooser wraps the real VIEW or SEND intent in EXTRA_INTENT.
    return c.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  // Names listed below the top (up) row.
  List<String> names()
  {
    List<String> n=h.names();
    return n.subList(1,n.size());
  }

  // Long-presses name, picks the menu item, runs the command it starts and gives the item's title.
  String longPress(String name,int item)
  {
    String title=h.longPress(name,item);
    while (h.runStarted(h.main))
      ;
    return title;
  }
}
