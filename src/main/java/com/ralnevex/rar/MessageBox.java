/*
 * A dialog-style activity that shows a title and a message with either an OK button or No and Yes
 * buttons, and returns the choice as its activity result. show() packs the type, title and text
 * into extras and starts it for the caller's request code.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import androidx.appcompat.app.AppCompatActivity;

public class MessageBox extends AppCompatActivity
{
  public static void show(AppCompatActivity a, int msgtype, String msgtitle, String msgtext, int code)
  {
    Intent intent=new Intent(a, MessageBox.class);

    intent.putExtra("msgtype", msgtype);
    intent.putExtra("msgtitle", msgtitle);
    intent.putExtra("msgtext", msgtext);

    a.startActivityForResult(intent, code);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this, 3);
    super.onCreate(savedInstanceState);

    Intent intent=getIntent();
    int msgType=intent.getIntExtra("msgtype", 0);
    // Bit 0x40000000 marks a warning message.
    boolean warningMsg=(msgType&0x40000000)!=0;
    // The flag is cleared before choosing the layout, so a type of just 0x40000000 becomes 0 and
    // shows the OK layout in red bold.
    msgType&=~0x40000000;
    if (msgType==0)
      setContentView(R.layout.activity_messagebox_ok);
    else
      setContentView(R.layout.activity_messagebox_noyes);

    setTitle(intent.getStringExtra("msgtitle"));

    String s_msgtext=intent.getStringExtra("msgtext");
    TextView tv_msgtext=(TextView)findViewById(R.id.messagebox_info);
    if (warningMsg)
    {
      tv_msgtext.setTextColor(Color.RED);
      tv_msgtext.setTypeface(null, Typeface.BOLD);
      // The text fades from full to half opacity over one second and reverses. A repeat count of 3
      // gives four passes in total, about four seconds.
      AlphaAnimation a=new AlphaAnimation(1f, 0.5f);
      a.setDuration(1000);
      a.setRepeatMode(Animation.REVERSE);
      a.setRepeatCount(3);
      tv_msgtext.startAnimation(a);
    }
    tv_msgtext.setText(s_msgtext);
  }

  public void btnok_clicked(View v)
  {
    setResult(Activity.RESULT_OK);
    finish();
  }

  public void btnno_clicked(View v)
  {
    // No returns RESULT_CANCELED, while OK and Yes both return RESULT_OK.
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  public void btnyes_clicked(View v)
  {
    setResult(Activity.RESULT_OK);
    finish();
  }
}
