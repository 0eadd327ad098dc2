/*
 * The main screen of the archive manager. It builds the navigation drawer and the file list, turns
 * menu, toolbar and keyboard input into archive commands, and handles each command dialog's result
 * by request code in onCommandResult. Add, extract and the junk cleaner can show an interstitial
 * first: the chosen command is stored, and onResume runs it once the ad has been shown. Back
 * presses close the drawer first, then step back through list history, then show the exit-ad
 * screen or finish. onResume also counts resumes to decide when to show the rating dialog, and
 * onCreate starts analytics and the messaging service.
 */
package com.ralnevex.rar;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.fenvavia.Firelytic;
import app.fenvavia.event.FirelyticEvent;

import com.admatrix.Channel;
import com.admatrix.channel.admob.AdMobInterstitialOptions;
import com.admatrix.channel.admob.AdMobNativeOptions;
import com.admatrix.interstitial.MatrixInterstitialAd;
import com.admatrix.nativead.GenericNativeAd;
import com.admatrix.nativead.MatrixNativeAd;
import com.admatrix.nativead.MatrixNativeAdAbsListener;
import com.admatrix.nativead.MatrixNativeAdView;
import com.admatrix.nativead.template.TemplateStyle;
import com.appplatform.junkcleaner.JunkCleanManager;
import com.appplatform.junkcleaner.JunkCleanerListener;
import com.appplatform.runtimepermission.PermissionChecker;
import com.appplatform.runtimepermission.PermissionListener;
import com.appplatform.runtimepermission.PermissionOptions;
import com.appplatform.runtimepermission.PermissionUtils;
import com.appplatform.runtimepermission.landingpage.LandingPageOptions;
import com.cprextract.rarzip.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralnevex.ads.AdUtil;
import com.ralnevex.ads.NativeAdMediaViewImpl;
import com.ralnevex.config.RxPreference;
import com.ralnevex.utils.AppPreference;
import com.ralnevex.utils.AppUtils;
import com.ralnevex.utils.RateView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.valvinex.support.ui.rate.RateDialog;
import net.valvinex.support.ui.rate.RateViewListener;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import valvinex.exitad.ExitAdConfig;
import valvinex.exitad.ExitAdStrategy;

/**
 * Implements NavDrawer.Callback, so drawer selections arrive in navigationEvent and are passed on
 * to the file list.
 */
public class MainActivity extends AppCompatActivity implements NavDrawer.Callback {
  public OpenExternalFile openExternal;
  public NavDrawer navDrawer;
  public FileListViewer listViewer;
  /**
   * Counts back presses in a row where each came less than 2000 ms after the one before, while
   * going back through list history. Presses at 0, 1500 and 3000 ms give 0, 1 and 2.
   */
  public int quickBackCount;
  /**
   * Time in milliseconds of the last back press that stepped back through history. It starts at 0,
   * so the first press always resets quickBackCount.
   */
  public long prevBackTime;
  public boolean closeOnDone;// Finish the activity after the current command completes.

  // used for backbutton long/wait press
  public Handler backHandler = new Handler();
  /**
   * Posted when the back key goes down and removed when it comes up. It only runs if the key is
   * held longer than the long-press timeout, which closes the screen.
   */
  public Runnable backButtonRunnable = new Runnable() {
    @Override
    public void run() {
      doFinish();
    }
  };

  static {
    // Runs once, when the class loads. A failed load only sets App.ctx().libLoadError; onCreate
    // checks that flag and stops setup after showing an error.
    try {
      System.loadLibrary("ralnevex_rar");
    } catch (UnsatisfiedLinkError e) {
      App.ctx().libLoadError = true;
    }
  }

