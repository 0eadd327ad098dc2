/*
 * Turns archiving options into a RarJni.LibCmdData and runs it through CmdExtract.runCommand as
 * operation type 1 with request code 4. getArcName starts the options screen with request code 1.
 * That screen's result comes to doOptAdd, which reads every option from the returned extras, while
 * doContextAdd takes them from the default profile. Both paths share toCmd, which copies the
 * fields and fills in a dictionary size when none was chosen.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

// Create or add to an archive: the options dialog, one-tap add and the background command.
public class CmdAdd
{
  public static void getArcName(Activity host,String[] names,String dir)
  {
    Intent intent=new Intent(host,GetArcNameActivity.class);
    intent.putExtra("selnames",names);
    intent.putExtra("destpath",dir);
    host.startActivityForResult(intent,1);
  }

  // Archives the list selection with the options GetArcNameActivity returned.
  public static void doOptAdd(MainActivity host,FileListViewer lv,Intent data)
  {
    GetArcNameActivity.ArchivingOptions opt=new GetArcNameActivity.ArchivingOptions();
    opt.arcName=data.getStringExtra("arcname");
    // A relative name is placed in the listed folder.
    if (!PathF.isFullPath(opt.arcName))
      opt.arcName=PathF.addEndSlash(lv.curDir)+opt.arcName;
    // A missing extra takes the default given in its call: compression method 3, and zero for the
    // sizes, the counts and the volume size.
    opt.arcFormat=data.getIntExtra("arcfmt",0);
    opt.rar4=data.getBooleanExtra("rar4",false);
    opt.delFiles=data.getBooleanExtra("delfiles",false);
    opt.solid=data.getBooleanExtra("solid",false);
    char[] psw=data.getCharArrayExtra("respsw");
    if (psw!=null)
    {
      // The password is copied and the array from the intent is zeroed, so afterwards only
      // opt.pswResult holds it.
      opt.pswResult=Arrays.copyOf(psw,psw.length);
      Arrays.fill(psw,'\0');
    }
    opt.pswCode=data.getStringExtra("resstr");
    opt.compMethod=data.getIntExtra("compmethod",3);
    opt.dictSize=data.getIntExtra("dictsize",0);
    opt.recoverySize=data.getIntExtra("rrsize",0);
    opt.volSize=data.getLongExtra("volsize",0);
    opt.volPause=data.getBooleanExtra("volpause",false);
    opt.recVolNum=data.getIntExtra("recvolnum",0);
    opt.testArchived=data.getBooleanExtra("testarchived",false);
    opt.separateArc=data.getBooleanExtra("separc",false);
    opt.blake2=data.getBooleanExtra("useblake2",false);
    opt.showTime=data.getBooleanExtra("showtime",false);
    opt.genArcName=data.getBooleanExtra("genaname",false);
    opt.arcNameMask=data.getStringExtra("anamemask");
    CmdExtract.runCommand(host,toCmd(opt,lv.getSelected(true)),1,4);
  }

  // One-tap add to arcName with the default profile.
  public static void doContextAdd(Activity host,String arcName,String[] names)
  {
    GetArcNameActivity.ArchivingOptions opt=new GetArcNameActivity.ArchivingOptions();
    // The profile fills every option first, and then the name and separateArc are overwritten.
    ProfilesAdd.loadDefaultProfile(opt);
    opt.arcName=arcName;
    opt.separateArc=false; // Quick add makes the one archive that its menu item names.
    CmdExtract.runCommand(host,toCmd(opt,names),1,4);
  }

  private static RarJni.LibCmdData toCmd(GetArcNameActivity.ArchivingOptions opt,String[] names)
  {
    RarJni.LibCmdData cmd=new RarJni.LibCmdData();
    cmd.fileNames=names;
    cmd.arcName=opt.arcName;
    cmd.arcPath="";
    cmd.arcFormat=opt.arcFormat;
    cmd.rar4=opt.rar4;
    cmd.deleteFiles=opt.delFiles;
    cmd.solid=opt.solid;
    cmd.password=opt.pswResult;
    cmd.encryptHeaders="YH".equals(opt.pswCode); // GetPassword gives "YH" with name encryption.
    cmd.compMethod=opt.compMethod;
    cmd.dictSize=opt.dictSize;
    // A size of 0 means none was chosen, so the format's default in MB is converted to bytes: a
    // default of 64 gives 67108864. The multiplication is done in int, which holds defaults below
    // 2048 MB.
    if (cmd.dictSize==0)
    {
      GetArcAdvancedFragment.DictRange dr=new GetArcAdvancedFragment.DictRange();
      GetArcAdvancedFragment.getDictRange(dr,opt.rar4);
      cmd.dictSize=dr.defaultDictSizeMB*1024*1024;
    }
    cmd.recoverySize=opt.recoverySize;
    cmd.volSize=opt.volSize;
    cmd.volPause=opt.volPause;
    cmd.recVolNumber=opt.recVolNum;
    cmd.testArchived=opt.testArchived;
    cmd.separateArc=opt.separateArc;
    cmd.blake2=opt.blake2;
    cmd.showTime=opt.showTime;
    cmd.genArcName=opt.genArcName;
    cmd.generateMask=opt.arcNameMask;
    return cmd;
  }
}
