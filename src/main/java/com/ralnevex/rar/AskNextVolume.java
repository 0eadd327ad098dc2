/*
 * Asks for the path of the next archive volume, filled in from the arcname extra, or left empty
 * when that extra is absent. Browse opens a file picker filtered by the typed path's extension. OK
 * returns "Y" plus the path, cancel returns "C", both in resstr with RESULT_OK.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cprextract.rarzip.R;

import androidx.appcompat.app.AppCompatActivity;

public class AskNextVolume extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    SystemF.setTheme(this, 2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ask_next_volume);

    Intent intent = getIntent();
    String s = (intent.getStringExtra("arcname") != null)
        ?intent.getStringExtra("arcname"):"";

    EditText t = (EditText)findViewById(R.id.asknextvol_name);
    t.append(s);
  }

  public void btnbrowse_clicked(View view) {
    Intent intent = new Intent(this, Browse.class);
    intent.putExtra("browseflonly",false);
    intent.putExtra("browsetitle",R.string.browse_for_archive);
    EditText t = (EditText)findViewById(R.id.asknextvol_name);
    String arcName = t.getText().toString();
    String src = PathF.removeNameFromPath(arcName);
    // An empty folder part, as when the field holds only a name, starts the picker at the root.
    if (src.length()==0)
      src = "/";
    intent.putExtra("browsesrc", src);
    // The filter is a single entry, made of a dot plus the extension PathF.getExt gives for the
    // typed path.
    intent.putExtra("browseflt", new String[]{ "."+PathF.getExt(arcName) });
    startActivityForResult(intent, 3);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode,
                                  Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    if (requestCode == 3 && resultCode == RESULT_OK) {

      String arcName = intent.getStringExtra("browseres");
      EditText t = (EditText)findViewById(R.id.asknextvol_name);
      t.setText(arcName);
      t.setSelection(t.getText().length());
    }
  }

  public void btnok_clicked(View view) {
    EditText t = (EditText)findViewById(R.id.asknextvol_name);
    String arcName = t.getText().toString();
    // The path is returned as typed, with no check that the file exists.
    done("Y"+arcName);
  }

  public void btncancel_clicked(View view) {
    done("C");
  }

  public final void done(String result) {
    Intent intent = new Intent();
    intent.putExtra("resstr", result);

    setResult(RESULT_OK, intent);
    finish();
  }
}
