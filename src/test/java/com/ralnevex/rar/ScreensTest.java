/*
 * Exercises the secondary screens under Robolectric: settings pages, help pages opened from the
 * extract dialogs, the about screen, the background extraction command with its notification and
 * cancel buttons, the junk-cleaner and rate prompts, the back-key close paths and push-token
 * registration. Each test builds a folder "sd" holding a/b/c and rar/a, may add a one-file ZIP,
 * and launches the app there through AppHost. Screens are reached by firing commands, fetched with
 * AppHost.screen, and their results are passed back with AppHost.result. Work done off the main
 * thread is waited for with AppHost.await.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import app.fenvavia.Firelytic;

import com.appplatform.junkcleaner.JunkCleanActivity;
import com.cprextract.rarzip.R;
import com.ralnevex.utils.AppPreference;

import host.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// Settings, help, about, background command, closing and rating, push token.
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
  @Rule public TemporaryFolder tmp=new TemporaryFolder();
  File root;
  /**
   * The absolute path of root as text, used to build expected labels, preference values and
   * statuses.
   */
  String r;
  AppHost h;

  @Before
  public void setUp() throws IOException
  {
    root=tmp.newFolder("sd");
    r=root.getAbsolutePath();
    new File(root,"a/b/c").mkdirs();
    // rar is the folder the path setting starts on, and a is the one picked there; a file put
    // under rar/a collides with the ZIP's entry in the background test.
    new File(root,"rar/a").mkdirs();
  }

  // A one-file ZIP.
  void zip(String name) throws IOException
  {
    try (ZipOutputStream z=new ZipOutputStream(new FileOutputStream(new File(root,name))))
    {
      z.putNextEntry(new ZipEntry("f.txt"));
      z.write("hello world, hello zip".getBytes());
    }
  }

  static void idle()
  {
    AppHost.idle();
  }

  static ActivityController<? extends Activity> ctl(Activity a)
  {
    // Reads the shadow's private controller field by reflection, so a test can pause, resume or
    // recreate an activity AppHost built.
    return ReflectionHelpers.getField(shadowOf(a),"controller");
  }

  static TextView text(Activity a, String s)
  {
    // Finds the TextView whose text is exactly s anywhere in the window.
    return AppHost.find(a.getWindow().getDecorView(),TextView.class,s);
  }

  // A settings row: its title's row, tapped.
  static View pref(Activity a, int title)
  {
    // The clickable row is the title's grandparent in the preference layout; a change there breaks
    // every settings test.
    View row=(View)text(a,a.getString(title)).getParent().getParent();
    row.performClick();
    idle();
    return row;
  }

  @Test
  public void settingsScreensThemeExtractionFolderAndHistory()
  {
    h=AppHost.launch(root);
    MainActivity main=h.main;
    // Seeds one history entry (capped at 8) that is checked again after settings close.
    SystemF.prefStringsAppend("ArcHistory",r+"/old.zip",8);
    main.doMenuCommand(R.id.maincmd_settings);
    SettingsActivity s=AppHost.screen(main,SettingsActivity.class);

    pref(s,R.string.prefs_interface_title);
    pref(s,R.string.prefs_theme_title);
    // Picks the second theme; after main is recreated its theme reports isLightTheme.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    s.onBackPressed();
    idle();

    pref(s,R.string.prefs_filelist_title);
    // Tapping the archive-history row toggles it, and it ends unchecked; the seeded entry is gone
    // once main gets the settings result.
    assertFalse(((CheckBox)((ViewGroup)pref(s,R.string.prefs_archistory_title)).getChildAt(1)).isChecked());
    s.onBackPressed();
    idle();

    pref(s,R.string.prefs_other_title);
    assertNotNull(text(s,s.getString(R.string.prefs_sound_title)));
    s.onBackPressed();
    idle();

    pref(s,R.string.prefs_paths_title);
    pref(s,R.string.prefs_def_extr_folder_title);
    Activity b=AppHost.screen(s,Browse.class);
    // The folder browser opens on the current default extraction folder.
    assertEquals(r+"/rar",((TextView)b.findViewById(R.id.browse_selectedname)).getText().toString());
    AppHost.tap(b.findViewById(R.id.browse_list),"a");
    AppHost.click(b,R.string.lbl_ok);
    // The browser's result is handed to settings by hand; the new path shows in the screen and is
    // stored in the shared preferences.
    AppHost.result(s,b);
    assertNotNull(text(s,r+"/rar/a"));
    assertEquals(r+"/rar/a",SystemF.getSharedPref().getString("prefs_def_extr_folder",null));

    s.finish();
    // Even a cancelled result makes main apply the changes: it clears the history and recreates
    // itself with the new theme.
    shadowOf(main).receiveResult(s.getIntent(),Activity.RESULT_CANCELED,null);
    idle();
    assertTrue(SystemF.prefStringsRead(SystemF.getSharedPref(),"ArcHistory").isEmpty());
    // The controller now holds a new activity, and the old one is destroyed.
    Activity m=ctl(main).get();
    assertNotSame(main,m);
    assertTrue(main.isDestroyed());
    TypedArray ta=m.getTheme().obtainStyledAttributes(new int[]{android.R.attr.isLightTheme});
    assertTrue(ta.getBoolean(0,false));
    ta.recycle();
  }

  // The Help screen opened by the last startActivity of a, on its asset page.
  Help help(Activity a, String topic) throws IOException
  {
    // This consumes the started intent, so each call sees the next started activity.
    Intent i=shadowOf(a).getNextStartedActivity();
    assertEquals(topic,i.getStringExtra("helptopic"));
    Help hp=Robolectric.buildActivity(Help.class,i).setup().get();
    assertEquals("file:///android_asset/help/en/"+topic,url(hp));
    // open throws if the asset is missing, so this proves the page ships with the app.
    hp.getAssets().open("help/en/"+topic).close();
    return hp;
  }

  static String url(Help hp)
  {
    return shadowOf((WebView)hp.findViewById(R.id.help_webview)).getLastLoadedUrl();
  }

  @Test
  public void helpFromExtractMenuAndProposedPathsList() throws IOException
  {
    zip("a.zip");
    h=AppHost.launch(root);
    h.main.doMenuCommand(R.id.maincmd_extract);
    Activity opt=AppHost.screen(h.main,GetExtrOptActivity.class);
    AppHost.click(opt,R.string.lbl_help);
    Help hp=help(opt,"extract_options.html");

    // A link to another language's page opens the page of the language there is; Back returns (the shadow keeps
    // no history itself: the pages shown are recorded), then closes.
    WebView wv=hp.findViewById(R.id.help_webview);
    shadowOf(wv).pushEntryToHistory(url(hp));
    shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,"file:///android_asset/help/fr/repair.html");
    // A link to another language is redirected to the English page of the same name.
    assertEquals("file:///android_asset/help/en/repair.html",url(hp));
    shadowOf(wv).pushEntryToHistory(url(hp));
    hp.onBackPressed();
    assertFalse(hp.isFinishing());
    hp.onBackPressed();
    assertTrue(hp.isFinishing());

    AppHost.click(opt,R.string.proposed_paths);
    Activity list=AppHost.screen(opt,PopupList.class);
    AppHost.click(list,R.string.lbl_help);
    help(list,"extract_proposed_paths.html");
  }

  @Test
  public void aboutVersionFeedbackRateAndUpdateCheck()
  {
    h=AppHost.launch(root);
    h.main.doMenuCommand(R.id.maincmd_settings);
    SettingsActivity s=AppHost.screen(h.main,SettingsActivity.class);
    s.onOptionsItemSelected(new RoboMenuItem(R.id.cmd_about));
    // The about screen is built by hand from the intent settings started.
    AboutRAR a=Robolectric.buildActivity(AboutRAR.class,shadowOf(s).getNextStartedActivity()).setup().get();
    idle();
    assertFalse(a.isFinishing());
    assertEquals("1.0",a.versionView.getText().toString());
    // No release server: the check fails and says so; no update button.
    assertEquals("(Error) Please try again!",ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE,a.updateButton.getVisibility());
    assertEquals(View.GONE,a.helpView.getVisibility());

    // Feedback opens a mail intent addressed to the feedback string.
    a.feedbackView.performClick();
    Intent mail=shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO,mail.getAction());
    assertEquals("mailto:"+a.getString(R.string.email_feedback),mail.getDataString());
    a.rateView.performClick();
    Intent market=shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW,market.getAction());
    assertEquals("market://details?id="+a.getPackageName(),market.getDataString());
  }

  @Test
  public void backgroundNotificationButtonAndCancelTwice() throws Exception
  {
    zip("a.zip");
    Files.write(new File(root,"rar/a/f.txt").toPath(),new byte[1]);
    h=AppHost.launch(root);
    h.main.doMenuCommand(R.id.maincmd_extract);
    Activity o=AppHost.screen(h.main,GetExtrOptActivity.class);
    AppHost.click(o,R.string.lbl_ok);
    AppHost.result(h.main,o);
    BackgroundCommand b=AppHost.screen(h.main,BackgroundCommand.class);
    ActivityController<? extends Activity> c=ctl(b);
    // The command waits on its replace prompt, so it runs as long as the test needs.
    AppHost.await(() -> shadowOf(b).peekNextStartedActivityForResult()!=null);
    assertTrue(b.retainedFragment.isRunning());
    ShadowNotificationManager nm=shadowOf((NotificationManager)b.getSystemService(Context.NOTIFICATION_SERVICE));
    // Pausing posts a progress notification with the title and the current file; resuming removes
    // it.
    c.pause();
    Notification n=nm.getNotification(0);
    assertEquals(b.getTitle().toString(),n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("f.txt",n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    c.resume();
    assertEquals(0,nm.size());

    b.findViewById(R.id.btnbackground).performClick();
    // The background button only moves the task back; the command keeps running.
    assertTrue(shadowOf(b).isTaskMovedToBack());

    // The first Cancel asks the command to stop; the second closes the window at once.
    View cancel=b.findViewById(R.id.btncancel);
    cancel.performClick();
    assertTrue(b.retainedFragment.isCancelled());
    assertFalse(b.isFinishing());
    cancel.performClick();
    assertTrue(b.isFinishing());

    // A command that ends out of sight leaves a finished notification that can be dismissed.
    h.main.doMenuCommand(R.id.maincmd_extract);
    o=AppHost.screen(h.main,GetExtrOptActivity.class);
    AppHost.click(o,R.string.lbl_ok);
    AppHost.result(h.main,o);
    // A second run ends while paused: the replace prompt is answered through its result extra, and
    // the task then completes.
    BackgroundCommand b2=AppHost.screen(h.main,BackgroundCommand.class);
    AppHost.await(() -> shadowOf(b2).peekNextStartedActivityForResult()!=null);
    ctl(b2).pause();
    shadowOf(b2).receiveResult(shadowOf(b2).getNextStartedActivityForResult().intent,Activity.RESULT_OK,new Intent().putExtra("resstr","N"));
    AppHost.await(b2.retainedFragment::isDone);
    n=nm.getNotification(0);
    // The same notification slot now shows completion and is not ongoing, so it can be dismissed.
    assertEquals(b2.getString(R.string.operation_completed),n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals(0,n.flags&Notification.FLAG_ONGOING_EVENT);
  }

  @Test
  public void junkCleanerThenRatePrompt()
  {
    h=AppHost.launch(root);
    h.main.doMenuCommand(R.id.maincmd_junk_cleaner);
    ShadowActivity.PermissionsRequest p=shadowOf(h.main).getLastRequestedPermission();
    // Junk cleaning first requests permissions with code 1000; an all-zero result array means
    // every permission was granted.
    assertEquals(1000,p.requestCode);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p.requestedPermissions);
    h.main.onRequestPermissionsResult(1000,p.requestedPermissions,new int[p.requestedPermissions.length]);
    Intent j=shadowOf(h.main).getNextStartedActivity();
    assertEquals(JunkCleanActivity.class.getName(),j.getComponent().getClassName());
    // The cleaner screen finishes on create here, and main then shows the result toast.
    assertTrue(Robolectric.buildActivity(JunkCleanActivity.class,j).create().get().isFinishing());
    assertEquals(h.main.getString(R.string.result_garbage),ShadowToast.getTextOfLatestToast());
    assertFalse(h.main.rateDialog.isShowing());
    // The rate dialog waits for the next resume rather than showing over the toast.
    ctl(h.main).pause().resume();
    assertTrue(h.main.rateDialog.isShowing());
  }

  @Test
  public void ratePromptOnEveryFifthResumeUntilRated()
  {
    h=AppHost.launch(root);
    ActivityController<? extends Activity> c=ctl(h.main);
    // The launch counts as the first resume.
    assertEquals(1,AppPreference.getInstance().getNumberResumeMain());
    // Resumes 2 to 4 show nothing; the fifth shows the prompt.
    for (int i=2;i<5;i++)
    {
      c.pause().resume();
      assertFalse(h.main.rateDialog.isShowing());
    }
    c.pause().resume();
    assertTrue(h.main.rateDialog.isShowing());
    c.pause();
    // Pausing dismisses the prompt without counting it as rated.
    assertFalse(h.main.rateDialog.isShowing());
    c.resume();
    // The resume above is the 6th, and these bring the count to 10, the next multiple of five.
    c.pause().resume();
    c.pause().resume();
    c.pause().resume();
    c.pause().resume();
    assertTrue(h.main.rateDialog.isShowing());
    AppHost.find(h.main.rateDialog.getWindow().getDecorView(),TextView.class,"Rate").performClick();
    assertTrue(AppPreference.getInstance().isRated());
    assertFalse(h.main.rateDialog.isShowing());
    for (int i=0;i<5;i++)
      c.pause().resume();
    // 10 resumes plus 5 more gives 15; after rating, the prompt never returns.
    assertEquals(15,AppPreference.getInstance().getNumberResumeMain());
    assertFalse(h.main.rateDialog.isShowing());
  }

  @Test
  public void longBackCloses()
  {
    h=AppHost.launch(root);
    KeyEvent down=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
    h.main.onKeyDown(KeyEvent.KEYCODE_BACK,down);
    h.main.onKeyUp(KeyEvent.KEYCODE_BACK,new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
    // A short press with its release, even after two seconds idle, does not close.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertFalse(h.main.isFinishing());
    PasswordCache.getInstance().addPassword("a.zip","pw".toCharArray(),60000);
    h.main.onKeyDown(KeyEvent.KEYCODE_BACK,down);
    // Holding Back down for the long-press timeout closes the app and clears cached passwords.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
    assertTrue(h.main.isFinishing());
    assertNull(PasswordCache.getInstance().getPassword("a.zip"));
  }

  @Test
  public void quickBacksThroughHistoryThenHintOnClose()
  {
    h=AppHost.launch(root);
    // Opens a, b and c one by one, so three quick backs return to the root.
    h.tap("a");
    h.tap("b");
    h.tap("c");
    for (int i=0;i<3;i++)
      h.main.onBackPressed();
    assertEquals(r,h.status());
    assertFalse(h.main.isFinishing());
    // A back at the root closes and hints that a long press also closes.
    h.main.onBackPressed();
    assertEquals(h.main.getString(R.string.hint_long_back_close),ShadowToast.getTextOfLatestToast());
    assertTrue(h.main.isFinishing());
  }

  @Test
  public void pushTokenSavedAndEventsStored() throws Exception
  {
    h=AppHost.launch(root);
    Application app=RuntimeEnvironment.getApplication();
    // Launch starts the messaging service, which is then run by hand.
    Intent si=shadowOf(app).getNextStartedService();
    assertEquals(MyMessagingService.class.getName(),si.getComponent().getClassName());
    Robolectric.buildService(MyMessagingService.class,si).create().startCommand(0,1);
    String token=app.getSharedPreferences("firelytic",Context.MODE_PRIVATE).getString(Firelytic.FcmConstants.KEY_FCM_TOKEN,null);
    // The token is stored under two preference files and must match in both.
    assertEquals(app.getSharedPreferences("fcm_token",Context.MODE_PRIVATE).getString("token",null),token);
    File ev=new File(app.getFilesDir(),"firelytic_events.txt");
    String reg="\"fcm_token\":\""+token+"\"";
    // Waits until the events file records the token and action entries 0 and 2.
    AppHost.await(() -> events(ev).contains(reg) && events(ev).contains("\"action\":0") && events(ev).contains("\"action\":2"));
    Firelytic f=Firelytic.instance();
    AppHost.await(() -> f.isRegisteredOnServer() && f.isInstallReferrerRecorded() && f.isUserInfoRecorded());
  }

  /**
   * Returns an empty string when the file is missing or unreadable, so await keeps polling instead
   * of failing.
   */
  static String events(File f)
  {
    try
    {
      return f.exists() ? new String(Files.readAllBytes(f.toPath()),StandardCharsets.UTF_8) : "";
    }
    catch (IOException e)
    {
      return "";
    }
  }
}
