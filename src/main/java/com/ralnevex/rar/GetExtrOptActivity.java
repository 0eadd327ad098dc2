/*
 * Collects extraction options: the destination folder, the overwrite mode and four checkboxes. OK
 * returns them in a result Intent, and Save stores them as defaults. onCreate fills the
 * destination from the "destpath" extra, builds folder autocompletion from it, then applies saved
 * defaults through readSavedSettings. The browse dialog (request 3) and the proposed-path popup
 * (request 37) report back through onActivityResult into the destination field. readSavedSettings
 * and btnsave_clicked share the same preference keys, so a saved default is what the next dialog
 * starts with.
 */
package com.ralnevex.rar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cprextract.rarzip.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import androidx.appcompat.app.AppCompatActivity;

public class GetExtrOptActivity extends AppCompatActivity
{
  /**
   * Only carried across instance-state saves here, through onSaveInstanceState and onCreate.
   */
  public int pathType;

  // Overwrite modes: 63 - ask, 89 - overwrite all, 78 - skip existing.
  public static void readSavedSettings (RarJni.LibCmdData cmd)
  {
    // These keys are the ones btnsave_clicked writes; if nothing was saved, the mode is 63 and
    // only displayExtracted defaults to true.
    SharedPreferences spref=SystemF.getSharedPref();
    cmd.overwriteMode = spref.getInt("extrovrmode", 63);
    cmd.keepBroken = spref.getBoolean("extrkeepbroken", false);
    cmd.noPath = spref.getBoolean("extrnopath", false);
    cmd.arcToSubfolders = spref.getBoolean("extrsubfolders", false);
    cmd.displayExtracted = spref.getBoolean("extrdispextr", true);
  }

  public void btnbrowse_clicked (View view)
  {
    Intent intent=new Intent(this, Browse.class);
    intent.putExtra("browseflonly", true);
    intent.putExtra("browsetitle", R.string.browse_for_folder);
    String path=((EditText)findViewById(R.id.getextr_destpath)).getText().toString();
    // Strip path components until an existing folder is found.
    for (;;)
    {
      // For example, "/sdcard/Download/new/sub" with only "/sdcard/Download" existing loses two
      // names; a length of 1 or less ends the loop even if nothing exists.
      if (path.length()<=1 || new ExFile(path).exists())
        break;
      path=PathF.removeNameFromPath(path);
    }
    intent.putExtra("browsesrc", path);
    startActivityForResult(intent,3); // Callback onActivityResult
  }

  public void btncancel_clicked (View view)
  {
    setResult(RESULT_CANCELED);
    finish();
  }

  public void btndestpath_clicked (View view)
  {
    SharedPreferences spref=SystemF.getSharedPref();
    Intent locintent=getIntent();
    String arcname=locintent.getStringExtra("appendname");
    String curdir=locintent.getStringExtra("curdir");
    String defdestpath=spref.getString("prefs_def_extr_folder",SettingsActivity.getInitExtrFolder());

    // LinkedHashMap is like HashMap, but it preserves the insert order.
    LinkedHashMap<String,Integer> values=new LinkedHashMap<String, Integer>();

    // History entries go in first and so are listed first; a later put of the same path keeps that
    // earlier position but replaces its icon.
    ArrayList<String> pathlist=SystemF.prefStringsRead(spref, "ExtrPathHistory");
    for (String p : pathlist)
      values.put(p,R.drawable.ic_small_history);

    // Propose the default extraction folder, with and without arcname,
    // unless the default folder mode is Never.
    if (!defdestpath.isEmpty() && !spref.getString("prefs_def_extr_mode", "").equals("Never"))
    {
      // For example, default "/storage/emulated/0/Download" and arcname "photos" give
      // "/storage/emulated/0/Download/photos" followed by the bare folder.
      values.put(PathF.addEndSlash(defdestpath)+arcname,R.drawable.ic_small_defpath);
      values.put(defdestpath,R.drawable.ic_small_defpath);
    }

    values.put(PathF.addEndSlash(curdir)+arcname,R.drawable.ic_small_folder_open);
    values.put(curdir,R.drawable.ic_small_folder_open);

    // Add the removable storage paths.
    ArrayList<ExternalCard.ExDirItem> dirlist=ExternalCard.getDirList();
    for (ExternalCard.ExDirItem item : dirlist)
    {
      try
      {
        // Internal cards and items lacking either directory are skipped.
        if (!item.intCard && item.rootDir!=null && item.fileDir!=null)
        {
          // Use the card root if the entire card is writable or it is USB,
          // otherwise the application folder on the card.
          String path=(ExternalCard.isEntireCardWritable() || item.usb) ? item.rootDir : item.fileDir;
          int icon_resource=item.usb ? R.drawable.ic_small_usb : R.drawable.ic_small_sdcard;
          values.put(PathF.addEndSlash(path)+arcname,icon_resource);
          values.put(path,icon_resource);
        }
      }
      catch (Exception e)
      {
        // A failure on one card is printed and the remaining cards are still added.
        e.printStackTrace();
      }

    }

    // Do not propose the path which is already entered.
    values.remove(((EditText)findViewById(R.id.getextr_destpath)).getText().toString());

    Intent intent=new Intent(this, PopupList.class);
    // keySet and values of a LinkedHashMap iterate in the same order, so the two lists stay
    // index-aligned for PopupList.
    intent.putStringArrayListExtra("strlist",new ArrayList<String>(values.keySet()));
    intent.putIntegerArrayListExtra("intlist",new ArrayList<Integer>(values.values()));
    intent.putExtra("popuptitle", StrF.st(R.string.proposed_paths));
    intent.putExtra("helptopic","extract_proposed_paths.html");
    startActivityForResult(intent,37); // Callback onActivityResult
  }

