/*
 * Lets the user pick a file, a folder or a save target, and returns the choice to the caller in
 * the "browseres" extra. Extras on the starting intent choose the mode, the name filter, the start
 * folder and the title. The inner FileListViewer extends the shared list base: it turns taps into
 * folder changes or results, shows the current folder, and keeps a history of visited folders that
 * Back walks before leaving. Drawer navigation events and results from helper activities are
 * passed to that list.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cprextract.rarzip.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class Browse extends AppCompatActivity implements NavDrawer.Callback
  {
    public NavDrawer navDrawer;
    public FileListViewer listViewer;
    public boolean browseForFolder;
    public boolean saveFile;
    public String filter[];
    @Override public void onCreate(Bundle savedInstanceState)
      {
        SystemF.setTheme(this,1);
        super.onCreate(savedInstanceState);

        Intent data=getIntent();
        // When both flags are set, save mode wins in the layout choice below. filter is null when
        // the caller sent no filter extra.
        browseForFolder=data.getBooleanExtra("browseflonly",false);
        saveFile=data.getBooleanExtra("browsesavefile",false);
        filter=data.getStringArrayExtra("browseflt");

        navDrawer = new NavDrawer(this);
        int contentView=R.layout.activity_browse_file;
        if(saveFile)
          contentView=R.layout.activity_browse_save;
        else
          if(browseForFolder)
            contentView=R.layout.activity_browse_folder;

        String curDir=null;
        // The drawer wraps the chosen layout, so it is created before setContentView. init() runs
        // only after the views exist.
        setContentView(navDrawer.getContentView(contentView));
        navDrawer.init();

        SystemF.scaleFont(this,(TextView)findViewById(R.id.browse_selectedname));
        SystemF.scaleFont(this,(TextView)findViewById(R.id.browse_savename_title));
        SystemF.scaleFont(this,(TextView)findViewById(R.id.browse_savename));

        Toolbar toolbar = findViewById(R.id.browse_toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab=getSupportActionBar();
        if(ab!=null)
          {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setHomeAsUpIndicator(R.mipmap.ic_menu_cr);
          }
        listViewer=new FileListViewer(this);
        // On a fresh start the folder and the default save name come from the intent. After
        // recreation the saved folder and list state are used instead.
        if (savedInstanceState == null)
          {
            curDir=data.getStringExtra("browsesrc");
            if(saveFile)
              ((EditText)findViewById(R.id.browse_savename)).setText(data.getStringExtra("fname"));
          }
        else
          {
            curDir=savedInstanceState.getString("CurDir");
            listViewer.setState(savedInstanceState);
          }
        // A missing or empty folder falls back to root. A trailing slash is trimmed except on
        // root, so "/sdcard/" becomes "/sdcard" and "/" stays "/".
        if(curDir==null || curDir.isEmpty())
          curDir="/";

        if(curDir.endsWith("/") && curDir.length()>1)
          curDir=curDir.substring(0,curDir.length()-1);

        int title=data.getIntExtra("browsetitle", R.string.browse_common);
        setTitle(title);
        listViewer.curDir=curDir;
        listViewer.readFiles();
      }
    @Override public void onResume()
      {
        super.onResume();
        if(navDrawer!=null)
          navDrawer.onResume();
        if(listViewer!=null)
          listViewer.activityResumed();
      }
    @Override public void onPause()
      {
        super.onPause();
        if(listViewer!=null)
          listViewer.activityPaused();
      }
    @Override public void onSaveInstanceState (Bundle dest)
      {
        super.onSaveInstanceState(dest);
        if(listViewer!=null)
          {
            dest.putString("CurDir", listViewer.curDir);
            listViewer.saveState(dest);
          }
      }
    /**
     * Back first closes an open drawer, then steps back through folder history, and leaves only
     * when the history has no usable folder.
     */
    @Override public void onBackPressed()
      {
        if(navDrawer.isOpen())
          navDrawer.close();
        else
          if(!listViewer.historyBack())
            super.onBackPressed();
      }
    @Override public void onPostCreate(Bundle savedInstanceState)
      {
        super.onPostCreate(savedInstanceState);
      }
    @Override public void onConfigurationChanged(Configuration newConfig)
      {
        super.onConfigurationChanged(newConfig);
      }
    @Override public boolean onOptionsItemSelected(MenuItem item)
      {
        // The home button opens the drawer instead of navigating up.
        if(android.R.id.home==item.getItemId())
          {
            if(navDrawer!=null)
              navDrawer.openDrawer();
            return true;
          }
        return super.onOptionsItemSelected(item);
      }
    @Override public void navigationEvent(int group, int position, String path)
      {
        if(listViewer!=null)
          listViewer.navigationEvent(group, position, path);
      }

    /**
     * Request 19 returns a folder name, which is created, shown after a reload and moved to.
     * Request 33 is handed to ExFile. Request 30 opens an archive when one is named, and otherwise
     * changes folder. Any exception is only logged.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
      {
        super.onActivityResult(requestCode, resultCode, data);
        try
          {
            switch(requestCode)
              {
                case 19:
                  if(resultCode==RESULT_OK)
                    {
                      String foldername=data.getStringExtra("foldername");
                      NewFolder.createFileFolder(this,foldername);
                      listViewer.readFiles();
                      listViewer.goTo(foldername);
                    }
                  break;
                case 33:
                  ExFile.onActivityResult(this,requestCode,resultCode,data);
                  break;
                case 30:
                  if(resultCode==RESULT_OK)
                    {
                      String arcname=data.getStringExtra("arcname");
                      String dir=data.getStringExtra("foldername");
                      if(arcname!=null)
                        listViewer.openArchive(arcname,dir);
                      else
                        listViewer.changeDir(dir,true);
                    }
                  break;
              }
          }
        catch (Exception e)
          {
            e.printStackTrace();
          }
      }

    /**
     * In save mode the result joins the folder and the typed name, so "/sdcard" and "a.rar" give
     * "/sdcard/a.rar". Otherwise the result is the folder alone. If building the result throws,
     * the result is still set, without the extra.
     */
    public void btnok_clicked(View view)
      {
        Intent intent=new Intent();
        try
          {
            if(saveFile)
              {
                String fileName=((EditText)findViewById(R.id.browse_savename)).getText().toString();
                intent.putExtra("browseres", PathF.addEndSlash(listViewer.curDir)+fileName);
              }
            else
              intent.putExtra("browseres", listViewer.curDir);
          }
        catch (Exception e)
          {
            e.printStackTrace();
          }
        setResult(RESULT_OK, intent);
        finish();
      }
    public void btncancel_clicked(View view)
      {
        setResult(RESULT_CANCELED);
        finish();
      }
    /**
     * Unlike btnok_clicked, this result always ends with a slash.
     */
    public void btnfolderonly_clicked(View view)
      {
        Intent intent=new Intent();
        intent.putExtra("browseres", PathF.addEndSlash(listViewer.curDir));
        setResult(RESULT_OK, intent);
        finish();
      }
    public void btnhelp_clicked(View view)
      {
        Intent ahelpIntent=new Intent(this, Help.class);
        String topic=saveFile ? "save_file.html" : (browseForFolder ? "browse_for_folder.html" : "browse_for_file.html");
        ahelpIntent.putExtra("helptopic", topic);
        startActivity(ahelpIntent);
      }
    /**
     * Wires the shared file list to this screen: taps pick or enter items, and folder changes feed
     * the back history.
     */
    public class FileListViewer extends FileListBase
      {
        public FileListViewer(AppCompatActivity host)
          {
            super(host, R.id.browse_list, false);
          }
        @Override public void dirContentsChanged()
          {
            // The flag is raised only for this reload, so other reloads run without it.
            preservePosition=true;
            readFiles();
            preservePosition=false;
          }
        @Override public void processClick(ListItem item)
          {
            // A folder opens relative to the current one. A file fills the name field in save
            // mode, and otherwise returns its full path and closes the screen.
            if(item.dir)
              changeDir(item.name,true);
            else
              {
                if(saveFile)
                  {
                    EditText etName=findViewById(R.id.browse_savename);
                    etName.setText(item.name);
                  }
                else
                  {
                    Intent resIntent=new Intent();
                    resIntent.putExtra("browseres", PathF.addEndSlash(curDir)+item.name);
                    setResult(RESULT_OK, resIntent);
                    finish();
                  }
              }
          }
        @Override public void processLongClick(View view, int position)
          {
            PopupMenu popupMenu = new PopupMenu(hostActivity, view);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.context_browse, popupMenu.getMenu());
            PopupMenu.OnMenuItemClickListener listener=new PopupMenu.OnMenuItemClickListener()
              {
                @Override public boolean onMenuItemClick(MenuItem item)
                  {
                    int id=item.getItemId();
                    if(id==R.id.menu_mainctx_new_folder)
                      NewFolder.askNewFolder(hostActivity,curDir);
                    return true;
                  }
              };
            popupMenu.setOnMenuItemClickListener(listener);
            popupMenu.show();
          }
        /**
         * The header always shows the folder being listed before the base class reads it with the
         * filter and the folder-only flag.
         */
        @Override public void readFiles()
          {
            TextView selectedName=hostActivity.findViewById(R.id.browse_selectedname);
            selectedName.setText(curDir);
            super.readFiles(filter,browseForFolder);
          }
        /**
         * While historyBack is moving, historyLock stops changeDir from pushing the folder being
         * returned to.
         */
        @Override public void historyAdd()
          {
            if(!historyLock)
              super.historyAdd(curDir);
          }
        /**
         * Entries are popped until one still exists as a folder, and stale entries are discarded
         * along the way. It returns false once history is empty, which lets Back close the
         * activity.
         */
        public boolean historyBack()
          {
            String lastDir;
            while((lastDir=super.historyGet())!=null)
              {
                ExFile dir=new ExFile(lastDir);
                if(dir.exists() && dir.isDirectory())
                  {
                    historyLock=true;
                    changeDir(lastDir,true);
                    historyLock=false;
                    return true;
                  }
              }
            return false;
          }
        /**
         * The old folder is pushed before changing, then the new folder is read. The old path is
         * passed to goTo so the list can position on the entry just left.
         */
        @Override public void changeDir(String name,boolean relative)
          {
            historyAdd();
            String oldDir=curDir;
            curDir=super.changeDir(curDir,name);
            readFiles();
            goTo(oldDir);
          }
      }
  }
