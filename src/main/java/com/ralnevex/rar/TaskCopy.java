package com.ralnevex.rar;

import com.cprextract.rarzip.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Copy or move files and folders from fileNames[] list to destPath folder
// in worker thread.
public class TaskCopy
{
  public BackgroundFragment bckFragment;
  public BackgroundFragment.BackgroundAsyncTask bckTask;

  // Number of bytes copied so far.
  public long processedSize;
  // Total amount of bytes to copy from all files and folders.
  public long totalSize;

  public RarJni.LibCmdData cmdData;
  public BackgroundAPI api;

  public TaskCopy(BackgroundFragment backgroundFragment,RarJni.LibCmdData cd,BackgroundAPI apiCalledFromThread)
  {
    bckFragment=backgroundFragment;
    bckTask=backgroundFragment.bckTask;
    cmdData=cd;
    api=apiCalledFromThread;
  }

  public final void calcItemSize(ExFile item)
  {
    if (bckTask.isCancelled())
      return;
    // Symlinked folders are counted by their own length and not entered, the same way
    // copyDirectory treats them, so the total matches the bytes copied.
    if (item.isDirectory() && !SystemF.isSymlink(item))
    {
      ExFile[] sub=item.listFiles();
      if (sub!=null)
        for (ExFile subItem : sub)
          calcItemSize(subItem);
    }
    else
    {
      totalSize+=item.length();
    }
  }

  // Recursive copy of one folder including sub folders.
  public final void copyDirectory(ExFile directory, ExFile target)
  {
    if (!directory.exists())
    {
      String s=String.format(StrF.st(R.string.error_file_open),directory.getAbsolutePath());
      api.addMessage(Messages.UIERROR_FILEOPEN.ordinal(),s,true);
      return;
    }

    // Check if we can just rename the directory.
    if (cmdData.deleteFiles && !target.exists())
    {
      if (renameFile(directory,target))
      {
        api.startFileProcess(directory.getName(),R.string.copying_title);
        return;
      }
    }

    if (!target.exists() && !target.mkdir())
    {
      String s=String.format(StrF.st(R.string.error_folder_create),directory.getAbsolutePath());
      api.addMessage(Messages.UIERROR_DIRCREATE.ordinal(),s,true);
      return;
    }

    ExFile[] items=directory.listFiles();
    if (items==null)
    {
      String s=String.format(StrF.st(R.string.error_file_find),directory.getAbsolutePath()+"/*");
      api.addMessage(Messages.UIERROR_FILEOPEN.ordinal(),s,true);
    }
    else
    {
      for (ExFile item : items)
      {
        // Cancellation is checked between items, so a cancelled copy leaves the files copied so
        // far.
        if (bckTask.isCancelled())
          return;
        if (item.isDirectory() && !SystemF.isSymlink(item))
          copyDirectory(item,new ExFile(target,item.getName()));
        else
          copyFile(item,new ExFile(target,item.getName()));
      }
    }
    // When moving, the source folder is deleted after its contents were moved or copied.
    if (cmdData.deleteFiles)
      directory.delete();
  }

  // Copy single file.
  public final void copyFile(ExFile source, ExFile target)
  {
    // Overwrite mode 'Y' replaces without asking and 'N' skips existing targets. Any other mode
    // asks the user.
    if (cmdData.overwriteMode!='Y' && target.exists())
    {
      if (cmdData.overwriteMode=='N')
        return;

      // Modification time is passed in seconds.
      long newDateModified=source.lastModified()/1000;
      String answer=api.askReplace(target.getAbsolutePath(),source.length(),newDateModified,true);
      if (answer.equals("N"))
        return;
      if (answer.equals("AN"))
        return;
      // "C" cancels the whole task. Answers other than "N", "AN" and "C" go on to overwrite.
      if (answer.equals("C"))
      {
        bckTask.cancel(false);
        return;
      }
    }

    api.startFileProcess(source.getName(),R.string.copying_title);

    // A move within one file system is just a rename. Only if that fails are the bytes copied.
    if (cmdData.deleteFiles && renameFile(source,target))
      return;

    long dtm=source.lastModified();

    InputStream input=null;
    OutputStream output=null;
    boolean errors=false;
    try
    {
      input=ExFile.getInputStream(source);
      output=ExFile.getOutputStream(target);
      byte[] buf=new byte[0x8000];
      int loopCount=0;
      while(true)
      {
        int Read=input.read(buf);
        if (Read<=0)
          break;
        // Update the progress and check if user cancelled a task
        // once per 32 blocks.
        if ((loopCount++ & 0x1f)==0)
        {
          api.totalProgress(RarJni.JNI_PROGRESS_PROCESS,processedSize,totalSize);
          if (bckTask.isCancelled())
          {
            // Remove the incomplete target file and keep the source.
            errors=true;
            // Returning still runs finally, which deletes the partial target because errors is
            // set.
            return;
          }
        }
        output.write(buf,0,Read);
        processedSize+=Read;
      }
    }
    catch(java.io.IOException e)
    {
      String s=String.format(StrF.st(R.string.error_file_copy),source.getAbsolutePath(),target.getAbsolutePath());
      api.addMessage(Messages.UIERROR_FILECOPY.ordinal(),s,true);
      String excpt=e.getLocalizedMessage();
      if (excpt!=null)
        api.addMessage(-1,Messages.SYS_ERR_PREFIX+excpt,false);
      errors=true;
    }
    finally
    {
      try
      {
        if (input!=null)
          input.close();
        if (output!=null)
          output.close();
        if (errors)
          target.delete();
        else
        {
          // The source is deleted only after a copy without errors, so a failed move keeps the
          // original.
          if (cmdData.deleteFiles)
            source.delete();
          // Copying date and time from source to destination.
          target.setLastModified(dtm);
        }
      }
      catch(java.io.IOException ignored) {}
    }
  }