  @Override
  public void recreate() {
    // Tells the icon loader that the activity is being rebuilt, before the framework tears it
    // down.
    GetIcon.getInstance().onActivityRecreate();
    super.recreate();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // The theme is set before super.onCreate and setContentView so that the views inflated below
    // use it.
    SystemF.setTheme(this, 1);
    super.onCreate(savedInstanceState);

    // A second launcher start (MAIN action with the LAUNCHER category) that lands on top of an
    // existing task closes at once, so the running instance is shown instead of a duplicate.
    if (!isTaskRoot()) {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (intent.getFlags() != 0 && action != null
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && action.equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
    }

    AppUtils.checkUpdate(this);

    // With readAgain set to false, default values are written only the first time and never
    // overwrite values the user changed.
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

    navDrawer = new NavDrawer(this);
    // NavDrawer wraps the main layout in its own content view. init has to run after
    // setContentView so that the drawer views exist.
    setContentView(navDrawer.getContentView(R.layout.activity_main));
    navDrawer.init();

    // scale mainlist_status fonts
    SystemF.scaleFont(this, (TextView) findViewById(R.id.mainlist_status));
    SystemF.scaleFont(this, (TextView) findViewById(R.id.mainlist_status_right));

	 /* Set custom toolbar to be used instead of ActionBar. */
    Toolbar toolbar = (Toolbar) findViewById(valvinex.exitad.R.id.toolbar);
    setSupportActionBar(toolbar);

    // Display icon in the ActionBar
    ActionBar actionBar = getSupportActionBar();
    if (actionBar!=null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
    }

    // Creates the rating dialog now, because onResume and onPause both use rateDialog.
    initRate();

    navDrawer.initActionbar();

    FavoritesAdd.initFavList();
    GetIcon.getInstance().setConfig();

    // adView must be assigned before initNativeAdHome, which either hides it or binds the home
    // native ad to it.
    adView = (MatrixNativeAdView) findViewById(R.id.native_ad_home);

    // Loading the interstitial early gives it a chance to be ready when add or extract is first
    // tapped.
    initInterstitialAd();
    initNativeAdHome();

    preloadJunkCleanerAds();

    // openExternal is created first because FileListViewer takes it in its constructor.
    openExternal = new OpenExternalFile(this);
    listViewer = new FileListViewer(this, openExternal);

    // show an error message if the native library could not be loaded
    if (App.ctx().libLoadError) {
      // Request code 43 is handled in onCommandResult by doFinish, so this error ends the screen.
      // The return skips the permission request and file loading, which need the native library.
      MessageBox.show(this, 0, StrF.st(R.string.error), StrF.st(R.string.error_rarlib_load), 43);
      return;
    }

    // Restores the flag so that rotating the screen while the permission dialog is open does not
    // ask a second time.
    if (savedInstanceState!=null)
      alreadyAskedForStoragePermission=savedInstanceState.getBoolean("reqPrmDlg",false);
    // Runtime storage permission is requested only on API 23 or later, only without scoped
    // storage, and only once per dialog. onRequestPermissionsResult handles request code 1.
    if (!ExFile.isScoped() && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && !alreadyAskedForStoragePermission &&
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)
    {
      alreadyAskedForStoragePermission=true;
      ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }
    if (savedInstanceState!=null)
    {
      // Restores the list and the external-open state saved in onSaveInstanceState. A fresh start
      // instead reads the list, or the launching intent, below.
      listViewer.setState(savedInstanceState);
      openExternal.setState(savedInstanceState);
      closeOnDone=savedInstanceState.getBoolean("closeOnDone");
    }
    else
    {
      if ((getIntent().getFlags()&Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)!=0) {
        // Launched from the applications history,
        // so intent parameters are not processed.
        listViewer.readFiles();
      } else {
        try {
          // Reads whatever the launching intent passed in. Any exception is only printed, leaving
          // the list as it is.
          openExternal.getSourceData(this);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    startRegistrationService();
    logInfo();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    // The keys written here ("closeOnDone", "reqPrmDlg" and those of listViewer and openExternal)
    // must match the ones onCreate reads back.
    listViewer.saveState(outState);
    openExternal.saveState(outState);
    outState.putBoolean("closeOnDone",closeOnDone);
    outState.putBoolean("reqPrmDlg",alreadyAskedForStoragePermission);
  }

  public MatrixNativeAd homeNativeAd;
  /**
   * If the home placement is not live, the ad view is hidden and homeNativeAd stays null, so
   * onResume skips reloading it. Otherwise the view becomes visible only once an ad has loaded.
   */
  public final void initNativeAdHome() {
    if (!RxPreference.get().isLivePlacement("nt_home_live")) {
      if (adView != null) {
        adView.setVisibility(View.GONE);
      }
      return;
    }
    AdMobNativeOptions admobNativeOptions = new AdMobNativeOptions.Builder()
        .setEnabled(RxPreference.get().isLiveAdMob("nt_home_live"))
        .setAdUnitId(RxPreference.get().getAdMobUnitId("nt_home", "Y2EtYXBwLXB1Yi00ODIzMzAxNzk0MDUyOTAxLzg5NzUzMzQxMzQ="))
        .setDeviceList(AdUtil.getTestDevices())
        .build();
    homeNativeAd = new MatrixNativeAd.Builder(this)
        .setAdMobOptions(admobNativeOptions)
        .setAdPriority(RxPreference.get().getPriority())
        .setAdPlacementName(RxPreference.AdPosition.NT_HOME.getValue())
        .setAdView(adView, new NativeAdMediaViewImpl(this))
        .setTemplateStyle(TemplateStyle.BANNER_2)
        .setListener(new MatrixNativeAdAbsListener() {
          @Override
          public void onAdFailedToLoad(GenericNativeAd localAd, Channel channel, String message, int errorCode) {
            super.onAdFailedToLoad(localAd, channel, message, errorCode);
            // Only this one failure code hides the view. Any other load failure leaves its
            // visibility unchanged.
            if (errorCode == 20181214) {
              if (MainActivity.this.adView != null) {
                MainActivity.this.adView.setVisibility(View.GONE);
              }
            }
          }

          @Override
          public void onAdLoaded(GenericNativeAd ad) {
            super.onAdLoaded(ad);
            if (MainActivity.this.adView != null) {
              MainActivity.this.adView.setVisibility(View.VISIBLE);
            }
          }
        })
        .build();
  }

  public ExitAdStrategy exitAdStrategy;
  public MatrixInterstitialAd matrixInterstitialAd;
  public MatrixInterstitialAd interstitialJunkCleaner;
  public MatrixNativeAdView adView;

  /**
   * Sets up the interstitial that is shown before add and extract. Its placement switch and its
   * AdMob switch are both read from the "nt_exit_app_live" key.
   */
  public final void initInterstitialAd() {
    AdMobInterstitialOptions admobOptions = new AdMobInterstitialOptions.Builder()
        .setEnabled(RxPreference.get().isLiveAdMob("nt_exit_app_live"))
        .setAdUnitId(RxPreference.get().getAdMobUnitId("nt_exit_app", "Y2EtYXBwLXB1Yi00ODIzMzAxNzk0MDUyOTAxLzIxMTIxOTc4NzY="))
        .setDeviceList(AdUtil.getTestDevices())
        .build();
    matrixInterstitialAd = new MatrixInterstitialAd.Builder(this)
        .setEnabled(RxPreference.get().isLivePlacement("nt_exit_app_live"))
        .setAdMobOptions(admobOptions)
        .setAdPriority(RxPreference.get().getPriority())
        .setAdPlacementName(RxPreference.AdPosition.IT_ALL_APP.getValue())
        .build();
    // Loads at once so that isAdLoaded can already be true when doMenuCommand checks it.
    matrixInterstitialAd.load();
  }

  /**
   * Prepares the interstitial shown before the junk cleaner. showJunkCleanerAds shows it if it has
   * loaded, and onResume then starts the cleaner once the ad reports it was shown.
   */
  public final void preloadJunkCleanerAds() {
    interstitialJunkCleaner = new MatrixInterstitialAd.Builder(this)
        .setEnabled(RxPreference.get().isLivePlacement("it_before_junk_cleaner_live"))
        .setAdMobOptions(new AdMobInterstitialOptions.Builder()
            .setEnabled(RxPreference.get().isLiveAdMob("it_before_junk_cleaner_live"))
            .setAdUnitId(RxPreference.get().getAdMobUnitId("it_before_junk_cleaner", "Y2EtYXBwLXB1Yi00ODIzMzAxNzk0MDUyOTAxLzgzMjIyMzgxODE="))
            .setDeviceList(AdUtil.getTestDevices())
            .build())
        .setAdPriority(RxPreference.get().getPriority())
        .setAdPlacementName(RxPreference.AdPosition.IT_JUNK.getValue())
        .build();
    interstitialJunkCleaner.load();
  }

  /**
   * Returns an unbuilt builder for the exit screen's native ad, or null when that placement is not
   * live or setup throws. A null result makes initExitApp skip the exit screen.
   */
  public final MatrixNativeAd.Builder configNativeAd() {
    try {
      RxPreference rxPreference = RxPreference.get();
      if (rxPreference.isLivePlacement("nt_exit_app_live")) {
        return new MatrixNativeAd.Builder(this)
            .setAdMobOptions(new AdMobNativeOptions.Builder()
                .setEnabled(rxPreference.isLiveAdMob("nt_exit_app_live"))
                .setAdUnitId(rxPreference.getAdMobUnitId("nt_exit_app", "Y2EtYXBwLXB1Yi00ODIzMzAxNzk0MDUyOTAxLzk2MjExNzcyOTQ="))
                .setDeviceList(AdUtil.getTestDevices())
                .build())
            .setAdPriority(rxPreference.getPriority())
            .setTemplateStyle(TemplateStyle.INFEED_3_NEW)
            .setAdPlacementName(RxPreference.AdPosition.EXIT_APP.getValue())
            ;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public void onPause()
  {
    super.onPause();

    listViewer.activityPaused();

    GetIcon.getInstance().setDisableBackground(true);

    // Saves the current location to history only when the activity is really closing, not on an
    // ordinary pause.
    if (isFinishing()) listViewer.historyAdd();

    // The time an external viewer was opened is kept only for the first second after it was
    // started. For example, a pause 800 ms after the launch keeps it, while one 1200 ms after
    // clears it. onResume uses a 5000 ms window.
    if (openExternal.externalStartedTime!=0)
    {
      if (System.currentTimeMillis()-openExternal.externalStartedTime>1000)
        openExternal.externalStartedTime=0;
    }

    // Closes the rating dialog so it is not left attached to a window that is going away.
    if (rateDialog != null && rateDialog.isShowing()) {
      rateDialog.dismiss();
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();

    if (navDrawer != null) {
      navDrawer.onResume();
    }

    // When the junk-cleaner interstitial reports it was shown, this resume counts as the return
    // from that ad. The ad is reloaded for next time, the cleaner is started, and the rest of the
    // resume work is skipped.
    if (interstitialJunkCleaner != null && interstitialJunkCleaner.isAdShowed()) {
      interstitialJunkCleaner.reload();
      startJunk(this);
      return;
    }
    // Return from the add or extract interstitial. It runs the command saved in indexItemClick,
    // using the same code as the fallback branches in doMenuCommand. Any other value does nothing.
    // The early return skips the list resume and the rate counting for this resume.
    if (matrixInterstitialAd != null && matrixInterstitialAd.isAdShowed()) {
      switch (indexItemClick) {
        case R.id.maincmd_add:
          if (listViewer.arcMode) {
            Toast.makeText(this, R.string.close_arcmode, Toast.LENGTH_SHORT).show();
          } else {
            listViewer.autoSelectAll(false);
            CmdAdd.getArcName(this, listViewer.getSelected(true), listViewer.getDir());
          }
          break;
        case R.id.maincmd_extract:
          listViewer.autoSelectAll(true);
          String arcName = listViewer.getArcName();
          CmdExtract.getExtrOpt(this, arcName, listViewer.getSelected(listViewer.arcMode));
          break;
      }
      matrixInterstitialAd.reload();
      return;
    }
    if (homeNativeAd != null) {
      homeNativeAd.reload();
    }
    // Runs on every resume, so the shared ExitAdStrategy is set up again with this activity and
    // the current config before resume is called on it.
    initExitApp();
    if (exitAdStrategy != null) {
      exitAdStrategy.resume();
    }
    if (listViewer!=null)
      listViewer.activityResumed();
    CleanTemp.deleteOld(this,true);
    if (openExternal.externalStartedTime!=0)
    {
      // Keeps the external-open time only within 5000 ms of the launch. For example, returning 3 s
      // after opening a file keeps it, while returning after 6 s clears it.
      if (System.currentTimeMillis()-openExternal.externalStartedTime>5000)
        openExternal.externalStartedTime = 0;
    }
    GetIcon.getInstance().setDisableBackground(false);

    // Counts every full resume of this screen. That count, or a request set by startJunk, decides
    // whether the rating dialog appears.
    int nb = AppPreference.getInstance().getNumberResumeMain() + 1;
    AppPreference.getInstance().setNumberResumeMain(nb);

    // The dialog appears on every fifth resume (nb 5, 10, 15, ...) or after a junk clean, and
    // never once the user has rated. isShowRate is cleared even when rateDialog is null.
    if ((nb % 5 == 0 || isShowRate) && !AppPreference.getInstance().isRated()) {
      if (rateDialog != null) {
        rateDialog.show();
      }
      isShowRate = false;
    }
  }

  /**
   * Builds the exit-screen config only when configNativeAd returns a builder. configNativeAd is
   * called twice, and the first call only tests for null. Any exception leaves exitAdStrategy as
   * it was.
   */
  public final void initExitApp() {
    try {
      if (configNativeAd() != null) {
        ExitAdConfig.Builder exitAdConfigBuilder = new ExitAdConfig.Builder();
        exitAdConfigBuilder.setEnabled(true);
        exitAdConfigBuilder.setTitle(getString(R.string.exa_text_activity_exit_2));
        exitAdConfigBuilder.setIcon(valvinex.exitad.R.drawable.exa_icon_default);
        exitAdConfigBuilder.setLayoutType(1);
        exitAdConfigBuilder.setMediaView(new NativeAdMediaViewImpl(this));
        exitAdConfigBuilder.setNativeAdBuilder(configNativeAd());
        exitAdConfigBuilder.setPlacement("nt");
        exitAdConfigBuilder.setAutoClose(true);
        exitAdConfigBuilder.setShowCloseButton(false);
        exitAdConfigBuilder.setRateView(new RateView(this));
        ExitAdConfig exitAdConfig = exitAdConfigBuilder.build();
        ExitAdStrategy exitAdStrategy = ExitAdStrategy.getInstance();
        exitAdStrategy.init(this, exitAdConfig);
        this.exitAdStrategy = exitAdStrategy;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void update(boolean arcChanged,boolean reloadFullArcList) {
    listViewer.update(arcChanged,reloadFullArcList);
  }

  /**
   * Resets the shared PasswordCache, then closes the screen. A long back press, request code 43
   * and the closeOnDone flows all end here.
   */
  public void doFinish()
  {
    PasswordCache cache=PasswordCache.getInstance();
    cache.reset();
    finish();
  }

  @Override
  public void onDestroy()
  {
    // Frees both interstitials, the exit strategy and the drawer. Each is null-checked because
    // onCreate can return early before creating some of them.
    super.onDestroy();
    if (exitAdStrategy != null) {
      exitAdStrategy.destroy();
    }
    if (matrixInterstitialAd != null) {
      matrixInterstitialAd.destroy();
    }
    if (interstitialJunkCleaner != null) {
      interstitialJunkCleaner.destroy();
    }
    if (navDrawer != null) {
      navDrawer.onDestroy();
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    super.onPrepareOptionsMenu(menu);

    // In paste mode only paste and close-paste are shown. Otherwise those two are hidden and the
    // normal commands are shown. Every id listed must exist in R.menu.main, or findItem returns
    // null.
    boolean extPaste=Clipboard.getInstance().showToolbar;

    int[] hideable = new int[]{
            R.id.maincmd_add, R.id.maincmd_extract, R.id.maincmd_delete, R.id.maincmd_test, R.id.maincmd_repair,
            R.id.maincmd_benchmark, R.id.maincmd_settings, R.id.maincmd_junk_cleaner, R.id.maincmd_send, R.id.maincmd_info
    };
    for (int id : hideable) menu.findItem(id).setVisible(!extPaste);
    int[] clipbd = new int[]{ R.id.maincmd_close_paste, R.id.maincmd_paste };
    for (int id : clipbd) menu.findItem(id).setVisible(extPaste);
    if (extPaste) menu.findItem(R.id.maincmd_paste).setTitle(Clipboard.getInstance().getPasteTitle());

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item)
  {
    super.onOptionsItemSelected(item);
    int id=item.getItemId();
    // The toolbar home button opens the drawer instead of going up.
    if (android.R.id.home == id) {
      if (navDrawer != null) {
        navDrawer.openDrawer();
      }
      return true;
    }
    // Commands are ignored until the list has loaded, but the event is still consumed.
    if (listViewer.fileList==null)
      return true;

    doMenuCommand(id);
    return true;
  }

  public int indexItemClick = 0;

  /**
   * Runs one menu command. Add and extract save their id and, if the interstitial has loaded, only
   * show the ad; onResume then runs the saved command. Any exception from a command is printed and
   * swallowed.
   */
  public void doMenuCommand(int id)
  {
    try {
      switch (id) {
        case R.id.maincmd_add:
          AppUtils.logEvent(this, "TOOLBAR_CLICK_ADD");
          indexItemClick = R.id.maincmd_add;
          if (matrixInterstitialAd != null && matrixInterstitialAd.isAdLoaded()) {
            matrixInterstitialAd.show();
            return;
          }
          if (listViewer.arcMode) {
            Toast.makeText(this, R.string.close_arcmode, Toast.LENGTH_SHORT).show();
          } else {
            listViewer.autoSelectAll(false);
            CmdAdd.getArcName(this, listViewer.getSelected(true), listViewer.getDir());
          }
          break;
        case R.id.maincmd_extract:
          AppUtils.logEvent(this, "TOOLBAR_CLICK_EXTRACT");
          indexItemClick = R.id.maincmd_extract;
          if (matrixInterstitialAd != null && matrixInterstitialAd.isAdLoaded()) {
            matrixInterstitialAd.show();
            return;
          }
          listViewer.autoSelectAll(true);
          String arcName = listViewer.getArcName();
          CmdExtract.getExtrOpt(this, arcName, listViewer.getSelected(listViewer.arcMode));
          break;
        case R.id.maincmd_delete:
          if (listViewer.arcMode)
          {
            int aft=listViewer.arcInfo.arcFormat;
            // Inside an archive, delete is allowed only for arcFormat 0 and 1. Any other format
            // gets a warning, with request code 44, and nothing is deleted.
            if (aft!=0 && aft!=1)
            {
              MessageBox.show(this, 0, StrF.st(R.string.warning),
                      StrF.st(R.string.error_rar_zip_only), 44);
              break;
            }
          }
          // In archive mode the archive file itself must be writable; otherwise the current folder
          // must be. A failed check aborts the delete.
          if (ExternalCard.isPathWritableInfo(this,listViewer.arcMode ? listViewer.getArcName() : listViewer.curDir))
            CmdDelete.askDelete(this, listViewer);
          break;
        case R.id.maincmd_test:
          listViewer.autoSelectAll(true);
          arcName = listViewer.getArcName();
          // Testing goes straight to doOptExtract with an empty destination and null options, so
          // no options dialog is shown.
          CmdExtract.doOptExtract(this, arcName, "", listViewer.getSelected(
                  listViewer.arcMode), null);
          break;
        case R.id.maincmd_info:
          if (listViewer.arcMode)
            InfoArchive.showInfo(this, listViewer.getArcName(), listViewer.arcInfo);
          else
          {
            listViewer.autoSelectAll(false);
            InfoFiles.showInfo(this, listViewer.getSelected(false));
          }
          break;
        case R.id.maincmd_repair:
          if (listViewer.arcMode)
          {
            int aft=listViewer.arcInfo.arcFormat;
            if (aft != 0 && aft != 1) {
              MessageBox.show(this, 0, StrF.st(R.string.warning),
                      StrF.st(R.string.error_rar_zip_only), 44);
              break;
            }
          }
          CmdRepair.askRepair(this, listViewer);
          break;
        case R.id.maincmd_benchmark:
          RarJni.LibCmdData data=new RarJni.LibCmdData();
          Intent bcmd=new Intent(this, BackgroundCommand.class);
          bcmd.putExtra("cmdoptype", 7);
          bcmd.putExtra("cmddata", data);
          // Runs the command in BackgroundCommand with operation type 7 and request code 18.
          // onCommandResult has no case 18, so nothing runs after it returns.
          startActivityForResult(bcmd, 18);
          break;
        case R.id.maincmd_settings:
          Intent settingsIntent=new Intent(this, SettingsActivity.class);
          // Request code 21 makes onCommandResult rebuild the activity and clear any histories
          // that were turned off.
          startActivityForResult(settingsIntent, 21);
          break;
        case R.id.maincmd_junk_cleaner:
          // The options are kept in a field so that onRequestPermissionsResult can pass results
          // with code 1000 to this listener. A grant leads to showJunkCleanerAds; a denial does
          // nothing.
          drawPermissionOptions = new PermissionOptions()
              .setPermissions(this,
                  Manifest.permission.PACKAGE_USAGE_STATS,
                  Manifest.permission.READ_EXTERNAL_STORAGE,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE)
              .setPermissionListener(new PermissionListener() {
                @Override public void onAllow() {
                  showJunkCleanerAds();
                }

                @Override public void onDeny() { }
              })
              .setLandingPageOptions(new LandingPageOptions()
                  .setAllowCancelOnTouchOutside(false)
              );
          new PermissionChecker(drawPermissionOptions).checkWithLandingPage(this);
          break;
        case R.id.maincmd_close_paste:
          Clipboard.getInstance().showToolbar = false;
          // Invalidating the menu runs onPrepareOptionsMenu again, which brings back the normal
          // commands.
          supportInvalidateOptionsMenu();
          break;
        case R.id.maincmd_paste:
          ContextMenu.doPaste(this, listViewer);
          break;
        case R.id.maincmd_send:
          listViewer.openExternal.sendFiles(listViewer.getArcName(), listViewer.getArcDir(),
                  listViewer.getSelected(false));
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows the junk-cleaner interstitial if it has loaded; onResume then starts the cleaner after
   * the ad. Otherwise the cleaner starts at once.
   */
  public void showJunkCleanerAds() {
    if (interstitialJunkCleaner != null && interstitialJunkCleaner.isAdLoaded()) {
      interstitialJunkCleaner.show();
    } else {
      startJunk(this);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Schedules the close after the long-press timeout and tracks the key so that onKeyLongPress
      // can fire. Returning true keeps the press from acting as a normal back until the key comes
      // up.
      backHandler.postDelayed(backButtonRunnable, ViewConfiguration.getLongPressTimeout());
      event.startTracking();
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_INSERT) {
      listViewer.focusSelect(true, false);
      return true;
    }
    // Shift with up or down extends the selection by focus. Without Shift the keys are still
    // consumed, so plain up and down never reach super.
    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
      if (event.isShiftPressed())
        listViewer.focusSelect(false, keyCode == KeyEvent.KEYCODE_DPAD_UP);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    // Holding back closes the screen, skipping the history and exit-ad steps in onBackPressed.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      doFinish();
      return true;
    }
    return super.onKeyLongPress(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // A release before the timeout cancels the pending close. super.onKeyUp then handles it as
      // an ordinary back press.
      backHandler.removeCallbacks(backButtonRunnable);
    } else if (keyCode == KeyEvent.KEYCODE_A) {
      if (event.isCtrlPressed())
        listViewer.selectAll(true);
      if (event.isAltPressed()) {
        // Alt shortcuts first select the focused single item and record that result in
        // autoSelected, then run the same command as the menu.
        listViewer.autoSelected = listViewer.selectSingle(-1);
        doMenuCommand(R.id.maincmd_add);
      }
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_T) {
      if (event.isAltPressed()) {
        listViewer.autoSelected = listViewer.selectSingle(-1);
        doMenuCommand(R.id.maincmd_test);
      }
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_V) {
      if (event.isCtrlPressed())
        ContextMenu.doPaste(this, listViewer);
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_X) {
      if (event.isCtrlPressed())
        ContextMenu.doCopy(this, listViewer, true);
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
      listViewer.autoSelected = listViewer.selectSingle(-1);
      doMenuCommand(R.id.maincmd_delete);
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_C) {
      if (event.isCtrlPressed())
        ContextMenu.doCopy(this, listViewer, false);
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_D) {
      if (event.isAltPressed()) {
        listViewer.autoSelected = listViewer.selectSingle(-1);
        doMenuCommand(R.id.maincmd_delete);
      }
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_E) {
      if (event.isAltPressed()) {
        listViewer.autoSelected = listViewer.selectSingle(-1);
        doMenuCommand(R.id.maincmd_extract);
      }
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void onBackPressed() {
    // Back closes the drawer first, then steps back through list history. When history runs out it
    // shows the exit-ad screen if one was set up, or else finishes.
    if (navDrawer.isOpen()) {
      navDrawer.close();
    } else if (listViewer.historyBack()) {
      long currentTime=System.currentTimeMillis();
      // Presses less than 2 s apart add to quickBackCount. A longer gap starts the count again at
      // 0.
      if (currentTime-prevBackTime<2000L)
        quickBackCount++;
      else
        quickBackCount=0;
      prevBackTime=currentTime;
    } else if (exitAdStrategy != null) {
      // Passwords are cleared before the exit screen appears, since that screen may close the app.
      PasswordCache.getInstance().reset();
      exitAdStrategy.show();
    } else {
      // After more than one quick back press, a hint says the screen can be closed by holding
      // back. The hint is shown only on this path, when no exit screen exists.
      if (quickBackCount>1)
        Hints.showHint(R.string.hint_long_back_close, Hints.HINT_LONG_PRESS_TO_CLOSE, 5);
      PasswordCache cache=PasswordCache.getInstance();
      cache.reset();
      super.onBackPressed();
    }
  }

  @Override
  public void navigationEvent(int type, int position, String path)
  {
    listViewer.navigationEvent(type, position, path);
  }

  @Override
  public void onRequestPermissionsResult(int reqCode, String perm[], int grants[]) {
    // Request code 1 is the storage request from onCreate. The flag is reset so a later onCreate
    // may ask again. A denial or an empty result shows an error with code 43, which finishes the
    // screen.
    if (reqCode==1) {
      alreadyAskedForStoragePermission=false;
      if (grants.length!=0 && grants[0]==PackageManager.PERMISSION_GRANTED)
        listViewer.readFiles();
      else
        MessageBox.show(this,0,StrF.st(R.string.error), StrF.st(R.string.file_access_permission_info),43);
    }
    // Code 1000 results go to both the junk-cleaner listener and the drawer's listener, each only
    // if its options exist. Both receive the same arrays.
    if (reqCode == 1000) {
      if (drawPermissionOptions != null) {
        PermissionUtils.onRequestPermissionsResult(this, perm, grants,
                drawPermissionOptions.getPermissionListener());
      }
      if (navDrawer != null && navDrawer.getDrawPermissionOptions() != null) {
        PermissionUtils.onRequestPermissionsResult(this, perm, grants,
                navDrawer.getDrawPermissionOptions().getPermissionListener());
      }
    }
  }

  public PermissionOptions drawPermissionOptions;

  public boolean alreadyAskedForStoragePermission=false;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Code 1999 with RESULT_OK comes from startRegistrationService with null data. The messaging
    // service starts only when the first entry in the running-process list has foreground
    // importance or higher. Returning early keeps this code out of ExFile and onCommandResult.
    if (requestCode == 1999 && resultCode == RESULT_OK) {
      try {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
          ActivityManager.RunningAppProcessInfo topInfo = processes.get(0);
          if (topInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            startService(new Intent(this, MyMessagingService.class));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);

    // ExFile gets the first chance at its own request codes. Only results it does not handle reach
    // onCommandResult.
    if (ExFile.onActivityResult(this, requestCode, resultCode, data))
      return;

    try {
      onCommandResult(requestCode, resultCode, data);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Handles each command or dialog result by request code. Codes that are not listed are ignored.
   * Add (1) and extract (2) stop file watching before running with the returned options. If either
   * is cancelled while closeOnDone is set, the screen closes.
   */
  public void onCommandResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 1:
        if (resultCode == RESULT_OK) {
          listViewer.stopFileWatching();
          CmdAdd.doOptAdd(this,listViewer,data);
        } else {
          if (closeOnDone) doFinish();
        }
        listViewer.autoUnselectAll();
        break;
      case 2:
        if (resultCode == RESULT_OK) {
          listViewer.stopFileWatching();
          CmdExtract.doOptExtract(this,listViewer.getArcName(),listViewer.getArcDir(),listViewer.getSelected(listViewer.arcMode),data);
        } else {
          if (closeOnDone) doFinish();
        }
        if (listViewer.fileList!=null)
          listViewer.autoUnselectAll();
        break;
      case 4:
        // After an archive is created the full list is reloaded. The list moves to the archive's
        // folder if that differs from the current one and focuses the archive. closeOnDone
        // finishes whatever the result.
        update(false,true);
        if (resultCode == RESULT_OK && data!=null)
        {
          String arcname=data.getStringExtra("arcname");
          if (arcname!=null)
          {
            // The external-card notice is shown only when the card is not fully writable and the
            // new archive sits in the card's home folder.
            if (!ExternalCard.isEntireCardWritable() && ExternalCard.isCardHomeFolder(arcname))
              OneTimeNotify.show(this,OneTimeNotify.MsgType.EXTERNAL_CARD);

            String listdir=PathF.removeNameFromPath(arcname);
            if (!listdir.equals(listViewer.curDir))
              listViewer.changeDir(listdir,true);
            listViewer.goTo(arcname);
          }
        }
        if (closeOnDone) doFinish();
        break;
      case 5: {
        // Null data means the extraction returned nothing to show, so the list is only refreshed.
        if (data==null)
          update(true, false);
        else
        {
          String destpath=data.getStringExtra("destpath");

          // With dispextr, which defaults to true, the list moves to the destination folder. A
          // toast is shown only when that is a different folder and the screen is not about to
          // close.
          boolean dispextr = data.getBooleanExtra("dispextr", true);
          if (destpath != null &&
              !ExternalCard.isEntireCardWritable() &&
              ExternalCard.isCardHomeFolder(destpath))
            OneTimeNotify.show(this, OneTimeNotify.MsgType.EXTERNAL_CARD);
          if (dispextr && destpath != null) {
            if (!destpath.equals(listViewer.curDir) && !closeOnDone)
              Toast.makeText(this, String.format(StrF.st(R.string.open_extracted_folder), destpath), Toast.LENGTH_SHORT).show();
            listViewer.changeDir(destpath,true);
            String gotoname = data.getStringExtra("gotoname");
            // A gotoname of "*" is never focused. Any other name is reduced by pointToName before
            // it is focused.
            if (gotoname != null && !gotoname.equals("*"))
              listViewer.goTo(PathF.pointToName(gotoname));
          } else {
            update(true, false);
            if (destpath!=null)
              listViewer.goTo(PathF.pointToName(destpath));
          }
        }

        if (closeOnDone) doFinish();
        break;
      }
      case 6:
        listViewer.autoUnselectAll();
        break;
      case 7:
        update(false,true);
        break;
      case 8:
        if (resultCode == RESULT_OK)
          listViewer.openArchiveComplete(data);
        break;
      case 15:
        if (resultCode == RESULT_OK)
          openExternal.doOpen();
        break;
      case 16:
        if (resultCode==RESULT_OK) {
          listViewer.stopFileWatching();
          CmdRepair.doRepair(this,listViewer);
        }
        else
          listViewer.autoUnselectAll();
        break;
      case 17:
        update(true,true);
        if (resultCode == RESULT_OK)
        {
          String arcname=data.getStringExtra("arcname");
          if (arcname!=null)
          {
            if (!ExternalCard.isEntireCardWritable() && ExternalCard.isCardHomeFolder(arcname))
              OneTimeNotify.show(this,OneTimeNotify.MsgType.EXTERNAL_CARD);

            String listdir=PathF.removeNameFromPath(arcname);
            if (!listdir.equals(listViewer.curDir))
              listViewer.changeDir(listdir,true);
            listViewer.goTo(arcname);
          }
        }
        break;
      case 19:
        if (resultCode==RESULT_OK) {
          String foldername = data.getStringExtra("foldername");
          if (!listViewer.arcMode)
            NewFolder.createFileFolder(this, foldername);

          update(true, true);
          listViewer.goTo(PathF.pointToName(foldername));
        }
        break;
      case 20: {
        // Only RESULT_OK and RESULT_CANCELED are handled here. data may be null in both, so every
        // extra is read with a null check.
        if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED)
          break;
        String destpath = data == null ? null : data.getStringExtra("destpath");
        if (destpath != null &&
            !ExternalCard.isEntireCardWritable() &&
            ExternalCard.isCardHomeFolder(destpath))
          OneTimeNotify.show(this, OneTimeNotify.MsgType.EXTERNAL_CARD);
        update(false, true);
        String fname = data == null ? null : data.getStringExtra("fname");
        if (fname != null)
          listViewer.goTo(fname);
        break;
      }
      case 21: {
        listViewer.update(false, true);
        // recreate only schedules the rebuild, so the history clearing below still runs in this
        // instance.
        recreate();

        // clear the histories which are disabled in settings
        SharedPreferences prefmgr = SystemF.getSharedPref();
        // A history that is turned off in settings is overwritten with an empty list.
        if (!prefmgr.getBoolean("prefs_archistory", true)) {
          SharedPreferences.Editor editor=prefmgr.edit();
          List<String> list = new ArrayList<>();
          SystemF.prefStringsSave(editor, "ArcHistory", list);
          editor.apply();
        }
        if (!prefmgr.getBoolean("prefs_extr_folder_history", true)) {
          SharedPreferences.Editor editor=prefmgr.edit();
          List<String> list = new ArrayList<>();
          SystemF.prefStringsSave(editor, "ExtrPathHistory", list);
          editor.apply();
        }
        break;
      }
      case 22:
        if (resultCode == RESULT_OK) {
          String fname=data.getStringExtra("fname");
          update(false, true);
          listViewer.goTo(fname);
        }
        else
          listViewer.autoUnselectAll();
        break;
      case 24:
        if(resultCode == RESULT_OK)
          openExternal.doSend(null);
        break;
      case 25:
        if (resultCode == RESULT_OK) {
          String filename=data.getStringExtra("fname");
          if (filename!=null) {
            listViewer.update(true, true);
            listViewer.goTo(filename);
          }
        }
        listViewer.autoUnselectAll();
        break;
      case 27:
        if (resultCode == RESULT_OK) {
          String foldername = data.getStringExtra("foldername");
          if (foldername != null)
            listViewer.changeDir(foldername, true);
        }
        break;
      case 29:
        if (resultCode==RESULT_OK)
          SelectionMenu.maskSelect(listViewer,data.getStringExtra("resstr"),data.getBooleanExtra("maskselect",true));
        break;
      case 30:
        if (resultCode==RESULT_OK && data != null) {
          String arcname = data.getStringExtra("arcname");
          String foldername = data.getStringExtra("foldername");
          if (arcname != null)
            listViewer.openArchive(arcname, foldername);
          else
            listViewer.changeDir(foldername, true);
        }
        break;
      case 42:
        if (resultCode==RESULT_OK) {
          listViewer.stopFileWatching();
          String arcName=listViewer.getArcName();
          CmdDelete.doDelete(this,arcName,listViewer.getSelected(listViewer.arcMode));
        }
        else
          listViewer.autoUnselectAll();
        break;
      case 43:
        // Code 43 is used by the fatal error messages, so any result closes the screen.
        doFinish();
        break;
      case 47:
        if (resultCode==RESULT_OK && data != null)
          processExternalFiles(data.getStringArrayExtra("openextnames"), data.getBooleanExtra("openextsend", false));
        else
          doFinish();
        break;
    }
  }

  /**
   * Handles file names given from outside the app. send creates or extracts an archive and then
   * closes (closeOnDone). Otherwise the first name is opened as a folder or as an archive. An
   * empty array does nothing. A null entry shows an error with code 43, which finishes.
   */
  public void processExternalFiles(String names[],boolean send)
  {
    if (names==null || names.length==0)
      return;
    for (String name : names) {
      if (name == null) {
        MessageBox.show(this, 0, "", StrF.st(R.string.error_trash_reply), 43);
        return;
      }
    }
    if (send)
    {
      // Everything is taken to live in the folder of the first name. For example,
      // ["/sdcard/a.rar"] opens extract options, while ["/sdcard/a.txt", "/sdcard/b.txt"] asks for
      // an archive name in /sdcard.
      String listdir=PathF.removeNameFromPath(names[0]);
      // Scan folders instead if the source folder is not writable.
      if (SystemF.isPathWritable(listdir))
        listViewer.changeDir(listdir, true);
      else
        listViewer.readFiles();
      listViewer.setFixedSelection(names);
      closeOnDone=true;
      // A single archive gets the extract options; any other set of files gets the add dialog.
      if (names.length==1 && PathF.isArcName(names[0]))
        CmdExtract.getExtrOpt(this,"",names);
      else
        CmdAdd.getArcName(this,names,listdir);
    } else {
      String openarcname = names[0];
      if (new File(openarcname).isDirectory())
        listViewer.changeDir(PathF.removeEndSlash(openarcname), true);
      else
      {
        listViewer.openArchive(openarcname, "");
        // Marks that the archive was opened from an external request, so the list viewer can treat
        // it differently from a user-opened one.
        listViewer.processingExternalOpen=true;
      }
    }
  }

  public RateDialog rateDialog;

  public void setShowRate(boolean isShowRate) {
    this.isShowRate = isShowRate;
  }

  /**
   * Set after a junk clean, or through setShowRate, so that the next onResume shows the rating
   * dialog even when the resume count is not a multiple of 5. onResume clears it.
   */
  public boolean isShowRate = false;

  /**
   * Builds the rating dialog used by onResume and onPause. If setup throws, rateDialog may be null
   * or only partly set up; callers check for null.
   */
  public final void initRate() {
    try {
      rateDialog = new RateDialog(this, 4);
      rateDialog.setCancelable(true);
      rateDialog.getRateView().setIcon(R.drawable.ic_rate_header);
      rateDialog.getRateView().setEnableLowRateFeedback(false);
      rateDialog.getRateView().setHideNegativeButton(true);
      rateDialog.getRateView().getTvDesc().setText(Html.fromHtml(getString(R.string.exa_text)));
      rateDialog.getRateView().setTurnOffRatingBar(true);
      rateDialog.setRateViewListener(new RateViewListener() {
        @Override
        public void onNegativeClick() {
          super.onNegativeClick();
        }

        @Override
        public void onPositiveClick() {
          super.onPositiveClick();
          // Marking the app as rated stops onResume from ever showing the dialog again.
          AppPreference.getInstance().setIsRated(true);
          if (rateDialog != null) {
            rateDialog.dismiss();
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The cleaner manager is shared, so each call replaces its completion listener. On completion
   * the cleaner's activity is closed, a result toast is shown, and isShowRate requests the rating
   * dialog on the next resume.
   */
  public final void startJunk(Context context) {
    JunkCleanManager junkCleanManager = JunkCleanManager.get();
    junkCleanManager.setJunkCleanerListener(new JunkCleanerListener() {
      @Override
      public void onCleanCompleted(Activity activity, boolean success) {
        isShowRate = true;
        activity.finish();
        Toast.makeText(MainActivity.this, getString(R.string.result_garbage), Toast.LENGTH_LONG).show();
      }
    });
    junkCleanManager.setAdFlow(0);
    junkCleanManager.start(context);
  }

  /**
   * When Google Play services are available, this reuses the 1999 branch of onActivityResult to
   * start the messaging service.
   */
  public final void startRegistrationService() {
    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        == ConnectionResult.SUCCESS) {
      onActivityResult(1999, RESULT_OK, null);
    }
  }

  /**
   * Each tracker records its event only while Firelytic reports it as not yet recorded. The
   * registration event is sent after a 5-second delay.
   */
  public final void logInfo() {
    trackReferrerInfo();
    trackInstallation();
    trackUserInfo();
  }

  public final void trackReferrerInfo() {
    if (!Firelytic.instance().isInstallReferrerRecorded()) {
      FirelyticEvent.with(this).action(Firelytic.ACTION_INSTALL_REFERRER).record();
    }
  }

  public final void trackInstallation() {
    if (!Firelytic.instance().isRegisteredOnServer()) {
      FirelyticEvent.with(this)
          .action(Firelytic.ACTION_REGISTER)
          .delay(5L, TimeUnit.SECONDS)
          .record();
    }
  }

  public final void trackUserInfo() {
    if (!Firelytic.instance().isUserInfoRecorded()) {
      FirelyticEvent.with(this).action(Firelytic.ACTION_USER_INFO).record();
    }
  }
}
