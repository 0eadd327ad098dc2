/*
 * Shows a one-time notice with a help button and a don't-show-again checkbox. show starts this
 * activity with request code 28 only for the external SD card notice. It does so only when a card
 * root is found and the done flag is still unset, and it passes the message, title, flag key and
 * help topic as extras. onCreate renders the HTML message and sets the done flag from the
 * remembered checkbox state.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cprextract.rarzip.R;

import androidx.appcompat.app.AppCompatActivity;

public class OneTimeNotify extends AppCompatActivity 
{
  public enum MsgType {EXTERNAL_CARD};

  public static void show(Activity activity, MsgType msgType)
  {
    if (msgType==MsgType.EXTERNAL_CARD)
    {
      Intent intent = new Intent(activity, OneTimeNotify.class);

      String root=ExternalCard.getExtCardPath(true);        SharedPreferences sh = SystemF.getSharedPref();

      if (!sh.getBoolean("one_time_notify_done_extcard", false) && root!=null)
      {
        // The message is HTML: the card root becomes a bold, indented paragraph, followed by the
        // remaining texts joined with spaces and line breaks.
        String s = String.format(StrF.st(R.string.extcard_ro_info1), "<p>&emsp;<b>"+root+"</b></p>");
        s += " "+StrF.st(R.string.extcard_ro_info2);
        s += "<br>";
        s += "<br>"+StrF.st(R.string.extcard_ro_info4);
        s += " "+StrF.st(R.string.extcard_ro_info5);

        intent.putExtra("notifymsg", s);
        intent.putExtra("notifytitle", StrF.st(R.string.extcard_title));
        intent.putExtra("notifykey", "one_time_notify_done_extcard");
        intent.putExtra("helptopic", "external_sdcard.html");

        activity.startActivityForResult(intent, 28);
      }
    }
  }

  public void btnhelp_clicked(View view) 
  {
    // The help topic comes from the extra that show set.
    String helpTopic=getIntent().getStringExtra("helptopic");
    Intent intent = new Intent(this, Help.class);
    intent.putExtra("helptopic", helpTopic);
    startActivity(intent);
  }

  public void btnok_clicked(View view) 
  {
    setResult(Activity.RESULT_OK);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this, 3);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_one_time_notify);

    Intent data=getIntent();

    setTitle(data.getStringExtra("notifytitle"));
    
    ((TextView)findViewById(R.id.onetimenotify_info)).setText(MixF.fromHtml(data.getStringExtra("notifymsg")));

    SharedPreferences sh = SystemF.getSharedPref();

    // The checkbox defaults to checked, so by default the notice is marked done as soon as it
    // appears. Unchecking clears both keys, which lets show display it again next time.
    boolean notShowAgain=sh.getBoolean("one_time_notify_state_extcard", true);

    final SharedPreferences.Editor ed = sh.edit();

    ed.putBoolean("one_time_notify_done_extcard", notShowAgain);
    ed.apply();

    final CheckBox nsa = (CheckBox)findViewById(R.id.onetimenotify_notshowagain);
    nsa.setChecked(notShowAgain);
    nsa.setOnClickListener(new View.OnClickListener(){public void onClick(View arg0){
      boolean checked = nsa.isChecked();
      ed.putBoolean("one_time_notify_done_extcard", checked);
      ed.putBoolean("one_time_notify_state_extcard", checked);
      ed.apply();
    }});
  }
}
