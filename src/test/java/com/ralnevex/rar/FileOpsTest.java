/*
 * Drives the file commands (delete, rename, copy, cut, paste, new folder and file info) through
 * Robolectric against a temporary folder. The folder holds two text files, a subfolder, a
 * three-entry ZIP and a one-entry TAR, and each test checks both the disk and the refreshed
 * listing. Tests tick, tap and long-press names through AppHost and fire menu items. The helpers
 * settle, back and ok then run whatever screens were started and hand each result to its parent,
 * so a dialog is only seen once its starter's queue has been drained. Clipboard is a shared
 * singleton and is reset before every launch.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import host.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileOpsTest
{
  @Rule
  public TemporaryFolder tmp=new TemporaryFolder();
  /**
   * The temporary folder: the app starts there, and every expected path in the assertions is built
   * from it.
   */
  File root;
  /**
   * The launched host; h.top is the screen the test treats as foremost, and is set by hand after a
   * recreate.
   */
  AppHost h;

  @Before
  public void setUp() throws IOException
  {
    root=tmp.getRoot();
    put("a.txt","alpha");
    put("b.txt","bravo");
    // put creates missing parents, so this also makes the folder sub.
    put("sub/c.txt","charlie");
    // Each entry's content is its own name, so e1.txt holds the six bytes "e1.txt", which
    // pasteArchive reads back after extracting.
    try (ZipOutputStream z=new ZipOutputStream(new FileOutputStream(new File(root,"x.zip"))))
    {
      for (String n : new String[]{"e1.txt","e3.txt","d/e2.txt"})
      {
        z.putNextEntry(new ZipEntry(n));
        z.write(n.getBytes());
      }
    }
    try (TarArchiveOutputStream t=new TarArchiveOutputStream(new FileOutputStream(new File(root,"y.tar"))))
    {
      TarArchiveEntry e=new TarArchiveEntry("t.txt");
      // The size must be set before putArchiveEntry and must match the one byte written, or
      // closeArchiveEntry fails.
      e.setSize(1);
      t.putArchiveEntry(e);
      t.write('t');
      t.closeArchiveEntry();
    }
    // The clipboard singleton outlives a test, so a copy or cut left by an earlier test would
    // otherwise show in the menu and be pasted here.
    Clipboard.getInstance().names=null;
    Clipboard.getInstance().showToolbar=false;
    // Launched only after the files exist, so the first listing already contains them.
    h=AppHost.launch(root);
  }

  @Test
  public void deleteFiles() throws IOException
  {
    h.check("a.txt");
    h.check("sub");
    menu(R.id.maincmd_delete);
    MessageBox box=(MessageBox)h.top;
    // With two items ticked the prompt gives a count; with one it names the item (see
    // deleteInArchive).
    assertEquals("Delete 2 selected items?",text(box,R.id.messagebox_info));
    box.btnyes_clicked(null);
    // Yes only answers the box; main deletes and refreshes when the box's result reaches it.
    back(h.main,box);
    assertFalse(new File(root,"a.txt").exists());
    assertFalse(new File(root,"sub").exists());
    // The untouched sibling proves that only the ticked items went.
    assertEquals("bravo",read("b.txt"));
    assertFalse(h.names().contains("a.txt"));
    assertTrue(h.names().contains("b.txt"));
  }

  @Test
  public void deleteInArchive() throws IOException
  {
    tap("x.zip");
    h.check("e1.txt");
    menu(R.id.maincmd_delete);
    MessageBox box=(MessageBox)h.top;
    assertEquals("Delete e1.txt?",text(box,R.id.messagebox_info));
    box.btnyes_clicked(null);
    back(h.main,box);
    // The ZIP is rewritten in place; the sorted names show only e1.txt gone.
    assertEquals(List.of("d/e2.txt","e3.txt"),zipNames());
    assertFalse(h.names().contains("e1.txt"));
    assertTrue(h.names().contains("e3.txt"));
  }

  // Nothing ticked only tells so; everything ticked at the storage root gets the warning, and No keeps all.
  @Test
  public void deleteAsks()
  {
    menu(R.id.maincmd_delete);
    assertEquals("No files selected",ShadowToast.getTextOfLatestToast());
    // The toast path starts no screen, so main stays on top.
    assertEquals(h.main,h.top);
    h.check("..");
    menu(R.id.maincmd_delete);
    MessageBox box=(MessageBox)h.top;
    assertEquals(StrF.st(R.string.ask_del_int_card),text(box,R.id.messagebox_info));
    box.btnno_clicked(null);
    back(h.main,box);
    for (String n : new String[]{"a.txt","b.txt","sub/c.txt","x.zip","y.tar"})
      assertTrue(new File(root,n).exists());
  }

  // Inside other archive types, delete is refused and rename is not offered.
  @Test
  public void rarZipOnly()
  {
    tap("y.tar");
    h.check("t.txt");
    menu(R.id.maincmd_delete);
    MessageBox box=(MessageBox)h.top;
    assertEquals("This command works only for RAR and ZIP archives",text(box,R.id.messagebox_info));
    box.btnok_clicked(null);
    back(h.main,box);
    // Copy is chosen only so the context popup gets built; that popup's menu is then checked for
    // rename.
    longPress("t.txt",R.id.menu_mainctx_copy);
    assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_mainctx_rename).isVisible());
    assertEquals(h.main,h.top);
  }

  @Test
  public void renameFile() throws IOException
  {
    longPress("a.txt",R.id.menu_mainctx_rename);
    CmdRename r=(CmdRename)h.top;
    assertEquals("a.txt",text(r,R.id.getstring_string));
    EditText e=r.findViewById(R.id.getstring_string);
    e.setText("");
    e.onEditorAction(EditorInfo.IME_ACTION_DONE);   // Like OK, the Done key does nothing on an empty name.
    // Runs anything the rename screen started; nothing is expected, because the empty name was
    // ignored.
    h.runStarted(r);
    assertTrue(h.top==r && !r.isFinishing());
    assertTrue(new File(root,"a.txt").exists());
    ok(r,"z.txt");
    back(h.main,r);
    assertFalse(new File(root,"a.txt").exists());
    assertEquals("alpha",read("z.txt"));
    assertTrue(h.names().contains("z.txt"));
  }

  @Test
  public void renameInArchive() throws IOException
  {
    tap("x.zip");
    longPress("e1.txt",R.id.menu_mainctx_rename);
    CmdRename r=(CmdRename)h.top;
    ok(r,"f1.txt");
    back(h.main,r);
    // Only the entry's name changes, so f1.txt sorts in after e3.txt.
    assertEquals(List.of("d/e2.txt","e3.txt","f1.txt"),zipNames());
    assertTrue(h.names().contains("f1.txt"));
    assertFalse(h.names().contains("e1.txt"));
  }

  // On disk a taken name asks to replace (No keeps both, Yes replaces); in an archive a bad or taken name is refused.
  @Test
  public void renameConflicts() throws IOException
  {
    longPress("a.txt",R.id.menu_mainctx_rename);
    CmdRename r=(CmdRename)h.top;
    ok(r,"b.txt");
    // The replace prompt is started by the rename screen, not by main, so it is run from r and its
    // result goes back to r.
    h.runStarted(r);
    MessageBox box=(MessageBox)h.top;
    assertEquals(StrF.st(R.string.ask_replace_title),box.getTitle().toString());
    assertEquals(new File(root,"b.txt")+" already exists. Replace it?",text(box,R.id.messagebox_info));
    box.btnno_clicked(null);
    back(r,box);
    // No keeps the rename screen open for another name, and b.txt keeps its old content.
    assertFalse(r.isFinishing());
    assertEquals("bravo",read("b.txt"));
    ok(r,"b.txt");
    h.runStarted(r);
    box=(MessageBox)h.top;
    box.btnyes_clicked(null);
    back(r,box);
    // After Yes the rename screen finishes, and its result makes main refresh.
    back(h.main,r);
    assertFalse(new File(root,"a.txt").exists());
    assertEquals("alpha",read("b.txt"));
    longPress("sub",R.id.menu_mainctx_rename);   // A folder cannot move into itself: the failed move is told.
    r=(CmdRename)h.top;
    ok(r,"sub/in");
    h.runStarted(r);
    box=(MessageBox)h.top;
    // The message is formatted with the full source and target paths.
    assertEquals(String.format(StrF.st(R.string.error_file_rename),root+"/sub",root+"/sub/in"),text(box,R.id.messagebox_info));
    box.btnok_clicked(null);
    back(r,box);
    assertFalse(r.isFinishing());
    r.btncancel_clicked(null);
    back(h.main,r);
    assertEquals("charlie",read("sub/c.txt"));

    tap("x.zip");
    longPress("e1.txt",R.id.menu_mainctx_rename);
    r=(CmdRename)h.top;
    // A name with '?' is refused by a toast, with no dialog, and the screen stays open.
    ok(r,"e?.txt");
    assertEquals("Invalid name e?.txt",ShadowToast.getTextOfLatestToast());
    assertFalse(r.isFinishing());
    ok(r,"e3.txt");
    assertEquals("e3.txt already exists",ShadowToast.getTextOfLatestToast());
    assertFalse(r.isFinishing());
    // Both refusals leave the archive as it was.
    assertEquals(List.of("d/e2.txt","e1.txt","e3.txt"),zipNames());
  }

  @Test
  public void copyCutPaste() throws IOException
  {
    longPress("a.txt",R.id.menu_mainctx_copy);
    tap("sub");
    // A pending copy shows its names in the options menu; after a copy is pasted they are gone, as
    // the check after the paste shows.
    assertTrue(h.menu().toString().contains("a.txt"));
    menu(R.id.maincmd_paste);
    assertEquals("alpha",read("sub/a.txt"));
    assertEquals("alpha",read("a.txt"));
    // The listing is that of sub, so this is the pasted copy.
    assertTrue(h.names().contains("a.txt"));
    assertFalse(h.menu().toString().contains("a.txt"));

    // Back up to the root before the cut, so b.txt is listed.
    h.main.onBackPressed();
    AppHost.idle();
    longPress("b.txt",R.id.menu_mainctx_cut);
    tap("sub");
    menu(R.id.maincmd_paste);
    assertEquals("bravo",read("sub/b.txt"));
    assertFalse(new File(root,"b.txt").exists());
  }

  @Test
  public void pasteArchive() throws IOException
  {
    tap("x.zip");
    longPress("e1.txt",R.id.menu_mainctx_copy);
    tap("..");
    tap("sub");
    menu(R.id.maincmd_paste);
    assertEquals("e1.txt",read("sub/e1.txt"));

    // The listing is still sub, where the earlier paste left it.
    longPress("c.txt",R.id.menu_mainctx_copy);
    tap("..");
    tap("x.zip");
    menu(R.id.maincmd_paste);
    assertTrue(zipNames().contains("c.txt"));
    assertTrue(h.names().contains("c.txt"));
  }

  // Same folder: a numbered copy; a folder into itself: refused with a message; archive to archive: refused.
  @Test
  public void pasteRules() throws Exception
  {
    longPress("a.txt",R.id.menu_mainctx_copy);
    menu(R.id.maincmd_paste);
    // Pasting into the source's own folder gives a numbered name.
    assertEquals("alpha",read("a1.txt"));

    longPress("sub",R.id.menu_mainctx_copy);
    tap("sub");
    // Fired without settle, so the background command main starts is left for command() to wait on
    // and read.
    h.main.onOptionsItemSelected(new RoboMenuItem(R.id.maincmd_paste));
    BackgroundCommand b=command();
    // The refusal is the first line in the command's message list.
    assertEquals("Cannot copy folder sub into itself",b.listAdapter.getItem(0));
    assertFalse(new File(root,"sub/sub").exists());

    h.main.onBackPressed();
    // Back goes from sub up to the root; settle drains what that started.
    settle();
    tap("x.zip");
    longPress("e1.txt",R.id.menu_mainctx_copy);
    menu(R.id.maincmd_paste);
    assertEquals("Cannot paste from one archive to another",ShadowToast.getTextOfLatestToast());
    // The refused paste leaves the archive at three entries.
    assertEquals(3,zipNames().size());
  }

  @Test
  public void newFolder()
  {
    longPress("a.txt",R.id.menu_mainctx_new_folder);
    NewFolder f=(NewFolder)h.top;
    assertEquals("New folder",text(f,R.id.getstring_string));
    // OK pressed without typing keeps the proposed name.
    f.findViewById(R.id.btnok).performClick();
    back(h.main,f);
    assertTrue(new File(root,"New folder").isDirectory());
    assertTrue(h.names().contains("New folder"));
    longPress("a.txt",R.id.menu_mainctx_new_folder);
    // Once "New folder" exists, the next proposal is numbered.
    assertEquals("New folder1",text(h.top,R.id.getstring_string));
  }

  // An existing name and one that cannot be made are told in an error box.
  @Test
  public void newFolderErrors()
  {
    // Each case is a typed name and its expected error; the second fails because its missing
    // parents are not made, as the final check confirms.
    String[][] cases={{"sub","Folder "+root+"/sub already exists"},{"no/such/dir","Cannot create folder "+root+"/no/such/dir"}};
    for (String[] c : cases)
    {
      longPress("a.txt",R.id.menu_mainctx_new_folder);
      NewFolder f=(NewFolder)h.top;
      ok(f,c[0]);
      // The error box is started by main once the NewFolder result arrives, so the result is
      // handed back first.
      back(h.main,f);
      MessageBox box=(MessageBox)h.top;
      assertEquals("Error",box.getTitle().toString());
      assertEquals(c[1],text(box,R.id.messagebox_info));
      box.btnok_clicked(null);
      back(h.main,box);
    }
    assertFalse(new File(root,"no").exists());
  }

  @Test
  public void fileInfo() throws Exception
  {
    h.check("a.txt");
    h.check("sub");
    menu(R.id.maincmd_info);
    InfoFiles info=(InfoFiles)h.top;
    Button crc=info.findViewById(R.id.info_crc32);
    // The CRC button is enabled only when counting is done; await blocks until then.
    AppHost.await(crc::isEnabled);
    info=(InfoFiles)ScreensTest.ctl(info).recreate().get();   // A turned screen shows the finished count.
    // The recreate gives a new instance, so top and the button are fetched again.
    h.top=info;
    crc=info.findViewById(R.id.info_crc32);
    // Save stays disabled until checksums have been computed.
    assertTrue(crc.isEnabled() && !info.findViewById(R.id.info_save).isEnabled());
    assertEquals("2",text(info,R.id.info_file_count));
    assertEquals("1",text(info,R.id.info_folder_count));
    // The 12 bytes are "alpha" (5) in a.txt plus "charlie" (7) in sub/c.txt; the file count also
    // includes c.txt.
    assertEquals("12",text(info,R.id.info_total_size));

    info.btn_copy_names_clicked(null);
    ClipboardManager cm=(ClipboardManager)RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    // Copied names are full paths, one per line, with sub before a.txt.
    assertEquals(root+"/sub\n"+root+"/a.txt",cm.getPrimaryClip().getItemAt(0).getText().toString());

    crc.performClick();
    Button save=info.findViewById(R.id.info_save);
    AppHost.await(save::isEnabled);
    // One line per file: the hex CRC32, two spaces, and the path relative to the listed folder,
    // each line ending in a newline.
    String sums="6edb45a6  sub/c.txt\nd0e0396a  a.txt\n";
    info.findViewById(R.id.info_copy).performClick();
    assertEquals(sums,cm.getPrimaryClip().getItemAt(0).getText().toString());
    save.performClick();
    AppHost.idle();
    // Save starts a Browse screen from the info screen, which is run here.
    h.runStarted(info);
    Browse br=(Browse)h.top;
    assertEquals("checksum_crc32.txt",text(br,R.id.browse_savename));
    br.btnok_clicked(null);
    back(info,br);
    info.btnclose_clicked(null);
    back(h.main,info);
    // The saved file holds the same text as the clipboard.
    assertEquals(sums,read("checksum_crc32.txt"));
    assertTrue(h.names().contains("checksum_crc32.txt"));
  }

  void put(String name,String text) throws IOException
  {
    File f=new File(root,name);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(),text.getBytes());
  }

  /**
   * Decodes with the platform default charset; every fixture is ASCII.
   */
  String read(String name) throws IOException
  {
    return new String(Files.readAllBytes(new File(root,name).toPath()));
  }

  static String text(Activity a,int id)
  {
    return ((TextView)a.findViewById(id)).getText().toString();
  }

  /**
   * Sorted, so assertions don't depend on the order entries were written.
   */
  List<String> zipNames() throws IOException
  {
    List<String> l=new ArrayList<>();
    try (ZipFile z=new ZipFile(new File(root,"x.zip")))
    {
      for (ZipEntry e : Collections.list(z.entries()))
        l.add(e.getName());
    }
    Collections.sort(l);
    return l;
  }

  void tap(String name)
  {
    h.tap(name);
    settle();
  }

  void longPress(String name,int item)
  {
    h.longPress(name,item);
    settle();
  }

  void menu(int id)
  {
    h.main.onOptionsItemSelected(new RoboMenuItem(id));
    settle();
  }

  /**
   * Idles the looper, then keeps running screens main started until runStarted reports none left.
   */
  void settle()
  {
    AppHost.idle();
    while (h.runStarted(h.main))
      ;
  }

  /**
   * Types a name into the shared input field, presses OK and idles; it runs nothing the screen
   * starts.
   */
  static void ok(Activity a,String name)
  {
    EditText e=a.findViewById(R.id.getstring_string);
    e.setText(name);
    a.findViewById(R.id.btnok).performClick();
    AppHost.idle();
  }

  // Screens s started run, then s's result goes to parent, which runs the screens it starts in turn.
  void back(Activity parent,Activity s)
  {
    while (h.runStarted(s))
      ;
    AppHost.result(parent,s);
    h.top=parent;
    while (h.runStarted(parent))
      ;
  }

  // The background command main started, run until its task is done; it stays open with its messages.
  BackgroundCommand command() throws InterruptedException
  {
    BackgroundCommand b=AppHost.screen(h.main,BackgroundCommand.class);
    AppHost.await(b.retainedFragment::isDone);
    AppHost.idle();
    return b;
  }
}
