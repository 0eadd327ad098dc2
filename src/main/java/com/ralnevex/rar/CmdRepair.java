/*
 * Confirms and starts the repair of archives. askRepair collects either the open archive or the
 * selected files and shows this activity with them in the selnames extra, and the activity only
 * reports OK or cancel back to its caller. doRepair builds the command data from the same list and
 * runs operation 6 through BackgroundCommand, with the output folder taken from the first name.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cprextract.rarzip.R;

import androidx.appcompat.app.AppCompatActivity;

public class CmdRepair extends AppCompatActivity
{
  public static void askRepair(Activity parent,FileListViewer fileLister)
  {
    String arcNames[];
    if (fileLister.arcMode)
      arcNames=new String[] {fileLister.getArcName()};
    else
      arcNames=fileLister.getSelected(false);

    // With an empty selection a toast is shown and no dialog opens.
    if (arcNames.length==0)
    {
      Toast.makeText(parent,R.string.noselection,Toast.LENGTH_SHORT).show();
      return;
    }
    Intent intent=new Intent(parent,CmdRepair.class);
    intent.putExtra("selnames",arcNames);
    parent.startActivityForResult(intent,16);

  }

  public static void doRepair(Activity parent,FileListViewer fileLister)
  {
    RarJni.LibCmdData data=new RarJni.LibCmdData();
    if (fileLister.arcMode)
    {
      data.fileNames=new String[1];
      data.fileNames[0]=fileLister.getArcName();
    }
    else
      data.fileNames=fileLister.getSelected(false);

    if (data.fileNames.length==0)
      return;
    // Output goes beside the first archive. For a name ending in .rev or .REV it stays there even
    // when that folder is not writable; otherwise an unwritable folder is replaced by the external
    // card path when one exists.
    data.destPath=PathF.removeNameFromPath(data.fileNames[0]);
    boolean revFile=data.fileNames[0].endsWith(".rev") ||
                    data.fileNames[0].endsWith(".REV");

    if (!revFile && !ExternalCard.isPathWritable(data.destPath))
    {
      String anotherPath=ExternalCard.getExtCardPath(true);
      if (anotherPath!=null)
      {
        data.destPath=anotherPath;
        ExternalCard.homeUsedInfo(parent);
      }
    }
    Intent intent=new Intent(parent,BackgroundCommand.class);
    intent.putExtra("cmdoptype",6);
    intent.putExtra("cmddata",data);
    parent.startActivityForResult(intent,17);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this, 3);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cmd_repair);

    String arcNames[]=getIntent().getStringArrayExtra("selnames");
    String msg;
    // A single archive is named in the question, while several are only counted. Only the
    // lowercase ".rev" suffix is rewritten here.
    if (arcNames.length==1)
    {
      String arcName=arcNames[0];
      // Show a ".rev" name with "rar" extension.
      if (arcName.endsWith(".rev"))
        arcName=PathF.setExt(arcName,"rar");
      msg=String.format(StrF.st(R.string.ask_repair_single),arcName);
    }
    else 
      msg=String.format(StrF.st(R.string.ask_repair_multiple),arcNames.length);
    TextView txtInfo=((TextView)findViewById(R.id.cmdrepair_title));
    txtInfo.setText(msg);
  }

  public void btncancel_clicked(View view)
  {
    setResult(RESULT_CANCELED);
    finish();
  }

  public void btnhelp_clicked(View view)
  {
     Intent intent=new Intent(this,Help.class);
     intent.putExtra("helptopic","repair.html");
     startActivity(intent);
  }

  public void btnok_clicked(View view)
  {
    setResult(RESULT_OK);
    finish();
  }
}
