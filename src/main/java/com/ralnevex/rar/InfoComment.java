/*
 * Shows an archive comment, received in the arccmt extra, in full in an EditText; OK closes it
 * with RESULT_OK. InfoArchive opens it from its maximize button.
 */
package com.ralnevex.rar;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cprextract.rarzip.R;

import androidx.appcompat.app.AppCompatActivity;

public class InfoComment extends AppCompatActivity
{
  public void btnok_clicked(View view)
  {
    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this, 0);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_info_comment);
    ((EditText)findViewById(R.id.info_comment_text)).setText(getIntent().getStringExtra("arccmt"));
  }
}
