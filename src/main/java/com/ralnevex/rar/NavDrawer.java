/*
 * Builds and runs a side drawer with an expandable list of three groups: commands, favorites and,
 * when the archive history preference is on, history. init looks up the drawer views, fills the
 * list, and sends toolbar and list clicks to the host activity, which must implement
 * NavDrawer.Callback. fillList runs again on every drawer opening, so favorites and history stay
 * current. Group expansion is saved when the drawer closes and restored after each fill. The
 * junk-clean row asks for permissions, then shows a preloaded interstitial before the cleaner, or
 * starts the cleaner at once when no ad is loaded.
 */
package com.ralnevex.rar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.admatrix.channel.admob.AdMobInterstitialOptions;
import com.admatrix.interstitial.MatrixInterstitialAd;
import com.appplatform.junkcleaner.JunkCleanManager;
import com.appplatform.junkcleaner.JunkCleanerListener;
import com.appplatform.runtimepermission.PermissionChecker;
import com.appplatform.runtimepermission.PermissionListener;
import com.appplatform.runtimepermission.PermissionOptions;
import com.appplatform.runtimepermission.landingpage.LandingPageOptions;
import com.cprextract.rarzip.R;
import com.ralnevex.ads.AdUtil;
import com.ralnevex.config.RxPreference;
import com.ralnevex.rar.FavoritesAdd.FAV_TYPES;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

public class NavDrawer 
{
  /**
   * Adapter over group ids 0, 1 and 2, meaning commands, favorites and history. groupList maps a
   * list position to a group id, and childList maps that id to the strings shown for it.
   */
  public static class ExpandableListAdapter extends BaseExpandableListAdapter 
  {
    public Activity context;
    public Map<Integer, List<String>> childList;
    /**
     * Storage type of each favorites entry, in the same order as the favorites child list; only
     * group 1 uses it, to pick icons.
     */
    public ArrayList<FAV_TYPES> groupFavoriteTypes;
    public List<Integer> groupList;

