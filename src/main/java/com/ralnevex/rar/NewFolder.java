/*
 * Asks for a new folder name and creates the folder. askNewFolder either starts elevation with
 * request code 31 for a directory that needs it, or suggests the first free default name and opens
 * this activity with request code 19. The activity returns the edited name as a full path in the
 * foldername extra. createFileFolder makes a folder from such a path, and rejects an existing one.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import androidx.appcompat.app.AppCompatActivity;

public class NewFolder extends AppCompatActivity
{
  public static void askNewFolder(Activity activity, String dir)
  {
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
    {
      String elevationRequired=ExFile.requireElevation(dir);
      if (elevationRequired != null)
      {
        ExFile.elevate(elevationRequired, activity, 31);
        return;
      }
    }

    String name=null;
    // Tries the template name, then template1 through template99, and takes the first that does
    // not exist. For example, if the template and template1 exist, template2 is offered. If every
    // try exists or fails, the last name tried is still offered.
    for (int i=0;i<100;i++)
    {
      try
      {
        name=PathF.addEndSlash(dir)+StrF.st(R.string.new_folder_template)+(i==0 ? "":Integer.valueOf(i));
        ExFile ef=new ExFile(name);
        if (!ef.exists())
          break;
      } 
      catch(Exception e) 
      { 
        e.printStackTrace();
      }
    }
    Intent intent = new Intent(activity, NewFolder.class);
    intent.putExtra("foldername", name);
    activity.startActivityForResult(intent, 19);
  }

  public static void createFileFolder(AppCompatActivity activity, String folderName) 
  {
    ExFile folder=new ExFile(folderName);
    if (folder.exists())
    {
      // An existing folder is reported and nothing is created.
      MessageBox.show(activity, 0, StrF.st(2131689756), String.format(StrF.st(R.string.error_folder_exists), folderName), 44);
      return;
    }

    // On success the new path is passed to the media scanner; on failure an error box names the
    // folder.
    if (folder.mkdir())
      ScanMedia.scanMedia(new String[]{folderName});
    else
      MessageBox.show(activity, 0, StrF.st(2131689756), String.format(StrF.st(2131689716), folderName), 44);
  }

  public void btncancel_clicked(View view)
  {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  public void btnok_clicked(View view)
  {
    Intent data=getIntent();

    String oldName=data.getStringExtra("foldername");
    String newName=((EditText)findViewById(R.id.getstring_string)).getText().toString();

    // A bare name goes into the directory of the suggested path, and a full path is kept as typed.
    // For example, "docs" typed for /a/b/New folder returns /a/b/docs.
    if (!PathF.isFullPath(newName))
      newName=PathF.addEndSlash(PathF.removeNameFromPath(oldName))+newName;

    Intent intent=new Intent();
    intent.putExtra("foldername", newName);

    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this, 3);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_get_string);

    setTitle(R.string.new_folder_title);

    ((TextView)findViewById(R.id.getstring_info)).setText(R.string.new_folder_name);
    
    EditText nameEd=((EditText)findViewById(R.id.getstring_string));
    // Only the name part is shown and all of it is selected, so typing replaces it. OK stays
    // disabled while the field is empty.
    nameEd.append(PathF.pointToName(getIntent().getStringExtra("foldername")));
    nameEd.selectAll();
    MixF.disableOkIfEmpty(this, R.id.getstring_string, R.id.btnok);
  }
}