  public void btnhelp_clicked (View view)
  {
	Intent intent=new Intent(this,Help.class);
	intent.putExtra("helptopic","extract_options.html");
	startActivity(intent);
  }

  public void btnok_clicked (View view)
  {
    Intent intent=new Intent();
    String destPath=((EditText)findViewById(R.id.getextr_destpath)).getText().toString();

    // Relative path is resolved against the current folder.
    if (!PathF.isFullPath(destPath))
    {
      String curpath=getIntent().getStringExtra("curdir");
      if (curpath!=null)
        destPath=PathF.addEndSlash(curpath)+destPath;
    }

    intent.putExtra("destpath", destPath);

    // History is recorded unless the preference is turned off, and 3 is passed to
    // prefStringsAppend along with the path.
    if (SystemF.getSharedPref().getBoolean("prefs_extr_folder_history", true))
      SystemF.prefStringsAppend("ExtrPathHistory", destPath, 3);

    // 63 is kept when neither the overwrite-all nor the skip radio button is checked.
    int ovrmode=63;
    if (((RadioButton)findViewById(R.id.getextr_overwrite_all)).isChecked())
      ovrmode=89;
    if (((RadioButton)findViewById(R.id.getextr_overwrite_skip)).isChecked())
      ovrmode=78;
    intent.putExtra("ovrmode",ovrmode);
    intent.putExtra("keepbrk",((CheckBox)findViewById(R.id.getextr_keepbroken)).isChecked());
    intent.putExtra("nopath",((CheckBox)findViewById(R.id.getextr_nopath)).isChecked());

    intent.putExtra("arctosubf", ((CheckBox)findViewById(R.id.getextr_arctosubfolders)).isChecked());
    intent.putExtra("dispextr", ((CheckBox)findViewById(R.id.getextr_displextracted)).isChecked());
    setResult(RESULT_OK, intent);
    finish();
  }

