/*
 * Robolectric end-to-end tests of the archive screens, run on zip files written into a temporary
 * folder. AppHost launches the main screen on that folder and drives it by tapping names. run()
 * builds whatever activity the previous screen started for a result, waits for its background task
 * and passes its result back, so each step follows the chain of activities the app itself takes.
 * zip, find and items create inputs and read back list rows. command() gives an idle
 * BackgroundCommand on which addMessage can be called directly.
 */
package com.ralnevex.rar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import host.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest
{
  /**
   * TemporaryFolder deletes the folder and its contents after each test.
   */
  @Rule public TemporaryFolder tmp=new TemporaryFolder();
  File root;
  AppHost h;

  @Before
  public void setUp() throws Exception
  {
    root=tmp.newFolder("sd");
  }

  // Entries as name,content pairs; a name ending in / is a folder. Stored, not deflated.
  static void zip(File f,String comment,String... nc) throws Exception
  {
    try (ZipOutputStream z=new ZipOutputStream(new FileOutputStream(f)))
    {
      z.setComment(comment);
      for (int i=0;i<nc.length;i+=2)
      {
        ZipEntry e=new ZipEntry(nc[i]);
        // getBytes uses the platform charset; all contents here are ASCII.
        byte[] b=nc[i+1].getBytes();
        CRC32 crc=new CRC32();
        crc.update(b);
        // STORED entries must have size and CRC set before putNextEntry, or ZipOutputStream
        // throws; storing also keeps the text bytes as they are in the file, which find relies on.
        e.setMethod(ZipEntry.STORED);
        e.setSize(b.length);
        e.setCrc(crc.getValue());
        z.putNextEntry(e);
        z.write(b);
        z.closeEntry();
      }
    }
  }

  // The rows a list shows.
  static List<Object> items(Activity a,int id)
  {
    List<Object> l=new ArrayList<>();
    ListAdapter ad=((ListView)a.findViewById(id)).getAdapter();
    for (int i=0;i<ad.getCount();i++)
      l.add(ad.getItem(i));
    return l;
  }

  List<String> names()
  {
    List<String> l=new ArrayList<>();
    for (Object o:items(h.main,R.id.mainlist_list))
      l.add(((ListItem)o).name);
    // Sorting makes the checks independent of the list order, and ".." sorts before digits and
    // letters.
    Collections.sort(l);
    return l;
  }

  // Runs the screen parent started for a result, a background command until its task ends; gives the result back if it closed.
  static Activity run(Activity parent) throws Exception
  {
    ShadowActivity.IntentForResult r=shadowOf(parent).getNextStartedActivityForResult();
    // The class named in the intent is built with that same intent and taken through its normal
    // start-up.
    Activity b=Robolectric.buildActivity(Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class),r.intent).setup().get();
    if (b instanceof BackgroundCommand)
      AppHost.await(() -> b.isFinishing() || ((BackgroundCommand)b).retainedFragment.isDone());
    AppHost.idle();
    // Only a closed screen has a result to deliver; an open one is returned as it is so its views
    // can be checked.
    if (b.isFinishing())
      AppHost.result(parent,b);
    return b;
  }

  static String text(Activity a,int id)
  {
    return ((TextView)a.findViewById(id)).getText().toString();
  }

  static List<Object> msgs(Activity b)
  {
    return items(b,R.id.bckcmd_msglist);
  }

  // A background command that has run (nothing to test) and waits for messages.
  static BackgroundCommand command() throws Exception
  {
    RarJni.LibCmdData d=new RarJni.LibCmdData();
    // An empty archive name and no file names give the command nothing to work on, so its task
    // ends at once and the screen stays open.
    d.arcName="";
    d.fileNames=new String[0];
    BackgroundCommand b=Robolectric.buildActivity(BackgroundCommand.class,new Intent(RuntimeEnvironment.getApplication(),
      BackgroundCommand.class).putExtra("cmdoptype",3).putExtra("cmddata",d)).setup().get();
    AppHost.await(b.retainedFragment::isDone);
    return b;
  }

  // Offset of the first copy of s in f.
  static int find(File f,String s) throws Exception
  {
    // ISO-8859-1 maps each byte to one char, so the string index equals the byte offset in the
    // file.
    return new String(Files.readAllBytes(f.toPath()),StandardCharsets.ISO_8859_1).indexOf(s);
  }

  @Test
  public void openArchiveAndBrowse() throws Exception
  {
    // f.txt lies two folders deep with no folder entries of its own, so the listing must derive d
    // and e from the path.
    zip(new File(root,"a.zip"),null,"d/e/f.txt","x","top.txt","y");
    Files.write(new File(root,"bad.zip").toPath(),"not an archive".getBytes());
    h=AppHost.launch(root);
    h.tap("a.zip");
    // Opening the archive runs a background command, and that command must finish before the
    // listing shows the archive.
    run(h.main);
    // Inside the archive root the list still offers "..", which leads back out to the folder.
    assertEquals(Arrays.asList("..","d","top.txt"),names());
    assertEquals("a.zip",h.status());
    h.tap("d");
    h.tap("e");
    assertEquals(Arrays.asList("..","f.txt"),names());
    assertEquals("a.zip/d/e",h.status());
    h.tap("..");
    assertEquals("a.zip/d",h.status());
    // Back returns to the folder visited before, not to the parent: from a.zip/d it goes back to
    // a.zip/d/e.
    h.main.onBackPressed();
    AppHost.idle();
    assertEquals("a.zip/d/e",h.status());
    h.tap("..");
    h.tap("..");
    assertEquals("a.zip",h.status());
    // ".." at the archive root leaves the archive for the folder that holds it.
    h.tap("..");
    assertEquals(root.getPath(),h.status());
    assertTrue(names().contains("bad.zip"));

    h.tap("bad.zip");
    Activity b=run(h.main);
    // An archive that cannot be opened keeps its command screen open with the error listed, and
    // the main screen stays in the folder.
    assertFalse(b.isFinishing());
    assertEquals(Arrays.asList(new File(root,"bad.zip").getPath()+" is not a valid archive"),msgs(b));
    assertEquals(root.getPath(),h.status());
  }

  @Test
  public void archiveInfoAndComment() throws Exception
  {
    // s/ is a folder entry with empty content, so the counts are one file and one folder, and the
    // total size is the 5 bytes of a.txt.
    zip(new File(root,"c.zip"),"Hello, comment","s/","","s/a.txt","12345");
    h=AppHost.launch(root);
    h.tap("c.zip");
    run(h.main);
    h.main.doMenuCommand(R.id.maincmd_info);
    // The info screen is started without a request for a result, so it is built by hand from the
    // next started intent.
    Activity info=Robolectric.buildActivity(InfoArchive.class,shadowOf(h.main).getNextStartedActivity()).setup().get();
    // InfoArchive itself starts a command for a result to read the archive, and run completes it
    // before the fields are checked.
    run(info);
    assertEquals("c.zip",info.getTitle().toString());
    assertEquals("ZIP",text(info,R.id.info_arc_type));
    assertEquals("1",text(info,R.id.info_file_count));
    assertEquals("1",text(info,R.id.info_folder_count));
    assertEquals("5",text(info,R.id.info_total_size));
    assertEquals("Hello, comment",text(info,R.id.info_arc_comment_text));
    // Maximize opens the comment on its own screen, again started without a request for a result.
    info.findViewById(R.id.info_comment_maximize).performClick();
    Activity c=Robolectric.buildActivity(InfoComment.class,shadowOf(info).getNextStartedActivity()).setup().get();
    assertEquals("Hello, comment",text(c,R.id.info_comment_text));
  }

  // A sound archive tests without errors; a damaged one lists its error, which the copy button puts on the clipboard.
  @Test
  public void testArchive() throws Exception
  {
    File z=new File(root,"t.zip");
    zip(z,null,"one.txt","first file","two.txt","second file");
    h=AppHost.launch(root);
    h.main.doMenuCommand(R.id.maincmd_test);
    // The command ends by opening a message box for a result, so a second run builds that box from
    // the command screen.
    Activity b=run(h.main),box=run(b);
    assertEquals("Test finished",box.getTitle().toString());
    assertTrue(text(box,R.id.messagebox_info).startsWith("No errors found"));
    AppHost.click(box,R.string.lbl_ok);
    // Closing the box hands its result to the command, and the command's own result then goes back
    // to the main screen, in that order.
    AppHost.result(b,box);
    AppHost.result(h.main,b);

    try (RandomAccessFile f=new RandomAccessFile(z,"rw"))
    {
      // Overwrites the first byte of the stored text "second file", so the data no longer matches
      // the CRC written by zip().
      f.seek(find(z,"second file"));
      f.write('S');
    }
    ActivityManager.MemoryInfo mi=new ActivityManager.MemoryInfo();   // The engine gets the memory free now, not the total.
    // 8 GB total, 3 GB available and a 256 MB threshold.
    mi.totalMem=8L<<30;
    mi.availMem=3L<<30;
    mi.threshold=1L<<28;
    shadowOf((ActivityManager)b.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
    h.main.doMenuCommand(R.id.maincmd_test);
    b=run(h.main);
    // Available minus threshold: 3221225472 - 268435456 = 2952790016 bytes.
    assertEquals((3L<<30)-(1L<<28),((BackgroundCommand)b).retainedFragment.cmdData.freeMem);
    // With an error the command screen stays open.
    assertFalse(b.isFinishing());
    assertEquals(Arrays.asList("Checksum error in two.txt"),msgs(b));
    assertEquals("Total errors: 1",text(b,R.id.bckcmd_errcount));
    Button copy=b.findViewById(R.id.btnbackground);
    assertEquals(b.getString(R.string.copy_errors),copy.getText().toString());
    copy.performClick();
    assertEquals(b.getString(R.string.copied_to_clipboard),ShadowToast.getTextOfLatestToast());
    String clip=((ClipboardManager)b.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    // The clipboard holds every message followed by a newline, the last one included.
    assertEquals(String.join("\n",((BackgroundCommand)b).retainedFragment.msgList)+"\n",clip);
    assertTrue(clip.contains("two.txt"));
  }

  @Test
  public void repairArchive() throws Exception
  {
    File z=new File(root,"r.zip");
    zip(z,null,"a.txt","alpha data","b.txt","bravo data");
    try (RandomAccessFile f=new RandomAccessFile(z,"rw"))
    {
      // Cutting the file three bytes into the bravo data leaves a.txt whole but removes the rest
      // of b.txt and everything stored after it.
      f.setLength(find(z,"bravo")+3);
    }
    h=AppHost.launch(root);
    // check selects r.zip without opening it, so the repair acts on the selection.
    h.check("r.zip");
    h.main.doMenuCommand(R.id.maincmd_repair);
    // Repair first asks for confirmation on a screen of its own.
    Activity ask=run(h.main);
    assertEquals("Repair "+z.getPath()+"?",text(ask,R.id.cmdrepair_title));
    AppHost.click(ask,R.string.lbl_ok);
    AppHost.result(h.main,ask);
    // After OK the repair command runs and writes fixed.r.zip next to the original.
    Activity b=run(h.main);
    File fixed=new File(root,"fixed.r.zip");
    assertEquals(Arrays.asList("Creating "+fixed.getPath(),"Found a.txt"),msgs(b));
    try (java.util.zip.ZipFile f=new java.util.zip.ZipFile(fixed))
    {
      // Only the entry that was stored whole survives in the repaired archive.
      assertEquals(1,f.size());
      assertEquals("alpha data",new String(f.getInputStream(f.getEntry("a.txt")).readAllBytes()));
    }
  }

  @Test
  public void benchmark() throws Exception
  {
    h=AppHost.launch(root);
    h.main.doMenuCommand(R.id.maincmd_benchmark);
    // The benchmark is built directly rather than through run(), because it never finishes on its
    // own.
    BackgroundCommand b=Robolectric.buildActivity(BackgroundCommand.class,
      shadowOf(h.main).getNextStartedActivityForResult().intent).setup().get();
    assertEquals("Benchmark",b.getTitle().toString());
    Spinner sp=b.findViewById(R.id.bckcmd_threads);
    assertTrue(sp.getCount()>1);
    // The first speed reading shows that the first run has started.
    AppHost.await(() -> !text(b,R.id.bckcmd_curspeed).isEmpty());
    // The task is saved so the wait below can tell that a new task replaced it.
    BackgroundFragment.BackgroundAsyncTask first=b.retainedFragment.bckTask;
    // Choosing position 0 sets the thread count to 1 and starts a new run, which resets the result
    // text.
    sp.setSelection(0);
    AppHost.await(() -> b.retainedFragment.cmdData.threads==1);
    assertEquals("Please wait",text(b,R.id.bckcmd_resspeed));
    AppHost.await(() -> b.retainedFragment.bckTask!=first && b.retainedFragment.isRunning());
    AppHost.await(() -> !text(b,R.id.bckcmd_resspeed).equals("Please wait"));  // At 100 MB; the run goes on.
    String result=text(b,R.id.bckcmd_resspeed),processed=text(b,R.id.bckcmd_processed);
    // The processed amount keeps changing while the result shown stays the same.
    AppHost.await(() -> !text(b,R.id.bckcmd_processed).equals(processed));
    assertFalse(b.isFinishing());
    assertEquals(result,text(b,R.id.bckcmd_resspeed));
    // Close finishes the screen, and the task then ends.
    AppHost.click(b,R.string.btn_close);
    assertTrue(b.isFinishing());
    AppHost.await(b.retainedFragment::isDone);
  }

  // RarJni.LibCmdData.addMessage: errors counted in the list, other messages listed, no text dropped, waits in a box, events on the screen.
  @Test
  public void messageRouting() throws Exception
  {
    BackgroundCommand b=command();
    RarJni.LibCmdData d=b.retainedFragment.cmdData;
    // A remembered password applies to any archive, so its absence afterwards shows that the
    // checksum error cleared the cache.
    PasswordCache.getInstance().remember("pw".toCharArray(),1);
    d.addMessage(Messages.UIERROR_CHECKSUM.ordinal(),new String[]{"a.zip","f.txt",""},null);
    assertNull(PasswordCache.getInstance().getPassword("a.zip"));
    d.addMessage(Messages.UIERROR_SYSERRMSG.ordinal(),new String[]{"boom"},null);
    d.addMessage(Messages.UIERROR_FILERENAME.ordinal(),new String[]{"why","x","y"},null);
    // Numeric arguments go in the int array, here the dictionary size 64 and the memory 256.
    d.addMessage(Messages.UIERROR_DICTOUTMEM.ordinal(),null,new int[]{64,256});
    d.addMessage(Messages.UIMSG_FOUND.ordinal(),new String[]{"g.txt"},null);
    // Given empty arguments, RECYCLEFAILED and INCERRCOUNT add no list row.
    d.addMessage(Messages.UIERROR_RECYCLEFAILED.ordinal(),new String[3],null);
    d.addMessage(Messages.UIERROR_INCERRCOUNT.ordinal(),new String[3],null);
    d.addMessage(Messages.UIEVENT_NEWARCHIVE.ordinal(),new String[]{"n1.zip"},null);
    // Only the first NEWARCHIVE sets arcName; the second leaves it at n1.zip.
    d.addMessage(Messages.UIEVENT_NEWARCHIVE.ordinal(),new String[]{"n2.zip"},null);
    d.addMessage(Messages.UIEVENT_FILESFOUND.ordinal(),null,new int[]{7});
    // Five rows result from the eight calls before the events, and the error total below is 4.
    assertEquals(Arrays.asList("Checksum error in f.txt","\u2022 boom","Cannot rename x to y",
      "Dictionary size 64 MB needs 256 MB of memory","Found g.txt"),msgs(b));
    assertEquals("Total errors: 4",text(b,R.id.bckcmd_errcount));
    assertEquals("n1.zip",d.arcName);
    assertEquals("7 files found",text(b,R.id.bckcmd_subtitle));

    // A wait message blocks the calling thread until its box is answered, so it has to run on a
    // thread of its own.
    Thread t=new Thread(() -> d.addMessage(Messages.UIWAIT_DISKFULLNEXT.ordinal(),new String[3],null));
    t.start();
    AppHost.await(() -> shadowOf(b).peekNextStartedActivityForResult()!=null);
    Activity box=run(b);
    assertEquals("The disk is full. Insert the next disk.",text(box,R.id.messagebox_info));
    // The thread is still blocked while the box is open.
    assertTrue(t.isAlive());
    AppHost.click(box,R.string.lbl_ok);
    AppHost.result(b,box);
    t.join(10000);
    assertFalse(t.isAlive());
    // The answered wait adds no list row.
    assertEquals(5,msgs(b).size());
  }

  // BackgroundCommand: a run of like messages collapses from 33 rows on, archive name rows stay, at most 100 rows.
  @Test
  public void similarMessagesCollapse() throws Exception
  {
    BackgroundCommand b=command();
    // With more than one archive, the current archive's name is listed as a row of its own ahead
    // of its messages.
    b.retainedFragment.api.totalArcNumber=2;
    b.retainedFragment.api.curArcName="a.zip";
    // Expected: the name row, the first two checksum rows, one skip row, then the last nine, f31
    // to f39.
    List<String> exp=new ArrayList<>(Arrays.asList("a.zip","Checksum error in f0","Checksum error in f1",
      "... similar messages skipped"));
    for (int i=0;i<40;i++)
    {
      b.retainedFragment.cmdData.addMessage(Messages.UIERROR_CHECKSUM.ordinal(),new String[]{"","f"+i,""},null);
      if (i>=31)
        exp.add("Checksum error in f"+i);
    }
    assertEquals(exp,msgs(b));
    // All 40 messages still count as errors, even the skipped ones.
    assertEquals("Total errors: 40",text(b,R.id.bckcmd_errcount));

    ArrayList<String> list=new ArrayList<>();
    ArrayList<Integer> codes=new ArrayList<>();
    for (int i=0;i<150;i++)
      b.addMessage(5+i%2,list,codes,"m"+i,true);
    assertEquals(101,msgs(b).size());
    assertEquals("m99",msgs(b).get(99));
    assertEquals("Too many messages",msgs(b).get(100));
    // Every one of the 150 calls counts: 40 earlier errors plus 150 makes 190, although most of
    // these rows are not listed.
    assertEquals(190,b.retainedFragment.errCount);
  }
}
