/*
 * Drives the file browser through Robolectric on a temporary folder "sd" that holds a/b/c, docs
 * and three three-byte files, and asserts what the list, the status line and the toasts show. Each
 * test starts the main screen through AppHost, then taps rows, presses back, opens the drawer or
 * long-press menus. Screens started for a result are built, filled in, and their results fed back
 * with result(). The helpers drawer(), favorites(), check() and popup() all work on the main
 * screen in h, so a test must set h before calling them. The last test checks the static path and
 * folder-permission rules directly.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.cprextract.rarzip.R;

import host.AppHost;
import host.ExternalStorageProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest
{
  @Rule public TemporaryFolder tmp=new TemporaryFolder();
  File root;
  /**
   * Absolute path of root; expected status lines and paths are built from it.
   */
  String r;
  AppHost h;

  @Before
  public void setUp() throws IOException
  {
    root=tmp.newFolder("sd");
    r=root.getAbsolutePath();
    new File(root,"a/b/c").mkdirs();
    new File(root,"docs").mkdir();
    // Each file gets three bytes, and the names differ in extension case so that mask selection
    // can be checked.
    for (String n : new String[]{"n1.txt","n2.TXT","x.log"})
      try (FileOutputStream o=new FileOutputStream(new File(root,n)))
      {
        o.write("abc".getBytes());
      }
  }

  static void result(Activity parent, Activity b)
  {
    // The child screen must have finished itself before its result is passed on, so a screen that
    // never closed fails here.
    assertTrue(b.isFinishing());
    AppHost.result(parent,b);
  }

  <T extends Activity> T started(Class<T> c)
  {
    // Builds the screen the main activity started last, with the very intent it was started with,
    // so its extras reach it.
    return Robolectric.buildActivity(c,shadowOf(h.main).getNextStartedActivity()).setup().get();
  }

  ExpandableListView drawer()
  {
    h.main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    return h.main.findViewById(R.id.left_drawer);
  }

  void drawer(int group, int child)
  {
    ExpandableListView l=drawer();
    l.expandGroup(group);
    // The row is clicked by its flat position, which is only right once the group is expanded just
    // above; idle lets the navigation finish.
    l.performItemClick(null,l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group,child)),0);
    AppHost.idle();
  }

  List<String> favorites()
  {
    ExpandableListAdapter a=drawer().getExpandableListAdapter();
    List<String> n=new ArrayList<>();
    // Group 1 holds the favorites, while group 0 holds the add and organize commands.
    for (int i=0;i<a.getChildrenCount(1);i++)
      n.add(String.valueOf(a.getChild(1,i)));
    // The drawer is closed again so the next drawer() call starts from a closed drawer.
    h.main.navDrawer.close();
    return n;
  }

  @Test
  public void startListsFolderOnceAccessGranted()
  {
    h=AppHost.launch(root);
    assertEquals(r,h.status());
    // The first name is "Device storage" for the up row; "Android" is listed though setUp never
    // makes it.
    assertEquals(Arrays.asList("Device storage","a","Android","docs","n1.txt","n2.TXT","x.log"),h.names());
    assertEquals("Up one level",h.rows().get(0)[1]);
    // Row 4 is n1.txt, whose three bytes show as "3 B".
    assertEquals("3 B",h.rows().get(4)[1]);
  }

  @Test
  public void browseUpBackUpMultipleAndDrawer()
  {
    h=AppHost.launch(root);
    h.tap("a");
    h.tap("b");
    assertEquals(r+"/a/b",h.status());
    assertEquals(Arrays.asList("c"),h.names().subList(1,2));
    // ".." goes to the parent, but back then walks the visited folders in reverse: /a/b, then /a,
    // then the root.
    h.tap("..");
    assertEquals(r+"/a",h.status());
    h.main.onBackPressed();
    assertEquals(r+"/a/b",h.status());
    h.main.onBackPressed();
    assertEquals(r+"/a",h.status());
    h.main.onBackPressed();
    assertEquals(r,h.status());

    h.tap("a");
    h.tap("b");
    h.tap("c");
    ((Toolbar)h.main.findViewById(R.id.drawer_toolbar)).getMenu().performIdentifierAction(R.id.navpanel_up_multiple,0);
    UpMultiple u=AppHost.screen(h.main,UpMultiple.class);
    View v=u.getWindow().getDecorView();
    // The "/" button is disabled, and picking "a" jumps straight from a/b/c to r/a.
    assertFalse(AppHost.find(v,Button.class,"/").isEnabled());
    AppHost.find(v,Button.class,"a").performClick();
    result(h.main,u);
    assertEquals(r+"/a",h.status());

    // Favorite 0 is the storage root, so it leads back to r.
    drawer(1,0);
    assertEquals(r,h.status());
  }

  CheckBox check(String name)
  {
    ListView lv=h.list();
    // The row view is built fresh from the adapter on each call, so its checkbox shows the current
    // selection.
    return lv.getAdapter().getView(AppHost.pos(lv,name),null,lv).findViewById(R.id.filelist_checkbox);
  }

  static void popup(View v, int id)
  {
    v.performLongClick();
    AppHost.pick(id);
  }

  @Test
  public void selectTapAllInvertMask()
  {
    h=AppHost.launch(root);
    CheckBox n1=check("n1.txt");
    n1.performClick();
    // The status switches from the path to "selected / total"; the 6 counts a, Android, docs and
    // the three files, not the up row.
    assertEquals("1 / 6",h.status());
    popup(n1,R.id.menu_select_invert);
    // Inverting one selected row of six gives 5 / 6, and unselecting all brings back the path.
    assertEquals("5 / 6",h.status());
    popup(n1,R.id.menu_select_select_all);
    assertEquals("6 / 6",h.status());
    popup(n1,R.id.menu_select_unselect_all);
    assertEquals(r,h.status());
    popup(n1,R.id.menu_select_select_by_mask);
    SelectionMenu m=AppHost.screen(h.main,SelectionMenu.class);
    EditText mask=m.findViewById(R.id.getstring_string);
    assertEquals("*",mask.getText().toString());
    mask.setText("*.txt");
    m.findViewById(R.id.btnok).performClick();
    result(h.main,m);
    // The mask ignores case: n1.txt and n2.TXT match "*.txt" while x.log does not, which gives 2 /
    // 6.
    assertEquals("2 / 6",h.status());
    assertTrue(check("n2.TXT").isChecked());
    popup(n1,R.id.menu_select_unselect_by_mask);   // Braces are plain characters: "n{1}*" names no file here.
    m=AppHost.screen(h.main,SelectionMenu.class);
    ((EditText)m.findViewById(R.id.getstring_string)).setText("n{1}*");
    m.findViewById(R.id.btnok).performClick();
    result(h.main,m);
    assertEquals("2 / 6",h.status());
  }

  void addFavorite(String name)
  {
    drawer(0,0);
    FavoritesAdd fa=started(FavoritesAdd.class);
    if (name!=null)
      ((EditText)fa.findViewById(R.id.favadd_name)).setText(name);
    fa.findViewById(R.id.btnok).performClick();
  }

  @Test
  public void favoritesAddAndOrganize()
  {
    h=AppHost.launch(root);
    h.tap("a");
    addFavorite("Alpha");
    h.tap("..");
    h.tap("docs");
    addFavorite(null);
    assertEquals(Arrays.asList("Device storage","Alpha","docs"),favorites());

    drawer(0,1);
    FavoritesOrganize fo=started(FavoritesOrganize.class);
    ListView fl=fo.findViewById(R.id.favorg_list);
    // Row 0 here is Alpha, because the storage entry is not listed; after the deletion row 0 is
    // docs, as the location checked below shows.
    fl.performItemClick(null,0,0);
    AppHost.click(fo,R.string.maincmd_delete);   // Edited after an unsaved deletion: the right one changes, the deletion stays.
    fl.performItemClick(null,0,0);
    AppHost.click(fo,R.string.lbl_edit);
    FavoritesAdd fa=AppHost.screen(fo,FavoritesAdd.class);
    assertEquals(r+"/docs",((TextView)fa.findViewById(R.id.favadd_location)).getText().toString());
    ((EditText)fa.findViewById(R.id.favadd_name)).setText("D2");
    fa.findViewById(R.id.btnok).performClick();
    result(fo,fa);
    // Only OK saves the list, so both the deletion and the rename reach the drawer together.
    AppHost.click(fo,R.string.lbl_ok);
    assertEquals(Arrays.asList("Device storage","D2"),favorites());
    drawer(1,1);
    assertEquals(r+"/docs",h.status());
  }

  @Test
  public void storageAccessAskedUntilGranted()
  {
    // Only storage is prepared, without the folder access AppHost.launch gives, so the main screen
    // must ask for it.
    AppHost.storage(root);
    MainActivity m=Robolectric.buildActivity(MainActivity.class).setup().get();
    AppHost.idle();
    String info=m.getString(R.string.file_access_card_info);
    assertEquals(info,ShadowToast.getTextOfLatestToast());
    ShadowActivity.IntentForResult f=shadowOf(m).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE,f.intent.getAction());
    assertEquals(33,f.requestCode);
    ShadowToast.reset();
    // Cancelling the folder picker shows the same hint again and closes the main screen.
    shadowOf(m).receiveResult(f.intent,Activity.RESULT_CANCELED,null);
    assertEquals(info,ShadowToast.getTextOfLatestToast());
    assertTrue(m.isFinishing());

    // Once opened through AppHost, access is kept: a main screen built afterwards lists the folder
    // and starts no picker.
    h=AppHost.open(new Intent(m,MainActivity.class));
    assertEquals(r,h.status());
    h.main=Robolectric.buildActivity(MainActivity.class).setup().get();
    AppHost.idle();
    assertNull(shadowOf(h.main).getNextStartedActivityForResult());
    assertEquals(Arrays.asList("a","Android","docs"),h.names().subList(1,4));

    // At the root ".." only shows a toast and keeps the status.
    h.tap("..");
    assertEquals(m.getString(R.string.already_root),ShadowToast.getTextOfLatestToast());
    assertEquals(r,h.status());
  }

  @Test
  public void pathRules()
  {
    // An empty path gets no slash, and a path already ending in one gets no second slash.
    assertEquals("",PathF.addEndSlash(""));
    assertEquals("/a/",PathF.addEndSlash("/a/"));
    // Only the last name is searched, so the dot in folder a.b is never taken; a null extension
    // removes it.
    assertEquals("/a.b/c",PathF.setExt("/a.b/c.txt",null));
    assertEquals("/a.b/c.zip",PathF.setExt("/a.b/c","zip"));
    assertEquals("",PathF.getExt("/a.b/c"));
    assertEquals("gz",PathF.getExt("x.tar.gz"));
    // An empty parent covers any relative path; "/a" is no parent of "/ab", because the match must
    // end at a separator.
    assertTrue(PathF.isParent("","docs/a.txt"));
    assertTrue(PathF.isParent("/a","/a/b"));
    assertFalse(PathF.isParent("/a","/ab"));
    assertEquals("b.txt",PathF.pointToName("/a/b.txt"));
    assertEquals("b",PathF.pointToName("b"));
    assertEquals("/a",PathF.removeNameFromPath("/a/b.txt"));
    // With no folder part, or only the root slash, the folder part comes back empty.
    assertEquals("",PathF.removeNameFromPath("/b.txt"));
    assertEquals("",PathF.removeNameFromPath("b.txt"));
    // Archive detection ignores case and needs a real extension, so a bare "zip" is no archive
    // name.
    assertTrue(PathF.isArcName("/d/X.ZIP"));
    assertTrue(PathF.isArcName("a.rar"));
    assertFalse(PathF.isArcName("zip"));
    assertFalse(PathF.isArcName("a.txt"));

    AppHost.storage(root);  // Access granted to inbox only covers inbox, not inbox2.
    new File(root,"inbox").mkdir();
    new File(root,"inbox2").mkdir();
    // Permission is saved for tree primary:inbox; loadCardUri finds it for a file inside inbox but
    // not for inbox2, whose name only starts with inbox.
    ExFile.saveUriPermission(DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY,"primary:inbox"),
      Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    assertNotNull(ExFile.loadCardUri(r+"/inbox/x.txt"));
    assertNull(ExFile.loadCardUri(r+"/inbox2"));

    h=AppHost.launch(root);
    FileListViewer lv=h.main.listViewer;
    // changeDir turns ".." from "/a" into "/", joins a name with a slash, and from an empty folder
    // gives the bare name.
    assertEquals("/",lv.changeDir("/a",".."));
    assertEquals("/a/b",lv.changeDir("/a","b"));
    assertEquals("docs",lv.changeDir("","docs"));
  }
}