  public void btnsave_clicked (View view)
  {
    SharedPreferences.Editor ed=SystemF.getSharedPref().edit();
    int ovrmode=63;
    if (((RadioButton)findViewById(R.id.getextr_overwrite_all)).isChecked())
      ovrmode=89;
    if (((RadioButton)findViewById(R.id.getextr_overwrite_skip)).isChecked())
      ovrmode=78;
    ed.putInt("extrovrmode",ovrmode);
    ed.putBoolean("extrkeepbroken",((CheckBox)findViewById(R.id.getextr_keepbroken)).isChecked());
    ed.putBoolean("extrnopath",((CheckBox)findViewById(R.id.getextr_nopath)).isChecked());

    CheckBox wsubf=(CheckBox)findViewById(R.id.getextr_arctosubfolders);
    // The checkbox is disabled for a single archive, and its value is then not saved, so the
    // stored default survives.
    if (wsubf.isEnabled())
      ed.putBoolean("extrsubfolders", wsubf.isChecked());
    
    ed.putBoolean("extrdispextr", ((CheckBox)findViewById(R.id.getextr_displextracted)).isChecked());
    // apply writes asynchronously, so the toast can appear before the data reaches storage.
    ed.apply();
    Toast toast=Toast.makeText(this, R.string.saved_as_default, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
    toast.show();
  }


  @Override
  public void onActivityResult (int request, int result, Intent selres)
  {
    super.onActivityResult(request, result, selres);
    switch(request)
    {
      case 3:
        if (result==RESULT_OK)
        {
          String destpath=selres.getStringExtra("browseres");
          AutoCompleteTextView wdest=(AutoCompleteTextView)findViewById(R.id.getextr_destpath);
          // Detach the adapter with old autocompletion data.
          wdest.setAdapter(null);
          wdest.setText(destpath);
          // This puts the cursor at the end of the chosen path.
          wdest.setSelection(wdest.getText().length());
          // It must run after setText, because it lists folders based on the field's current text.
          setDestPathAutocomplete();
        }
        break;
      case 37: // onActivityResult for btndestpath_clicked
        if (result==RESULT_OK)
        {
          EditText view=(EditText)findViewById(R.id.getextr_destpath);
          String destpath=selres.getStringExtra("resstr");
          // Clearing and then appending leaves the cursor after the proposed path.
          view.setText("");
          view.append(destpath);
        }
        break;
    }
  }

  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    // The theme is set before super.onCreate so it applies to the inflated layout.
    SystemF.setTheme(this,2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_getextropt);
    if (savedInstanceState!=null)
      pathType=savedInstanceState.getInt("pathType");

    Intent locintent=getIntent();
    try
    {
      String destpath=locintent.getStringExtra("destpath");
      if (destpath==null)
        destpath="";
      EditText wdest=(EditText)findViewById(R.id.getextr_destpath);
      // append leaves the cursor at the end; a missing extra leaves the field empty.
      wdest.append(destpath);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    locintent.getStringExtra("arcname");
    boolean singlearc=locintent.getBooleanExtra("singlearc", false);
    // Only the enabled state changes; restoreSavedSettings still sets the checkbox's checked state
    // from preferences.
    if (singlearc)
      try
      {
        CheckBox wsubf=(CheckBox)findViewById(R.id.getextr_arctosubfolders);
        wsubf.setEnabled(false);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

    // Autocompletion is built after the destination text is set, because it derives its folder
    // from that text.
    setDestPathAutocomplete();
    restoreSavedSettings();
  }

  @Override
  public boolean onOptionsItemSelected (MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
        setResult(RESULT_CANCELED);
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onSaveInstanceState (Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putInt("pathType", pathType);
  }

  public final void restoreSavedSettings()
  {
    try
    {
      RarJni.LibCmdData cmd=new RarJni.LibCmdData();
      readSavedSettings(cmd);
      RadioGroup wovr=(RadioGroup)findViewById(R.id.getextr_overwrite_group);
      // A mode of 63, or any other value, leaves the radio group's checked button as the layout
      // defines it.
      if (cmd.overwriteMode==89)
        wovr.check(R.id.getextr_overwrite_all);
      if (cmd.overwriteMode==78)
        wovr.check(R.id.getextr_overwrite_skip);
      ((CheckBox)findViewById(R.id.getextr_keepbroken)).setChecked(cmd.keepBroken);
      ((CheckBox)findViewById(R.id.getextr_nopath)).setChecked(cmd.noPath);
      ((CheckBox)findViewById(R.id.getextr_arctosubfolders)).setChecked(cmd.arcToSubfolders);
      ((CheckBox)findViewById(R.id.getextr_displextracted)).setChecked(cmd.displayExtracted);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @SuppressLint("ResourceType")
  public final void setDestPathAutocomplete()
  {
    final AutoCompleteTextView view=(AutoCompleteTextView)findViewById(R.id.getextr_destpath);
    String dname=view.getText().toString();
    // Suggestions come from the parent of the typed text, so "/sdcard/Dow" lists folders in
    // "/sdcard".
    dname=PathF.removeNameFromPath(dname);
    if (dname.isEmpty())
      dname="/";

    ArrayList<String> existingDirs = new ArrayList<>();
    File[] files=new File(dname).listFiles();
    // listFiles returns null for a missing or unreadable folder, so one more level up is tried,
    // falling back to "/".
    if (files==null)
    {
      dname= PathF.removeNameFromPath(dname);
      if (dname.isEmpty())
        dname="/";
      files=new File(dname).listFiles();
    }
    if (files!=null)
      for (File f : files)
        try
        {
          if (f.isDirectory())
          {
            existingDirs.add(PathF.addEndSlash(dname)+f.getName());
            // The size is checked after adding, so the list stops at 17 folders in listing order;
            // sorting happens only afterwards.
            if (existingDirs.size()>16)
              break;
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }

    Collections.sort(existingDirs);

    ArrayAdapter<String> adapter=
      new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, existingDirs);
    view.setAdapter(adapter);
  }
}