    public ExpandableListAdapter(Activity context, List<Integer> groupList, Map<Integer, List<String>> childList, ArrayList<FAV_TYPES> groupFavoriteTypes, boolean lightTheme) 
    {
      this.context = context;
      this.childList = childList;
      this.groupList = groupList;
      this.groupFavoriteTypes = groupFavoriteTypes;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) 
    {
      // The position is turned into a group id first, then the child list for that id is indexed.
      return childList.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) 
    {
      return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
    {
      String childItemName = (String)getChild(groupPosition, childPosition);

      LayoutInflater inflater = context.getLayoutInflater();

      if (convertView == null) 
        convertView = inflater.inflate(R.layout.navlist_child, parent, false);

      // Icons are chosen by position. That works because groups 0 and 1 are always added first and
      // group 2, when present, last. In group 0, child 0 is the add-favorite command and any later
      // child the organize command.
      int iconid=0;
      if (groupPosition==0)
        iconid = childPosition==0 ? R.drawable.ic_small_additem : R.drawable.ic_small_edit;
      if (groupPosition==1) 
      {
        iconid = R.drawable.ic_small_folder_open;
        // Favorites rows without a recorded type keep the open-folder icon; the enum cases not
        // listed keep it as well.
        if (childPosition<groupFavoriteTypes.size())
          switch(groupFavoriteTypes.get(childPosition))
          {
            case FAV_INTCARD:iconid = R.drawable.ic_small_internal_memory; break;            
            case FAV_EXTCARD:iconid = R.drawable.ic_small_sdcard; break;
            case FAV_USB:    iconid = R.drawable.ic_small_usb; break;
          }
      } 
      if (groupPosition==2) 
        iconid = R.drawable.ic_small_rar;

      ((ImageView)convertView.findViewById(R.id.navlist_icon)).setImageResource(iconid);

      TextView item = (TextView)convertView.findViewById(R.id.navlist_childname);
      // Child text is parsed as HTML, so markup in a favorite or history name is rendered, not
      // shown literally.
      item.setText(MixF.fromHtml(childItemName));

      return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) 
    {
      Integer g = groupList.get(groupPosition);
      List<String> l = childList.get(g);
      // A group id with no child list counts as an empty group instead of failing.
      return l == null ? 0 : l.size();
    }

    @Override
    public Object getGroup(int groupPosition) 
    {
      return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() 
    {
      return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) 
    {
      return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
    {
      if (convertView == null) 
      {
        LayoutInflater inflater = context.getLayoutInflater();
        convertView = inflater.inflate(R.layout.navlist_group, parent, false);
      }
      TextView item = (TextView)convertView.findViewById(R.id.navlist_groupname);
      // The label goes by group id. An unknown id leaves whatever text the recycled view already
      // had.
      int groupType = ((Integer)getGroup(groupPosition)).intValue();
      if (groupType==0)
        item.setText(StrF.st(R.string.navmenu_commands));
      else
        if (groupType==1)
          item.setText(StrF.st(R.string.navmenu_favorites));
        else
          if (groupType==2)
            item.setText(StrF.st(R.string.navmenu_history));
      return convertView;
    }

    @Override
    public boolean hasStableIds() 
    {
      return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) 
    {
      return true;
    }
  }

  /**
   * For list clicks, group is the group position and chapterValue is the child's shown text.
   * Toolbar menu items report group 3, with the menu item id as chapter and a null chapterValue.
   */
  public interface Callback {public void navigationEvent(int group, int chapter, String chapterValue);}

  /**
   * Host activity. It is cast to Callback on every click, so a host that does not implement
   * Callback fails at the first click.
   */
  public AppCompatActivity activity;

  /**
   * Ad shown before the junk cleaner. It is built and loaded by preloadJunkCleanerAds and stays
   * null until init runs.
   */
  public MatrixInterstitialAd interstitial;
  public List<Integer> groupList;
  public DrawerLayout drawerLayout;
  public ExpandableListView expListView;
  public RelativeLayout viewJunk;
  /**
   * Permission request built by the most recent junk-row click; null until the row is first
   * clicked.
   */
  public PermissionOptions drawPermissionOptions;
  public boolean lightTheme;
  
  public NavDrawer(AppCompatActivity activity)
  {
    // The theme is read once here and passed to every adapter that fillList creates.
    this.lightTheme = SystemF.isLightTheme();
    this.activity = activity;
  }

  @SuppressLint("WrongConstant")
  public void close()
  {
    // isOpen looks the drawer up by id each time, independent of the drawerLayout field set in
    // init.
    if (isOpen())
    {
      DrawerLayout drawer = (DrawerLayout)this.activity.findViewById(R.id.drawer_layout);
      drawer.closeDrawer(GravityCompat.START);
    }
  }

  public void fillList()
  {
    // Rebuilds all groups and children and installs a new adapter. A new adapter starts with every
    // group collapsed, so setExpandedState has to run after setAdapter.
    SharedPreferences sh = SystemF.getSharedPref();
    boolean needHist = sh.getBoolean("prefs_archistory", true);
    this.groupList = new ArrayList<Integer>();
    this.groupList.add(0);
    this.groupList.add(1);
    if (needHist)
      this.groupList.add(2);
    Map<Integer, List<String>> childList = new LinkedHashMap<Integer, List<String>>();

    ArrayList<String> cmdStrs = new ArrayList<String>();

    cmdStrs.add(StrF.st(R.string.navmenu_fav_add));
    cmdStrs.add(StrF.st(R.string.navmenu_fav_organize));

    childList.put(0, cmdStrs);

    ArrayList<String> favStrs = new ArrayList<String>();

    ArrayList<FAV_TYPES> groupFavoriteTypes=new ArrayList<FAV_TYPES>();
    // Fills favStrs and groupFavoriteTypes in place; the types list drives the favorites icons.
    FavoritesAdd.getFavStrings(favStrs, null, groupFavoriteTypes, true);

    childList.put(1, favStrs);

    if (needHist)
    {
      // Only PathF.pointToName of each stored entry is shown. That shown string is also what a
      // click passes as chapterValue.
      ArrayList<String> strs = SystemF.prefStringsRead(sh, "ArcHistory");

      ArrayList<String> names=new ArrayList<String>(strs.size());

      for (String s : strs)
        names.add(PathF.pointToName(s));

      childList.put(2, names);
    }

    ExpandableListAdapter listAdapter = new ExpandableListAdapter(this.activity, this.groupList, childList, groupFavoriteTypes, lightTheme);
    this.expListView.setAdapter(listAdapter);
    setExpandedState();
  }

  /**
   * Inflates the given layout into the drawer layout's content frame and returns the drawer root.
   * Both inflations pass a null parent, so the returned view is not attached to anything yet.
   */
  public View getContentView(int layoutID)
  {
    LayoutInflater inflater = LayoutInflater.from(this.activity);
    View view = inflater.inflate(R.layout.navigation_drawer, null);
    FrameLayout fl = (FrameLayout)view.findViewById(R.id.drawer_content_frame);
    fl.removeAllViews();
    fl.addView(inflater.inflate(layoutID, null, false));
    fl.invalidate();
    return view;
  }

  public PermissionOptions getDrawPermissionOptions() {
    return drawPermissionOptions;
  }

  /**
   * The drawer views must already be in the activity's content, since all of them are found by id.
   * The ad preload starts before anything else.
   */
  public void init()
  {
    preloadJunkCleanerAds();

    this.expListView = (ExpandableListView)this.activity.findViewById(R.id.left_drawer);
    this.viewJunk = (RelativeLayout)this.activity.findViewById(R.id.ll_junk_clean);
    Toolbar commandToolBar = (Toolbar)this.activity.findViewById(R.id.drawer_toolbar);
    commandToolBar.inflateMenu(R.menu.navpanel);
    this.drawerLayout = (DrawerLayout)this.activity.findViewById(R.id.drawer_layout);
    commandToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
    {
      @SuppressLint("WrongConstant")
      public boolean onMenuItemClick(MenuItem item)
      {
        if (NavDrawer.this.drawerLayout != null)
          NavDrawer.this.drawerLayout.closeDrawer(GravityCompat.START);
        ((NavDrawer.Callback)NavDrawer.this.activity).navigationEvent(3, item.getItemId(), null);
        return true;
      }
    });
    fillList();
    this.viewJunk.setOnClickListener(new View.OnClickListener()
    {
      @SuppressLint("WrongConstant")
      public void onClick(View arg0)
      {
        // Asks for usage-stats access plus external storage read and write. Only onAllow goes on
        // to the ad and the cleaner; a denial does nothing.
        drawPermissionOptions = new PermissionOptions()
                .setPermissions(activity, "android.permission.PACKAGE_USAGE_STATS", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onAllow() {
                        showJunkCleanerAds();
                    }

                    @Override
                    public void onDeny() {
                    }
                })
                .setLandingPageOptions(new LandingPageOptions()
                        .setAllowCancelOnTouchOutside(false));
        // The landing page cannot be dismissed by touching outside it. The drawer closes right
        // after the request starts, without waiting for the answer.
        new PermissionChecker(drawPermissionOptions).checkWithLandingPage(activity);

        if (NavDrawer.this.drawerLayout != null)
          NavDrawer.this.drawerLayout.closeDrawer(GravityCompat.START);
      }
    });
    this.expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
    {
      @SuppressLint("WrongConstant")
      public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition, int chapter, long arg4)
      {
        if (NavDrawer.this.drawerLayout != null)
          NavDrawer.this.drawerLayout.closeDrawer(GravityCompat.START);
        // The value is read back from the adapter currently installed, which is the one from the
        // most recent fillList.
        ExpandableListAdapter listAdapter = (NavDrawer.ExpandableListAdapter)NavDrawer.this.expListView.getExpandableListAdapter();
        String chapterValue = (String)listAdapter.getChild(groupPosition, chapter);
        ((NavDrawer.Callback)NavDrawer.this.activity).navigationEvent(groupPosition, chapter, chapterValue);
        return true;
      }
    });
    this.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
    {
      public void onDrawerClosed(View view)
      {
        NavDrawer.this.activity.invalidateOptionsMenu();
        // Expansion is saved here because the next opening calls fillList, which installs a
        // collapsed adapter and restores from these keys.
        saveExpandedState();
      }

      public void onDrawerOpened(View view)
      {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // On the first opening the home indicator changes to the plain menu icon. flag_menu_new is
        // then cleared on every opening, so initActionbar uses the plain icon from then on.
        if (sharedPreferences.getBoolean("flag_menu_new", true)) {
          ActionBar actionBar = activity.getSupportActionBar();
          if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_menu_cr);
          }
        }
        sharedPreferences.edit().putBoolean("flag_menu_new", false).apply();
        activity.invalidateOptionsMenu();
        // Refilling on every opening picks up favorites and history changed since the last one.
        fillList();
      }

      public void onDrawerSlide(View drawerView, float slideOffset)
      {
      }

      public void onDrawerStateChanged(int newState)
      {
      }
    });
  }

  /**
   * Uses the new-menu icon while flag_menu_new is unset or true; once an opening clears the flag,
   * it uses the plain icon.
   */
  public void initActionbar() {
    if (this.activity != null) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
      ActionBar actionBar = this.activity.getSupportActionBar();
      if (actionBar != null) {
        actionBar.setHomeAsUpIndicator(prefs.getBoolean("flag_menu_new", true) ? R.mipmap.ic_menu_new : R.mipmap.ic_menu_cr);
      }
    }
  }

  @SuppressLint("WrongConstant")
  public boolean isOpen()
  {
    DrawerLayout drawer = (DrawerLayout)this.activity.findViewById(R.id.drawer_layout);
    return drawer.isDrawerOpen(GravityCompat.START);
  }

  public void onDestroy() {
    if (interstitial != null) {
      interstitial.destroy();
    }
  }

  public void onResume() {
    // When the interstitial has been shown, coming back to the activity reloads it and starts the
    // cleaner. This is where the cleaner starts after the ad path in showJunkCleanerAds.
    if (interstitial != null && interstitial.isAdShowed()){
      interstitial.reload();
      startJunk(activity);
    }
  }

  @SuppressLint("WrongConstant")
  public void openDrawer()
  {
    // Does nothing before init has found the drawer.
    if (this.drawerLayout==null)
      return;
    this.drawerLayout.openDrawer(GravityCompat.START);
  }

  public final void preloadJunkCleanerAds() {
    // Placement and ad-network enable flags, unit id and priority all come from RxPreference under
    // the junk-cleaner keys. The literal is used as the default unit id.
    interstitial = new MatrixInterstitialAd.Builder(activity)
            .setEnabled(RxPreference.get().isLivePlacement("it_before_junk_cleaner_live"))
            .setAdMobOptions(new AdMobInterstitialOptions.Builder()
                    .setEnabled(RxPreference.get().isLiveAdMob("it_before_junk_cleaner_live"))
                    .setAdUnitId(RxPreference.get().getAdMobUnitId("it_before_junk_cleaner", "Y2EtYXBwLXB1Yi00ODIzMzAxNzk0MDUyOTAxLzgzMjIyMzgxODE="))
                    .setDeviceList(AdUtil.getTestDevices())
                    .build())
            .setAdPriority(RxPreference.get().getPriority())
            .setAdPlacementName(RxPreference.AdPosition.IT_JUNK.getValue())
            .build();
    interstitial.load();
  }

  public void saveExpandedState()
  {
    SharedPreferences sh = SystemF.getSharedPref();
    SharedPreferences.Editor ed = sh.edit();
    ed.putBoolean("NavPanelExpCmd", expListView.isGroupExpanded(0));
    ed.putBoolean("NavPanelExpFav", expListView.isGroupExpanded(1));
    // The history group exists only when groupList has a third entry. Without it, the saved
    // history flag is left as it was.
    if (groupList.size()>2)
      ed.putBoolean("NavPanelExpHst", expListView.isGroupExpanded(2));
    ed.apply();
  }

  public final void setExpandedState()
  {
    SharedPreferences sh = SystemF.getSharedPref();
    // Defaults: commands collapsed, favorites expanded, history collapsed.
    if (sh.getBoolean("NavPanelExpCmd", false))
      this.expListView.expandGroup(0);
    if (sh.getBoolean("NavPanelExpFav", true))
      this.expListView.expandGroup(1);
    if ((this.groupList.size()>2)&&(sh.getBoolean("NavPanelExpHst", false)))
      this.expListView.expandGroup(2);
  }

  public void showJunkCleanerAds() {
    // Without a loaded ad the cleaner starts at once. Otherwise it starts from onResume after the
    // ad has been shown.
    if (interstitial != null && interstitial.isAdLoaded()) {
      interstitial.show();
    } else {
      startJunk(activity);
    }
  }

  public final void startJunk(Context context) {
    JunkCleanManager junkCleanManager = JunkCleanManager.get();
    // A new listener is set before each start. On completion it asks a MainActivity host to show
    // the rating prompt, finishes the activity the callback was given, and shows the result toast
    // on the drawer's activity.
    junkCleanManager.setJunkCleanerListener(new JunkCleanerListener() {
      @Override
      public void onCleanCompleted(Activity activity, boolean success) {
        try {
          // A failure while setting the rate flag is only logged, so the cleaner screen is still
          // finished and the toast still shows.
          if (NavDrawer.this.activity != null && ((NavDrawer.this.activity) instanceof MainActivity)) {
            ((MainActivity) (NavDrawer.this.activity)).setShowRate(true);
          }
        } catch (Exception exception) {
          exception.printStackTrace();
        }
        activity.finish();
        Toast.makeText(NavDrawer.this.activity, NavDrawer.this.activity.getString(R.string.result_garbage), Toast.LENGTH_LONG).show();
      }
    });
    junkCleanManager.setAdFlow(0);
    junkCleanManager.start(context);
  }

}
