/*
 * Deletes files and folders. askDelete builds a confirmation question that matches the selection
 * and shows it through MessageBox with code 42. doDelete starts the delete as a background
 * command. deleteItem removes items from the file system one by one, reporting progress and
 * failures to a BackgroundAPI when one is given; CleanTemp calls it without one.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.cprextract.rarzip.R;

import java.io.File;

import androidx.appcompat.app.AppCompatActivity;

public class CmdDelete
  {

    public static void askDelete(final AppCompatActivity hostActivity,FileListViewer list)
      {
        final String selected[]=list.getSelected(list.arcMode);
        if(selected.length==0)
          {
            Toast.makeText(hostActivity,R.string.no_files_selected,Toast.LENGTH_SHORT).show();
            return;
          }
        String q;
        if(selected.length!=1)
          q=String.format(StrF.st(R.string.ask_del_multiple),selected.length);
        else
          q=selected[0].equals("*") ? StrF.st(R.string.ask_del_entire_arc) : (selected[0].endsWith("/*")
              ? String.format(StrF.st(R.string.ask_del_entire_folder),selected[0].substring(0,selected[0].length()-2)) : String.format(StrF.st(R.string.ask_del_single),selected[0]));
        int flags=1;
        // When everything is selected outside an archive in the internal storage root, or in the
        // root of an external card or USB drive, a stronger question replaces the usual one and
        // different flags are passed.
        if(!list.arcMode && list.isAllSelected())
          {
            boolean detectedInternal=list.curDir.equals(Environment.getExternalStorageDirectory().getAbsolutePath());
            boolean detectedExternal=false;
            ExternalCard.ExDirItem ei=ExternalCard.getDirItem(list.curDir);
            if(ei!=null && !ei.intCard && list.curDir.equals(ei.rootDir))
              detectedExternal=true;
            if(detectedInternal)
              q=StrF.st(R.string.ask_del_int_card);
            if(detectedExternal)
              q=StrF.st(ei.usb ? R.string.ask_del_drive : R.string.ask_del_ext_card);
            if(detectedInternal || detectedExternal)
              flags=1073741825;
          }
        MessageBox.show(hostActivity, flags, StrF.st(R.string.maincmd_delete),q,42);
      }
    public static void doDelete(MainActivity hostActivity,String arcName,String names[])
      {
        RarJni.LibCmdData cmdData=new RarJni.LibCmdData();
        cmdData.fileNames=names;
        cmdData.arcName=arcName;
        Intent cmdIntent=new Intent(hostActivity,BackgroundCommand.class);
        cmdIntent.putExtra("cmdoptype", 4);
        cmdIntent.putExtra("cmddata", cmdData);
        hostActivity.startActivityForResult(cmdIntent,7);
      }
    /**
     * Children are deleted before their folder. A symlinked folder is not entered, so only the
     * link is removed. Children whose paths are 2048 characters or longer are skipped. Recursion
     * still walks the tree after cancellation, but no item is deleted once the task is cancelled.
     */
    public static void deleteItem(File file,AsyncTask<?, ?, ?> task,BackgroundAPI api)
      {
        if(file.isDirectory() && !SystemF.isSymlink(file))
          {
            File[] list=file.listFiles();
            if(list!=null)
              for(File item : list)
                if(item.getAbsolutePath().length()<2048)
                  deleteItem(item,task,api);
          }
        if(task==null || !task.isCancelled())
          {
            boolean deleted=file.delete();
            if(api!=null)
              {
                 api.startFileProcess(file.getName(), R.string.deleting);
                // Each failure adds its own error message naming the file, and the operation goes
                // on with the next item.
                if(!deleted)
                  api.addMessage(-1,String.format(StrF.st(R.string.error_file_delete),file.getName()),true);
              }
          }
      }
  }
