/*
 * Asks for a new name for one selected item and renames it, either on the file system or inside an
 * open RAR or ZIP archive. The static askRename checks the selection and storage access, stores
 * the archive's item list in App.ctx().arcList, and starts this activity with the arcname, fname
 * and dir extras. Both the OK button and the Enter key go through btnok_clicked to acceptable,
 * which either renames the item or hands an archive rename to BackgroundCommand. If the target
 * already exists, acceptable asks first, and a positive answer comes back through
 * onActivityResult, which sets allowReplace and repeats the OK step.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cprextract.rarzip.R;

import java.util.ArrayList;

import androidx.appcompat.app.AppCompatActivity;

public class CmdRename extends AppCompatActivity
{
  /**
   * Set only after the user agrees to replace an existing target, so acceptable deletes that
   * target instead of asking again.
   */
  public boolean allowReplace;

  public static void askRename(AppCompatActivity parent,FileListViewer fileLister)
  {
    String Names[]=fileLister.getSelected(false);
    // Exactly one item must be selected; with zero or several, the method returns without showing
    // anything.
    if (Names.length!=1)
      return;
    if (fileLister.arcMode)
    {
      int ArcFormat=fileLister.arcInfo.arcFormat;
      // Renaming inside an archive is possible for RAR and ZIP only.
      if (ArcFormat!=0 && ArcFormat!=1)
      {
        MessageBox.show(parent,0,StrF.st(R.string.warning),StrF.st(R.string.error_rar_zip_only),44);
        return;
      }
    }
    // On Lollipop and later, a path that needs extra storage access is elevated first and nothing
    // is renamed by this call. In archive mode the archive is checked, otherwise the selected
    // file.
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
    {
      String arcName=fileLister.arcMode ? fileLister.getArcName():Names[0];
      String elevateResult=ExFile.requireElevation(arcName);
      if (elevateResult!=null)
      {
        ExFile.elevate(elevateResult,parent,32);
        return;
      }
    }
    // acceptable checks the new name against the open archive's list.
    App.ctx().arcList=fileLister.arcList;
    Intent intent=new Intent(parent,CmdRename.class);
    intent.putExtra("arcname",fileLister.getArcName());
    intent.putExtra("fname",Names[0]);
    ListItem selFile=fileLister.getSingleSelected();
    // The dir flag lets onCreate skip placing the cursor before an extension when the item is a
    // folder.
    intent.putExtra("dir",selFile!=null && selFile.dir);
    parent.startActivityForResult(intent,22);
  }

  public final boolean acceptable(String fileName,String newName)
  {
    String newPath=newName;
    // A relative name keeps the item in its current folder, because the folder part of fileName
    // and an end slash are put in front of it.
    if (!PathF.isFullPath(newName)) // If we are given a relative path.
      newPath=PathF.addEndSlash(PathF.removeNameFromPath(fileName))+newName;
    String arcName=getIntent().getStringExtra("arcname");
    // A non-empty arcname extra means the item is inside an archive, so the name is checked
    // against the archive list and the rename runs through BackgroundCommand.
    if (arcName!=null && !arcName.isEmpty())
    {
      App app=App.ctx();

      // Reject names containing \ / * ? " characters.
      String forbidden="\\/*?\"";
      // Only newName is scanned, so a typed name such as "a/b" is refused rather than treated as a
      // path.
      for (int I=0;I<newName.length();I++)
        if (forbidden.indexOf(newName.charAt(I))!=-1)
        {
          String msg=String.format(StrF.st(R.string.error_invalid_name),newName);
          Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
          return false;
        }
      ArrayList<ListItem> arcList=app.arcList;
      if (arcList!=null)
      {
        // An exact, case-sensitive match with any existing item name refuses the rename.
        for (ListItem li : arcList)
          if (li.name.equals(newPath))
          {
            String msg=String.format(StrF.st(R.string.error_item_exists),newPath);
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
            return false;
          }
      }
      String data[]={fileName,newPath};
      RarJni.LibCmdData cmdData=new RarJni.LibCmdData();
      cmdData.fileNames=data;
      cmdData.arcName=arcName;
      Intent intent=new Intent(this,BackgroundCommand.class);
      intent.putExtra("cmdoptype",9);
      intent.putExtra("cmddata",cmdData);
      startActivityForResult(intent,23);
      return true; // Ready to return with new name.
    }
    if (fileName.equals(newPath)) // Rename not needed.
      return true;

    ExFile targetFile=new ExFile(newPath);
    // Check if target file exists, unless only the letter case
    // of the same name is changed.
    if (targetFile.exists() && !fileName.equalsIgnoreCase(newPath))
    {
      // Without earlier consent the user is asked, and request code 45 brings the answer back to
      // onActivityResult.
      if (!allowReplace)
      {
        String msg=String.format(StrF.st(R.string.rename_replace_existing),newPath);
        MessageBox.show(this,1,StrF.st(R.string.ask_replace_title),msg,45);
        return false;
      }
      else
        targetFile.delete();
    }

    ExFile srcFile=new ExFile(fileName);
    // A missing source is not reported; the method still returns true and the dialog closes.
    if (srcFile.exists())
    {
      if (!srcFile.renameTo(targetFile))
      {
        String msg=String.format(StrF.st(R.string.error_file_rename),fileName,newPath);
        MessageBox.show(this,0,StrF.st(R.string.error_title),msg,44);
        return false;
      }
      // The old path and the new path are both passed to the media scanner after a successful
      // rename.
      ScanMedia.scanMedia(new String[] {fileName,newPath});
    }
    return true;
  }

  public void btncancel_clicked(View view)
  {
    finish();
    setResult(RESULT_CANCELED);
  }

  public void btnok_clicked(View view)
  {
    String fileName=getIntent().getStringExtra("fname");
    String newName=((EditText)findViewById(R.id.getstring_string)).getText().toString();
    // A false result keeps the dialog open, so the user can correct the name or answer the replace
    // question.
    if (acceptable(fileName,newName))
    {
      Intent intent=new Intent();
      intent.putExtra("fname",newName);
      setResult(RESULT_OK,intent);
      finish();
    }
  }

  @Override
  public void onActivityResult(int RequestCode,int ResultCode,Intent Data)
  {
    super.onActivityResult(RequestCode,ResultCode,Data);
    // Only a confirmed replace question resumes the rename: OK is replayed with allowReplace set,
    // so acceptable deletes the target and then renames.
    if (RequestCode==45 && ResultCode==RESULT_OK)
    {
      allowReplace=true;
      btnok_clicked(findViewById(R.id.btnok));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this, 3);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_get_string);
    setTitle(R.string.rename_title);
    String name=PathF.pointToName(getIntent().getStringExtra("fname"));
    ((TextView)findViewById(R.id.getstring_info)).setText(String.format(StrF.st(R.string.rename_info),name));

    EditText textName=((EditText)findViewById(R.id.getstring_string));
    textName.append(name);

    boolean isFolder=getIntent().getBooleanExtra("dir",false);
    if (!isFolder)
    {
      // Place the cursor before the file extension.
      String selName=textName.getText().toString();
      // For "photo.tar.gz" the cursor lands before ".gz". A name like ".profile" has its dot at 0,
      // so the cursor stays at the end, where append left it.
      int extDotPos=selName.lastIndexOf('.');
      if (extDotPos>0)
        textName.setSelection(extDotPos);
    }

    MixF.disableOkIfEmpty(this,R.id.getstring_string,R.id.btnok);
    textName.setOnEditorActionListener(new TextView.OnEditorActionListener() 
    {
      @Override
      public boolean onEditorAction(TextView v,int actionId,KeyEvent event) 
      {
        // IME_NULL covers a hardware Enter key. The isFinishing check stops a repeated key event
        // from running the rename again after the dialog has closed; the key does nothing while OK is disabled.
        if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) && !isFinishing() && findViewById(R.id.btnok).isEnabled()) 
        {
          btnok_clicked(findViewById(R.id.btnok));
          return true;
        }
        return false;
      }
    });
  }



}
