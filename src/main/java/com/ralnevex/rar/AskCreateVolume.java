/*
 * Dialog-style activity that asks for a new volume's path and size. It is started with arcname and
 * volsize extras. Browse opens a folder picker with request code 3, and the chosen folder replaces
 * the folder part of the typed path. Create, create-all and cancel all finish with RESULT_OK and
 * return a short code in the resstr extra, for the caller to parse.
 */
package com.ralnevex.rar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.cprextract.rarzip.R;

import androidx.appcompat.app.AppCompatActivity;

public class AskCreateVolume extends AppCompatActivity {

  @SuppressLint("SetTextI18n")
  @Override
  public void onActivityResult(int requestCode, int resultCode,
      Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    if (requestCode==3 && resultCode==RESULT_OK && intent!=null)
    {
      String folder=intent.getStringExtra("browseres");
      folder=PathF.addEndSlash(folder);

      EditText t=(EditText)findViewById(R.id.askcreatevol_name);
      String volName=t.getText().toString();
      String name=PathF.pointToName(volName);
      // Keeps the name part that PathF.pointToName takes from the current text and puts the chosen
      // folder in front of it, with an ending slash added.
      volName=PathF.addEndSlash(folder)+name;
      t.setText(volName);
      t.setSelection(t.getText().length());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate and setContentView, so the layout is inflated with
    // it.
    SystemF.setTheme(this, 2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ask_create_volume);

    Intent intent=getIntent();
    String s=intent.getStringExtra("arcname");

    EditText t=(EditText)findViewById(R.id.askcreatevol_name);
    t.append(s);

    AutoCompleteTextView vs=(AutoCompleteTextView)
        findViewById(R.id.askcreatevol_volsize);
    Spinner vi=(Spinner)findViewById(R.id.askcreatevol_volsizeitem);

    VolumeSize.fillVolSizeList(this,vs,vi);
    VolumeSize.fillVolItemList(this,vi);

    // Defaults to 0 when the caller passes no size, and VolumeSize decides how that is shown.
    long volSize=intent.getLongExtra("volsize",0);
    VolumeSize.setVolSizeValue(vs,vi,volSize);
  }

  public void btnbrowse_clicked(View view) {
    Intent intent=new Intent(this,Browse.class);
    // Only folders can be picked, and the picker starts in the folder part of the typed path.
    intent.putExtra("browseflonly",true);
    intent.putExtra("browsetitle",R.string.browse_for_folder);
    EditText t=(EditText)findViewById(R.id.askcreatevol_name);
    intent.putExtra("browsesrc",PathF.removeNameFromPath(t.getText()
        .toString()));
    startActivityForResult(intent, 3);
  }

  public void btncreate_clicked(View view) {
    btnsuccess_clicked(false);
  }

  public void btncreateall_clicked(View view) {
    btnsuccess_clicked(true);
  }

  public final void btnsuccess_clicked(boolean fCreateAll) {
    EditText t = (EditText)findViewById(R.id.askcreatevol_name);
    String volName = t.getText().toString();
    long volSize =
        VolumeSize.getVolSize(
            (EditText)findViewById(R.id.askcreatevol_volsize),
            (Spinner)findViewById(R.id.askcreatevol_volsizeitem));
    // The first letter tells the caller which button was used; the size and name follow, split by
    // '|'. Example: create-all with 1048576 and "/x/a.rar" gives "A1048576|/x/a.rar".
    done((fCreateAll?"A":"Y")+volSize+"|"+volName);
  }

  public void btncancel_clicked(View view) {
    done("C");
  }

  public final void done(String result) {
    Intent intent = new Intent();
    intent.putExtra("resstr", result);

    // RESULT_OK is used for cancel too; the caller tells the cases apart only by the resstr code.
    setResult(RESULT_OK, intent);
    finish();
  }
}