  public final boolean copyIntoItself(ExFile source, ExFile target)
  {
    // Trailing slashes keep "/a/b" from matching "/a/bc". Example: "/sd/dir/" is a prefix of
    // "/sd/dir/sub/", so that copy is refused. Identical paths also match.
    String ps=PathF.addEndSlash(source.getAbsolutePath());
    String pt=PathF.addEndSlash(target.getAbsolutePath());
    if (pt.startsWith(ps))
    {
      String s=String.format(StrF.st(R.string.copy_into_itself),source.getName());
      api.addMessage(-1,s,false);
      return true;
    }
    return false;
  }

  // If we copy a single file within same disk folder, we try to create
  // new name with increasing numeric counter like
  // 'file.txt' -> 'file1.txt' -> 'file2.txt'. This way a user can duplicate
  // file contents in same folder by Copy / Paste operation.
  // This function ensures that the returned name is not used.
  // It tries up to 999 names and returns null on failure.
  public final ExFile pasteNumericName(ExFile source, ExFile target)
  {
    // Only a single-item copy whose target path equals its source gets a numbered name.
    if (cmdData.deleteFiles || cmdData.fileNames.length!=1)
      return null;
    if (!source.getAbsolutePath().equals(target.getAbsolutePath()))
      return null;

    String ext=PathF.getExt(source.getAbsolutePath());
    String name=PathF.setExt(source.getAbsolutePath(),null); // Remove extension.

    // We check how many digits we have at the end of name without extension.
    int posEnd=name.length(); // Pos after last digit.
    int posStart=posEnd; // Start pos of last digits. Matches posEnd for now.
    // Splits off trailing digits: "file9" -> base "file", numstr "9".
    while(posStart>0 && Character.isDigit(name.charAt(posStart-1)))
      posStart--;
    // Extract the numeric suffix and prefix text from file name.
    String numstr=name.substring(posStart);
    String base=name.substring(0,Math.min(name.length(),posStart));

    int counter=0;
    try
    {
      // An empty or too-long digit run throws, and the counter stays 0.
      counter=Integer.valueOf(numstr);
    }
    catch(NumberFormatException ignored) {}

    for (int i=1;i<1000;i++)
    {
      // Example: "file.txt" tries "file1.txt" first; "file9.txt" tries "file10.txt".
      String attempt=base+(counter+i);
      if (!ext.isEmpty())
        attempt+="."+ext;
      ExFile exFile=new ExFile(attempt);
      if (!exFile.exists())
        return exFile;
    }
    return null;
  }

  public void process()
  {
    // The first pass sums all sizes so progress has a total before any copying starts.
    processedSize=totalSize=0;
    for (String fileName : cmdData.fileNames)
    {
      if (bckTask.isCancelled())
        break;
      ExFile item=new ExFile(fileName);
      calcItemSize(item);
    }
    for (String fileName : cmdData.fileNames)
    {
      if (bckTask.isCancelled())
        break;
      ExFile source=new ExFile(fileName);
      if (!source.exists())
      {
        String s=String.format(StrF.st(R.string.error_file_open),source.getAbsolutePath());
        api.addMessage(Messages.UIERROR_FILEOPEN.ordinal(),s,true);
        continue;
      }
      String targetName=PathF.addEndSlash(cmdData.destPath)+PathF.pointToName(fileName);
      ExFile target=new ExFile(targetName);

      // If we copy within same disk folder, try a numbered
      // duplicate name like 'file1.txt'.
      ExFile numName=pasteNumericName(source,target);
      // When no numbered name is found, identical source and target paths fall through to the
      // into-itself check and are skipped.
      if (numName!=null)
        target=numName;
      else
        // Copy into itself: source full path with trailing slash
        // matches first characters of target full path with trailing slash.
        if (copyIntoItself(source,target))
          continue;

      if (source.isDirectory() && !SystemF.isSymlink(source))
      {
        copyDirectory(source,target);
      }
      else
      {
        copyFile(source,target);
      }
      bckFragment.scanList.add(target.getAbsolutePath());
    }
  }

  public final boolean renameFile(ExFile source, ExFile target)
  {
    try
    {
      // An existing target is deleted first. A SecurityException counts as a failed rename, so
      // callers fall back to copying.
      if (target.exists())
        target.delete();
      return source.renameTo(target);
    }
    catch(SecurityException e)
    {
      return false;
    }
  }

}
