/*
 * Builds extraction and test commands from the saved settings and hands them to BackgroundCommand
 * through runCommand, which CmdAdd and OpenExternalFile also use. getExtrOpt proposes a
 * destination and starts the options screen with request code 2. That screen's result reaches
 * doOptExtract, which overrides the saved settings with the returned extras. Operation type 2 with
 * request code 5 extracts, and type 3 with request code 6 tests.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.cprextract.rarzip.R;

// Extract and test commands: the options dialog, one-tap extraction and the background command.
public class CmdExtract
{
  public static class DestPathInfo
  {
    public String path;     // Proposed destination folder, without a trailing slash.
    public String defPath;  // Default extraction folder with a trailing slash, if in force, else null.
  }

  /**
   * Proposes the default extraction folder unless its mode is "Never", else baseDir if given,
   * else the folder of the archive. appendArcName adds the archive name without extensions.
   */
  public static DestPathInfo proposeDestPath(Activity host,String arcName,String baseDir,boolean noDefPath,boolean appendArcName)
  {
    DestPathInfo info=new DestPathInfo();
    SharedPreferences pref=SystemF.getSharedPref();
    String def=pref.getString("prefs_def_extr_folder",SettingsActivity.getInitExtrFolder());
    if (!noDefPath && !def.isEmpty() && !pref.getString("prefs_def_extr_mode","").equals("Never"))
      info.defPath=PathF.addEndSlash(def);
    // The folders are tried in this order: the default folder, then baseDir, then the archive's
    // folder. An archive named without a folder yields an empty dir, which becomes the root.
    String dir=info.defPath!=null ? info.defPath:baseDir!=null ? baseDir:PathF.removeNameFromPath(arcName);
    if (dir.isEmpty())
      dir="/";
    // With the default folder "/sdcard/Extract/" and arcName "/a/b.rar", appendArcName gives
    // "/sdcard/Extract/b".
    info.path=appendArcName ? PathF.addEndSlash(dir)+getArcBaseName(arcName):PathF.removeEndSlash(dir);
    return info;
  }

  // "/a/b.tar.gz" and "/a/b.part1.rar" give "b".
  static String getArcBaseName(String arcName)
  {
    String name=PathF.setExt(PathF.pointToName(arcName),null);
    // A second extension is stripped only after ".tar", so "b.tar.gz" becomes "b.tar" and then
    // "b", while "b.x.gz" stays "b.x".
    if (name.endsWith(".tar"))
      name=PathF.setExt(name,null);
    // The digits are optional, so a bare ".part" ending is dropped as well.
    return name.replaceFirst("\\.part\\d*$","");
  }

  /**
   * Opens the extraction options. An empty arcName means names are whole archives, otherwise
   * they are entries of arcName.
   */
  public static void getExtrOpt(Activity host,String arcName,String[] names)
  {
    if (names.length==0)
    {
      Toast.makeText(host,R.string.no_files_selected,Toast.LENGTH_SHORT).show();
      return;
    }
    // One archive is in play when browsing inside an archive or when exactly one archive is
    // selected. With several selected, the first one gives the proposed folder and no name is
    // appended.
    boolean single=!arcName.isEmpty() || names.length==1;
    String arc=arcName.isEmpty() ? names[0]:arcName;
    String curDir=PathF.removeNameFromPath(arc);
    Intent intent=new Intent(host,GetExtrOptActivity.class);
    intent.putExtra("arcname",arcName);
    intent.putExtra("singlearc",single);
    intent.putExtra("appendname",single ? getArcBaseName(arc):"");
    intent.putExtra("curdir",curDir.isEmpty() ? "/":curDir);
    intent.putExtra("destpath",proposeDestPath(host,arc,null,false,single).path);
    host.startActivityForResult(intent,2);
  }

  // With options from GetExtrOptActivity it extracts, with null data it tests.
  public static void doOptExtract(Activity host,String arcName,String arcDir,String[] names,Intent data)
  {
    RarJni.LibCmdData cmd=newCmd(arcName,arcDir,names);
    if (data!=null)
    {
      cmd.destPath=data.getStringExtra("destpath");
      // Each default is the saved value from readSavedSettings, so a missing extra keeps the saved
      // setting. destPath has no default and is null if its extra is absent.
      cmd.overwriteMode=data.getIntExtra("ovrmode",cmd.overwriteMode);
      cmd.keepBroken=data.getBooleanExtra("keepbrk",cmd.keepBroken);
      cmd.noPath=data.getBooleanExtra("nopath",cmd.noPath);
      cmd.arcToSubfolders=data.getBooleanExtra("arctosubf",cmd.arcToSubfolders);
      cmd.displayExtracted=data.getBooleanExtra("dispextr",cmd.displayExtracted);
      runCommand(host,cmd,2,5);
    }
    else
      runCommand(host,cmd,3,6);
  }

  // One-tap extraction with the saved default options.
  public static void doContextExtract(Activity host,String arcName,String arcDir,String[] names,String destPath)
  {
    RarJni.LibCmdData cmd=newCmd(arcName,arcDir,names);
    cmd.destPath=destPath;
    runCommand(host,cmd,2,5);
  }

  private static RarJni.LibCmdData newCmd(String arcName,String arcDir,String[] names)
  {
    RarJni.LibCmdData cmd=new RarJni.LibCmdData();
    // The saved options fill the command first; the caller then sets the destination or overrides
    // them.
    GetExtrOptActivity.readSavedSettings(cmd);
    cmd.arcName=arcName;
    cmd.arcPath=arcDir;
    cmd.fileNames=names;
    return cmd;
  }

  // Starts BackgroundCommand with the given operation type and request code.
  static void runCommand(Activity host,RarJni.LibCmdData cmd,int opType,int requestCode)
  {
    Intent intent=new Intent(host,BackgroundCommand.class);
    intent.putExtra("cmdoptype",opType);
    // The command travels as an intent extra, so LibCmdData must be Parcelable or Serializable.
    // The result returns to the host's onActivityResult under requestCode.
    intent.putExtra("cmddata",cmd);
    host.startActivityForResult(intent,requestCode);
  }
}
