/*
 * Explanation screen that elevate shows before Android 7. It assembles five string resources into
 * one HTML text. OK returns RESULT_OK and echoes the "resint" request code so the result handler
 * can open the tree picker with it; cancel returns RESULT_CANCELED.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import androidx.appcompat.app.AppCompatActivity;

public class ExFileInfo extends AppCompatActivity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this, 2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_exfileinfo);

    String info="";
    info+=StrF.st(R.string.extcard_wr_info1);
    info+=" ";
    info+=StrF.st(R.string.extcard_wr_info2);
    info+= "<p>";
    info+="- ";
    info+=StrF.st(R.string.extcard_wr_info3);
    info+= "<p>";
    info+="- ";
    info+=StrF.st(R.string.extcard_wr_info4);
    info+= "<p>";
    info+="- ";
    info+=StrF.st(R.string.extcard_wr_info5);

    Spanned fi=MixF.fromHtml(info);
    TextView tv=findViewById(R.id.exfile_info);
    tv.setText(fi);


  }

  /**
   * The echoed value defaults to 0 when the launching intent carried no "resint" extra.
   */
  public void btnok_clicked(View v)
  {
    Intent i=new Intent();
    int answer=getIntent().getIntExtra("resint",0);
    i.putExtra("resint", answer);
    setResult(RESULT_OK,i);
    finish();
  }

  public void btncancel_clicked(View v)
  {
    setResult(RESULT_CANCELED);
    finish();
  }
}
